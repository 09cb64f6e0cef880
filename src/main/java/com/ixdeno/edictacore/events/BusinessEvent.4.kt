package com.ixdeno.edictacore.events

import java.util.UUID

/**
 * Business events: load, mark-as-read and seen, and publish events, each
 * carrying a UUID or declared as a singleton object.
 */
sealed interface BusinessEvent {
    /**
     * Data classes compare by value, so two loads with the same UUID are equal events.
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

    data class MarkTasksAsSeen(val relationId: UUID) : BusinessEvent
    data class MarkPunishmentsAsSeen(val relationId: UUID) : BusinessEvent
    data class MarkMessageAsRead(val data: UUID) : BusinessEvent

    data class PublishTaskTemplate(val templateId: UUID) : BusinessEvent
    data class PublishRuleTemplate(val templateId: UUID) : BusinessEvent
    data class PublishPunishmentTemplate(val templateId: UUID) : BusinessEvent
    /**
     * Plain object, unlike the data objects above: still one instance compared by identity, but
     * its toString is the default class-name-and-hash form.
     */
    object MessageSendCancelled : BusinessEvent
}
