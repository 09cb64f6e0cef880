/*
 * Defines the closed set of messages that describe user actions and recurring system work, all
 * nested in one sealed interface. Events with data are data classes holding identifiers, text or
 * domain objects. Events without data are singletons. Because the interface is sealed, every
 * implementation lives here, so a `when` over a BusinessEvent can be exhaustive without an else
 * branch. Adding a new type makes every such exhaustive `when` fail to compile until it handles
 * the new case. All properties are read-only vals, so a holder cannot reassign an event's fields
 * after it is built.
 */
package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.Attachment
import com.ixdeno.edictacore.domain.Notice
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.usecase.UserLoginData
import com.ixdeno.edictacore.usecase.UserRegistrationData
import java.util.UUID

// Each nested type is a small immutable event that carries the identifiers or title it needs.
// Nested event types: those that carry a single identifier or a password,
// and one singleton event without data.
// Event types that carry the data for user actions such as deleting, denying,
// importing, inviting and loading.
/**
 * Business events: load, mark-as-read and seen, and publish events, each
 * carrying a UUID or declared as a singleton object.
 */
/**
 * Class that represents the events that can occur in the application that will require to be handled by
 * some BLoC/ViewModel. System state and data changes are communicated with this class
 */
/**
 * Marker type with no members; data-class events are equal when their fields are equal.
 */
// Nested event types that save a punishment, a punishment proof, a punishment template
// or a rule, together with their photo URL lists.
/**
 * Representa las acciones que el sistema debe procesar.
 */
sealed interface BusinessEvent {
    /**
     * Carries only the title and no identifier, so the event itself names neither the new
     * category's id nor its owner.
     */
    data class AddCategory(val title:String):BusinessEvent
    /**
     * A plain object rather than a data object, so its toString prints the class name with a hash
     * code instead of just the name. Equality is identity either way, since only one instance
     * exists.
     */
    object AutoAcceptRelationTerminationRequests:BusinessEvent
    data class AcceptInvitation(val InvitationId:UUID):BusinessEvent
    data class AcceptPunishmentProof(val punishmentId:UUID):BusinessEvent
    data class AcceptPunishmentSuggestion(val punishmentId:UUID): BusinessEvent
    data class AcceptRuleSuggestion(val ruleId:UUID):BusinessEvent
    data class AcceptTaskSuggestion(val taskId:UUID):BusinessEvent
    data class AcceptRelationTerminationRequest(val relationId:UUID):BusinessEvent
    data class ActivateRule(val ruleId: UUID):BusinessEvent
    data class AcceptTaskProof(val taskId:UUID):BusinessEvent
    /**
     * The profile list may be empty or contain duplicates, since nothing here rules either out.
     * Because it is a List, equality depends on order: an event built with ids [a, b] is not equal
     * to one built with [b, a].
     */
    data class AssignPunishmentTemplate(val templateId: UUID, val profileIds: List<UUID>):BusinessEvent
    data class AssignRuleTemplate(val templateId: UUID, val profileIds: List<UUID>):BusinessEvent
    data class AssignTaskTemplate(val templateId: UUID, val profileIds: List<UUID>):BusinessEvent
    /**
     * A schedule is addressed by its task id, not by a separate schedule id. DeactivateSchedule
     * uses the same key.
     */
    data class ActivateSchedule(val taskId: UUID):BusinessEvent

    /**
     * Carries only the relation id, under the property name relationid as written.
     */
    data class BindRelation(
        val relationid: UUID
    ) : BusinessEvent

    /**
     * The blocked profile is identified by blockedId, which UnblockUser also uses. No field names
     * the blocking side.
     */
    data class BlockUser(
        val blockedId: UUID
    ) : BusinessEvent

    data class BreachRule(
        val ruleId: UUID
    ) : BusinessEvent

    data class ChangePassword(
        val newPassword: String
    ) : BusinessEvent

    data class CheckBlockedStatus(
        val profileId: UUID
    ) : BusinessEvent

    data class ConfessRuleBreach(
        val ruleId: UUID
    ) : BusinessEvent

    /**
     * A data object, so its toString is just its name. It carries no time or profile, so any such
     * input has to come from outside the event.
     */
    data object CreateNewScheduledInstances: BusinessEvent

    data class DeactivateRule(
        val ruleId: UUID
    ) : BusinessEvent

