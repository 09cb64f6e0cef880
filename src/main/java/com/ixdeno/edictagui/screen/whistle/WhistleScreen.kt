/*
 * Renders a scrolling form for composing a signal to a partner: recipient, title, body, severity,
 * a now-or-later choice with an optional date and time, and a send button. Every edit goes to the
 * view model as an event, and the form redraws from the collected ui state. The view model
 * therefore holds all form values, while the composable keeps only the drop-down's expanded flag
 * and the scroll position. The recipient is also set from outside: whenever the app store's
 * selected relation id changes, it is pushed as a partner change. On entering composition, the
 * home chrome store is reset once.
 */
package com.ixdeno.edictagui.screen.whistle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaDateAndTimePicker
import com.ixdeno.edictagui.component.EdictaGroup
import com.ixdeno.edictagui.component.EdictaRadioOption
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.dataComponents.EdictaPartnerDropDown
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.home.HomeChromeStore
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Composable presentation of the whistle composer. Renders the form using
 * [ThemeManager.getCurrentTheme()] and [T] for text resolution. Collects
 * [WhistleViewModel.uiState] and forwards user interactions as
 * [WhistleEvent]s.
 */
@Composable
fun Screen.WhistleScreen(
    viewModel: WhistleViewModel = rememberScreenModel { WhistleViewModel() }
) {
    // Each emission of uiState recomposes the form, so every field shows what the view model
    // stores rather than what was typed, unless the view model echoes the edit back.
    val state by viewModel.uiState.collectAsState()
    // The recipient follows the relation chosen in the partner picker: the drop-down opens only
    // with more than one relation, so a single partner is otherwise never chosen.
    val pickedRelationId by AppStore.selectedRelationId.collectAsState()
    // Keyed on the id, so the effect reruns only when the store emits a different id. Re-emitting
    // the same id does nothing, and a null id leaves the current recipient unchanged.
    LaunchedEffect(pickedRelationId) { pickedRelationId?.let { viewModel.onEvent(WhistleEvent.PartnerChanged(it)) } }
    val theme = ThemeManager.getCurrentTheme()
    val scrollState = rememberScrollState()
    // The open or closed state of the drop-down lives only here, not in the view model. It
    // survives recomposition but starts closed again when the screen re-enters composition.
    var recipientExpanded by remember { mutableStateOf(false) }

    val topInset =
        WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding()
    // The top padding is the sum of three parts. For example, a 24dp safe-drawing inset gives 24 +
    // 64 + 12 = 100dp, which keeps the first group below the header.
    val headerClearance = 64.dp

    // The Unit key runs the reset once per entry into composition. The empty onDispose restores
    // nothing on leaving.
    DisposableEffect(Unit) {
        HomeChromeStore.reset()
        onDispose { }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundPrimary),
        contentAlignment = Alignment.TopStart
    ) {
        // The padding comes after verticalScroll, so it pads the scrolled content: the top gap
        // scrolls away with the form instead of staying fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(top = topInset + headerClearance + 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both this callback and the store effect above send PartnerChanged, so the recipient
            // is whichever of the two fired last.
            EdictaGroup {
                // The drop-down offers the relations only (no templates entry), so the choice is a relation.
                // Any selected id must parse as a UUID for uuidFrom.
                EdictaPartnerDropDown(
                    label = T { field_recipient },
                    selectedKey = "${state.selectedRelation}",
                    onSelectedKeyChange = { id -> id?.let { viewModel.onEvent(WhistleEvent.PartnerChanged(uuidFrom(it))) } },
                    expanded = recipientExpanded,
                    onExpandedChange = { recipientExpanded = it },
                    showTemplates = false
                )
            }

            Spacer(Modifier.height(16.dp))

            // Every keystroke in either field sends one event carrying the full new text, not a
            // delta.
            EdictaGroup {
                EdictaTextField(
                    label = T { field_title },
                    value = state.subject,
                    onValueChange = { viewModel.onEvent(WhistleEvent.SubjectChanged(it)) }
                )
                Spacer(Modifier.height(16.dp))
                EdictaTextField(
                    label = T { field_body },
                    value = state.body,
                    onValueChange = { viewModel.onEvent(WhistleEvent.BodyChanged(it)) },
                    multiLine = true
                )
            }

            Spacer(Modifier.height(16.dp))

            // Severity and point in time: the view model's SeverityChanged, NowOrLaterChanged and
            // PointInTimeChanged; the values are NoticeSeverity's jsonValues and "now"/"later".
            EdictaGroup {
                EdictaRadioOption(
                    label = T { field_notice_importance },
                    options = listOf(
                        T { value_notice_silent } to "silent",
                        T { value_notice_default } to "default",
                        T { value_notice_urgent } to "urgent",
                    ),
                    value = state.severity,
                    onValueChange = { viewModel.onEvent(WhistleEvent.SeverityChanged(it)) }
                )
                Spacer(Modifier.height(16.dp))
                EdictaRadioOption(
                    label = T { field_point_in_time },
                    options = listOf(T { prefix_now } to "now", T { value_time_later } to "later"),
                    value = state.nowOrLater,
                    onValueChange = { viewModel.onEvent(WhistleEvent.NowOrLaterChanged(it)) }
                )
                // A later signal gets its date and time.
                if (state.nowOrLater != "now") {
                    Spacer(Modifier.height(16.dp))
                    EdictaDateAndTimePicker(
                        label = "",
                        value = state.pointInTime,
                        onValueChange = { viewModel.onEvent(WhistleEvent.PointInTimeChanged(it)) }
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // The screen does no validation of its own: enabled mirrors the view model's canSend.
            // Send carries no data, so the view model must send from the state it already holds.
            EdictaButton(
                label = T { action_send },
                enabled = state.canSend,
                onClick = { viewModel.onEvent(WhistleEvent.Send) }
            )

            // Room below the button for the home's tab dock, so the button scrolls up above it.
            Spacer(Modifier.height(100.dp))
        }
    }
}
