/*
 * Suspends until the given Material 3 drawer has finished opening.
 */
package com.ixdeno.edictagui.navigation

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
