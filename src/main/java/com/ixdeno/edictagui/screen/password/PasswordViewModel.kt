/*
 * Runs a password screen in one of three modes: changing a password, verifying an email, or
 * resetting a forgotten password. User input arrives through onEvent, which rebuilds the immutable
 * PasswordUiState and recomputes its enable flags; actions are sent as business or navigation
 * events from a coroutine scope. A collector started in init listens for business results and,
 * depending on the mode, moves the reset flow to its next step or leaves the screen. The owner
 * must call close to cancel that scope and stop the collector.
 */
package com.ixdeno.edictagui.screen.password

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.showCheckmark
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.PasswordResetStep
import com.ixdeno.edictacore.events.PasswordScreenMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PasswordViewModel(
    private val mode: PasswordScreenMode = PasswordScreenMode.CHANGE_PASSWORD,
) {
    /**
     * canSend starts true only in VERIFY_EMAIL, where no email has to be typed; other modes enable
     * sending once canSend accepts an entered email.
     */
    internal val _uiState = MutableStateFlow(
        PasswordUiState(
            mode = mode,
            canSend = mode == PasswordScreenMode.VERIFY_EMAIL,
        ),
    )

    val uiState: StateFlow<PasswordUiState> = _uiState

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, including the
     * long-running result collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Cancels the collector and any pending sends, so this view model must not be used after
     * close.
     */
    fun close() = scope.cancel()

    init {
        scope.launch {
            // Runs for the life of the scope; each branch checks the current mode, so a result
            // meant for a different flow is ignored.
            BusinessResultEventBus.events.collect { event ->
                when (event) {
                    is BusinessResultEvent.CodeVerificationSuccessful -> {
                        if (_uiState.value.mode == PasswordScreenMode.VERIFY_EMAIL) {
                            println("###### PasswordViewModel.fetchBusinessResults status of profile: ${AppStore.requireProfile().isEmailVerified}")
                            showCheckmark()
                            NavigationEventBus.send(NavigationEvent.ClosePasswordScreen)
                        }
                    }

                    is BusinessResultEvent.PasswordResetCodeVerificationSuccessful -> {
                        if (_uiState.value.mode == PasswordScreenMode.RESET_PASSWORD) {
                            // Moves the reset flow to the password step and stores the token that
                            // Save sends later. Both password fields are cleared and canSave is
                            // reset, so earlier input cannot be submitted without being retyped.
                            _uiState.value = _uiState.value.copy(
                                resetStep = PasswordResetStep.CHANGE_PASSWORD,
                                resetToken = event.token,
                                password = "",
                                passwordConfirm = "",
                                canSave = false,
                            )
                        }
                    }

                    is BusinessResultEvent.PasswordResetSuccessful -> {
                        // Not gated by mode, unlike the two branches above.
                        NavigationEventBus.send(NavigationEvent.ShowLoginScreen)
                    }

                    else -> {}
                }
            }
        }
    }

    fun onEvent(event: PasswordEvent) {
        when (event) {
            is PasswordEvent.Cancel -> {
                scope.launch {
                    NavigationEventBus.send(NavigationEvent.ClosePasswordScreen)
                }
            }

            is PasswordEvent.Save -> {
                // The state is read before launching, so the coroutine sends the values as they
                // were when Save was triggered.
                val currentState = _uiState.value
                scope.launch {
                    if (currentState.mode == PasswordScreenMode.CHANGE_PASSWORD) {
                        // In VERIFY_EMAIL mode Save sends nothing.
                        BusinessEventBus.send(BusinessEvent.ChangePassword(currentState.password))
                    }
                    if (currentState.mode == PasswordScreenMode.RESET_PASSWORD) {
                        // If no reset token has arrived yet, orEmpty sends an empty string as the
                        // token.
                        BusinessEventBus.send(
                            BusinessEvent.ResetPassword(
                                token = currentState.resetToken.orEmpty(),
                                password = currentState.password,
                            ),
                        )
                    }
                }
            }

            is PasswordEvent.SendCode -> {
                val currentState = _uiState.value
                scope.launch {
                    if (currentState.mode == PasswordScreenMode.VERIFY_EMAIL) {
                        BusinessEventBus.send(BusinessEvent.RequestVerificationCode)
                    }
                    if (currentState.mode == PasswordScreenMode.RESET_PASSWORD) {
                        BusinessEventBus.send(BusinessEvent.RequestPasswordResetCode(currentState.email))
                    }
                }
            }

            is PasswordEvent.VerifyCode -> {
                val currentState = _uiState.value
                scope.launch {
                    if (currentState.mode == PasswordScreenMode.VERIFY_EMAIL) {
                        BusinessEventBus.send(BusinessEvent.VerifyVerificationCode(currentState.verificationCode))
                    }
                    if (currentState.mode == PasswordScreenMode.RESET_PASSWORD) {
                        BusinessEventBus.send(
                            BusinessEvent.VerifyPasswordResetCode(
                                email = currentState.email,
                                code = currentState.verificationCode,
                            ),
                        )
                    }
                }
            }

            is PasswordEvent.EmailChanged -> {
                // canVerify is recomputed too, because in reset mode it depends on canSend and
                // therefore on the email.
                uiState.value.copy(email = event.value).let {
                    it.copy(canSend = canSend(it), canVerify = canVerify(it)).also { newState ->
                        this._uiState.value = newState
                    }
                }
            }

            is PasswordEvent.CodeChanged -> {
                // Non-digits are stripped, so "12a-3" is stored as "123".
                uiState.value.copy(verificationCode = event.value.filter(Char::isDigit)).let {
                    it.copy(canVerify = canVerify(it)).also { newState ->
                        this._uiState.value = newState
                    }
                }
            }

            is PasswordEvent.PasswordChanged -> {
                // canSave compares both password fields, so a change to either one recomputes it.
                uiState.value.copy(password = event.value).let {
                    it.copy(canSave = canSave(it)).also { newState ->
                        this._uiState.value = newState
                    }
                }
            }

            is PasswordEvent.ConfirmPasswordChanged -> {
                uiState.value.copy(passwordConfirm = event.value).let {
                    it.copy(canSave = canSave(it)).also { newState ->
                        this._uiState.value = newState
                    }
                }
            }
        }
    }

    private fun canSend(state: PasswordUiState): Boolean {
        if (state.mode == PasswordScreenMode.VERIFY_EMAIL) return true
        val email = state.email.trim()
        if (email.isBlank()) return false
        val pattern = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
        return pattern.matches(email)
    }

    private fun canVerify(state: PasswordUiState): Boolean {
        if (state.mode == PasswordScreenMode.VERIFY_EMAIL) {
            // In VERIFY_EMAIL only a non-blank code is needed; in CHANGE_PASSWORD canVerify is
            // always false.
            return state.verificationCode.isNotBlank()
        }
        return state.mode == PasswordScreenMode.RESET_PASSWORD &&
                canSend(state) &&
                state.verificationCode.isNotBlank()
    }

    private fun canSave(state: PasswordUiState): Boolean {
        if (state.password.isBlank() || state.passwordConfirm.isBlank()) return false
        // The length check counts the untrimmed text, so "abc12" (5 characters) fails, while
        // "abc123" passes if the confirmation matches exactly. Whitespace-only input is already
        // rejected above.
        if (state.password.length < 6) return false
        if (state.password != state.passwordConfirm) return false
        return true
    }
}
