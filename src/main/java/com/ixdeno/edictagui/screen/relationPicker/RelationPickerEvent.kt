/*
 * Sealed set of picker actions: pick a partner by profile id, cancel, or confirm.
 */
package com.ixdeno.edictagui.screen.relationPicker

import java.util.UUID

sealed interface RelationPickerEvent {
    data class SelectPartner(val profileId: UUID) : RelationPickerEvent

    object Cancel : RelationPickerEvent

    object Select : RelationPickerEvent
}
