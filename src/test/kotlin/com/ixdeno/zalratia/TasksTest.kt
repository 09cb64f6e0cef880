/*
 * Runs the task screens of MainActivity under Robolectric, with one scenario per class:
 * create/edit/delete with templates, suggestions, proofs, and schedules with their maintenance.
 * Each scenario makes TestBackend users, relates them, launches the app and logs in through shared
 * compose helpers, then checks rows read with rowsWhere and messages. The file-level helpers give
 * the start a time plan is expected to set, find weekday chips by their position, and store tasks
 * straight through the app's repositories as the active user, so that a scenario can begin with
 * tasks that already exist.
 */
package com.ixdeno.zalratia

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.data.repository.TaskRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.util.generateProofCode
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The active user creates (with a photo), edits and deletes a task, then a template, which he
     * publishes, unpublishes, edits, assigns to both his partners through the relation picker and deletes.
     */
    @Test
    fun createEditDelete() {
        // Two partners of the active user, so that assigning a template later brings up the
        // relation picker and can target both.
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        val other = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        relate(active, other)
        // Keeps the category's id, which the new template's category_id must match.
        val household = category(active, "Household")
        val photo = File.createTempFile("car", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 4, 5, 6)) }
        val scenario = launchApp()
        compose.logIn(active)
        compose.tap("Tasks")
        // The partner's name showing means the relations have loaded into the drop-down.
        compose.awaitText(passive.displayName)

        compose.tapIcon("Add")
        compose.awaitText("Create task")
        compose.typeInto(0, "Wash the car")
        compose.typeInto(1, "Inside and out")
        // The third field is the time limit in hours: "2" is stored as max_duration "02:00:00".
        compose.replaceIn(2, "2") // time limit: 2 h
        compose.toggle("Require photo as proof?")
        // Requiring a code makes the save store a proof_code, asserted non-null below.
        compose.toggle("Proof-photo must contain randomly generated code?")
        compose.addPhoto(scenario, photo)
        compose.tap("Save")
        compose.awaitText("Assigned (1)")
        compose.awaitText("Wash the car")
        // single() also asserts that saving stored exactly one task with this title.
        val task = rowsWhere("task", "title", "Wash the car").single()
        assertEquals("new", task.str("status"))
        assertEquals("02:00:00", task.str("max_duration"))
        assertEquals("true", task.str("requires_code"))
        assertNotNull(task.str("proof_code"))
        val taskId = task.str("id")!!
        compose.awaitMessage("msg_task_create_subject", taskId)
        compose.await { rowsWhere("task_assignment_attachment", "task_id", taskId).size == 1 }

        compose.tap("Wash the car", substring = true)
        compose.menu("Edit")
        compose.awaitText("Edit task")
        compose.awaitText("Inside and out")
        compose.replaceIn(0, "Wash the bike")
        compose.tap("Save")
        compose.await { rowsWhere("task", "id", taskId).single().str("title") == "Wash the bike" }
        compose.awaitText("Assigned (1)")
        compose.awaitText("Wash the bike", substring = true)
        compose.tapIcon("Delete")
        compose.await { rowsWhere("task", "id", taskId).single().str("status") == "archived" }
        // Deleting a task archives its row, and the list then shows no card with its title.
        compose.await { compose.onAllNodesWithText("Wash the bike").fetchSemanticsNodes().isEmpty() }

        // The templates: the partner drop-down's last entry.
        compose.tap(passive.displayName)
        compose.tap("Templates")
        compose.awaitText("Household") // the user's categories, shown empty as the preferences say
        compose.tapIcon("Add")
        compose.awaitText("Create task template")
        compose.typeInto(0, "Water the plants")
        compose.awaitText("Household")
        compose.tap("Save")
        compose.awaitText("Household (1)")
        compose.awaitText("Water the plants")
        val template = rowsWhere("task_template", "title", "Water the plants").single()
        // The form showed Household before Save without a category being picked, and the stored
        // template carries that category's id.
        assertEquals(household, template.str("category_id"))
        assertEquals(active.id.toString(), template.str("owner_id"))
        val templateId = template.str("id")!!

        compose.tap("Water the plants", substring = true)
        compose.menu("Publish to Bazaar")
        compose.await { rowsWhere("task_template", "id", templateId).single().str("published") == "true" }
        compose.awaitCheckmark()
        // The badge appears once the published template is no longer the selected card.
        compose.await { compose.onAllNodesWithContentDescription("Published in bazar").fetchSemanticsNodes().isNotEmpty() }

        compose.tap("Water the plants", substring = true)
        compose.menu("Edit")
        compose.awaitText("Edit task template")
        compose.awaitText("Water the plants")
        compose.replaceIn(0, "Water the garden")
        compose.tap("Save")
        compose.await { rowsWhere("task_template", "id", templateId).single().str("title") == "Water the garden" }
        assertEquals("true", rowsWhere("task_template", "id", templateId).single().str("published")) // an edit keeps it published
        compose.awaitText("Water the garden", substring = true) // still selected
        compose.menu("Remove from Bazaar")
        compose.await { rowsWhere("task_template", "id", templateId).single().str("published") == "false" }
        compose.awaitCheckmark()
        compose.await { compose.onAllNodesWithContentDescription("Published in bazar").fetchSemanticsNodes().isEmpty() }
        compose.tap("Water the garden", substring = true)
        compose.menu("Assign template to sub(s)")
        compose.awaitText("Select partner")
        compose.tap(passive.displayName, substring = true)
        compose.tap(other.displayName, substring = true)
        compose.tap("Confirm")
        // Two task rows with distinct relation ids: one per picked partner.
        compose.await { rowsWhere("task", "title", "Water the garden").map { it.str("relation_id") }.toSet().size == 2 }
        // Both assigned tasks start as "new".
        assertEquals(listOf("new", "new"), rowsWhere("task", "title", "Water the garden").map { it.str("status") })
        compose.awaitCheckmark()
        compose.tapIcon("Delete") // the template stays selected
        // The template's row is removed rather than archived.
        compose.await { rowsWhere("task_template", "id", templateId).isEmpty() }
        compose.await { compose.onAllNodesWithText("Water the garden").fetchSemanticsNodes().isEmpty() }
    }
}

