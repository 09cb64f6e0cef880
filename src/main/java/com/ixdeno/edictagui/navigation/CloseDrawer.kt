/*
 * Suspends until the given Material 3 drawer has finished closing.
 */
package com.ixdeno.edictagui.navigation

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
