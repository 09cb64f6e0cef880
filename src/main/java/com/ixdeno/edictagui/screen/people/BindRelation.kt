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
 * Asks for confirmation, then binds the relation with this partner. The event must be
 * PeopleEvent.BindRelation, or the cast below throws.
 */
internal suspend fun bindRelation(event: PeopleEvent) {
    // A false result from showError means the user cancelled, so nothing is looked up or sent.
    if (!showError(
            severity = EdictaSeverity.WARNING,
            subject = T { it.msg_confirm_binding_relation_subject },
            body = T { it.msg_confirm_binding_relation_body },
            actionLabel = T { it.action_bind },
            cancelLabel = T { it.action_cancel },
        )
    ) return

    showSpinning()
    val relation = RelationRepository().getForPartner((event as PeopleEvent.BindRelation).value)
    if (relation == null) {
        // The spinner is hidden before the error dialog. On success it stays shown, because this
        // function never hides it.
        hideSpinning()

        showError(
            severity = EdictaSeverity.ERROR,
            subject = T { it.dialog_error },
            body = T {
                it.dialog_error_relation_not_found
            },
            actionLabel = T {
                it.action_ok
            },
        )

        return
    }

    BusinessEventBus.send(
        BusinessEvent.BindRelation(
            relationId = relation.id,
        ),
    )
}