// One class a job-step group, each in a JVM of its own: after another test's activity in the same process,
// a later test's result events (e.g. TaskSaveCompleted after a suggestion) were seen never to arrive.
@RunWith(RobolectricTestRunner::class)
class TasksSuggestionTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The passive user suggests a task and one of his templates; the active one accepts the first and rejects the second. */
    @Test
    fun suggestion() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        launchApp()
        compose.logIn(passive)
        compose.tap("Tasks")
        // "To Do" is the passive user's task list, where Add opens the suggestion form.
        compose.awaitText("To Do")
        compose.tapIcon("Add")
        compose.awaitText("Suggest task")
        compose.typeInto(0, "Cook dinner")
        compose.tap("Save")
        compose.awaitText("Suggested (1)")
        val cook = rowsWhere("task", "title", "Cook dinner").single()
        assertEquals("draft", cook.str("status"))
        compose.awaitMessage("msg_task_draft_create_subject", cook.str("id")!!)

        // The active user's name is the drop-down's current value; tapping it opens the list that
        // holds Templates.
        compose.tap(active.displayName)
        compose.tap("Templates")
        // Waits until the suggestion group is gone, meaning the template list has replaced the
        // task list.
        compose.await { compose.onAllNodesWithText("Suggested (1)").fetchSemanticsNodes().isEmpty() }
        compose.tapIcon("Add")
        compose.awaitText("Create task template")
        compose.typeInto(0, "Iron the shirts")
        compose.tap("Save")
        compose.awaitText("No Category (1)")
        compose.tap("Iron the shirts", substring = true)
        compose.menu("Suggest")
        // singleOrNull yields null while the suggested task is missing and fails the wait on
        // duplicates.
        compose.await { rowsWhere("task", "title", "Iron the shirts").singleOrNull()?.str("status") == "draft" }
        val iron = rowsWhere("task", "title", "Iron the shirts").single()
        // The suggested template lands in the same relation as the suggested task.
        assertEquals(cook.str("relation_id"), iron.str("relation_id"))

        compose.switchTo(active)
        // The cook task comes first and the iron task second, matching the accept-then-reject
        // order described above.
        compose.acceptAndReject("Tasks", "task", cook, iron, active.id)
    }
}

