/*
 * Immutable snapshot of the balance screen: the chosen section (OATH by default), an oath count,
 * ledger entries, leaderboard rows pairing each Profile with its ProfileBalance, and a refreshing
 * flag.
 */
package com.ixdeno.edictagui.screen.balance

import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.ProfileBalance

data class BalanceUIState(
    val section: BalanceSection = BalanceSection.OATH,
    val oath: Int = 0,
    val oathLedger: List<OathLedger> = emptyList(),
    val oathLeaderboard: List<Pair<Profile, ProfileBalance>> = emptyList(),
    val isRefreshing: Boolean = false
)