    data class DeactivateSchedule(
        val taskId: UUID
    ) : BusinessEvent

    /**
     * The category deletion event names only the id. Its title is carried only by AddCategory and
     * UpdateCategory.
     */
    data class DeleteCategory(
        val categoryId: UUID
    ) : BusinessEvent

    data class DeletePunishment(
        val punishmentId: UUID
    ) : BusinessEvent

    data class DeletePunishmentTemplate(
        val templateId: UUID
    ) : BusinessEvent

    data class DeleteReceivedMessage(
        val messageId: UUID
    ) : BusinessEvent

    data class DeleteRule(
        val ruleId: UUID
    ) : BusinessEvent

    data class DeleteRuleTemplate(
        val templateId: UUID
    ) : BusinessEvent

    data class DeleteSentMessage(val messageId: UUID): BusinessEvent
    data class DeleteTask(val taskId: UUID): BusinessEvent
    data class DeleteTaskTemplate(val templateId: UUID): BusinessEvent
    /**
     * Unlike the id-carrying delete events around it, this one names no target.
     */
    object DeleteUser: BusinessEvent
    data class DenyInvitation(val invitationId: UUID): BusinessEvent
    data class DenyRelationTerminationRequest(val relationId: UUID): BusinessEvent
    object EditProfile : BusinessEvent
    data class ExcuseRuleBreach(val ruleId: UUID): BusinessEvent
    object GenerateInvitationCode : BusinessEvent
    /**
     * A data object with no payload, so repeated sends are indistinguishable by value.
     */
    data object GrantDailyLoginOath : BusinessEvent
    data class ImportPunishmentFromBazar(val punishmentId: UUID): BusinessEvent
    data class ImportRuleFromBazar(val ruleId: UUID): BusinessEvent
    data class ImportTaskFromBazar(val taskId: UUID): BusinessEvent
    object InvitationCancelled : BusinessEvent
    /**
     * body is the only nullable field. An invitation can therefore be built without a body but
     * always needs a subject and an explicit choice for terminationRequiresConfirmation.
     */
    data class InvitationSave(
        val recipientId: UUID,
        val subject: String,
        val body: String?,
        val terminationRequiresConfirmation: Boolean,
    ) : BusinessEvent
    data class InviteOrApply(val profileId: UUID): BusinessEvent
    object LoadBazarPunishments : BusinessEvent
    object LoadBazarRules : BusinessEvent
    object LoadBazarTasks : BusinessEvent
    object LoadBlockedUsers : BusinessEvent
    /**
     * Categories are requested per profile id.
     */
    data class LoadCategories(val profileId: UUID): BusinessEvent

    /**
     * These five loaders name their UUID property data rather than profileId, so named arguments
     * and destructuring must use data. Their types do not say whose id it is.
     */
    data class LoadPunishmentTemplates(val data: UUID) : BusinessEvent
    data class LoadRuleTemplates(val data: UUID) : BusinessEvent
    data class LoadTaskTemplates(val data: UUID) : BusinessEvent
    data class LoadTasks(val data: UUID) : BusinessEvent
    data class LoadPunishments(val data: UUID) : BusinessEvent

    data class LoadRelationProfiles(val profileId: UUID) : BusinessEvent
    data class LoadMarketplaceProfiles(val profileId: UUID) : BusinessEvent
    data class LoadInvitations(val profileId: UUID) : BusinessEvent
    data object LoadOwnOath : BusinessEvent
    data object LoadOathLeaderboard : BusinessEvent

    /**
     * Seen markers for tasks and punishments are scoped to a relation id, whereas message reads
     * below take a single id.
     */
    data class MarkTasksAsSeen(val relationId: UUID) : BusinessEvent
    data class MarkPunishmentsAsSeen(val relationId: UUID) : BusinessEvent
    data class MarkMessageAsRead(val data: UUID) : BusinessEvent

    /**
     * The publish events pair one-to-one with the UnPublish events further down, all keyed by
     * template id.
     */
    data class PublishTaskTemplate(val templateId: UUID) : BusinessEvent
    data class PublishRuleTemplate(val templateId: UUID) : BusinessEvent
    data class PublishPunishmentTemplate(val templateId: UUID) : BusinessEvent
    object MessageSendCancelled : BusinessEvent

    
    // Events related to the procedure to redeem an invitation code
    data class RedeemInvitationCode(val code: String) : BusinessEvent

