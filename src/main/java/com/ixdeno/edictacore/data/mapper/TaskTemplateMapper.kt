/*
 * Translates TaskTemplateDto rows to TaskTemplate objects and back. On read, ids go through
 * uuidFrom, timestamps through Instant.parse and max_duration through Duration.parseInterval, and
 * the flat start_ and repeat_ fields are gathered into a Schedule and a Repetition. On write they
 * are spread out again, and the owner id is filled from AppStore because the template does not
 * hold one. Missing optional values are replaced by defaults when read.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.TaskTemplateDto
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.TaskTemplate
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.util.parseInterval
import com.ixdeno.edictacore.util.toIntervalString
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * category_id is optional and stays null when absent, while id and created_at are parsed
 * unconditionally. visibility_until_start falls back to VISIBLE when absent.
 */
@OptIn(ExperimentalTime::class)
fun TaskTemplateDto.toDomain() = TaskTemplate(
    id = uuidFrom(id),
    categoryId = category_id?.let { uuidFrom(it) },
    subject = title,
    body = body,
    createdAt = Instant.parse(created_at),
    requiresPhoto = requires_photo,
    requiresCode = requires_code,
    isPublished = published,
    startAfterSeen = start_after_seen,
    maxDuration = Duration.parseInterval(max_duration),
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
        weekdays = repeat_weekdays ?: emptyList()
        monthday = repeat_month_day
        // repeatLastScheduled is also set from the same string below, but toDto reads only
        // repetition.lastScheduled when writing repeat_last_scheduled.
        lastScheduled = repeat_last_scheduled?.let { Instant.parse(it) }
    },
    repeatLastScheduled = repeat_last_scheduled?.let { Instant.parse(it) }
)

/**
 * The template holds no profile id, so owner_id comes from AppStore's current profile at call
 * time.
 */
@OptIn(ExperimentalTime::class)
fun TaskTemplate.toDto(): TaskTemplateDto = TaskTemplateDto(
    id = id.toString(),
    owner_id = AppStore.requireProfile().id.toString(),
    title = subject,
    body = body,
    category_id = categoryId?.toString(),
    created_at = createdAt.toString(),
    requires_photo = requiresPhoto,
    requires_code = requiresCode,
    published = isPublished,
    start_after_seen = startAfterSeen,
    max_duration = maxDuration?.toIntervalString(),
    repeat_last_scheduled = repetition.lastScheduled?.toString(),
    visibility_until_start = visibilityUntilStart.jsonValue,
    repetitions = schedule.repetitions,
    start_random = schedule.startRandom,
    start_at = schedule.startAt?.toString(),
    start_end = schedule.startEnd?.toString(),
    repeat_type = repetition.repeatType.jsonValue,
    repeat_interval = repetition.interval,
    repeat_weekdays = repetition.weekdays,
    repeat_month_day = repetition.monthday
)
