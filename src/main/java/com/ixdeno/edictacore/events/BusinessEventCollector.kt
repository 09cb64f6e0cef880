/*
 * Turns each business event into one call on a use case: collectBusinessEvent starts a coroutine
 * for the event and returns at once, and that coroutine runs handle, whose when picks the use-case
 * method and passes it the event's fields. The collector keeps no state of its own besides the
 * scope it was given. Each branch builds a new use-case object, so nothing a use case holds lasts
 * from one event to the next. Handlers of events sent one after another can overlap, so nothing
 * here makes their results arrive in the order the events were sent.
 */
package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.usecase.BlockedUserUseCase
import com.ixdeno.edictacore.usecase.CategoriesUseCase
import com.ixdeno.edictacore.usecase.InvitationUseCase
import com.ixdeno.edictacore.usecase.MarketplaceLoadProfilesUseCase
import com.ixdeno.edictacore.usecase.MessagesUseCase
import com.ixdeno.edictacore.usecase.NoticeUseCase
import com.ixdeno.edictacore.usecase.PreferenceUseCase
import com.ixdeno.edictacore.usecase.PunishmentsUseCase
import com.ixdeno.edictacore.usecase.RelationLoadProfilesUseCase
import com.ixdeno.edictacore.usecase.RelationUseCase
import com.ixdeno.edictacore.usecase.RulesUseCase
import com.ixdeno.edictacore.usecase.StandingUseCase
import com.ixdeno.edictacore.usecase.TasksUseCase
import com.ixdeno.edictacore.usecase.UserLoginUseCase
import com.ixdeno.edictacore.usecase.UserRegistrationUseCase
import com.ixdeno.edictacore.usecase.UserUseCase
import com.ixdeno.edictacore.usecase.saveTaskTemplate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands each [BusinessEvent] to the use-case method that handles it; the use cases send their own
 * results on BusinessResultEventBus and NavigationEventBus.
 *
 * Each event runs in its own coroutine of [scope], so a slow handler does not hold back the bus
 * (and a handler may send further events), and a failing handler is logged without ending the
 * collector of BusinessEventHost.
 */
class BusinessEventCollector(private val scope: CoroutineScope) {

    /**
     * This is not a suspend function, so it can be called from code that is not in a coroutine. It
     * returns as soon as the coroutine is launched and does not wait for the handler. The caller
     * never gets the handler's result or exception; the outcome only shows in what the use cases
     * send on the buses or show on screen.
     */
    fun collectBusinessEvent(event: BusinessEvent) {
        // The event is logged before launch. So the line is also printed when the scope is already
        // cancelled, even though then the launched body never starts and no handler runs.
        // simpleName gives the subtype's own name, e.g. "UserLogin" for BusinessEvent.UserLogin.
        println("###### BusinessEventCollector: ${event::class.simpleName}")
        // The coroutine is a child of the scope, so cancelling the scope also cancels any handler
        // still running. If an exception escaped this launch, it would go to the scope's own
        // exception handling. In a scope with an ordinary Job, that would cancel the scope and
        // every other handler running in it. The try below keeps each failure inside its own
        // coroutine.
        scope.launch {
            try {
                // handle suspends until the chosen use-case method returns. Use cases such as
                // UserRegistrationUseCase catch most of their own errors and show a dialog
                // themselves. Anything that still escapes lands in the catch below, where it is
                // only printed, so the user sees no message for it.
                handle(event)
            } catch (e: CancellationException) {
                // Cancellation reaches a suspended handler as a CancellationException, and that
                // includes the TimeoutCancellationException of a withTimeout inside a use case.
                // Rethrowing it lets the coroutine end as cancelled, so the exception is not
                // printed as a failed handler. Catching it in the general branch below would log
                // every ordinary cancellation as an error.
                throw e
            } catch (e: Throwable) {
                // Throwable also catches Errors, not only exceptions, so those are logged here as
                // well and the coroutine then ends normally. An exception without a message prints
                // as "null" after the colon. The event's class name is the only context printed,
                // because the event's data is not logged.
                println("###### BusinessEventCollector: handler failed for ${event::class.simpleName}: ${e.message}")
                // The stack trace goes to standard error, while the println lines go to standard
                // output. In a console where both streams are shown together, the two can appear
                // out of order.
                e.printStackTrace()
            }
        }
    }