    // Events related to the proof of compliance for punishments
    data class RedoPunishmentProof(val punishmentId: UUID) : BusinessEvent
    /**
     * The proof review events for punishments, together with AcceptPunishmentProof and
     * RedoPunishmentProof, are all keyed by punishment id alone and carry no reason text.
     */
    data class RejectPunishmentProof(val punishmentId: UUID) : BusinessEvent
    
    // Events related to the redemption of tasks
    data class RedoTaskProof(val taskId: UUID) : BusinessEvent
    
    // Events related to the registration process
    object RegistrationRequested : BusinessEvent
    /**
     * The registration events name the steps of a flow, but the types impose no order. Any
     * sequencing is left to the senders and handlers.
     */
    data class RegistrationSendEmail(val data: UserRegistrationData) : BusinessEvent
    data class RegistrationGetPreliminarySession(val data: String) : BusinessEvent
    /**
     * The photo list defaults to empty and the avatar to null, so a caller can pass only the
     * profile.
     */
    data class RegistrationProfileSave(val data: Profile, val pendingAddedPhotoUris: List<String> = emptyList(), val avatarPhotoUri: String? = null) : BusinessEvent
    /**
     * Unlike RegistrationCancelled, this event carries the profile id it concerns.
     */
    data class RegistrationCancelledDeleteAuth(val profileId: UUID) : BusinessEvent
    object RegistrationCancelled : BusinessEvent
    
    // Events related to the rules
    data class RefreshRules(val data: UUID) : BusinessEvent

    // Events related to the refreshing of inbox and outbox messages
    data class RefreshInboxMessages(val profileId: UUID) : BusinessEvent
    data class RefreshOutboxMessages(val profileId: UUID) : BusinessEvent

    // Events related to rejecting suggested punishments and rules
    data class RejectPunishmentSuggestion(val punishmentId: UUID) : BusinessEvent
    data class RejectRuleSuggestion(val ruleId: UUID) : BusinessEvent

