/*
 * Turns login screen intents into state updates and bus messages. Email and password edits rewrite
 * the StateFlow at once and recompute canLogin from the new values. Register, Login and
 * ResetPassword each launch a coroutine on the Main dispatcher to post a business or navigation
 * event. Because of the SupervisorJob, one failed send does not cancel the scope's other
 * coroutines.
 */
package com.ixdeno.edictagui.screen.login

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.PasswordScreenMode
import com.ixdeno.edictacore.usecase.UserLoginData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LoginViewModel {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState
    private val emailRegex = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$".toRegex()
    fun onEvent(event: LoginEvent) {
        when (event) {
            is LoginEvent.EmailChanged -> {
                // Copy first so canLogin judges the new email, not the previous one.
                var state = uiState.value.copy(email = event.value)
                _uiState.value = state.copy(canLogin = canLogin(state))
            }

            is LoginEvent.PasswordChanged -> {
                var state = uiState.value.copy(password = event.value)
                _uiState.value = state.copy(canLogin = canLogin(state))
            }
            LoginEvent.Register -> {
                scope.launch {
                    BusinessEventBus.send(BusinessEvent.RegistrationRequested)
                }
            }
            LoginEvent.Login -> {
                println("###### login pressed")
                // Email and password are read here, when the button is pressed, so edits made
                // before the coroutine runs are not sent.
                val data = UserLoginData( uiState.value.email, uiState.value.password)
                scope.launch {
                    BusinessEventBus.send(BusinessEvent.UserLogin(data))
                }
            }
            LoginEvent.ResetPassword -> {
                scope.launch {
                    NavigationEventBus.send(NavigationEvent.ShowPasswordScreen(PasswordScreenMode.RESET_PASSWORD))
                }
            }
        }
    }

    /**
     * For example, "a@b" with password " " gives false because the password is blank, while "a@b"
     * with "x" gives true.
     */
    private fun canLogin(state: LoginUiState): Boolean {
        return isValidEmail(state.email) && !state.password.isBlank()
    }

    fun isValidEmail(value : String): Boolean  {
        return emailRegex.matches(value)
    }
}
