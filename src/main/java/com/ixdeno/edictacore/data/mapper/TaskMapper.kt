package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.TaskDto
import com.ixdeno.edictacore.domain.ObjectType
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.Task
import com.ixdeno.edictacore.domain.TaskStatus
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.util.parseInterval
import com.ixdeno.edictacore.util.toIntervalString
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * relation_id, created_at and updated_at are parsed without a null check, so each must hold a
 * valid value. A malformed UUID or instant throws, and no Task is built. status falls back to
 * ACTIVE whenever TaskStatus.from yields null.
 */
@OptIn(ExperimentalTime::class)
fun TaskDto.toDomain() = Task(
    id = uuidFrom(id),
    relationId = uuidFrom(relation_id),
    subject = title,
    body = body,
    proofText = proof_text,
    status = TaskStatus.from(status) ?: TaskStatus.ACTIVE,
    createdAt = Instant.parse(created_at),
    updatedAt = Instant.parse(updated_at),
    readAt = read_at?.let { Instant.parse(it) },
    requiresPhoto = requires_photo,
    requiresCode = requires_code,
    objectId = object_id?.let { uuidFrom(it) },
    objectType = ObjectType.from(object_type),
    startAfterSeen = start_after_seen,
    maxDuration = Duration.parseInterval(max_duration),
    proofCode = proof_code,
    visibilityUntilStart = visibility_until_start?.let { VisibilityUntilStartMode.from(it) }
        ?: VisibilityUntilStartMode.VISIBLE,
    schedule = Schedule().apply {
        startAt = start_at?.let { Instant.parse(it) }
        startEnd = start_end?.let { Instant.parse(it) }
        repetitions = this@toDomain.repetitions ?: 1
        startRandom = start_random
    },
    repetition = Repetition().apply {
        repeatType = repeat_type?.toDomainRepeatType() ?: RepeatType.NONE
        interval = repeat_interval
        // A null weekday list becomes empty, so toDto later sends an empty list instead of null.
        weekdays = repeat_weekdays ?: emptyList()
        monthday = repeat_month_day
        lastScheduled = repeat_last_scheduled?.let { Instant.parse(it) }
    }
)

/**
 * object_type stays null when
 * objectType is null. visibility_until_start and repeat_type are always written, even when they
 * were missing on read.
 */
@OptIn(ExperimentalTime::class)
fun Task.toDto(): TaskDto = TaskDto(
    id = id.toString(),
    relation_id = relationId.toString(),
    title = subject,
    body = body,
    proof_text = proofText,
    status = status.jsonValue,
    created_at = createdAt.toString(),
    updated_at = updatedAt.toString(),
    read_at = readAt?.toString(),
    requires_photo = requiresPhoto,
    requires_code = requiresCode,
    object_id = objectId?.toString(),
    object_type = objectType?.jsonValue,
    start_after_seen = startAfterSeen,
    max_duration = maxDuration?.toIntervalString(),
    proof_code = proofCode,
    visibility_until_start = visibilityUntilStart.jsonValue,
    repeat_last_scheduled = repetition.lastScheduled?.toString(),
    repetitions = schedule.repetitions,
    start_random = schedule.startRandom,
    start_at = schedule.startAt?.toString(),
    start_end = schedule.startEnd?.toString(),
    repeat_type = repetition.repeatType.jsonValue,
    repeat_interval = repetition.interval,
    repeat_weekdays = repetition.weekdays,
    repeat_month_day = repetition.monthday
)
