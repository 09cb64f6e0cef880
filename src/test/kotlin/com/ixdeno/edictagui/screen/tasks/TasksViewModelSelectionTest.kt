/*
 * Builds TasksViewModel for an ACTIVE or a PASSIVE user and puts tasks or templates straight into
 * its state. It selects them through onEvent and reads which buttons the resulting TasksUiState
 * shows. The role comes from AppStore's logged-in profile, which is set before each view model is
 * built. Each view model is disposed before the next is made. There is one task per status, and
 * the expected sets record which actions each status and role allow.
 */
package com.ixdeno.edictagui.screen.tasks

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.domain.Profile
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Sex
import com.ixdeno.edictacore.domain.SexualPreference
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.zalratia.TestBackend
import java.util.UUID
import kotlin.time.Clock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which actions the tasks tab offers for a selected task or template, by its status and the user's role. */
@RunWith(RobolectricTestRunner::class)
class TasksViewModelSelectionTest {
    /**
     * A single instant feeds every timestamp in the fixtures below.
     */
    private val now = Clock.System.now()
    /**
     * Only role changes between the view models; the rest of this profile stays as built here.
     */
    private val profile = Profile(
        id = UUID.randomUUID(), handle = "me", displayName = "Me", bio = null, sex = Sex.FEMALE,
        sexualPreference = SexualPreference.BI, role = AppRole.ACTIVE, birthDay = null, openForPairing = false,
        requiresRelationTerminationConfirmation = false, avatarAttachmentId = null, email = null, emailVerifiedAt = now, createdAt = now,
    )

    /**
     * The subject repeats the status's jsonValue, and each task gets its own relationId.
     */
    private fun task(status: TaskStatus) = Task(
        id = UUID.randomUUID(), relationId = UUID.randomUUID(), subject = status.jsonValue, body = null, status = status,
        createdAt = now, updatedAt = now, readAt = null, requiresPhoto = false, requiresCode = false, startAfterSeen = false,
        maxDuration = null, proofCode = null, visibilityUntilStart = VisibilityUntilStartMode.VISIBLE, schedule = Schedule(), repetition = Repetition(),
    )

    /**
     * Only isPublished differs between the two templates, and it decides between the publish and
     * unpublish actions.
     */
    private fun template(published: Boolean) = TaskTemplate(
        id = UUID.randomUUID(), categoryId = null, subject = "T", body = null, createdAt = now, requiresPhoto = false, requiresCode = false,
        isPublished = published, maxDuration = null, startAfterSeen = false, visibilityUntilStart = VisibilityUntilStartMode.VISIBLE,
        schedule = Schedule(), repetition = Repetition(), repeatLastScheduled = null,
    )

    /**
     * Turns each button flag into a name, so an assertion lists exactly the buttons shown among
     * these ten flags.
     */
    private fun TasksUiState.actions(): Set<String> = listOfNotNull(
        "complete".takeIf { showCompletedButton }, "acceptReject".takeIf { showAcceptRejectButton },
        "delete".takeIf { showDeleteButton }, "acceptDecline".takeIf { showAcceptDeclineButton },
        "assign".takeIf { showAssignTemplate }, "suggest".takeIf { showSuggestTemplate },
        "publish".takeIf { showPublishButton }, "unpublish".takeIf { showUnPublishButton },
        "activate".takeIf { showActivateScheduleButton }, "deactivate".takeIf { showDeactivateScheduleButton },
    ).toSet()

    /**
     * Reading TestBackend.stub starts the backend and points the client at it before the view
     * model exists.
     */
    private fun viewModelAs(role: AppRole): TasksViewModel {
        TestBackend.stub
        AppStore.setLoggedIn(profile.copy(role = role), Preference())
        return TasksViewModel()
    }

    /**
     * AppStore is shared by the JVM, so the logged-in state would otherwise carry into other
     * tests.
     */
    @After fun loggedOut() = AppStore.setUninitialized()

    @Test
    fun aSelectedTaskOffersWhatItsStatusAllowsTheActiveSideOrThePassiveSide() {
        val tasks = listOf(TaskStatus.ACTIVE, TaskStatus.REVIEW, TaskStatus.DRAFT, TaskStatus.NEW, TaskStatus.SCHEDULE_ACTIVE, TaskStatus.SCHEDULE_INACTIVE).map(::task)
        // Selects the first task with that status and returns the actions shown afterwards.
        // Selecting the task already selected clears the selection.
        fun TasksViewModel.select(status: TaskStatus): Set<String> {
            onEvent(TasksEvent.SelectTask(tasks.first { it.status == status }.id))
            return uiState.value.actions()
        }

        val active = viewModelAs(AppRole.ACTIVE)
        // Writes the tasks into the mutable state directly, so nothing is loaded from the backend
        // for the selection.
        active._uiState.value = active._uiState.value.copy(tasks = tasks)
        // An ACTIVE task offers the active side nothing.
        assertEquals(emptySet<String>(), active.select(TaskStatus.ACTIVE))
        assertEquals(setOf("acceptReject"), active.select(TaskStatus.REVIEW))
        assertEquals(setOf("acceptDecline"), active.select(TaskStatus.DRAFT))
        assertEquals(setOf("delete"), active.select(TaskStatus.NEW))
        // A schedule adds whichever of activate or deactivate switches its current state, next to
        // delete.
        assertEquals(setOf("delete", "deactivate"), active.select(TaskStatus.SCHEDULE_ACTIVE))
        assertEquals(setOf("delete", "activate"), active.select(TaskStatus.SCHEDULE_INACTIVE))
        // Tapping the selected task again clears the selection and its actions.
        assertEquals(emptySet<String>(), active.select(TaskStatus.SCHEDULE_INACTIVE))
        assertNull(active.uiState.value.selectedTask)
        // Disposed before the view model for the other role is built.
        active.onDispose()

        val passive = viewModelAs(AppRole.PASSIVE)
        passive._uiState.value = passive._uiState.value.copy(tasks = tasks)
        // The passive side can only complete an ACTIVE task and gets nothing for one in REVIEW.
        assertEquals(setOf("complete"), passive.select(TaskStatus.ACTIVE))
        assertEquals(emptySet<String>(), passive.select(TaskStatus.REVIEW))
        passive.onDispose()
    }

    @Test
    fun aSelectedTemplateOffersPublishingToTheActiveSideAndSuggestingToThePassiveSide() {
        val draft = template(published = false)
        val published = template(published = true)
        val active = viewModelAs(AppRole.ACTIVE)
        active._uiState.value = active._uiState.value.copy(templates = listOf(draft, published))
        active.onEvent(TasksEvent.SelectTemplate(draft.id))
        // An unpublished template offers publish and a published one offers unpublish. Assign and
        // delete show for both.
        assertEquals(setOf("assign", "publish", "delete"), active.uiState.value.actions())
        active.onEvent(TasksEvent.SelectTemplate(published.id))
        assertEquals(setOf("assign", "unpublish", "delete"), active.uiState.value.actions())
        active.onDispose()

        val passive = viewModelAs(AppRole.PASSIVE)
        passive._uiState.value = passive._uiState.value.copy(templates = listOf(draft))
        passive.onEvent(TasksEvent.SelectTemplate(draft.id))
        // The passive side gets suggest in place of assign, and no publishing.
        assertEquals(setOf("suggest", "delete"), passive.uiState.value.actions())
        passive.onDispose()
    }
}
