/*
 * Picker snapshot: loaded profiles and chosen profile ids, both empty at start.
 */
package com.ixdeno.edictagui.screen.relationPicker

import com.ixdeno.edictacore.domain.Profile
import java.util.UUID

data class RelationPickerUiState(
    val Profiles: List<Profile> = emptyList(),
    val selectedProfiles: List<UUID> = emptyList()
)