@RunWith(RobolectricTestRunner::class)
class TasksProofTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The passive user proves three tasks (one with its code and a photo); the active one accepts, rejects and asks to redo them. */
    @Test
    fun proof() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        // photo = true makes assign require a photo and a code and generate the proof code used
        // below.
        val mop = assign(active, "Mop the floor", photo = true)
        val bread = assign(active, "Buy bread")
        val tap = assign(active, "Fix the tap")
        val photo = File.createTempFile("proof", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        val scenario = launchApp()
        compose.logIn(passive)
        compose.tap("Tasks")
        compose.awaitText("To Do (3)") // seen, so started
        // Once the passive user has seen the tasks, each is active and has read_at set.
        assertEquals("active", rowsWhere("task", "id", mop.id.toString()).single().str("status"))
        assertNotNull(rowsWhere("task", "id", mop.id.toString()).single().str("read_at"))

        val tasks = listOf(mop, bread, tap).map { it.id to it.subject }
        // proofCode is non-null because the mop task was assigned with a photo.
        compose.proveAll(scenario, "task", tasks, mop.proofCode!!, photo)

        compose.switchTo(active)
        compose.tap("Tasks")
        compose.reviewAll("task", tasks)
        compose.awaitText("Tasks fulfilles (1)")
    }
}

@RunWith(RobolectricTestRunner::class)
class TasksScheduleTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * An expired task fails when the active user logs in; he plans a weekly and a monthly task and
     * one three times within a day, pauses and resumes the weekly schedule, and the maintenance at
     * the next resume creates the schedules' next instances on the dates their time plans give.
     */
    @Test
    fun scheduleAndMaintenance() {
        val active = TestBackend.newUser(AppRole.ACTIVE)
        val passive = TestBackend.newUser(AppRole.PASSIVE)
        relate(active, passive)
        // Made active and seen three hours ago, so assign gives it a one-hour limit, and the
        // deadline passed two hours ago. The login below therefore finds the task failed, with
        // status "rejected".
        val expired = assign(active, "Walk the dog", status = TaskStatus.ACTIVE, seenHoursAgo = 3)
        val scenario = launchApp()
        compose.logIn(active)
        compose.tap("Tasks")
        compose.awaitText("Failed tasks (1)")
        assertEquals("rejected", rowsWhere("task", "id", expired.id.toString()).single().str("status"))

        val zone = ZoneId.systemDefault()
        compose.tapIcon("Add")
        compose.typeInto(0, "Water the lawn")
        compose.tap("Specific time")
        compose.tap("Weekly")
        // dayOfWeek.value runs 1 for Monday to 7 for Sunday, so % 7 gives 0 for Sunday. For
        // example, a planned start on Friday plus three days is Monday, which gives 1.
        val day = compose.plannedStart().plusDays(3).dayOfWeek.value % 7 // the chips' values: 0 Sunday .. 6 Saturday
        // Turns the Sunday-first value into the Monday-first chip index: Monday 1 becomes 0, and
        // Sunday 0 becomes 6.
        compose.weekdayChip((day + 6) % 7).performScrollTo().performClick()
        compose.tap("Save")
        compose.awaitText("Active schedules (1)")
        val lawn = rowsWhere("task", "title", "Water the lawn").single()
        assertEquals("schedule_active", lawn.str("status"))
        assertEquals("weekly", lawn.str("repeat_type"))
        // The weekday is stored in the Sunday-first numbering of the computed day.
        assertEquals("[$day]", lawn["repeat_weekdays"].toString())

        compose.tapIcon("Add")
        compose.typeInto(0, "Pay the rent")
        compose.tap("Specific time")
        compose.tap("Monthly")
        compose.inRow("Each x. of the month", hasSetTextAction()).performTextReplacement("31")
        compose.tap("Save")
        compose.awaitText("Active schedules (2)")

        compose.tapIcon("Add")
        compose.typeInto(0, "Feed the cat")
        compose.tap("Timespan")
        val catStart = compose.plannedStart()
        compose.tap("Hint")
        // Two increases bring the repetitions to three, as the three rows awaited below show.
        repeat(2) { compose.inRow("Repetitions", hasContentDescription("action_increase")).performClick() }
        compose.tap("Save")
        compose.await { rowsWhere("task", "title", "Feed the cat").size == 3 }
        assertEquals(listOf("hint"), rowsWhere("task", "title", "Feed the cat").map { it.str("visibility_until_start") }.distinct())
        // From the start to the same time next day, three times, each in the middle of its third.
        assertEquals(listOf(4L, 12L, 20L).map { catStart.plusHours(it).toInstant() },
            rowsWhere("task", "title", "Feed the cat").map { Instant.parse(it.str("start_at")) }.sorted())

        compose.tap("Water the lawn", substring = true)
        compose.menu("Pause")
        compose.awaitText("inactive schedules (1)")
        assertEquals("schedule_inactive", rowsWhere("task", "id", lawn.str("id")!!).single().str("status"))
        compose.tap("Water the lawn", substring = true)
        // Activating brings the paused schedule back, so the count of active schedules returns to
        // 2.
        compose.menu("Activate")
        compose.awaitText("Active schedules (2)")

        // The chosen weekday is three days after the planned start, so the next lawn instance is
        // expected three days after the stored start, at the same local time.
        val lawnNext = Instant.parse(lawn.str("start_at")).atZone(zone).plusDays(3).toInstant()
        val rentStart = Instant.parse(rowsWhere("task", "title", "Pay the rent").single().str("start_at")).atZone(zone)
        // One month on, with the day clamped to that month's length. For example, a start on 10
        // March gives 30 April, and a start on 10 April gives 31 May.
        val rentNext = rentStart.plusMonths(1).let { it.withDayOfMonth(minOf(31, it.toLocalDate().lengthOfMonth())) }.toInstant()
        scenario.moveToState(Lifecycle.State.CREATED)
        // Leaving and re-entering the resumed state brings the app back to resume, where the
        // maintenance is expected to create the next instances.
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.await { rowsWhere("task", "title", "Water the lawn").size == 2 && rowsWhere("task", "title", "Pay the rent").size == 2 }
        // The schedule is updated after its new instance is stored.
        compose.await { rowsWhere("task", "status", "schedule_active").all { it.str("repeat_last_scheduled") != null } }
        for ((title, next) in listOf("Water the lawn" to lawnNext, "Pay the rent" to rentNext)) {
            // The row still marked schedule_active is the schedule, and the other row is its new
            // instance.
            val (schedule, instance) = rowsWhere("task", "title", title).partition { it.str("status") == "schedule_active" }
            assertEquals(next, Instant.parse(instance.single().str("start_at")))
            assertEquals("new", instance.single().str("status"))
            assertEquals(next, Instant.parse(schedule.single().str("repeat_last_scheduled")))
        }
    }
}

