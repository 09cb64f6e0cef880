/*
 * Voyager screen whose content is only the BalanceScreen composable.
 */
package com.ixdeno.edictagui.screen.balance

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

/**
 * BalanceTab starts its navigator on this screen.
 */
object BalanceRootScreen : Screen {
    @Composable
    override fun Content() {
        BalanceScreen()
    }
}
