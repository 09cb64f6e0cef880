package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Rule
import java.util.UUID

// Nested event types that save a punishment, a punishment proof, a punishment template
// or a rule, together with their photo URL lists.
sealed interface BusinessEvent {

    // ── Templates and rules ───────────────────────────────────────────────

    data class SavePunishmentTemplate(
        val data: PunishmentTemplate,
        val existingPhotoUrls: List<String> = emptyList(),
        val pendingAddedPhotoUrls: List<String> = emptyList(),
        val pendingDeletedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

    /**
     * All three photo URL lists default to empty, so an event built from the rule alone carries no
     * photo changes.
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
     * Unlike the other saves, this event names its punishment only by id and has no existing or
     * deleted photo lists, so it can only add photo URLs.
     */
    data class SavePunishmentProof(
        val punishmentId: UUID,
        val proof: String,
        val pendingAddedPhotoUrls: List<String> = emptyList()
    ) : BusinessEvent

}
