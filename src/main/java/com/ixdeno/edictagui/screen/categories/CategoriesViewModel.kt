/*
 * Screen model that keeps the categories screen state in a StateFlow and talks to the business
 * layer only through event buses. On creation it starts collecting BusinessResultEventBus, then
 * shows the spinner and requests the first load, so the collector is launched before any request
 * is sent. User actions are turned into BusinessEvent messages. Their outcomes arrive back through
 * the collector, which updates the state or triggers a reload.
 */
package com.ixdeno.edictagui.screen.categories

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.random.Random

class CategoriesViewModel() : ScreenModel {
    /**
     * Random per instance and used only in the log lines, so separate instances can be told apart.
     */
    private val instanceId = Random.nextInt()

    private val _uiState = MutableStateFlow(CategoriesUiState())
    val uiState: StateFlow<CategoriesUiState> = _uiState.asStateFlow()

    /**
     * Kept so that disposal can cancel the result collector.
     */
    private var eventsJob: Job? = null

    init {
        println("###### CategoriesViewModel init instanceId=$instanceId")
        eventsJob = screenModelScope.launch {
            BusinessResultEventBus.events.collect { event ->
                if(event is BusinessResultEvent.CategoriesLoadSuccessful) {
                    println("###### CategoriesViewModel received CategoriesLoadSuccessful")
                    // The spinner is shown before the load in init and on PulledDown; reloads
                    // after a save or delete reach this same branch, so the spinner is hidden
                    // there too.
                    hideSpinning()
                    _uiState.value = _uiState.value.copy(
                        categories = event.categories
                    )
                } else if(event is BusinessResultEvent.CategorySaveSuccessful) {
                    // The selection is cleared before the list is reloaded.
                    _uiState.value = _uiState.value.copy(
                        selectedCategoryId = null
                    )
                    loadCategories()
                } else if(event is BusinessResultEvent.CategoryDeleteSuccessful) {
                    _uiState.value = _uiState.value.copy(
                        selectedCategoryId = null
                    )
                    loadCategories()
                }
            }
        }

        showSpinning()
        loadCategories()
    }

    fun onEvent(event: CategoriesEvent) {
        when (event) {
            is CategoriesEvent.PulledDown -> {
                showSpinning()
                loadCategories()
            }

            is CategoriesEvent.SelectCategory -> {
                // Toggles the selection: with A selected, selecting A gives null and selecting B
                // gives B.
                _uiState.value = _uiState.value.copy(
                    selectedCategoryId = if (_uiState.value.selectedCategoryId != event.categoryId) event.categoryId else null
                )
            }

            is CategoriesEvent.AddCategory -> {
                // Sending happens in a coroutine and the call returns at once; the collector
                // applies any resulting state change.
                screenModelScope.launch {
                    BusinessEventBus.send(BusinessEvent.AddCategory(event.title))
                }
            }
            is CategoriesEvent.DeleteCategory -> {
                screenModelScope.launch {
                    BusinessEventBus.send(BusinessEvent.DeleteCategory(event.categoryId))
                }
            }

            is CategoriesEvent.UpdateCategory -> {
                screenModelScope.launch {
                    BusinessEventBus.send(BusinessEvent.UpdateCategory(event.categoryId, event.title))
                }
            }
        }
    }

    fun loadCategories() {
        // The profile id is read synchronously, before the coroutine starts.
        val uid = AppStore.requireProfile().id

        println("###### CategoriesViewModel -> calling BusinessEvent.LoadCategories")
        // Enviar el evento de carga de categorías
        screenModelScope.launch {
            BusinessEventBus.send(BusinessEvent.LoadCategories(uid))
        }
    }

    private fun internalDispose() {
        println("###### CategoriesViewModel dispose instanceId=$instanceId")
        // Stops the collector so the disposed instance no longer reacts to result events.
        eventsJob?.cancel()
        eventsJob = null
    }

    override fun onDispose() {
        internalDispose()
    }
}
