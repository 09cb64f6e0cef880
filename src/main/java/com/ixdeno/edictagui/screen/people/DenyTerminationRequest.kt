/*
 * Looks up the relation with the partner named by the event and posts a business event that denies
 * that relation's termination request. If no relation is found, it hides the spinner and shows an
 * error.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictagui.localization.Strings
import com.ixdeno.edictagui.localization.T

internal suspend fun denyTerminationRequest(event: PeopleEvent) {
    showSpinning()
    // The cast assumes only DenyTerminationRequest events reach this function, and any other event
    // subtype throws.
    RelationRepository().getForPartner((event as PeopleEvent.DenyTerminationRequest).value)?.let {
        // The spinner is not hidden here, only on the not-found branch.
        BusinessEventBus.send(
            BusinessEvent.DenyRelationTerminationRequest(it.id)
        )
    } ?: run {
        hideSpinning()
        showError(
            severity = EdictaSeverity.ERROR,
            title = T(Strings::dialog_error),
            message = T(Strings::dialog_error_relation_not_found),
            confirmText = T(Strings::action_ok)
        )
    }
}
