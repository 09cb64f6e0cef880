/*
 * Asks the user to confirm a termination request, then looks up the relation for the partner
 * carried by the event and publishes a RequestRelationTermination business event with that
 * relation's id. A spinner is shown during the lookup. If no relation is found, the spinner is
 * hidden, an error dialog is shown and nothing is sent.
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

internal suspend fun requestRelationTermination(event: PeopleEvent) {
    // The flow continues only when this warning dialog returns true; otherwise nothing is looked
    // up or sent.
    if (!showError(
            severity = EdictaSeverity.WARNING,
            title = T { msg_confirm_request_relation_termination_subject },
            message = T { msg_confirm_request_relation_termination_body },
            confirmText = T { action_continue },
            cancelText = T { action_cancel },
        )
    ) return

    showSpinning()

    // This cast throws ClassCastException unless the event is a PeopleEvent.RequestTermination.
    val relation = RelationRepository().getForPartner((event as PeopleEvent.RequestTermination).value)

    if (relation == null) {
        hideSpinning()

        showError(
            severity = EdictaSeverity.ERROR,
            title = T { dialog_error },
            message = T {
                dialog_error_relation_not_found
            },
            confirmText = T {
                action_ok
            },
        )

        return
    }

    BusinessEventBus.send(
        BusinessEvent.RequestRelationTermination(
            relationId = relation.id,
        ),
    )
}
