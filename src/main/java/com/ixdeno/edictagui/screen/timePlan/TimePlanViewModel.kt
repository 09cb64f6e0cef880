/*
 * Keeps the time plan screen's editable state and turns its events into state changes or messages
 * on the navigation and result buses. The constructor's schedule, repetition and visibility mode
 * are flattened into a TimePlanUiState, with enum values held as lowercase name strings. Change
 * events each replace one field. Cancel and save each launch a coroutine that closes the screen
 * and then reports the outcome, and save builds fresh domain objects from the current state.
 */
package com.ixdeno.edictagui.screen.timePlan

import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.domain.toDomainVisibilityUntilStart
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TimePlanViewModel(
    showDays: Boolean,
    schedule: Schedule,
    repetition: Repetition,
    visibilityUntilStartMode: VisibilityUntilStartMode
) {
    /**
     * SupervisorJob keeps the scope usable if one launched coroutine fails, so later Cancel or
     * Save events can still launch; their bus sends run on the main dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The defaults last only until init replaces them with the preselected values, and only this
     * class writes the flow.
     */
    private val _uiState = MutableStateFlow(TimePlanUiState())
    /**
     * Read-only view for the UI; StateFlow does not emit a copy that equals the current value.
     */
    val uiState: StateFlow<TimePlanUiState> = _uiState

    /**
     * Initializes the ViewModel with the given preselected data.
     */
    init {
        // Copies every constructor value into the state; enum-backed fields become their lowercase
        // names, so a constant named ABC_DEF is held as abc_def.
        _uiState.value = _uiState.value.copy(
            showDays = showDays,
            visibilityUntilStart = visibilityUntilStartMode.name.lowercase(),
            startAt = schedule.startAt,
            startEnd = schedule.startEnd,
            repetitions = schedule.repetitions,
            startRandom = schedule.startRandom,
            repeatType = repetition.repeatType.name.lowercase(),
            interval = repetition.interval,
            weekDays = repetition.weekdays,
            monthDay = repetition.monthday
        )
    }

    /**
     * Handles events emitted by the Time Plan screen.
     * A cancellation closes the screen and signals that no selection was made.
     * A save event returns the complete time plan objects to the caller.
     *
     * @param event The event triggered by the UI.
     */
    fun onEvent(event: TimePlanEvent) {
        // Each change event replaces only its own field through copy and keeps the rest; values
        // are stored exactly as given, with no range checks.
        when (event) {
            is TimePlanEvent.VisibilityUntilStartChanged -> {
                _uiState.value = _uiState.value.copy(
                    visibilityUntilStart = event.value
                )
            }

            is TimePlanEvent.StartAtChanged -> {
                _uiState.value = _uiState.value.copy(
                    startAt = event.value
                )
            }

            is TimePlanEvent.StartEndChanged -> {
                _uiState.value = _uiState.value.copy(
                    startEnd = event.value
                )
            }

            is TimePlanEvent.RepetitionsChanged -> {
                _uiState.value = _uiState.value.copy(
                    repetitions = event.value
                )
            }

            is TimePlanEvent.StartRandomChanged -> {
                _uiState.value = _uiState.value.copy(
                    startRandom = event.value
                )
            }

            is TimePlanEvent.RepeatTypeChanged -> {
                _uiState.value = _uiState.value.copy(
                    repeatType = event.value
                )
            }

            is TimePlanEvent.IntervalChanged -> {
                _uiState.value = _uiState.value.copy(
                    interval = event.value
                )
            }

            is TimePlanEvent.WeekDaysChanged -> {
                _uiState.value = _uiState.value.copy(
                    weekDays = event.value
                )
            }

            is TimePlanEvent.MonthDayChanged -> {
                _uiState.value = _uiState.value.copy(
                    monthDay = event.value
                )
            }

            // Both sends run in one coroutine, so the close event always goes out before the
            // cancellation result.
            TimePlanEvent.Cancel -> {
                scope.launch {
                    NavigationEventBus.send(NavigationEvent.CloseTimePlanScreen)
                    BusinessResultEventBus.send(BusinessResultEvent.TimePlanSelectionCancelled)
                }
            }

            TimePlanEvent.SaveTimePlan -> {
                scope.launch {
                    // The state is read when the coroutine runs, not when onEvent is called, so it
                    // includes changes applied before then; everything below comes from this
                    // single snapshot.
                    val uiState = _uiState.value

                    // New objects are built instead of reusing the constructor arguments, so the
                    // result carries the edited values.
                    val schedule = Schedule().apply {
                        startAt = uiState.startAt
                        startEnd = uiState.startEnd
                        repetitions = uiState.repetitions
                        startRandom = uiState.startRandom
                    }

                    val repetition = Repetition().apply {
                        // The lowercase strings are turned back into domain enums here and for the
                        // visibility mode below.
                        repeatType = uiState.repeatType.toDomainRepeatType()
                        interval = uiState.interval
                        weekdays = uiState.weekDays
                        monthday = uiState.monthDay
                    }

                    val visibilityUntilStartMode = uiState.visibilityUntilStart.toDomainVisibilityUntilStart()

                    // As with Cancel, the screen is closed first and the result follows.
                    NavigationEventBus.send(NavigationEvent.CloseTimePlanScreen)
                    BusinessResultEventBus.send(
                        BusinessResultEvent.TimePlanSelectionSuccessful(
                            schedule = schedule,
                            repetition = repetition,
                            visibilityUntilStart = visibilityUntilStartMode
                        )
                    )
                }
            }
        }
    }
}