/** The start that the time plan's "Specific time"/"Timespan" choice set, as the stand-in will hold it. */
private fun ComposeTestRule.plannedStart(): java.time.ZonedDateTime {
    // Lets pending UI work finish before the clock is read.
    waitForIdle()
    val now = java.time.ZonedDateTime.now(ZoneId.systemDefault())
    // The next full hour: for example, 14:37 gives 15:00 on the same day.
    return now.truncatedTo(java.time.temporal.ChronoUnit.HOURS).plusHours(1)
}

/** The weekday chip at [index], Monday first. */
private fun ComposeTestRule.weekdayChip(index: Int): SemanticsNodeInteraction {
    // Matches clickable nodes labelled with any of these letters; the await below expects exactly
    // seven of them.
    val chip = hasClickAction() and (hasText("M") or hasText("D") or hasText("F") or hasText("S"))
    await { onAllNodes(chip).fetchSemanticsNodes().size == 7 }
    val nodes = onAllNodes(chip)
    // The chips are sorted left to right, and the index picks from that order.
    return nodes[nodes.fetchSemanticsNodes().withIndex().sortedBy { it.value.boundsInRoot.left }[index].index]
}

/** A task of the active user's relation, stored through the app's repository as the create step stores it. */
internal fun assign(active: TestUser, title: String, photo: Boolean = false, status: TaskStatus = TaskStatus.NEW, seenHoursAgo: Int = 0): Task =
    TestBackend.asUser(active.email, active.password) {
        val now = Clock.System.now()
        // With seenHoursAgo = 3, createdAt and updatedAt are three hours ago and maxDuration is
        // one hour; readAt is set only for ACTIVE tasks. The photo flag sets requiresPhoto,
        // requiresCode and a generated proof code together, and getOrThrow makes any failed store
        // fail the test.
        val seen = now - seenHoursAgo.hours
        Task(
            id = UUID.randomUUID(), relationId = RelationRepository().getRelations(active.id).single().id,
            subject = title, body = null, status = status, createdAt = seen, updatedAt = seen,
            readAt = if (status == TaskStatus.ACTIVE) seen else null, requiresPhoto = photo, requiresCode = photo,
            startAfterSeen = false, maxDuration = if (seenHoursAgo > 0) 1.hours else null,
            proofCode = if (photo) generateProofCode() else null, visibilityUntilStart = VisibilityUntilStartMode.VISIBLE,
            schedule = Schedule(), repetition = Repetition(),
        ).also { TaskRepository().store(it).getOrThrow() }
    }
