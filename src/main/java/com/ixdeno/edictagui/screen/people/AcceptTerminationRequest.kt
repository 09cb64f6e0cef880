/*
 * Turns a people-screen request to accept a relation termination into a business event. It looks
 * up the relation for the given partner account and sends that relation's id on the bus, or it
 * shows an error dialog if no relation is found.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictagui.localization.T

internal suspend fun PeopleViewModel.acceptTerminationRequest(event: PeopleEvent) {
    showSpinning()

    val relationRepository = RelationRepository()
    // The caller must pass an AcceptTerminationRequest event; any other event type throws on this
    // cast.
    val accountId = (event as PeopleEvent.AcceptTerminationRequest).value
    val relation = relationRepository.getForPartner(accountId)
    if(relation == null) {
        hideSpinning()
        showError(
            severity = EdictaSeverity.ERROR,
            title = T { dialog_error },
            message = T { dialog_error_relation_not_found },
            confirmText = T { action_ok }
        )
        return
    }

    BusinessEventBus.send(BusinessEvent.AcceptRelationTerminationRequest(
        relationId = relation.id
    ))
}
