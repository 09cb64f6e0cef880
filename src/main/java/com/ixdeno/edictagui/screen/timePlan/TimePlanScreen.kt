/*
 * Renders a scrollable form for creating a time plan that is bound one way to a TimePlanViewModel.
 * Every field value is read from the collected uiState, and every user change is sent back as a
 * TimePlanEvent through viewModel.onEvent, so the screen keeps no form state of its own. A
 * schedule section sits above a repetition section, followed by Cancel and Save buttons. What
 * happens on cancel or save is left entirely to the view model.
 */
package com.ixdeno.edictagui.screen.timePlan

import androidx.compose.foundation.background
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaPageTitle
import com.ixdeno.edictagui.component.EdictaRepetitionPlan
import com.ixdeno.edictagui.component.EdictaSchedulePlan
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

@Composable
fun TimePlanScreen(viewModel: TimePlanViewModel) {
    val currentTheme = ThemeManager.getCurrentTheme()
    // collectAsState subscribes to the view model's state, and each new value recomposes the
    // screen. An edited field therefore only changes on screen once the view model publishes a
    // state that contains the new value.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the scroll position survives the recompositions that every state update
    // triggers.
    val scrollState = rememberScrollState()

    // Shared size for horizontal padding and section gaps; the button row derives its gap from it,
    // 16 dp minus 4 dp giving 12 dp.
    val spacerRes = 16.dp

    // Because navigationBarsPadding comes after verticalScroll, the bottom inset is added inside
    // the scrolled content, so the buttons can scroll clear of the navigation bar.
    Column(
        Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .verticalScroll(scrollState)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            Modifier
                .padding(horizontal = spacerRes)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Fixed 80 dp gap above the page title.
            Spacer(Modifier.height(80.dp))
            EdictaPageTitle(T { page_create_time_plan })
            Spacer(Modifier.height(12.dp))
            // Each callback wraps the raw value in the matching event; showDays has no callback,
            // so only the view model decides whether days are shown.
            EdictaSchedulePlan(
                startAtValue = uiState.startAt,
                onStartAtChange = { value -> viewModel.onEvent(TimePlanEvent.StartAtChanged(value)) },
                startEndValue = uiState.startEnd,
                onStartEndChange = { value -> viewModel.onEvent(TimePlanEvent.StartEndChanged(value)) },
                repetitions = uiState.repetitions,
                onRepetitionsChange = { value -> viewModel.onEvent(TimePlanEvent.RepetitionsChanged(value)) },
                startRandom = uiState.startRandom,
                onStartRandomChange = { value -> viewModel.onEvent(TimePlanEvent.StartRandomChanged(value)) },
                visibility = uiState.visibilityUntilStart,
                onVisibilityChange = { value -> viewModel.onEvent(TimePlanEvent.VisibilityUntilStartChanged(value)) },
                showDays = uiState.showDays
            )
            Spacer(Modifier.height(spacerRes))
            // Receives repeat type, interval, week days and month day together, leaving it to the
            // component which inputs to show for the selected type.
            EdictaRepetitionPlan(
                repeatType = uiState.repeatType,
                onRepeatTypeChange = { value -> viewModel.onEvent(TimePlanEvent.RepeatTypeChanged(value)) },
                interval = uiState.interval,
                onIntervalChange = { value -> viewModel.onEvent(TimePlanEvent.IntervalChanged(value)) },
                weekDays = uiState.weekDays,
                onWeekDaysChange = { value -> viewModel.onEvent(TimePlanEvent.WeekDaysChanged(value)) },
                monthDay = uiState.monthDay,
                onMonthDayChange = { value -> viewModel.onEvent(TimePlanEvent.MonthDayChanged(value)) }
            )
            Spacer(Modifier.height(spacerRes))

            // Both buttons take weight 1f, so they split the row width equally after the 12 dp
            // gap.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = spacerRes),
                horizontalArrangement = Arrangement.spacedBy(spacerRes - 4.dp),
                verticalAlignment = Alignment.Top
            )
            {
                // Cancel button
                EdictaButton(
                    type = EdictaButtonType.DESTRUCTIVE,
                    label = T { action_cancel },
                    modifier = Modifier.weight(1f),
                    onClick = {
                        viewModel.onEvent(TimePlanEvent.Cancel)
                    }
                )

                // Save button
                EdictaButton(
                    label = T { action_save },
                    modifier = Modifier.weight(1f),
                    onClick = {
                        viewModel.onEvent(TimePlanEvent.SaveTimePlan)
                    }
                )
            }
        }
    }
}