    data class RejectTaskSuggestion(val taskId: UUID) : BusinessEvent
    data class RejectTaskProof(val taskId: UUID) : BusinessEvent
    data class RequestRuleProof(val ruleId: UUID) : BusinessEvent
    data class RequestRelationTermination(val relationId: UUID) : BusinessEvent
    /**
     * Photo changes are sent as a difference against existingPhotoAttachments, holding strings to
     * add plus attachment ids to remove. Because the removals are a Set, duplicates collapse:
     * asking to delete the same attachment twice yields a set of one id.
     */
    data class SaveProfile(val data: Profile, val existingPhotoAttachments: List<Attachment> = emptyList(), val pendingAddedPhotoUris: List<String> = emptyList(), val pendingDeletedAttachmentIds: Set<UUID> = emptySet(), val avatarPhotoUri: String? = null) : BusinessEvent
    /**
     * Every field has a default, so SaveMessage() with no arguments is valid and yields a null
     * recipient, subject and body with three empty photo lists.
     */
    data class SaveMessage(
        val recipientId: UUID? = null,
        val subject: String? = null,
        val body: String? = null,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent
    object SavePreference : BusinessEvent

    data class RequestPasswordResetCode(val email: String) : BusinessEvent
    /**
     * The token and the new password travel together in one event. VerifyPasswordResetCode is the
     * separate event that takes the email and code.
     */
    data class ResetPassword(val token: String, val password: String) : BusinessEvent

    object RequestVerificationCode : BusinessEvent

    // ── Templates and rules ───────────────────────────────────────────────

    data class SavePunishmentTemplate(
        val data: PunishmentTemplate,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * The save events below share three photo lists: existing, to add and to delete. Nothing here
     * enforces that deleted entries appear in existing or that added and deleted do not overlap.
     */
    data class SaveRule(
        val data: Rule,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    // ── Punishments ───────────────────────────────────────────────────────

    data class SavePunishment(
        val data: Punishment,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * Unlike the full save events, this one has only an added-photos list, so it cannot describe
     * removing photos. The proof text is required and non-null.
     */
    data class SavePunishmentProof(
        val punishmentId: UUID,
        val proof: String,
        val pendingAddedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    data class SaveRuleTemplate(
        val data: RuleTemplate,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * Task templates follow the same three-list photo shape as rule and punishment templates.
     */
    data class SaveTaskTemplate(
        val data: TaskTemplate,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    data class SaveTask(
        val data: Task,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * Mirrors SavePunishmentProof for tasks: required proof text plus added photos only.
     */
    data class SaveTaskProof(
        val taskId: UUID,
        val proof: String,
        val pendingAddedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * Carries only the rule id. The schedule, repetition and visibility mode arrive later in
     * ScheduleRuleProofSave.
     */
    data class ScheduleRuleProof(
        val ruleId: UUID
    ) : BusinessEvent

    //region RULE RUN
    data class RuleRunTaskSave(
        val assignedTaskId: UUID,
        val data: Task
    ) : BusinessEvent

    /**
     * Carries an assigned id next to a full Punishment object. The two are separate values, and
     * nothing here checks that they refer to the same punishment.
     */
    data class RuleRunPunishmentSave(
        val assignedPunishmentId: UUID,
        val data: Punishment
    ) : BusinessEvent
    //endregion

    //region RULE TEMPLATE
    data class ScheduleRuleProofSave(
        val ruleId: UUID,
        val schedule: Schedule,
        val repetition: Repetition,
        val visibilityUntilStart: VisibilityUntilStartMode
    ) : BusinessEvent

    /**
     * The Try variants carry only a template id, unlike the Assign events, which also list target
     * profile ids.
     */
    data class TryAssignRuleTemplate(val templateId: UUID) : BusinessEvent
    data class TryAssignTaskTemplate(val templateId: UUID) : BusinessEvent
    data class TryAssignPunishmentTemplate(val templateId: UUID) : BusinessEvent
    //endregion TEMPLATE

    //region NOTICE
    data class ShowNotice(val notice: Notice) : BusinessEvent
    /**
     * Wraps a NoticeSignal as its only payload.
     */
    data class SendNoticeSignal(val noticeSignal: NoticeSignal) : BusinessEvent
    //endregion

    //region OTHER
    data object SetExpiredTasksToFailed : BusinessEvent
    /**
     * Has the same optional recipient, subject and body as SaveMessage but no photo lists. All
     * fields default to null.
     */
    data class SendEmail(
        val recipientId: UUID? = null,
        val subject: String? = null,
        val body: String? = null
    ) : BusinessEvent

    /**
     * Acts on a relation directly, whereas RequestRelationTermination and its accept, deny and
     * withdraw events handle the request side.
     */
    data class TerminateRelation(val relationId: UUID) : BusinessEvent

    /**
     * Suggestions carry the whole domain object, while the TrySuggest template events below carry
     * only a template id.
     */
    data class SuggestRule(val data: Rule) : BusinessEvent
    data class SuggestTask(val data: Task) : BusinessEvent
    data class SuggestPunishment(val data: Punishment) : BusinessEvent

    //endregion OTHER

    data class TrySuggestPunishmentTemplate(val templateId: UUID) : BusinessEvent
    data class TrySuggestRuleTemplate(val templateId: UUID) : BusinessEvent
    data class TrySuggestTaskTemplate(val templateId: UUID) : BusinessEvent

    data class UnPublishPunishmentTemplate(val templateId: UUID) : BusinessEvent
    data class UnPublishRuleTemplate(val templateId: UUID) : BusinessEvent
    data class UnPublishTaskTemplate(val templateId: UUID) : BusinessEvent

    data class UnblockUser(val blockedId: UUID) : BusinessEvent

    /**
     * Renames by id. Unlike AddCategory, this event also carries the category identifier.
     */
    data class UpdateCategory(val categoryId: UUID, val title: String) : BusinessEvent

    data class UserLogin(val data: UserLoginData) : BusinessEvent
    /**
     * A data object, so logging it prints just its name, and it carries no session data.
     */
    data object UserLogout : BusinessEvent

    data class VerifyPasswordResetCode(val email: String, val code: String) : BusinessEvent
    /**
     * Takes only the code, while password-reset verification also needs the email.
     */
    data class VerifyVerificationCode(val code: String) : BusinessEvent

    data class WithdrawInvitation(val invitationId: UUID) : BusinessEvent
    /**
     * Keyed by relation id, like the accept and deny termination events.
     */
    data class WithdrawRelationTerminationRequest(val relationId: UUID): BusinessEvent
}
