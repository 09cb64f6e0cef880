/*
 * Maps rules between the wire form and the domain Rule. On read, the flat start fields go into a
 * Schedule, the repeat_* fields into a Repetition, and max_duration becomes a Duration through
 * parseInterval. On write, the same objects are flattened back and the duration is printed by
 * toIntervalString. An unknown status falls back to ACTIVE, an unknown visibility mode to VISIBLE,
 * and a missing repeat type to NONE.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.RuleDto
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Rule
import com.ixdeno.edictacore.domain.RuleStatus
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.util.parseInterval
import com.ixdeno.edictacore.util.toIntervalString
import kotlin.time.Duration
import kotlin.time.Instant

/**
 * breaches is copied unchanged. archived_at is optional, while created_at and updated_at must
 * parse or Instant.parse throws.
 */
fun RuleDto.toDomain() = Rule(
    id = uuidFrom(id),
    relationId = uuidFrom(relation_id),
    subject = title,
    body = body,
    breaches = breaches,
    status = RuleStatus.from(status) ?: RuleStatus.ACTIVE,
    createdAt = Instant.parse(created_at),
    archivedAt = archived_at?.let { Instant.parse(it) },
    updatedAt = Instant.parse(updated_at),
    requiresPhoto = requires_photo,
    requiresCode = requires_code,
    startAfterSeen = start_after_seen,
    maxDuration = Duration.parseInterval(max_duration),
    visibilityUntilStart = visibility_until_start?.let { VisibilityUntilStartMode.from(it) }
        ?: VisibilityUntilStartMode.VISIBLE,

    // Rule keeps the start window in `repetition` and the repeat pattern in `schedule`
    schedule = Schedule().apply {
        startAt = start_at?.let { Instant.parse(it) }
        startEnd = start_end?.let { Instant.parse(it) }
        // As in the other mappers, a missing repetitions becomes 1, and the qualified name reads
        // the DTO field, not the Schedule's own.
        repetitions = this@toDomain.repetitions ?: 1
        startRandom = start_random
    },
    repetition = Repetition().apply {
        repeatType = repeat_type?.toDomainRepeatType() ?: RepeatType.NONE
        interval = repeat_interval
        // A missing weekday list becomes empty, so toDto sends an empty list where none was read.
        // interval and monthday stay null when absent.
        weekdays = repeat_weekdays ?: emptyList()
        monthday = repeat_month_day
        // repeat_last_scheduled is parsed twice, into schedule.lastScheduled and into
        // repeatLastScheduled.
        lastScheduled = repeat_last_scheduled?.let { Instant.parse(it) }
    },
    repeatLastScheduled = repeat_last_scheduled?.let { Instant.parse(it) },
)

/**
 * Only schedule.lastScheduled is written back as repeat_last_scheduled, and
 * repeatLastScheduled is not sent. repeat_type is always written, even when it was absent on
 * read.
 */
fun Rule.toDto() = RuleDto(
    id = id.toString(),
    relation_id = relationId.toString(),
    title = subject,
    body = body,
    breaches = breaches,
    status = status.jsonValue,
    created_at = createdAt.toString(),
    archived_at = archivedAt?.toString(),
    updated_at = updatedAt.toString(),
    requires_photo = requiresPhoto,
    requires_code = requiresCode,
    start_after_seen = startAfterSeen,
    max_duration = maxDuration?.toIntervalString(),
    visibility_until_start = visibilityUntilStart.jsonValue,
    start_at = schedule.startAt?.toString(),
    start_end = schedule.startEnd?.toString(),
    repetitions = schedule.repetitions,
    start_random = schedule.startRandom,
    repeat_type = repetition.repeatType.jsonValue,
    repeat_interval = repetition.interval,
    repeat_weekdays = repetition.weekdays,
    repeat_month_day = repetition.monthday,
    repeat_last_scheduled = repetition.lastScheduled?.toString(),

    )
