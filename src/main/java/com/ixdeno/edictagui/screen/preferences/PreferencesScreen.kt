/*
 * Renders a scrollable preferences form whose controls all take their values from the view model's
 * uiState and report each user change back as a PreferencesEvent through onEvent. The screen
 * itself never changes a setting. Each control is controlled: after a change, its new value
 * appears only once the view model emits new state, because that state drives recomposition. The
 * only state held here is whether the language dropdown is open. The legal links at the bottom
 * open external pages through the platform URI handler.
 */
package com.ixdeno.edictagui.screen.preferences

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaDropDown
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaToggle
import com.ixdeno.edictagui.dataComponents.EdictaThemeGrid
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun PreferencesScreen(
    viewModel: PreferencesViewModel
) {
    val theme = ThemeManager.getCurrentTheme()
    // collectAsState subscribes to the view model's state flow and recomposes this screen on each
    // emission, so every control below reads from the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val scrollState = rememberScrollState()
    // The handler is read here during composition because click lambdas run outside composition
    // and cannot read composition locals themselves.
    val uriHandler = LocalUriHandler.current

    // The open or closed flag of the dropdown is purely visual, so it stays local rather than
    // going through the view model. rememberSaveable keeps it across configuration changes such as
    // rotation.
    var langExpanded by rememberSaveable { mutableStateOf(false) }

    // verticalScroll comes before navigationBarsPadding, so the inset padding becomes part of the
    // scrolled content. The last links can then be scrolled clear of the navigation bar instead of
    // being clipped by a fixed inset.
    Column(
        Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary)
            .verticalScroll(scrollState)
            .navigationBarsPadding(),

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(80.dp))
            EdictaPageTitle(T { page_preferences })
            Spacer(Modifier.height(24.dp))

            println("###### PreferencesScreen LanguageKey: ${uiState.selectedLanguage.tag}")

            println("###### PreferencesScreen Appstore-Language: ${AppStore.requirePreferences().languageTag}")
            println("###### PreferencesScreen Appstore-Themekey: ${AppStore.requirePreferences().themeKey}")

            // Each language becomes a tag-to-displayName pair. The current selection is matched by
            // tag, and a new selection sends only the tag string to the view model. Opening and
            // closing go through onExpandedChange into the local flag above.
            EdictaDropDown(
                label = T { field_language },
                options = uiState.languages.map { it.tag to it.displayName },
                selectedKey = uiState.selectedLanguage.tag,
                onSelectedKeyChange = { newKey ->
                    viewModel.onEvent(
                        PreferencesEvent.LanguageChanged(newKey)
                    )
                },
                expanded = langExpanded,
                onExpandedChange = { langExpanded = it }
            )

            // The selected theme key is passed to the grid as is, but a pick is reported as
            // themeKey.raw. The event therefore carries the raw value and not the key object.
            EdictaThemeGrid(
                label = T { field_themes },
                selectedThemeKey = uiState.selectedThemeKey,
                onThemeSelected = { themeKey ->
                    viewModel.onEvent(PreferencesEvent.ThemeChanged(themeKey.raw))
                }
            )

            // This and the three toggles below share one pattern. Each reads a boolean from
            // uiState and forwards the new value in its own event type. The switch shows the new
            // position only after the view model has updated that field.
            EdictaToggle(
                label = T { field_show_all_template_categories },
                value = uiState.showAllTemplateCategories,
                onValueChange = {
                    viewModel.onEvent(PreferencesEvent.ShowAllTemplateCategoriesChanged(it))
                }
            )
            EdictaToggle(
                label = T { field_show_all_rule_status },
                value = uiState.showAllRuleStatus,
                onValueChange = {
                    viewModel.onEvent(PreferencesEvent.ShowAllRuleStatusChanged(it))
                }
            )

            EdictaToggle(
                label = T { field_show_all_task_status },
                value = uiState.showAllTaskStatus,
                onValueChange = {
                    viewModel.onEvent(PreferencesEvent.ShowAllTaskStatusChanged(it))
                }
            )
            EdictaToggle(
                label = T { field_show_all_punishment_status },
                value = uiState.showAllPunishmentStatus,
                onValueChange = {
                    viewModel.onEvent(PreferencesEvent.ShowAllPunishmentStatusChanged(it))
                }
            )

            // Both buttons use weight 1f, so they split the row's width equally after the 12dp
            // gap. They only send Cancel or Save; what each does with the pending values is
            // decided by the view model.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                EdictaButton(
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    onClick = { viewModel.onEvent(PreferencesEvent.Cancel) },
                    modifier = Modifier.weight(1f)
                )
                EdictaButton(
                    label = T { action_save },
                    onClick = { viewModel.onEvent(PreferencesEvent.Save) },
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(Modifier.height(16.dp))
            
            // Legal Links
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // These link labels are fixed English strings. Unlike the other labels on this
                // screen, they do not go through T.
                Text(
                    text = "Privacy Policy",
                    color = theme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        // Runs on tap and hands the address to the URI handler, which opens it
                        // outside the app. No event goes to the view model.
                        uriHandler.openUri("https://www.app-website.example/privacy/")
                    }
                )
                Text(
                    text = "Terms of Use",
                    color = theme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        uriHandler.openUri("https://www.app-website.example/terms/")
                    }
                )
                Text(
                    text = "Community Guidelines",
                    color = theme.textTitle,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable {
                        uriHandler.openUri("https://www.app-website.example/guidelines/")
                    }
                )
            }
        }
    }
}
