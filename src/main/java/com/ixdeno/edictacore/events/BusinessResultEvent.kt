/*
 * Defines a closed set of outcome values for login, registration, password reset, blocking, oath
 * balances, invitations, relations, bazar imports, messages, rules, tasks, punishments, their
 * templates and categories. Outcomes with no payload are singleton objects. Outcomes that carry
 * data are data classes holding domain lists, ids or strings. Because the interface is sealed, a
 * `when` over it can be checked for exhaustiveness by the compiler, so adding a case makes each
 * exhaustive `when` expression fail to compile until it handles the new case.
 */
package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.BlockedUser
import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.domain.ConnectedProfile
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.Message
import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.ProfileBalance
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import java.util.UUID

/**
 * Being sealed, implementations are limited to this module and package, and here all of them are
 * nested inside the interface, which gives the compiler the full list of cases.
 */
sealed interface BusinessResultEvent {
    /**
     * A plain object has one instance, so matching with `is` or `==` both identify it; unlike a
     * data object its toString is the default, not the bare name.
     */
    object UserLoginSuccessful : BusinessResultEvent
    object RegistrationCompleted : BusinessResultEvent
    object PasswordResetSuccessful : BusinessResultEvent
    /**
     * The token is non-null and only travels with a successful verification; the failure case
     * below carries nothing.
     */
    data class PasswordResetCodeVerificationSuccessful(val token: String) : BusinessResultEvent
    object PasswordResetCodeVerificationFailed : BusinessResultEvent
    object PasswordResetFailed : BusinessResultEvent
    /**
     * The email may be null, so handlers must cope with a ready session that has no address
     * attached.
     */
    data class RegistrationPreliminarySessionReady(val email: String?) : BusinessResultEvent
    object CodeVerificationSuccessful : BusinessResultEvent
    object CodeVerificationFailed : BusinessResultEvent

    /**
     * The status travels with the profile id it was loaded for, so a result can be matched to its
     * profile when loads for several profiles overlap.
     */
    data class BlockStatusLoadSuccessful(
        val profileId: UUID,
        val isBlocked: Boolean
    ) : BusinessResultEvent
    object BlockStatusLoadFailed : BusinessResultEvent
    object BlockUserSuccessful : BusinessResultEvent
    object BlockUserFailed : BusinessResultEvent
    object UnblockUserSuccessful : BusinessResultEvent
    object UnblockUserFailed : BusinessResultEvent
    data class BlockedUsersLoadSuccessful(
        val blockedUsers: List<BlockedUser>
    ) : BusinessResultEvent
    object BlockedUsersLoadFailed : BusinessResultEvent

    /**
     * Holds a total and ledger entries side by side; nothing here ties the total to the ledger
     * contents, so each is taken as supplied.
     */
    data class OwnOathLoadSuccessful(
        val oath: Int,
        val oathLedger: List<OathLedger>
    ) : BusinessResultEvent
    /**
     * The message may be null, so a failure can arrive without any text to show.
     */
    data class OwnOathLoadFailed(
        val message: String?
    ) : BusinessResultEvent

    data class InvitationCodeGenerationSuccessful(val code: String) : BusinessResultEvent
    object InvitationCodeGenerationFailed : BusinessResultEvent
    data class InvitationLoadSuccessful(val invitations: List<Invitation>) : BusinessResultEvent
    /**
     * Declared as a data object, so its toString is the bare name; equality works the same as for
     * the plain singletons.
     */
    data object InvitationLoadFailed : BusinessResultEvent
    /**
     * Both the success and failure cases keep the invitation id, so either outcome can be tied to
     * the one invitation it concerns.
     */
    data class InvitationWithdrawSuccessful(val invitationId: UUID) : BusinessResultEvent
    data class InvitationWithdrawFailed(val invitationId: UUID) : BusinessResultEvent

    object RelationTerminationRequestWithdrawSuccessful : BusinessResultEvent

    /**
     * Each entry pairs a profile with its balance; the list order is whatever the producer built,
     * since nothing here sorts it.
     */
    data class OathLeaderboardLoadSuccessful(
        val oathLeaderboard: List<Pair<Profile, ProfileBalance>>
    ) : BusinessResultEvent
    data class OathLeaderboardLoadFailed(
        val message: String?
    ) : BusinessResultEvent

    data class MarketplaceProfilesLoadSuccessful(
        val profiles: List<Profile>
    ) : BusinessResultEvent
    object MarketplaceProfilesLoadFailed : BusinessResultEvent

