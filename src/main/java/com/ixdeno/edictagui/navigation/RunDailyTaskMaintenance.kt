/*
 * Sends two events on the business event bus in order: expired tasks are set to failed, then new
 * scheduled instances are created.
 */
package com.ixdeno.edictagui.navigation

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

suspend fun runDailyTaskMaintenance() {
    BusinessEventBus.send(BusinessEvent.SetExpiredTasksToFailed)
    BusinessEventBus.send(BusinessEvent.CreateNewScheduledInstances)
}
