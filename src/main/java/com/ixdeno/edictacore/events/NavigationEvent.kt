/*
 * Defines a closed set of navigation requests, each either a data-free singleton or a data class
 * carrying what the target screen needs, such as ids, a ScreenMode or time-plan settings. Because
 * the interface is sealed, a `when` over a NavigationEvent can cover every case without an else
 * branch, and adding a subclass makes each such `when` handle it.
 */
package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import java.util.UUID

sealed interface NavigationEvent {

    /**
     * Singleton events carry no state, while the data classes below compare equal when their
     * fields match.
     */
    object ShowSideMenu : NavigationEvent
    object HideSideMenu : NavigationEvent
    object HomeScreenAsNewBase : NavigationEvent
    object ShowLoginScreen : NavigationEvent
    object ShowRegistrationScreen : NavigationEvent
    /**
     * Unlike the other Close events, this one carries a ScreenMode.
     */
    data class CloseRegistrationScreen(val mode: ScreenMode) : NavigationEvent
    object CloseInvitationScreen : NavigationEvent
    object ClosePasswordScreen : NavigationEvent
    object CloseTaskScreen : NavigationEvent
    object CloseRuleScreen : NavigationEvent
    object CloseMessageScreen : NavigationEvent
    object ShowInvitationCodeScreen : NavigationEvent
    object CloseInvitationCodeScreen : NavigationEvent
    object ShowRedeemCodeScreen : NavigationEvent
    object CloseRedeemCodeScreen : NavigationEvent
    object ShowPreferencesScreen : NavigationEvent
    object ClosePreferencesScreen : NavigationEvent
    object CloseRelationPickerScreen : NavigationEvent
    object CloseTaskProofScreen : NavigationEvent
    object CloseAvatarPickerScreen : NavigationEvent
    object ClosePunishmentScreen : NavigationEvent
    object ClosePunishmentProofScreen : NavigationEvent
    object CloseTimePlanScreen : NavigationEvent

    /**
     * registrationEmail defaults to null, so callers that pass only an id and mode send no email.
     */
    data class ShowProfileScreen(val profileId: String, val mode: ScreenMode, val registrationEmail: String? = null) : NavigationEvent
    data class ShowAvatarPicker(val profileId: String, val photoUrls: List<String>) : NavigationEvent
    /**
     * Every field has a default, so ShowMessageScreen() with no arguments is valid and has no
     * recipient, subject or body, with isReport false.
     */
    data class ShowMessageScreen(
        val recipientId: UUID? = null,
        val subject: String? = null,
        val body: String? = null,
        val isReport: Boolean = false
    ) : NavigationEvent
    data class ShowInviteScreen(val recipientId: UUID) : NavigationEvent
    data class ShowRelationPickerScreen(val profileId: UUID) : NavigationEvent
    /**
     * relationId is nullable here, whereas ShowInviteScreen and ShowRelationPickerScreen require a
     * UUID.
     */
    data class ShowTaskScreen(val mode: ScreenMode, val relationId: UUID?) : NavigationEvent
    data class ShowTaskProofScreen(val taskId: UUID) : NavigationEvent
    data class ShowRuleScreen(val mode: ScreenMode, val relationId: UUID?) : NavigationEvent
    data class ShowPunishmentScreen(val mode: ScreenMode, val relationId: UUID?) : NavigationEvent
    data class ShowPunishmentProofScreen(val punishmentId: UUID) : NavigationEvent
    /**
     * None of the four values has a default, so every time plan request carries a full schedule,
     * repetition and visibility mode.
     */
    data class ShowTimePlanScreen(
        val showDays: Boolean,
        val schedule: Schedule,
        val repetition: Repetition,
        val visibilityUntilStartMode: VisibilityUntilStartMode,
    ) : NavigationEvent
    data class ShowPasswordScreen(
        val mode: PasswordScreenMode
    ) : NavigationEvent

}
