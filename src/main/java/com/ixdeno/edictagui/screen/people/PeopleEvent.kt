/*
 * The closed set of user actions on the people screen, each carrying either the affected section
 * or a UUID.
 */
package com.ixdeno.edictagui.screen.people

import java.util.UUID

/**
 * Being sealed, a when over PeopleEvent can be exhaustive without an else branch, so adding a
 * subtype forces every such when to handle it.
 */
sealed interface PeopleEvent {
    data class PulledDown(val section: PeopleSection) : PeopleEvent
    data class SectionChanged(val section: PeopleSection) : PeopleEvent
    data class SelectConnectedProfile(val value: UUID) : PeopleEvent
    data class SelectMarketplaceProfile(val value: UUID) : PeopleEvent

    /**
     * Each termination step carries only a UUID, so equality between two events depends solely on
     * their type and that id.
     */
    data class TerminateRelation(val value: UUID) : PeopleEvent
    data class RequestTermination(val value: UUID) : PeopleEvent
    data class WithdrawTerminationRequest(val value: UUID) : PeopleEvent
    data class AcceptTerminationRequest(val value: UUID) : PeopleEvent
    data class DenyTerminationRequest(val value: UUID) : PeopleEvent

    data class SendEmail(val value: UUID) : PeopleEvent
    data class InviteOrApply(val value: UUID) : PeopleEvent
    
    data class SelectedInvitation(val value: UUID) : PeopleEvent
    data class AcceptInvitation(val value: UUID) : PeopleEvent
    data class DenyInvitation(val value: UUID) : PeopleEvent
    data class WithdrawInvitation(val value: UUID) : PeopleEvent

    data class BindRelation(val value: UUID) : PeopleEvent

    /**
     * These name their field profileId rather than value; positional destructuring still works the
     * same.
     */
    data class ReportProfile(val profileId: UUID) : PeopleEvent
    data class BlockUser(val profileId: UUID) : PeopleEvent
    data class UnblockUser(val profileId: UUID) : PeopleEvent
}
