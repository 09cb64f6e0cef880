/*
 * Builds DTOs with every field filled, maps them to domain objects and back, and checks two
 * things: which value each mapper picks for an unknown or missing input, and that a full round
 * trip gives back an equal DTO. The taskDto and ruleDto builders supply defaults that a test
 * overrides per parameter. The relation, invitation and profile DTOs are built inline with
 * positional arguments. A bad input does not fail the same way everywhere: some mappers fall back
 * to a default, others throw IllegalArgumentException or IllegalStateException.
 */
package com.ixdeno.edictacore.data.mapper

import com.ixdeno.edictacore.data.dto.InvitationReadDto
import com.ixdeno.edictacore.data.dto.ProfileDto
import com.ixdeno.edictacore.data.dto.RelationDto
import com.ixdeno.edictacore.data.dto.RuleDto
import com.ixdeno.edictacore.data.dto.TaskDto
import com.ixdeno.edictacore.domain.InvitationStatus
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.RuleStatus
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The conversions of the mappers that decide something: statuses, defaults, intervals and the schedule fields. */
class MapperRulesTest {
    /**
     * Every id and timestamp is a fixed string, so assertEquals on the rebuilt DTO passes only if
     * the mapper writes each value back in exactly the same text form.
     */
    private val id = "00000000-0000-0000-0000-000000000001"
    private val relationId = "00000000-0000-0000-0000-000000000002"
    private val at = "2025-03-04T05:06:07Z"

    /**
     * The defaults are a weekly repeat on weekdays 1 and 5, visibility "hint" and the interval
     * text "1 day 02:30:00". The nullable parameters let the first test blank the repeat and
     * visibility fields.
     */
    private fun taskDto(status: String = "review", repeatType: String? = "weekly", weekdays: List<Int>? = listOf(1, 5), visibility: String? = "hint") = TaskDto(
        id = id, relation_id = relationId, title = "T", body = null, proof_text = null, status = status,
        created_at = at, updated_at = at, read_at = null, requires_photo = false, requires_code = true,
        object_id = null, object_type = "rule", start_after_seen = true, max_duration = "1 day 02:30:00",
        proof_code = "0042", repeat_last_scheduled = at, visibility_until_start = visibility,
        start_at = "2025-03-04T08:00:00Z", start_end = "2025-03-04T10:00:00Z", repetitions = 3, start_random = true,
        repeat_type = repeatType, repeat_interval = 2, repeat_weekdays = weekdays, repeat_month_day = 31,
    )

    /**
     * The rule's interval "00:45:00" has no day part, unlike the task's, so both interval forms
     * get parsed and written back.
     */
    private fun ruleDto(status: String = "inactive") = RuleDto(
        id = id, relation_id = relationId, title = "R", body = "b", breaches = 2, status = status,
        created_at = at, archived_at = null, updated_at = at, requires_photo = true, requires_code = false,
        start_after_seen = false, max_duration = "00:45:00", repeat_last_scheduled = at, visibility_until_start = "invisible",
        start_at = "2025-03-04T08:00:00Z", start_end = "2025-03-04T09:00:00Z", repetitions = 2, start_random = false,
        repeat_type = "monthly", repeat_interval = 1, repeat_weekdays = listOf(3), repeat_month_day = 15,
    )

    @Test
    fun statusesMapByTheirJsonValuesUnknownOnesFallBackOrFailAsEachMapperDecides() {
        // With an unknown status and null repeat fields, the task mapper throws nothing: the
        // asserts below expect ACTIVE, RepeatType.NONE, an empty weekday list and VISIBLE.
        val task = taskDto(status = "no-such-status", repeatType = null, weekdays = null, visibility = null).toDomain()
        assertEquals(TaskStatus.ACTIVE, task.status)
        assertEquals(RepeatType.NONE, task.repetition.repeatType)
        assertEquals(emptyList<Int>(), task.repetition.weekdays)
        assertEquals(VisibilityUntilStartMode.VISIBLE, task.visibilityUntilStart)
        // A snake_case value such as "schedule_active" must reach its enum constant, not the
        // ACTIVE fallback.
        assertEquals(TaskStatus.SCHEDULE_ACTIVE, taskDto(status = "schedule_active").toDomain().status)
        // Rules fall back too, to RuleStatus.ACTIVE.
        assertEquals(RuleStatus.ACTIVE, ruleDto(status = "no-such-status").toDomain().status)
        // An unknown repeat type is not defaulted like a null one; it throws.
        assertThrows(IllegalArgumentException::class.java) { taskDto(repeatType = "yearly").toDomain() }

        val relation = RelationDto(id, id, relationId, at, "termination_requested", true, at)
        assertEquals(relation, relation.toDomain().toDto())
        assertThrows(IllegalStateException::class.java) { relation.copy(status = "ended").toDomain() }

        val invitation = InvitationReadDto(id, at, id, "S", relationId, "R", "subject", null, "withdrawn", at, false).toDomain()
        assertEquals(InvitationStatus.WITHDRAWN, invitation.status)
        assertEquals("withdrawn", invitation.toDto().status)

        // A profile round-trips to an equal DTO, while an unrecognised role value throws
        // IllegalArgumentException.
        val profile = ProfileDto(id, "h", "H", null, "male", "bi", "passive", "1990-02-03", true, false, null, null, null, null)
        assertEquals(profile, profile.toDomain().toDto())
        assertThrows(IllegalArgumentException::class.java) { profile.copy(role = "Admin").toDomain() }
    }

    @Test
    fun taskAndRuleKeepTheirStartWindowRepeatPatternAndIntervalOnTheRoundTrip() {
        val taskDto = taskDto()
        val task = taskDto.toDomain()
        // "1 day 02:30:00" parses to 24·60 + 150 = 1590 minutes.
        assertEquals(1.days + 2.hours + 30.minutes, task.maxDuration)
        assertEquals(RepeatType.WEEKLY, task.repetition.repeatType)
        assertEquals(3, task.schedule.repetitions)
        // Data class equality here covers every field, so toDto must rebuild the interval text,
        // the weekday list and all the schedule fields unchanged.
        assertEquals(taskDto, task.toDto())

        // A rule holds its start window in `repetition` and its repeat pattern in `schedule`.
        val ruleDto = ruleDto()
        val rule = ruleDto.toDomain()
        // "00:45:00" parses to 45 minutes.
        assertEquals(45.minutes, rule.maxDuration)
        assertEquals(RepeatType.MONTHLY, rule.repetition.repeatType)
        assertEquals(2, rule.schedule.repetitions)
        assertEquals(ruleDto, rule.toDto())
    }
}
