/*
 * Screen model for a punishments screen that shows either the punishments of the selected relation
 * or the user's punishment templates. UI actions enter through onEvent, which either recomputes
 * selection and button flags directly in the state flow or launches coroutines that call helper
 * functions to send requests or open other screens. Results come back asynchronously through
 * BusinessResultEventBus, which init starts collecting into a ResultEventCollector that holds this
 * model. Shared state is the _uiState flow plus AppStore's selected relation and profile, which
 * are read fresh on each event. Loads call showSpinning first, and the only place here that hides
 * the spinner is loadPunishments when no relation is selected.
 */
package com.ixdeno.edictagui.screen.punishments

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.hideSpinning
import com.ixdeno.edictacore.app.showSpinning
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.events.BusinessResultEventBus
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PunishmentsViewModel() : ScreenModel {

    // per-instance random id, used in log output
    val instanceId: Int = Random.nextInt()

    /**
     * Internal rather than private so that module code outside the class, such as the collector
     * that is given this instance, can update the state.
     */
    internal val _uiState = MutableStateFlow(PunishmentsUiState())
    val uiState: StateFlow<PunishmentsUiState> = _uiState.asStateFlow()

    /**
     * Neither this field nor the next is read in this class; internalDispose resets both to their
     * defaults.
     */
    var isRelationPickerOpen = false
    var templateForAssignment: UUID? = null

    /**
     * Holds the bus collection so that dispose can cancel it, after which no further results reach
     * this instance.
     */
    private var eventsJob: Job? = null

    init {
        println("###### PunishmentsViewModel init instanceId=$instanceId")
        // The collection runs in screenModelScope until it is cancelled, passing every bus event
        // to a collector bound to this model.
        eventsJob = screenModelScope.launch {
            BusinessResultEventBus.events.collect(
                ResultEventCollector(this@PunishmentsViewModel)
            )
        }

        // Without a selected relation the screen starts in template mode
        _uiState.value = _uiState.value.copy(
            mode =
                    if (AppStore.selectedRelationId.value == null)
                        PunishmentsMode.TEMPLATE
                    else
                        PunishmentsMode.PUNISHMENT
        )

        // Triggers the first load as soon as the model is built, after the bus collection has been
        // launched.
        onEvent(PunishmentsEvent.ScreenShown)
    }

    fun onEvent(event: PunishmentsEvent) {
        when (event) {
            is PunishmentsEvent.ScreenShown ->  {
                // Reads the relation again at event time, not the value used to pick the mode.
                val relationId = AppStore.selectedRelationId.value
                // A PASSIVE user with a relation gets the mark-as-seen call instead of a direct
                // load here. Both branches show the spinner.
                if (relationId != null && AppStore.requireProfile().role == AppRole.PASSIVE) {
                    showSpinning()
                    screenModelScope.launch {
                        markPunishmentsAsSeen(relationId)
                    }
                } else {
                    showSpinning()
                    // In template mode the first display loads both categories and templates,
                    // whereas PulledDown later reloads only the templates.
                    if (_uiState.value.mode == PunishmentsMode.PUNISHMENT) {
                        loadPunishments()
                    } else {
                        loadTemplateCategories()
                        loadPunishmentTemplates()
                    }
                }
            }
            is PunishmentsEvent.AddPunishment -> {
                // Without a selected relation the event only logs, and the UI state is left
                // unchanged.
                val userId = AppStore.selectedRelationId.value
                if (userId == null) {
                    println("###### PunishmentsViewModel -> cannot create punishment: selectedRelationId is null")
                } else {
                    screenModelScope.launch {
                        sendShowPunishmentScreen(userId)
                    }
                }
            }
            is PunishmentsEvent.AddTemplate -> {
                screenModelScope.launch {
                    openCreateTemplateScreen()
                }
            }
            is PunishmentsEvent.AcceptProof -> {
                // Proof actions act on the punishment selected in state, not on data in the event.
                // With nothing selected the event is dropped silently, and the same applies to
                // ProofPunishment, RedoProof and RejectProof.
                val selectedPunishment =
                    _uiState.value.selectedPunishment
                if (selectedPunishment != null) {
                    screenModelScope.launch {
                        acceptPunishmentProof(selectedPunishment)
                    }
                }
            }
            is PunishmentsEvent.AcceptSuggestion -> {
                screenModelScope.launch {
                    acceptPunishmentSuggestion(event)
                }
            }
            is PunishmentsEvent.AssignTemplate -> {
                screenModelScope.launch {
                    tryAssignPunishmentTemplate(event)
                }
            }
            is PunishmentsEvent.DeletePunishment -> {
                screenModelScope.launch {
                    deletePunishment(event)
                }
            }
            is PunishmentsEvent.DeleteTemplate -> {
                screenModelScope.launch {
                    deletePunishmentTemplate(event)
                }
            }
            is PunishmentsEvent.EditPunishment -> {
                // This is the only helper here that is passed the model itself.
                screenModelScope.launch {
                    editPunishment(event, this@PunishmentsViewModel)
                }
            }
            is PunishmentsEvent.EditTemplate -> {
                screenModelScope.launch {
                    openEditTemplateScreen(event)
                }
            }
            is PunishmentsEvent.ProofPunishment -> {
                val selectedPunishment = _uiState.value.selectedPunishment
                if (selectedPunishment != null) {
                    screenModelScope.launch {
                        openPunishmentProof(selectedPunishment)
                    }
                }
            }
            is PunishmentsEvent.PublishTemplate -> {
                screenModelScope.launch {
                    publishPunishmentTemplate(event)
                }
            }
            is PunishmentsEvent.PulledDown -> {
                // Refresh depends on the current mode, and both branches show the spinner before
                // loading.
                if (_uiState.value.mode == PunishmentsMode.PUNISHMENT) {
                    showSpinning()
                    loadPunishments()
                } else {
                    showSpinning()
                    loadPunishmentTemplates()
                }
            }
            is PunishmentsEvent.RedoProof -> {
                val selectedPunishment = _uiState.value.selectedPunishment
                if (selectedPunishment != null) {
                    screenModelScope.launch {
                        redoPunishmentProof(selectedPunishment)
                    }
                }
            }
            is PunishmentsEvent.RejectProof -> {
                val selectedPunishment = _uiState.value.selectedPunishment
                if (selectedPunishment != null) {
                    screenModelScope.launch {
                        rejectPunishmentProof(selectedPunishment)
                    }
                }
            }
            is PunishmentsEvent.RejectSuggestion -> {
                screenModelScope.launch {
                    rejectPunishmentSuggestion(event)
                }
            }
            is PunishmentsEvent.SelectPunishment -> {
                val currentPunishment = _uiState.value.selectedPunishment
                // Selecting the id that is already selected toggles it off. For example, tapping A
                // selects A, and tapping A again sets the selection to null.
                val newPunishment: UUID? = if (currentPunishment == event.value) {
                    // deselect (toggle off)
                    null
                } else {
                    event.value
                }

                // The lookup runs on the new id. A null id, or an id missing from the loaded list,
                // gives null, so every flag below becomes false.
                val selectedPunishmentObject =
                    _uiState.value.punishments.find { it.id == newPunishment }
                val role = AppStore.requireProfile().role
                // Each flag needs both a role and a status. For example, an ACTIVE user with a
                // REVIEW punishment sees only accept/reject, while a PASSIVE user with an ACTIVE
                // punishment sees only the completed button.
                val canSubmitProof =
                    selectedPunishmentObject != null &&
                            role == AppRole.PASSIVE &&
                            selectedPunishmentObject.status == PunishmentStatus.ACTIVE
                val canReviewProof =
                    selectedPunishmentObject != null &&
                            role == AppRole.ACTIVE &&
                            selectedPunishmentObject.status == PunishmentStatus.REVIEW
                // Delete and edit are offered only before work starts (NEW) or after it ends
                // (CLOSED), and only to the ACTIVE role.
                val canDeleteAndEdit =
                    selectedPunishmentObject != null &&
                            role == AppRole.ACTIVE &&
                            (selectedPunishmentObject.status == PunishmentStatus.NEW ||
                                    selectedPunishmentObject.status == PunishmentStatus.CLOSED)

                // Template actions are always turned off while a punishment is selected.
                _uiState.value = _uiState.value.copy(
                    selectedPunishment = newPunishment,
                    showCompletedButton = canSubmitProof,
                    showAcceptRejectButton = canReviewProof,
                    showAssignTemplate = false,
                    showSuggestTemplate = false,
                    showDeleteButton = canDeleteAndEdit,
                    showPublishButton = false,
                    showUnPublishButton = false,
                    showAcceptDeclineButton =
                        selectedPunishmentObject?.status == PunishmentStatus.DRAFT &&
                                role == AppRole.ACTIVE
                )
            }
            is PunishmentsEvent.SelectTemplate -> {
                val currentTemplate = _uiState.value.selectedTemplate
                val newTemplate: UUID? = if (currentTemplate == event.value) {
                    // deselect (toggle off)
                    null
                } else {
                    event.value
                }

                // The lookup follows the same toggle logic as punishments, and a template that is
                // not found disables every action.
                val selectedTemplateObject =
                    _uiState.value.templates.find { it.id == newTemplate }
                val role = AppStore.requireProfile().role
                // A PASSIVE user can only suggest. An ACTIVE user can assign plus exactly one of
                // publish or unpublish, depending on isPublished.
                val canAssign =
                    selectedTemplateObject != null &&
                            role == AppRole.ACTIVE
                val canPublish =
                    selectedTemplateObject != null &&
                            role == AppRole.ACTIVE &&
                            !selectedTemplateObject.isPublished
                val canUnpublish =
                    selectedTemplateObject != null &&
                            role == AppRole.ACTIVE &&
                            selectedTemplateObject.isPublished
                val canSuggest =
                    selectedTemplateObject != null &&
                            role == AppRole.PASSIVE
                // Clears any selected punishment so that punishment actions from the other mode do
                // not stay visible.
                _uiState.value = _uiState.value.copy(
                    selectedPunishment = null,
                    selectedTemplate = newTemplate,
                    showCompletedButton = false,
                    showAcceptRejectButton = false,
                    showAssignTemplate = canAssign,
                    showSuggestTemplate = canSuggest,
                    showDeleteButton = selectedTemplateObject != null,
                    showPublishButton = canPublish,
                    showUnPublishButton = canUnpublish,
                    showAcceptDeclineButton = false
                )
            }
            is PunishmentsEvent.SuggestPunishment -> {
                // Suggesting needs a selected relation, as AddPunishment does, and otherwise only
                // logs.
                val userId = AppStore.selectedRelationId.value
                if (userId == null) {
                    println("###### PunishmentsViewModel -> cannot suggest punishment: selectedRelationId is null")
                } else {
                    screenModelScope.launch {
                        openCreateDraftScreen(userId)
                    }
                }
            }
            is PunishmentsEvent.SuggestTemplate -> {
                screenModelScope.launch {
                    trySuggestPunishmentTemplate(event)
                }
            }
            is PunishmentsEvent.UnPublishTemplate -> {
                screenModelScope.launch {
                    unPublishPunishmentTemplate(event)
                }
            }
        }
    }

    /**
     * Launches the request and returns. The list itself arrives later as a bus result, not from
     * this call.
     */
    fun loadPunishments() {
        val relationId = AppStore.selectedRelationId.value
        if (relationId == null) {
            println("###### PunishmentsViewModel -> RelationId == null!!!")
            // Callers show the spinner before calling, so this early return has to hide it or the
            // spinner would stay on.
            hideSpinning()
            return
        } else {
            println("###### PunishmentsViewModel -> calling BusinessEvent.LoadPunishments")
            screenModelScope.launch {
                sendLoadPunishments(relationId)
            }
        }
    }

    fun loadPunishmentTemplates() {
        // Templates and categories are requested by the profile id, not by the relation.
        val profileId = AppStore.requireProfile().id
        println("###### PunishmentsViewModel -> calling BusinessEvent.LoadPunishmentTemplates")
        screenModelScope.launch {
            sendLoadPunishmentTemplates(profileId)
        }
    }

    fun loadTemplateCategories() {
        val profileId = AppStore.requireProfile().id
        println("###### PunishmentsViewModel -> calling BusinessEvent.LoadCategories")
        screenModelScope.launch {
            sendLoadTemplateCategories(profileId)
        }
    }

    /**
     * Returns both selections and all action flags to the nothing-selected state, and leaves the
     * loaded lists and the mode unchanged.
     */
    internal fun clearSelectionAndActions() {
        _uiState.value = _uiState.value.copy(
            selectedPunishment = null,
            selectedTemplate = null,
            showCompletedButton = false,
            showAcceptRejectButton = false,
            showAssignTemplate = false,
            showSuggestTemplate = false,
            showDeleteButton = false,
            showPublishButton = false,
            showUnPublishButton = false,
            showAcceptDeclineButton = false
        )
    }

    /**
     * Voyager calls this when the screen model is discarded.
     */
    override fun onDispose() {
        internalDispose()
    }

    private fun internalDispose() {
        println("###### PunishmentsViewModel dispose instanceId=$instanceId")
        isRelationPickerOpen = false
        templateForAssignment = null
        // Cancelling stops the bus collection. Nulling the field makes a repeated dispose a no-op
        // for the job.
        eventsJob?.cancel()
        eventsJob = null
    }

}
