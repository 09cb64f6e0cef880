/*
 * Asks the user to confirm ending the relation with a partner, then looks up that relation and
 * posts a termination business event for its id. If the user declines, nothing happens, and if no
 * relation is found an error dialog is shown.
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

internal suspend fun confirmTerminateRelation(event: PeopleEvent) {
    // Because a cancel text is given, showError acts as a yes/no prompt, and a false result means
    // the user declined.
    if (
        !showError(
            severity = EdictaSeverity.WARNING,
            title = T(Strings::msg_confirm_terminate_relation_subject),
            message = T(Strings::msg_confirm_terminate_relation_body),
            confirmText = T(Strings::action_terminate),
            cancelText = T(Strings::action_cancel)
        ))
    {
        return
    }
    showSpinning()
    // The cast assumes only TerminateRelation events reach this function. The event value goes to
    // getForPartner, which gives back the relation whose id is sent.
    RelationRepository().getForPartner((event as PeopleEvent.TerminateRelation).value)?.let {
        // The spinner stays shown on this path and is hidden only when no relation is found.
        BusinessEventBus.send(BusinessEvent.TerminateRelation(it.id))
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
