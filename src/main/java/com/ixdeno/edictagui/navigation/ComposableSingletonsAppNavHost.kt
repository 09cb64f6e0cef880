/*
 * Holds the side-menu drawer's content as two stored composable lambdas: the sheet lambda reads
 * the current theme and wraps the menu lambda, which fills the sheet's column.
 */
package com.ixdeno.edictagui.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixdeno.edictagui.screen.sidemenu.EdictaSideMenu
import com.ixdeno.edictagui.theme.ThemeManager

// Shared composable lambdas for the side menu drawer of the navigator.
object ComposableSingletonsAppNavHost {
  /**
   * Has a ColumnScope receiver because ModalDrawerSheet lays its content out in a column.
   */
  internal val sideMenuContent: @Composable (ColumnScope.() -> Unit) = {
    EdictaSideMenu(Modifier.fillMaxSize())
  }

  /**
   * Zero corner radius, zero tonal elevation and empty window insets give a flat, square sheet
   * with no inset padding; colours are read from the theme on each composition.
   */
  internal val drawerSheetContent: @Composable (() -> Unit) = {
    val theme = ThemeManager.getCurrentTheme()
    ModalDrawerSheet(
      drawerShape = RoundedCornerShape(0.dp),
      drawerContainerColor = theme.backgroundPrimary,
      drawerContentColor = theme.textTitle,
      drawerTonalElevation = 0.dp,
      windowInsets = WindowInsets(0, 0, 0, 0),
      content = sideMenuContent
    )
  }
}
