/*
 * Events for the balance screen, each carrying the BalanceSection it concerns.
 */
package com.ixdeno.edictagui.screen.balance

sealed interface BalanceEvent {
    data class SectionChanged(val section: BalanceSection) : BalanceEvent
    data class PulledDown(val section: BalanceSection) : BalanceEvent
}