    /**
     * The bazar load cases hold template types, the same ones the template load cases further down
     * use for tasks, rules and punishments.
     */
    data class BazarTasksLoadSuccessful(
        val templates: List<TaskTemplate>
    ) : BusinessResultEvent
    object BazarTasksLoadFailed : BusinessResultEvent
    object TaskImportFromBazarSuccessful : BusinessResultEvent

    data class BazarRulesLoadSuccessful(
        val templates: List<RuleTemplate>
    ) : BusinessResultEvent
    object BazarRulesLoadFailed : BusinessResultEvent
    object RuleImportFromBazarSuccessful : BusinessResultEvent

    data class BazarPunishmentsLoadSuccessful(
        val templates: List<PunishmentTemplate>
    ) : BusinessResultEvent
    object BazarPunishmentsLoadFailed : BusinessResultEvent
    object PunishmentImportFromBazarSuccessful : BusinessResultEvent

    data class OutboxMessagesLoadSuccessful(
        val messages: List<Message>
    ) : BusinessResultEvent
    object OutboxMessagesLoadFailed : BusinessResultEvent
    data class InboxMessagesLoadSuccessful(
        val messages: List<Message>
    ) : BusinessResultEvent
    object InboxMessagesLoadFailed : BusinessResultEvent
    object MessageSaveCompleted : BusinessResultEvent
    object MessageSentDeleteCompleted : BusinessResultEvent
    object MessageReceivedDeleteCompleted : BusinessResultEvent
    object MessageMarkedAsReadCompleted : BusinessResultEvent

    object InvitationSaveFailed : BusinessResultEvent
    object InvitationAcceptSuccessful : BusinessResultEvent
    object InvitationAcceptFailed : BusinessResultEvent
    object InvitationCompleted : BusinessResultEvent

    /**
     * A successful redemption reports the relation id it produced; the failure case carries no
     * code or reason.
     */
    data class InvitationCodeRedeemSuccessful(val relationId: UUID) : BusinessResultEvent
    object InvitationCodeRedeemFailed : BusinessResultEvent

    object RelationTerminationSuccessful : BusinessResultEvent
    object RelationTerminationRequestSuccessful : BusinessResultEvent
    object RelationTerminationRequestAcceptSuccessful : BusinessResultEvent
    object RelationTerminationRequestDenySuccessful : BusinessResultEvent
    object RelationSelectionCancelled : BusinessResultEvent
    object SelectedRelationChanged : BusinessResultEvent

    /**
     * Profiles here are ConnectedProfile values, unlike the plain Profile lists used by the
     * marketplace and leaderboard cases.
     */
    data class RelationProfilesLoadSuccessful(val profiles: List<ConnectedProfile>) : BusinessResultEvent
    object RelationProfilesLoadFailed : BusinessResultEvent

    /**
     * Carries only the picked photo as a URL string; nothing here checks its form.
     */
    data class AvatarPicked(val photoUrl: String) : BusinessResultEvent

    /**
     * The selection is a list of profile ids; the type allows an empty list, and nothing here
     * excludes duplicates.
     */
    data class RelationSelectionSuccessful(val profileIds: List<UUID>) : BusinessResultEvent
    object RelationBindSuccessful : BusinessResultEvent

    data class RulesLoadSuccessful(val rules: List<Rule>) : BusinessResultEvent
    object RulesLoadFailed : BusinessResultEvent
    object RuleSaveCompleted : BusinessResultEvent
    object RuleDeleteSuccessful : BusinessResultEvent
    object RuleDeleteFailed : BusinessResultEvent
    object RulePublishSuccessful : BusinessResultEvent
    object RuleSuggestionAccepted : BusinessResultEvent
    object RuleSuggestionRejected : BusinessResultEvent
    object MarkTasksAsSeenCompleted : BusinessResultEvent
    object MarkPunishmentsAsSeenCompleted : BusinessResultEvent
    object RuleActivationSuccessful : BusinessResultEvent
    object RuleDeactivationSuccessful : BusinessResultEvent
    object BreachRuleSuccessful : BusinessResultEvent

    data class RuleTemplatesLoadSuccessful(val templates: List<RuleTemplate>) : BusinessResultEvent
    object RuleTemplatesLoadFailed : BusinessResultEvent
    object RuleTemplateSaveCompleted : BusinessResultEvent
    object RuleTemplateDeleteSuccessful : BusinessResultEvent
    object RuleTemplateDeleteFailed : BusinessResultEvent
    object RuleTemplateSuggestionSuccessful : BusinessResultEvent
    object RuleTemplateAssignmentSuccessful : BusinessResultEvent
    /**
     * Keeps the template id with this outcome, so whatever handles it can still refer to the
     * template once a relation is chosen.
     */
    data class RuleTemplateAssignmentRequiresRelationSelection(val templateId: UUID) : BusinessResultEvent

