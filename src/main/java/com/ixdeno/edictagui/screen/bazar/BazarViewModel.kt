/*
 * Backs a bazar screen with three sections (rules, tasks, punishments) by talking to two event
 * buses. On creation it starts collecting the business result bus, shows the spinner and sends
 * load requests for all three sections. Load replies fill the matching list and clear the refresh
 * flag, and import successes show a checkmark. UI actions arrive through onEvent and either update
 * the state or send requests on the business bus. Disposing cancels the result collector.
 */
package com.ixdeno.edictagui.screen.bazar

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope

import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showCheckmark
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus

import kotlin.random.Random

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BazarViewModel : ScreenModel {

    /**
     * Random per instance and used only in the init and dispose log lines, so log output can tell
     * instances apart.
     */
    private val instanceId = Random.nextInt()
    private val _uiState = MutableStateFlow(BazarUiState())
    val uiState = _uiState.asStateFlow()
    /**
     * Kept so internalDispose can cancel the result collection.
     */
    private var eventsJob: Job? = null

    init {
        println("###### BazarViewModel init instanceId=$instanceId")
        // The collector is launched before the three load requests are sent.
        eventsJob = screenModelScope.launch {
            BusinessResultEventBus.events.collect { event ->
                when {
                    event is BusinessResultEvent.BazarRulesLoadSuccessful -> {
                        // A single showSpinning call covers all three initial loads, so whichever
                        // reply arrives first hides the spinner.
                        hideSpinning()
                        // Any section's reply, success or failure, clears isPulledDown.
                        _uiState.value = _uiState.value.copy(rules = event.templates, isRefreshing = false)
                    }
                    event is BusinessResultEvent.BazarTasksLoadSuccessful -> {
                        hideSpinning()
                        _uiState.value = _uiState.value.copy(tasks = event.templates, isRefreshing = false)

                    }
                    event is BusinessResultEvent.BazarPunishmentsLoadSuccessful -> {
                        hideSpinning()
                        _uiState.value = _uiState.value.copy(punishments = event.templates, isRefreshing = false)
                    }
                    // A failure leaves the previously loaded list as it was and only resets the
                    // refresh flag.
                    event is BusinessResultEvent.BazarRulesLoadFailed -> {
                        hideSpinning()
                        _uiState.value = _uiState.value.copy(isRefreshing = false)
                    }
                    event is BusinessResultEvent.BazarTasksLoadFailed -> {
                        hideSpinning()
                        _uiState.value = _uiState.value.copy(isRefreshing = false)
                    }
                    event is BusinessResultEvent.BazarPunishmentsLoadFailed -> {
                        hideSpinning()
                        _uiState.value = _uiState.value.copy(isRefreshing = false)
                    }
                    // Import replies change no state, so the selection stays as it was after a
                    // successful import.
                    event is BusinessResultEvent.RuleImportFromBazarSuccessful -> {
                        showCheckmark()
                    }
                    event is BusinessResultEvent.TaskImportFromBazarSuccessful -> {
                        showCheckmark()
                    }
                    event is BusinessResultEvent.PunishmentImportFromBazarSuccessful -> {
                        showCheckmark()
                    }
                }
            }
        }
        // Shown once for all three loads below, not once per section.
        showSpinning()
        loadRules()
        loadTasks()
        loadPunishments()
    }

    fun onEvent(event: BazarEvent) {
        when (event) {
            is BazarEvent.PulledDown -> {
                // Set before the request is sent, and cleared by whichever load reply arrives
                // next, even one for a different section.
                _uiState.value = _uiState.value.copy(isRefreshing = true)
                when (event.section) {
                    BazarSection.RULES -> {
                        loadRules()
                    }
                    BazarSection.TASKS -> {
                        loadTasks()
                    }
                    BazarSection.PUNISHMENTS -> {
                        loadPunishments()
                    }
                }
            }
            is BazarEvent.SectionChanged -> {
                // Selections are stored per section and are not cleared here, so switching back
                // shows the earlier selection.
                _uiState.value = _uiState.value.copy(section = event.section)
            }
            // Selecting the already selected item clears the selection
            is BazarEvent.SelectRule -> {
                // The comparison uses equality. For example, with A selected, SelectRule(A) gives
                // null and SelectRule(B) gives B.
                _uiState.value = _uiState.value.copy(selectedRule = if (_uiState.value.selectedRule != event.value) event.value else null)
            }
            is BazarEvent.SelectTask -> {
                _uiState.value = _uiState.value.copy(selectedTask = if (_uiState.value.selectedTask != event.value) event.value else null)
            }
            is BazarEvent.SelectPunishment -> {
                _uiState.value = _uiState.value.copy(selectedPunishment = if (_uiState.value.selectedPunishment != event.value) event.value else null)
            }
            is BazarEvent.Import -> {
                // Section and selection are read when the coroutine runs, not when the event
                // arrives. An item must be selected in the current section, otherwise the non-null
                // assertion throws.
                screenModelScope.launch {
                    when (uiState.value.section) {
                        BazarSection.RULES -> BusinessEventBus.send(BusinessEvent.ImportRuleFromBazar(uiState.value.selectedRule!!))
                        BazarSection.TASKS -> BusinessEventBus.send(BusinessEvent.ImportTaskFromBazar(uiState.value.selectedTask!!))
                        BazarSection.PUNISHMENTS -> BusinessEventBus.send(BusinessEvent.ImportPunishmentFromBazar(uiState.value.selectedPunishment!!))
                    }
                }

            }
        }
    }

    /**
     * Only sends the request. The reply arrives on the result bus and is handled by the collector
     * started in init.
     */
    fun loadRules() {
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.LoadBazarRules)
        }
    }
    fun loadTasks() {
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.LoadBazarTasks)
        }
    }
    fun loadPunishments() {
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.LoadBazarPunishments)
        }
    }

    /**
     * Cancelling stops the collector, so no state updates or spinner calls happen after disposal.
     */
    private fun internalDispose() {
        println("###### BazarViewModel dispose instanceId=$instanceId")
        eventsJob?.cancel()
        eventsJob = null
    }

    /**
     * Voyager calls this when the screen model is discarded.
     */
    override fun onDispose() {
        internalDispose()
    }
}