    // No else branch: a new BusinessEvent does not compile until it is handled here.
    private suspend fun handle(event: BusinessEvent) {
        // The when is a statement, so the value each use-case method returns is dropped; for
        // example, the UserRegistrationResult of sendRegistrationEmail never leaves this method.
        // Pairs of events share one method and differ only in a Boolean: Accept/Reject suggestion
        // and Publish/UnPublish template. InvitationSave turns a null body into an empty string.
        // EditProfile takes the profile from AppStore, not from the event. The RuleRun saves copy
        // the data under the assigned id and pass three empty photo lists, so no photo is kept,
        // added or deleted. For example, data with id Y and assignedTaskId X is saved as task X
        // with no photo changes.
        when (event) {
            // Authentication, registration and the own account
            is BusinessEvent.UserLogin -> UserLoginUseCase().login(event.data)
            is BusinessEvent.UserLogout -> UserLoginUseCase().logout()
            is BusinessEvent.RegistrationRequested -> UserRegistrationUseCase().startRegistration()
            is BusinessEvent.RegistrationSendEmail -> UserRegistrationUseCase().sendRegistrationEmail(event.data)
            is BusinessEvent.RegistrationGetPreliminarySession -> UserRegistrationUseCase().getPreliminarySession(event.data)
            is BusinessEvent.RegistrationProfileSave -> UserRegistrationUseCase().saveRegistrationProfile(event.data, event.pendingAddedPhotoUris, event.avatarPhotoUri)
            is BusinessEvent.RegistrationCancelledDeleteAuth -> UserRegistrationUseCase().cancelRegistrationDeleteAuth(event.profileId)
            is BusinessEvent.RegistrationCancelled -> UserRegistrationUseCase().cancelRegistration()
            is BusinessEvent.ChangePassword -> UserUseCase().changePassword(event.newPassword)
            is BusinessEvent.RequestPasswordResetCode -> UserUseCase().requestPasswordResetCode(event.email)
            is BusinessEvent.VerifyPasswordResetCode -> UserUseCase().verifyPasswordResetCode(event.email, event.code)
            is BusinessEvent.ResetPassword -> UserUseCase().resetPassword(event.token, event.password)
            is BusinessEvent.RequestVerificationCode -> UserUseCase().requestVerificationCode()
            is BusinessEvent.VerifyVerificationCode -> UserUseCase().verifyVerificationCode(event.code)
            is BusinessEvent.EditProfile -> UserUseCase().editProfile(AppStore.requireProfile())
            is BusinessEvent.SaveProfile -> UserUseCase().saveProfile(event.data, event.existingPhotoAttachments, event.pendingAddedPhotoUris, event.pendingDeletedAttachmentIds, event.avatarPhotoUri)
            is BusinessEvent.DeleteUser -> UserUseCase().deleteOwnAccount()
            is BusinessEvent.SavePreference -> PreferenceUseCase().savePreference()

            // Oath
            is BusinessEvent.GrantDailyLoginOath -> StandingUseCase().grantDailyLoginOath()
            is BusinessEvent.LoadOwnOath -> StandingUseCase().getOwnBalance()
            is BusinessEvent.LoadOathLeaderboard -> StandingUseCase().getOathLeaderboard()

            // People, invitations and relations
            is BusinessEvent.LoadRelationProfiles -> RelationLoadProfilesUseCase().loadRelationProfiles(event.profileId)
            is BusinessEvent.LoadMarketplaceProfiles -> MarketplaceLoadProfilesUseCase().loadMarketPlaceProfiles(event.profileId)
            is BusinessEvent.LoadInvitations -> InvitationUseCase().loadInvitations(event.profileId)
            is BusinessEvent.InviteOrApply -> InvitationUseCase().inviteOrApply(event.profileId)
            is BusinessEvent.InvitationSave -> InvitationUseCase().saveInvitation(event.recipientId, event.subject, event.body.orEmpty(), event.terminationRequiresConfirmation)
            is BusinessEvent.InvitationCancelled -> InvitationUseCase().cancelInvitationCreation()
            is BusinessEvent.AcceptInvitation -> InvitationUseCase().acceptInvitation(event.InvitationId)
            is BusinessEvent.DenyInvitation -> InvitationUseCase().denyInvitation(event.invitationId)
            is BusinessEvent.WithdrawInvitation -> InvitationUseCase().withdrawInvitation(event.invitationId)
            is BusinessEvent.GenerateInvitationCode -> InvitationUseCase().generateInvitationCode()
            is BusinessEvent.RedeemInvitationCode -> InvitationUseCase().redeemInvitationCode(event.code)
            is BusinessEvent.BindRelation -> RelationUseCase().bindRelation(event.relationid)
            is BusinessEvent.RequestRelationTermination -> RelationUseCase().requestTermination(event.relationId)
            is BusinessEvent.WithdrawRelationTerminationRequest -> RelationUseCase().withdrawTerminationRequest(event.relationId)
            is BusinessEvent.DenyRelationTerminationRequest -> RelationUseCase().denyTerminationRequest(event.relationId)
            is BusinessEvent.AcceptRelationTerminationRequest -> RelationUseCase().acceptTerminationRequest(event.relationId)
            is BusinessEvent.AutoAcceptRelationTerminationRequests -> RelationUseCase().autoAcceptTermination()
            is BusinessEvent.TerminateRelation -> RelationUseCase().terminateRelation(event.relationId)
            is BusinessEvent.BlockUser -> BlockedUserUseCase().blockUser(event.blockedId)
            is BusinessEvent.UnblockUser -> BlockedUserUseCase().unblockUser(event.blockedId)
            is BusinessEvent.LoadBlockedUsers -> BlockedUserUseCase().getBlockedUsers()
            is BusinessEvent.CheckBlockedStatus -> BlockedUserUseCase().isBlocked(event.profileId)

            // Tasks
            is BusinessEvent.LoadTasks -> TasksUseCase().loadTasks(event.data)
            is BusinessEvent.SaveTask -> TasksUseCase().saveTask(event.data, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.SuggestTask -> TasksUseCase().suggestTask(event.data)
            is BusinessEvent.DeleteTask -> TasksUseCase().deleteTask(event.taskId)
            is BusinessEvent.MarkTasksAsSeen -> TasksUseCase().narkTasksAsSeen(event.relationId)
            is BusinessEvent.SaveTaskProof -> TasksUseCase().saveProof(event.taskId, event.pendingAddedPhotoUrls, event.proof)
            is BusinessEvent.AcceptTaskProof -> TasksUseCase().acceptTaskProof(event.taskId)
            is BusinessEvent.RejectTaskProof -> TasksUseCase().rejectTaskProof(event.taskId)
            is BusinessEvent.RedoTaskProof -> TasksUseCase().redoTaskProof(event.taskId)
            is BusinessEvent.AcceptTaskSuggestion -> TasksUseCase().acceptRejectSuggestion(event.taskId, true)
            is BusinessEvent.RejectTaskSuggestion -> TasksUseCase().acceptRejectSuggestion(event.taskId, false)
            is BusinessEvent.ActivateSchedule -> TasksUseCase().ActivateSchedule(event.taskId)
            is BusinessEvent.DeactivateSchedule -> TasksUseCase().DeactivateSchedule(event.taskId)
            is BusinessEvent.SetExpiredTasksToFailed -> TasksUseCase().SetExpiredTasksToFailed()
            is BusinessEvent.CreateNewScheduledInstances -> TasksUseCase().CreateNewScheduledInstances()
            is BusinessEvent.LoadTaskTemplates -> TasksUseCase().loadTaskTemplates(event.data)
            // The package-level saveTaskTemplate is the full save: it also closes the task screen.
            is BusinessEvent.SaveTaskTemplate -> saveTaskTemplate(event.data, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.DeleteTaskTemplate -> TasksUseCase().deleteTaskTemplate(event.templateId)
            is BusinessEvent.TryAssignTaskTemplate -> TasksUseCase().tryAssignTemplate(event.templateId)
            is BusinessEvent.AssignTaskTemplate -> TasksUseCase().assignTemplates(event.templateId, event.profileIds)
            is BusinessEvent.TrySuggestTaskTemplate -> TasksUseCase().trySuggestTemplate(event.templateId)
            is BusinessEvent.PublishTaskTemplate -> TasksUseCase().publishTemplate(event.templateId, true)
            is BusinessEvent.UnPublishTaskTemplate -> TasksUseCase().publishTemplate(event.templateId, false)
            is BusinessEvent.LoadBazarTasks -> TasksUseCase().loadBazarTasks()
            is BusinessEvent.ImportTaskFromBazar -> TasksUseCase().importFromBazar(event.taskId)
            // The rule's assigned task is stored with the given data under its own id.
            is BusinessEvent.RuleRunTaskSave -> TasksUseCase().saveTask(event.data.copy(id = event.assignedTaskId), emptyList(), emptyList(), emptyList())

            // Rules
            is BusinessEvent.RefreshRules -> RulesUseCase().loadRules(event.data)
            is BusinessEvent.SaveRule -> RulesUseCase().saveRule(event.data, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.SuggestRule -> RulesUseCase().suggestRule(event.data)
            is BusinessEvent.DeleteRule -> RulesUseCase().deleteRule(event.ruleId)
            is BusinessEvent.BreachRule -> RulesUseCase().breachRule(event.ruleId)
            is BusinessEvent.ExcuseRuleBreach -> RulesUseCase().excuseRuleBreach(event.ruleId)
            is BusinessEvent.ConfessRuleBreach -> RulesUseCase().confessRuleBreach(event.ruleId)
            is BusinessEvent.ActivateRule -> RulesUseCase().activateRule(event.ruleId)
            is BusinessEvent.DeactivateRule -> RulesUseCase().deactivateRule(event.ruleId)
            is BusinessEvent.RequestRuleProof -> RulesUseCase().requestRuleProof(event.ruleId)
            is BusinessEvent.ScheduleRuleProof -> RulesUseCase().startScheduleRuleProof(event.ruleId)
            is BusinessEvent.ScheduleRuleProofSave -> RulesUseCase().scheduleRuleProof(event.ruleId, event.schedule, event.repetition, event.visibilityUntilStart)
            is BusinessEvent.AcceptRuleSuggestion -> RulesUseCase().acceptRejectSuggestion(event.ruleId, true)
            is BusinessEvent.RejectRuleSuggestion -> RulesUseCase().acceptRejectSuggestion(event.ruleId, false)
            is BusinessEvent.LoadRuleTemplates -> RulesUseCase().loadRuleTemplates(event.data)
            is BusinessEvent.SaveRuleTemplate -> RulesUseCase().saveRuleTemplate(event.data, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.DeleteRuleTemplate -> RulesUseCase().deleteRuleTemplate(event.templateId)
            is BusinessEvent.TryAssignRuleTemplate -> RulesUseCase().tryAssignTemplate(event.templateId)
            is BusinessEvent.AssignRuleTemplate -> RulesUseCase().assignTemplates(event.templateId, event.profileIds)
            is BusinessEvent.TrySuggestRuleTemplate -> RulesUseCase().trySuggestTemplate(event.templateId)
            is BusinessEvent.PublishRuleTemplate -> RulesUseCase().publishTemplate(event.templateId, true)
            is BusinessEvent.UnPublishRuleTemplate -> RulesUseCase().publishTemplate(event.templateId, false)
            is BusinessEvent.LoadBazarRules -> RulesUseCase().loadBazarRules()
            is BusinessEvent.ImportRuleFromBazar -> RulesUseCase().importFromBazar(event.ruleId)

            // Punishments
            is BusinessEvent.LoadPunishments -> PunishmentsUseCase().loadPunishments(event.data)
            is BusinessEvent.SavePunishment -> PunishmentsUseCase().savePunishment(event.data, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.SuggestPunishment -> PunishmentsUseCase().suggestPunishment(event.data)
            is BusinessEvent.DeletePunishment -> PunishmentsUseCase().deletePunishment(event.punishmentId)
            is BusinessEvent.MarkPunishmentsAsSeen -> PunishmentsUseCase().markPunishmentsAsSeen(event.relationId)
            is BusinessEvent.SavePunishmentProof -> PunishmentsUseCase().saveProof(event.punishmentId, event.pendingAddedPhotoUrls, event.proof)
            is BusinessEvent.AcceptPunishmentProof -> PunishmentsUseCase().acceptPunishmentProof(event.punishmentId)
            is BusinessEvent.RejectPunishmentProof -> PunishmentsUseCase().rejectPunishmentProof(event.punishmentId)
            is BusinessEvent.RedoPunishmentProof -> PunishmentsUseCase().redoPunishmentProof(event.punishmentId)
            is BusinessEvent.AcceptPunishmentSuggestion -> PunishmentsUseCase().acceptRejectSuggestion(event.punishmentId, true)
            is BusinessEvent.RejectPunishmentSuggestion -> PunishmentsUseCase().acceptRejectSuggestion(event.punishmentId, false)
            is BusinessEvent.LoadPunishmentTemplates -> PunishmentsUseCase().loadPunishmentTemplates(event.data)
            is BusinessEvent.SavePunishmentTemplate -> PunishmentsUseCase().savePunishmentTemplate(event.data, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.DeletePunishmentTemplate -> PunishmentsUseCase().deletePunishmentTemplate(event.templateId)
            is BusinessEvent.TryAssignPunishmentTemplate -> PunishmentsUseCase().tryAssignTemplate(event.templateId)
            is BusinessEvent.AssignPunishmentTemplate -> PunishmentsUseCase().assignTemplates(event.templateId, event.profileIds)
            is BusinessEvent.TrySuggestPunishmentTemplate -> PunishmentsUseCase().trySuggestTemplate(event.templateId)
            is BusinessEvent.PublishPunishmentTemplate -> PunishmentsUseCase().publishTemplate(event.templateId, true)
            is BusinessEvent.UnPublishPunishmentTemplate -> PunishmentsUseCase().publishTemplate(event.templateId, false)
            is BusinessEvent.LoadBazarPunishments -> PunishmentsUseCase().loadBazarPunishments()
            is BusinessEvent.ImportPunishmentFromBazar -> PunishmentsUseCase().importFromBazar(event.punishmentId)
            // The rule's assigned punishment is stored with the given data under its own id.
            is BusinessEvent.RuleRunPunishmentSave -> PunishmentsUseCase().savePunishment(event.data.copy(id = event.assignedPunishmentId), emptyList(), emptyList(), emptyList())

            // Categories
            is BusinessEvent.LoadCategories -> CategoriesUseCase().loadCategories(event.profileId)
            is BusinessEvent.AddCategory -> CategoriesUseCase().addCategory(event.title)
            is BusinessEvent.UpdateCategory -> CategoriesUseCase().updateCategory(event.categoryId, event.title)
            is BusinessEvent.DeleteCategory -> CategoriesUseCase().deleteCategory(event.categoryId)

            // Mailbox and messages
            is BusinessEvent.RefreshInboxMessages -> MessagesUseCase().loadInboxMessages(event.profileId)
            is BusinessEvent.RefreshOutboxMessages -> MessagesUseCase().loadOutboxMessages(event.profileId)
            is BusinessEvent.SendEmail -> MessagesUseCase().startSendMessage(event.recipientId, event.subject, event.body)
            is BusinessEvent.SaveMessage -> MessagesUseCase().saveMessage(event.recipientId, event.subject, event.body, event.existingPhotoUrls, event.pendingAddedPhotoUrls, event.pendingDeletedPhotoUrls)
            is BusinessEvent.MessageSendCancelled -> MessagesUseCase().cancelSendMessage()
            is BusinessEvent.MarkMessageAsRead -> MessagesUseCase().markMessageAsRead(event.data)
            is BusinessEvent.DeleteReceivedMessage -> MessagesUseCase().deleteReceivedMessage(event.messageId)
            is BusinessEvent.DeleteSentMessage -> MessagesUseCase().deleteSentMessage(event.messageId)

            // Notices and whistle
            is BusinessEvent.ShowNotice -> NoticeUseCase().show(event.notice)
            is BusinessEvent.SendNoticeSignal -> NoticeUseCase().send(event.noticeSignal)
        }
    }
}
