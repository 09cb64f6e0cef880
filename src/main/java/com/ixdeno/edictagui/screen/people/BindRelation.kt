/*
 * Asks the user to confirm binding a relation, then looks up the relation for the partner carried
 * by the event and publishes a BindRelation business event with that relation's id. A spinner is
 * shown during the lookup. If no relation is found, the spinner is hidden, an error dialog is
 * shown and nothing is sent.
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

/**
 * The caller must pass a PeopleEvent.BindRelation, because the cast below throws
 * ClassCastException for any other subtype.
 */
internal suspend fun bindRelation(event: PeopleEvent) {
    // The flow continues only when this warning dialog returns true; otherwise nothing is looked
    // up or sent.
    if (!showError(
            severity = EdictaSeverity.WARNING,
            title = T { msg_confirm_binding_relation_subject },
            message = T { msg_confirm_binding_relation_body },
            confirmText = T { action_bind },
            cancelText = T { action_cancel },
        )
    ) return

    showSpinning()
    val relation = RelationRepository().getForPartner((event as PeopleEvent.BindRelation).value)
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
        BusinessEvent.BindRelation(
            relationid = relation.id,
        ),
    )
}