    /**
     * Carries the rule id so the rule concerned stays known while a time plan is still needed.
     */
    data class ScheduleRuleProofRequiresTimePlan(val ruleId: UUID) : BusinessResultEvent
    object RequestRuleProofSuccessful : BusinessResultEvent

    data class TaskTemplatesLoadSuccessful(val templates: List<TaskTemplate>) : BusinessResultEvent
    object TaskTemplatesLoadFailed : BusinessResultEvent
    object TaskTemplateSaveCompleted : BusinessResultEvent
    object TaskTemplateDeleteSuccessful : BusinessResultEvent
    object TaskTemplateDeleteFailed : BusinessResultEvent
    object TaskTemplateSuggestionSuccessful : BusinessResultEvent
    object TaskTemplateAssignmentSuccessful : BusinessResultEvent
    /**
     * Task counterpart of the rule case above, keeping the template id while a relation choice is
     * pending.
     */
    data class TaskTemplateAssignmentRequiresRelationSelection(val templateId: UUID) : BusinessResultEvent

    data class PunishmentTemplatesLoadSuccessful(val templates: List<PunishmentTemplate>) : BusinessResultEvent
    object PunishmentTemplatesLoadFailed : BusinessResultEvent
    object PunishmentTemplateSaveCompleted : BusinessResultEvent
    object PunishmentTemplateDeleteSuccessful : BusinessResultEvent
    object PunishmentTemplateDeleteFailed : BusinessResultEvent
    object PunishmentTemplateSuggestionSuccessful : BusinessResultEvent
    object PunishmentTemplateAssignmentSuccessful : BusinessResultEvent
    /**
     * Punishment counterpart of the same pattern, again carrying only the template id.
     */
    data class PunishmentTemplateAssignmentRequiresRelationSelection(val templateId: UUID) : BusinessResultEvent

    /**
     * Punishment results follow the same shape as rules and tasks: a list payload on load success,
     * singletons for the other outcomes.
     */
    data class PunishmentsLoadSuccessful(val punishments: List<Punishment>) : BusinessResultEvent
    object PunishmentsLoadFailed : BusinessResultEvent
    object PunishmentSaveCompleted : BusinessResultEvent
    object PunishmentSuggestionAccepted : BusinessResultEvent
    object PunishmentSuggestionRejected : BusinessResultEvent
    object PunishmentDeleteSuccessful : BusinessResultEvent
    object PunishmentDeleteFailed : BusinessResultEvent
    object PunishmentProofSuccessful : BusinessResultEvent
    object PunishmentPublishSuccessful : BusinessResultEvent
    object AcceptRejectPunishmentProofSuccessful : BusinessResultEvent

    data class TasksLoadSuccessful(val tasks: List<Task>) : BusinessResultEvent
    object TasksLoadFailed : BusinessResultEvent
    object TaskSaveCompleted : BusinessResultEvent
    object TaskScheduleActivationSuccessful : BusinessResultEvent
    object TaskScheduleDeactivationSuccessful : BusinessResultEvent
    object TaskDeleteSuccessful : BusinessResultEvent
    object TaskDeleteFailed : BusinessResultEvent
    object TaskProofSuccessful : BusinessResultEvent
    object TaskPublishSuccessful : BusinessResultEvent
    object TaskSuggestionAccepted : BusinessResultEvent
    object TaskSuggestionRejected : BusinessResultEvent
    object AcceptRejectTaskProofSuccessful : BusinessResultEvent
    object NewScheduledInstancesCreated : BusinessResultEvent
    object SetExpiredTasksToFailedSuccessful : BusinessResultEvent
    /**
     * Schedule, repetition and visibility mode arrive together in one value, so a time plan is
     * never delivered in part; all three are non-null.
     */
    data class TimePlanSelectionSuccessful(
        val schedule: Schedule,
        val repetition: Repetition,
        val visibilityUntilStart: VisibilityUntilStartMode
    ) : BusinessResultEvent
    /**
     * Cancelling carries no payload, so nothing from a partly made time plan survives in this
     * outcome.
     */
    object TimePlanSelectionCancelled : BusinessResultEvent

    /**
     * Category outcomes are declared as data objects, like InvitationLoadFailed, so they print as
     * their bare names.
     */
    data object CategorySaveSuccessful : BusinessResultEvent
    /**
     * Only the category load carries a payload; no failure case for categories is declared here.
     */
    data class CategoriesLoadSuccessful(val categories: List<Category>) : BusinessResultEvent
    data object CategoryDeleteSuccessful : BusinessResultEvent
}
