package com.ixdeno.edictagui.navigation

import androidx.compose.material3.DrawerState

import cafe.adriel.voyager.navigator.Navigator

import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictagui.screen.avatarPicker.AvatarPickerScreenNav
import com.ixdeno.edictagui.screen.home.HomeScreenNav
import com.ixdeno.edictagui.screen.invitation.InvitationScreenNav
import com.ixdeno.edictagui.screen.invitationCode.InvitationCodeScreenNav
import com.ixdeno.edictagui.screen.login.LoginScreenNav
import com.ixdeno.edictagui.screen.message.MessageScreenNav
import com.ixdeno.edictagui.screen.password.PasswordScreenNav
import com.ixdeno.edictagui.screen.preferences.PreferencesScreenNav
import com.ixdeno.edictagui.screen.profile.ProfileScreenNav
import com.ixdeno.edictagui.screen.punishment.PunishmentScreenNav
import com.ixdeno.edictagui.screen.punishmentProof.PunishmentProofScreenNav
import com.ixdeno.edictagui.screen.redeemCode.RedeemCodeScreenNav
import com.ixdeno.edictagui.screen.register.RegisterScreenNav
import com.ixdeno.edictagui.screen.relationPicker.RelationPickerScreenNav
import com.ixdeno.edictagui.screen.rule.RuleScreenNav
import com.ixdeno.edictagui.screen.task.TaskScreenNav
import com.ixdeno.edictagui.screen.taskProof.TaskProofScreenNav
import com.ixdeno.edictagui.screen.timePlan.TimePlanScreenNav

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Collects navigation events from the bus and applies them to the navigator and side menu.
suspend fun edictaNavigatorEvents(
    navigator: Navigator,
    sideMenuDrawerState: DrawerState?,
    scope: CoroutineScope?
) {
    // Events are handled one at a time in arrival order, and the next is not taken until the
    // current branch returns. The call does not return while the flow keeps emitting.
    NavigationEventBus.events.collect { event ->
        when (event) {


            is NavigationEvent.ShowLoginScreen -> {
                // replaceAll leaves Login as the only screen on the stack, so Back cannot reach
                // any earlier screen.
                navigator.replaceAll(LoginScreenNav)
            }


            is NavigationEvent.ShowRegistrationScreen ->
                navigator.push(RegisterScreenNav)

            is NavigationEvent.ShowProfileScreen -> {
                navigator.push(ProfileScreenNav(event.profileId, event.mode, event.registrationEmail))
            }

            is NavigationEvent.ShowInvitationCodeScreen ->
                navigator.push(InvitationCodeScreenNav)

            is NavigationEvent.CloseInvitationCodeScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.ShowRedeemCodeScreen ->
                navigator.push(RedeemCodeScreenNav)

            is NavigationEvent.CloseRedeemCodeScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.CloseRegistrationScreen -> {
                // In EDIT_ELEMENT mode the profile form sits on top of an existing stack, so
                // popping returns to it. Any other mode resets the stack to Login so the user has
                // to sign in.
                if (event.mode == ScreenMode.EDIT_ELEMENT) {
                    println("##### Profiländerung")
                    navigator.pop()
                } else {
                    println("##### Echte Registrierung")
                    navigator.replaceAll(LoginScreenNav)
                }
            }

            is NavigationEvent.CloseInvitationScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.HomeScreenAsNewBase -> {
                // Discards the whole stack and leaves Home as the single entry.
                navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowInviteScreen -> {
                navigator.push(InvitationScreenNav(event.recipientId))
            }

            is NavigationEvent.ShowMessageScreen -> {
                navigator.push(MessageScreenNav(event.recipientId, event.subject, event.body, event.isReport))
            }

            is NavigationEvent.ShowRuleScreen -> {
                navigator.push(RuleScreenNav(event.mode, event.relationId))
            }

            is NavigationEvent.ShowTaskScreen -> {
                navigator.push(TaskScreenNav(event.mode, event.relationId))
            }

            is NavigationEvent.ShowAvatarPicker -> {
                navigator.push(AvatarPickerScreenNav(event.profileId, event.photoUrls))
            }

            is NavigationEvent.CloseMessageScreen -> {
                // Every Close event follows this pattern. When the closing screen is the only one
                // on the stack, canPop is false and popping would leave nothing to show, so Home
                // replaces it as the sole screen.
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseRuleScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseTaskScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseAvatarPickerScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowPunishmentScreen -> {
                navigator.push(PunishmentScreenNav(event.mode, event.relationId))
            }

            is NavigationEvent.ClosePunishmentScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowPreferencesScreen -> {
                navigator.push(PreferencesScreenNav())
            }

            is NavigationEvent.ClosePreferencesScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowPasswordScreen -> {
                println("###### AppNavHost received event NavigationEvent.ShowPasswordScreen")
                navigator.push(PasswordScreenNav(event.mode))
            }

            is NavigationEvent.ClosePasswordScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowTaskProofScreen ->
                navigator.push(TaskProofScreenNav(event.taskId))

            is NavigationEvent.CloseTaskProofScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.ShowPunishmentProofScreen ->
                navigator.push(PunishmentProofScreenNav(event.punishmentId))

            is NavigationEvent.ClosePunishmentProofScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.ShowRelationPickerScreen -> {
                navigator.push(RelationPickerScreenNav(event.profileId))
            }

            is NavigationEvent.ShowTimePlanScreen ->
                navigator.push(TimePlanScreenNav(event.showDays, event.schedule, event.repetition, event.visibilityUntilStartMode))


            is NavigationEvent.CloseRelationPickerScreen -> {
                println("###### NavigationEvent.CloseRelationPickerScreen received")
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseTimePlanScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowSideMenu -> {
                // Either value may be null, and then the event is silently dropped. This is why no
                // drawer or scope has to be supplied where there is no side menu.
                if (sideMenuDrawerState != null && scope != null) {
                    // open() suspends until the drawer animation ends. Launching it keeps this
                    // collector free to take the next event instead of blocking on the animation.
                    scope.launch { sideMenuDrawerState.open() }
                }
            }

            is NavigationEvent.HideSideMenu -> {
                // Same null rule and reason for launching as ShowSideMenu.
                if (sideMenuDrawerState != null && scope != null) {
                    scope.launch { sideMenuDrawerState.close() }
                }
            }
        }
    }
}
