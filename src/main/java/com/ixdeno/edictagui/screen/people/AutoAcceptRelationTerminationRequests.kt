/*
 * Sends a data-free bus event asking for relation termination requests to be accepted
 * automatically.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

internal suspend fun PeopleViewModel.autoAcceptRelationTerminationRequests() {
    BusinessEventBus.send(BusinessEvent.AutoAcceptRelationTerminationRequests)
}
