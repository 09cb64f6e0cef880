/*
 * Holds an immutable snapshot of the people screen: connection, invitation and marketplace lists,
 * the active section, one optional selected id per list, the primary action label and chosen role,
 * and Boolean flags for invitation actions and block loading.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.ConnectedProfile
import com.ixdeno.edictacore.domain.Invitation
import com.ixdeno.edictacore.domain.Profile
import java.util.UUID

/**
 * Every field has a default, so PeopleUiState() gives empty lists, the CONNECTIONS section, no
 * selection and all flags false, while myHasRelations stays null rather than false until it is
 * set.
 */
data class PeopleUiState(
    val relationProfiles: List<ConnectedProfile> = emptyList(),
    val invitations: List<Invitation> = emptyList(),
    val marketplaceProfiles: List<Profile> = emptyList(),
    val section: PeopleSection = PeopleSection.CONNECTIONS,
    val selectedConnectedProfileId: UUID? = null,
    val selectedInvitationId: UUID? = null,
    val selectedMarketplaceProfileId: UUID? = null,
    val primaryActionLabel: String = "",
    val selectedRole: AppRole = AppRole.ACTIVE,
    val canInviteOrApply: Boolean = false,
    val canRespondToInvitation: Boolean = false,
    val isOwnInvitation: Boolean = false,
    val loadingBlocks: Boolean = false,
    val myHasRelations: Boolean? = null
)
