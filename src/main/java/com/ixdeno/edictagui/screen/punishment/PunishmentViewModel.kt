/*
 * Backs an editing screen for punishments and punishment templates with a single mutable state
 * flow that the UI observes through uiState. The constructor seeds that state from mode and
 * relationId. In the three edit modes, init then loads the stored record on the main dispatcher
 * and copies its fields into the state. onEvent applies field edits to the state synchronously.
 * Save, suggest and update actions launch coroutines that turn the current state into domain
 * objects and send them on BusinessEventBus. Cancel sends only a close request on
 * NavigationEventBus.
 */
package com.ixdeno.edictagui.screen.punishment

import com.ixdeno.edictacore.data.repository.PunishmentRepository
import com.ixdeno.edictacore.data.repository.PunishmentTemplateRepository
import com.ixdeno.edictacore.domain.Punishment
import com.ixdeno.edictacore.domain.PunishmentStatus
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.toDomainVisibilityUntilStart
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.util.generateProofCode
import kotlin.time.Clock
import kotlinx.coroutines.launch
import java.util.UUID

class PunishmentViewModel(mode: ScreenMode, relationId: UUID?) {

    /**
     * SupervisorJob keeps one failed launch, such as a save that throws on a missing relationId,
     * from cancelling the scope or the other coroutines in it. Dispatchers.Main runs every
     * launched block on the main thread.
     */
    private val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main)
    /**
     * Initial state before any load: empty text, visibility stored as the lowercase string
     * "invisible", one repetition and canSave false. Fields not passed here, such as the photo
     * lists and isPublished, take PunishmentUiState's own defaults.
     */
    internal val _uiState = kotlinx.coroutines.flow.MutableStateFlow(
        PunishmentUiState(
            mode = mode,
            relationId = relationId,
            subject = "",
            body = "",
            visibilityUntilStart = "invisible",
            startAt = null,
            startEnd = null,
            repetitions = 1,
            startRandom = false,
            requiresPhoto = false,
            requiresCode = false,
            categoryId = null,
            canSave = false
        )
    )
    /**
     * Read-only view for observers. Every write goes through _uiState, mostly as copy() of the
     * current value, so untouched fields carry over.
     */
    val uiState: kotlinx.coroutines.flow.StateFlow<PunishmentUiState> = _uiState
    init {
        println("###### RuleViewModel.init called")

        // In EDIT_ELEMENT and EDIT_DRAFT, relationId is used as the id of the punishment to load.
        // The load runs asynchronously, so until it finishes the UI sees the blank defaults.
        if ((mode == ScreenMode.EDIT_ELEMENT) || (mode == ScreenMode.EDIT_DRAFT)) {

            if (relationId != null) {
                scope.launch {

                    // Any exception from the repository is logged and turned into null. The state
                    // then keeps its defaults, with canSave still false.
                    val loadedRule = try {
                        val repository = PunishmentRepository()
                        repository.get(relationId)
                    } catch (e: Exception) {
                        println("###### PunishmentViewModel: failed to load rule for EDIT_ELEMENT punishmentId=$relationId: ${e.message}")
                        null
                    }

                    // The copy runs when the load completes and overwrites subject, body and the
                    // other listed fields. Edits made through onEvent before that moment are
                    // replaced. relationId becomes the loaded record's id.
                    if (loadedRule != null) {
                        _uiState.value = _uiState.value.copy(
                            relationId = loadedRule.id,
                            subject = loadedRule.subject,
                            body = loadedRule.body ?: "",
                            requiresPhoto = loadedRule.requiresPhoto,
                            requiresCode = loadedRule.requiresCode,
                            // preloaded photos
                            existingPhotoUrls = loadedRule.attachmentUrls,
                            // load visibility setting
                            visibilityUntilStart = loadedRule.visibilityUntilStart.name.lowercase(),
                            // load scheduling fields
                            startAt = loadedRule.startAtRawValue,
                            startEnd = loadedRule.startEndRawValue,
                            repetitions = loadedRule.repetitions,
                            startRandom = loadedRule.startRandom,
                            // mark whether a subject is present
                            canSave = !loadedRule.subject.isBlank()
                        )
                    }
                }
            } else {
                println("###### PunishmentViewModel: EDIT_ELEMENT requires a punishmentId (passed via relationId)")
            }
        }
        // A separate check rather than an else. The modes are distinct values, so at most one of
        // the two loads runs.
        if ((mode == ScreenMode.EDIT_TEMPLATE)) {

            if (relationId != null) {
                scope.launch {

                    val loadedTemplate = try {
                        val repository = PunishmentTemplateRepository()
                        repository.get(relationId)
                    } catch (e: Exception) {
                        println("###### RuleViewModel: failed to load template for EDIT_ELEMENT templateId=$relationId: ${e.message}")
                        null
                    }

                    if (loadedTemplate != null) {
                        _uiState.value = _uiState.value.copy(
                            relationId = relationId,
                            subject = loadedTemplate.subject,
                            body = loadedTemplate.body ?: "",
                            requiresPhoto = loadedTemplate.requiresPhoto,
                            requiresCode = loadedTemplate.requiresCode,
                            // preloaded photos
                            existingPhotoUrls = loadedTemplate.attachmentUrls,
                            // load category
                            categoryId = loadedTemplate.categoryId,
                            isPublished = loadedTemplate.isPublished,
                            // load visibility setting
                            visibilityUntilStart = loadedTemplate.visibilityUntilStart.name.lowercase(),
                            // load scheduling fields
                            startAt = loadedTemplate.startAtRawValue,
                            startEnd = loadedTemplate.startEndRawValue,
                            repetitions = loadedTemplate.repetitions,
                            startRandom = loadedTemplate.startRandom,
                            // mark whether a subject is present
                            canSave = !loadedTemplate.subject.isBlank()
                        )
                    }
                }
            } else {
                // Reached only in EDIT_TEMPLATE with no id given. Nothing is loaded and the
                // defaults stay.
                println("###### PunishmentViewModel: EDIT_ELEMENT requires a punishmentId (passed via relationId)")
            }
        }


    }

    /**
     * Field events replace the state at once on the caller's thread. Action events read
     * _uiState.value only inside their coroutine, so they use whatever state exists when the block
     * runs.
     */
    fun onEvent(event: PunishmentEvent) {
        when (event) {
            is PunishmentEvent.SubjectChanged -> {
                // Like the load paths, a whitespace-only subject gives canSave = false.
                _uiState.value = _uiState.value.copy(
                    subject = event.value,

                    ).copy(
                    canSave = event.value.isNotBlank()
                )
            }

            is PunishmentEvent.BodyChanged -> {
                _uiState.value = _uiState.value.copy(body = event.value)
            }


            is PunishmentEvent.CategoryChanged -> {
                _uiState.value = _uiState.value.copy(categoryId = event.value)
            }


            is PunishmentEvent.RequiresPhotoChanged -> {
                // Unchecking photo forces requiresCode to false. Checking it again keeps
                // requiresCode as it is. So photo=true, code=true followed by photo=false gives
                // code=false, and a later photo=true still leaves code=false.
                val current = _uiState.value
                _uiState.value = current.copy(
                    requiresPhoto = event.value,
                    // if photo is not required, proof code is also irrelevant
                    requiresCode = if (event.value) current.requiresCode else false
                )
            }

            is PunishmentEvent.RequiresCodeChanged -> {
                // No check against requiresPhoto is made here, so this event alone can set
                // requiresCode while requiresPhoto is false.
                _uiState.value = _uiState.value.copy(requiresCode = event.value)
            }

            is PunishmentEvent.IsPublishedChanged -> {
                _uiState.value = _uiState.value.copy(isPublished = event.value)
            }

            is PunishmentEvent.PhotosGridChanged -> {
                // Both pending lists are replaced together from the event, not merged with earlier
                // values.
                _uiState.value = _uiState.value.copy(pendingAddedPhotoUrls = event.pendingAddedPhotoUrls, pendingDeletedPhotoUrls = event.pendingDeletedPhotoUrls)
            }


            is PunishmentEvent.StartAtChanged -> {
                // The schedule values startAt, startEnd, repetitions and startRandom are stored as
                // given. Nothing checks that they are in range or ordered; they are copied
                // unchanged into the Schedule on save.
                _uiState.value = _uiState.value.copy(startAt = event.value)
            }

            is PunishmentEvent.StartEndChanged -> {
                _uiState.value = _uiState.value.copy(startEnd = event.value)
            }

            is PunishmentEvent.RepetitionsChanged -> {
                _uiState.value = _uiState.value.copy(repetitions = event.value)
            }

            is PunishmentEvent.StartRandomChanged -> {
                _uiState.value = _uiState.value.copy(startRandom = event.value)
            }

            is PunishmentEvent.VisibilityUntilStartChanged -> {
                _uiState.value = _uiState.value.copy(visibilityUntilStart = event.value)
            }

            is PunishmentEvent.SavePunishment -> {
                // Save punishment flow.
                scope.launch {
                    // Each SavePunishment creates a fresh random id, so sending it twice produces
                    // two distinct punishments rather than one update.
                    val current = _uiState.value

                    // A null relationId throws inside the coroutine before anything is sent.
                    // createdAt and updatedAt come from two separate now() calls. A proof code is
                    // generated only when requiresCode is true.
                    val punishment = Punishment(
                        id = UUID.randomUUID(),
                        relationId = current.relationId
                            ?: throw IllegalArgumentException("PunishmentViewModel: relationId is required for SavePunishment"),
                        subject = current.subject,
                        status = PunishmentStatus.NEW,
                        createdAt = Clock.System.now(),
                        updatedAt = Clock.System.now(),
                        requiresPhoto = current.requiresPhoto,
                        requiresCode = current.requiresCode,
                        proofCode = if (current.requiresCode) generateProofCode() else null,
                        body = current.body,
                        visibilityUntilStart = current.visibilityUntilStart.toDomainVisibilityUntilStart(),
                        schedule = com.ixdeno.edictacore.domain.Schedule().apply {
                            // Schedule is filled by mutating a new instance, field by field, from
                            // the current state.
                            this.startAt = current.startAt
                            this.startEnd = current.startEnd
                            this.repetitions = current.repetitions
                            this.startRandom = current.startRandom
                        },
                    )
                    // The view model does no persistence itself. It hands the punishment and all
                    // three photo lists (existing, pending added, pending deleted) to whatever
                    // handles the event.
                    BusinessEventBus.send(
                        BusinessEvent.SavePunishment(punishment, current.existingPhotoUrls, current.pendingAddedPhotoUrls, current.pendingDeletedPhotoUrls)
                    )

                }
            }

            is PunishmentEvent.Cancel -> {
                    // Only a close request is sent; the state is not reset.
                    scope.launch{
                        NavigationEventBus.send(NavigationEvent.ClosePunishmentScreen)
                    }
                }

            is PunishmentEvent.Suggest -> {
                // Same as SavePunishment, but sent as a suggestion in DRAFT status
                scope.launch {
                    // Status is DRAFT instead of NEW. Only the punishment is sent: no photo lists
                    // go with SuggestPunishment, so pending photo changes are not passed on.
                    val current = _uiState.value
                    val suggestion = Punishment(
                        id = UUID.randomUUID(),
                        relationId = current.relationId
                            ?: throw IllegalArgumentException("PunishmentViewModel: relationId is required for SuggestPunishment"),
                        subject = current.subject,
                        requiresPhoto = current.requiresPhoto,
                        requiresCode = current.requiresCode,
                        status = PunishmentStatus.DRAFT,
                        createdAt = Clock.System.now(),
                        updatedAt = Clock.System.now(),
                        proofCode = if (current.requiresCode) generateProofCode() else null,
                        body = current.body,
                        visibilityUntilStart = current.visibilityUntilStart.toDomainVisibilityUntilStart(),
                        schedule = com.ixdeno.edictacore.domain.Schedule().apply {
                            this.startAt = current.startAt
                            this.startEnd = current.startEnd
                            this.repetitions = current.repetitions
                            this.startRandom = current.startRandom
                        }
                    )
                    BusinessEventBus.send(
                        BusinessEvent.SuggestPunishment(suggestion)
                    )
                }
            }
            is PunishmentEvent.SaveTemplate -> {
                scope.launch {
                    val current = _uiState.value
                    // A template has no relationId, status or proofCode. categoryId may be null
                    // when none was chosen or loaded.
                    val template = PunishmentTemplate(
                        id = UUID.randomUUID(),
                        categoryId = current.categoryId,
                        subject = current.subject,
                        body = current.body,
                        createdAt = Clock.System.now(),
                        requiresPhoto = current.requiresPhoto,
                        requiresCode = current.requiresCode,
                        isPublished = current.isPublished,
                        visibilityUntilStart = current.visibilityUntilStart.toDomainVisibilityUntilStart(),
                        schedule = com.ixdeno.edictacore.domain.Schedule().apply {
                            this.startAt = current.startAt
                            this.startEnd = current.startEnd
                            this.repetitions = current.repetitions
                            this.startRandom = current.startRandom
                        }
                    )
                    BusinessEventBus.send(BusinessEvent.SavePunishmentTemplate(template, current.existingPhotoUrls, current.pendingAddedPhotoUrls,current.pendingDeletedPhotoUrls))
                }
            }
            is PunishmentEvent.UpdatePunishment, PunishmentEvent.UpdateSuggestion-> {
                // Matches any UpdatePunishment instance and the UpdateSuggestion value by
                // equality. Both take the same path. With a null relationId the event does nothing
                // and logs nothing.
                if (_uiState.value.relationId != null) {
                    scope.launch {
                        // The stored punishment is fetched again rather than reused from init. Its
                        // stored fields decide id, relationId, status and createdAt, so a DRAFT
                        // stays DRAFT after an update.
                        val existingPunishment = try {
                            val repository = PunishmentRepository()
                            repository.get(_uiState.value.relationId!!)
                        } catch (e: Exception) {
                            println("###### PunishmentViewModel: failed to load punishment for update punishmentId=${_uiState.value.relationId}: ${e.message}")
                            null
                        }

                        if (existingPunishment != null) {
                            // Because the stored proofCode wins whenever present, a record that
                            // already has a code keeps it even after requiresCode is turned off.
                            val current = _uiState.value
                            // proofCode is taken from the stored record. If the record has none and
                            // a code is now required, one is generated here.
                            val updatedPunishment = Punishment(
                                id = existingPunishment.id,
                                relationId = existingPunishment.relationId,
                                subject = current.subject,
                                status = existingPunishment.status,
                                createdAt = existingPunishment.createdAt,
                                updatedAt = Clock.System.now(),
                                body = current.body,
                                requiresPhoto = current.requiresPhoto,
                                requiresCode = current.requiresCode,
                                proofCode = existingPunishment.proofCode ?: if (current.requiresCode) generateProofCode() else null,
                                visibilityUntilStart = current.visibilityUntilStart.toDomainVisibilityUntilStart(),
                                schedule = com.ixdeno.edictacore.domain.Schedule().apply {
                                    this.startAt = current.startAt
                                    this.startEnd = current.startEnd
                                    this.repetitions = current.repetitions
                                    this.startRandom = current.startRandom
                                }
                            )
                            // An update uses the same SavePunishment event as a new save, but it
                            // carries the stored id instead of a new one.
                            BusinessEventBus.send(
                                BusinessEvent.SavePunishment(updatedPunishment, current.existingPhotoUrls, current.pendingAddedPhotoUrls, current.pendingDeletedPhotoUrls)
                            )
                        }
                    }
                }
            }

            is PunishmentEvent.UpdateTemplate -> {
                // With a null relationId the update is silently skipped. A failed fetch logs and
                // sends nothing.
                if (_uiState.value.relationId != null) {
                    scope.launch {
                        val existingTemplate = try {
                            val repository = PunishmentTemplateRepository()
                            repository.get(_uiState.value.relationId!!)
                        } catch (e: Exception) {
                            println("###### PunishmentViewModel: failed to load template for update templateId=${_uiState.value.relationId}: ${e.message}")
                            null
                        }

                        if (existingTemplate != null) {
                            // Category, publish flag, text, flags, visibility and schedule all
                            // come from the current state, so only id and createdAt survive from
                            // the stored template.
                            val current = _uiState.value
                            // The id and createdAt are kept from the stored template.
                            val updatedTemplate = PunishmentTemplate(
                                id = existingTemplate.id,
                                categoryId = current.categoryId,
                                subject = current.subject,
                                body = current.body,
                                createdAt = existingTemplate.createdAt,
                                requiresPhoto = current.requiresPhoto,
                                requiresCode = current.requiresCode,
                                isPublished = current.isPublished,
                                visibilityUntilStart = current.visibilityUntilStart.toDomainVisibilityUntilStart(),
                                schedule = com.ixdeno.edictacore.domain.Schedule().apply {
                                    this.startAt = current.startAt
                                    this.startEnd = current.startEnd
                                    this.repetitions = current.repetitions
                                    this.startRandom = current.startRandom
                                }
                            )
                            // An update uses the same SavePunishmentTemplate event as a new
                            // template, but it carries the stored id and createdAt.
                            BusinessEventBus.send(BusinessEvent.SavePunishmentTemplate(updatedTemplate, current.existingPhotoUrls, current.pendingAddedPhotoUrls, current.pendingDeletedPhotoUrls))
                        }
                    }
                }
            }
        }
    }
}
