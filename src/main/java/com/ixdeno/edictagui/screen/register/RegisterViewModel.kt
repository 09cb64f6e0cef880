/*
 * Holds the registration form state and turns form events into state updates or bus messages. Each
 * field event copies the state with the new value and recomputes canRegister from that copy.
 * Register and Cancel post business events to BusinessEventBus from coroutines on the main
 * dispatcher.
 */
package com.ixdeno.edictagui.screen.register

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.usecase.UserRegistrationData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RegisterViewModel {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Only this class writes the state; observers get the read-only StateFlow.
     */
    private val _uiState = MutableStateFlow(RegisterUiState())
    val uiState: StateFlow<RegisterUiState> = _uiState

    private val emailRegex = Regex(
        pattern = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$",
        option = RegexOption.IGNORE_CASE
    )

    fun onEvent(event: RegisterEvent) {
        when (event) {
            is RegisterEvent.EmailChanged -> {
                // Validation runs on the updated copy, so the flag reflects the change just made.
                val next = _uiState.value.copy(email = event.value)
                _uiState.value = next.copy(canRegister = canRegister(next))
            }

            is RegisterEvent.PasswordChanged -> {
                val next = _uiState.value.copy(password = event.value)
                _uiState.value = next.copy(canRegister = canRegister(next))
            }

            is RegisterEvent.ConfirmPasswordChanged -> {
                val next = _uiState.value.copy(passwordConfirm = event.value)
                _uiState.value = next.copy(canRegister = canRegister(next))
            }

            is RegisterEvent.AcceptedTermsChanged -> {
                val next = _uiState.value.copy(acceptedTerms = event.value)
                _uiState.value = next.copy(canRegister = canRegister(next))
            }

            RegisterEvent.Register -> {
                // Email is trimmed to match isValidEmail, which also trims; the password is sent
                // as typed.
                val data = UserRegistrationData(
                    email = _uiState.value.email.trim(),
                    password = _uiState.value.password
                )
                scope.launch {
                    BusinessEventBus.send(
                        BusinessEvent.RegistrationSendEmail(data)
                    )
                }
            }

            RegisterEvent.Cancel -> {
                scope.launch {
                    // Any failure from sending the cancellation is caught and dropped.
                    runCatching {
                        BusinessEventBus.send(BusinessEvent.RegistrationCancelled)
                    }
                }
            }
        }
    }

    /**
     * Example: valid email, password and confirm both "secret", terms accepted gives true; "abc12"
     * fails the length rule.
     */
    private fun canRegister(state: RegisterUiState): Boolean =
        isValidEmail(state.email) &&
                state.password.isNotBlank() &&
                state.passwordConfirm.isNotBlank() &&
                state.password.length >= 6 &&
                state.password == state.passwordConfirm &&
                state.acceptedTerms


    fun isValidEmail(value: String): Boolean =
        emailRegex.matches(value.trim())
}
