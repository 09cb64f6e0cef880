/*
 * Sends the daily-login oath grant event on the business event bus.
 */
package com.ixdeno.edictagui.navigation

import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus

suspend fun sendGrantDailyLoginOath() {
    BusinessEventBus.send(BusinessEvent.GrantDailyLoginOath)
}
