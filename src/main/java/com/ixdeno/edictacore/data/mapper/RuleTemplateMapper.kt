package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.RuleTemplateDto
import com.ixdeno.edictacore.domain.RepeatType
import com.ixdeno.edictacore.domain.Repetition
import com.ixdeno.edictacore.domain.RuleTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import com.ixdeno.edictacore.domain.toDomainRepeatType
import com.ixdeno.edictacore.util.parseInterval
import com.ixdeno.edictacore.util.toIntervalString
import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

// RuleTemplate keeps its Schedule in `repetition` and its Repetition in `schedule`.
@OptIn(ExperimentalTime::class)
fun RuleTemplateDto.toDomain() = RuleTemplate(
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
        // A null start_at stays null, but a string that is not a valid instant makes Instant.parse
        // throw, and then no template is built.
        startAt = start_at?.let { Instant.parse(it) }
        startEnd = start_end?.let { Instant.parse(it) }
        repetitions = this@toDomain.repetitions ?: 1
        startRandom = start_random
    },
    repetition = Repetition().apply {
        // A missing repeat_type becomes RepeatType.NONE, so toDto writes NONE's jsonValue instead
        // of null.
        repeatType = repeat_type?.toDomainRepeatType() ?: RepeatType.NONE
        interval = repeat_interval
        weekdays = repeat_weekdays ?: emptyList()
        monthday = repeat_month_day
        // The same repeat_last_scheduled string is also parsed into repeatLastScheduled below, but
        // toDto writes the field back only from repetition.lastScheduled.
        lastScheduled = repeat_last_scheduled?.let { Instant.parse(it) }
    },
    repeatLastScheduled = repeat_last_scheduled?.let { Instant.parse(it) }
)

/**
 * owner_id is not stored on the template. It is taken from AppStore's current profile when the
 * DTO is built.
 */
@OptIn(ExperimentalTime::class)
fun RuleTemplate.toDto(): RuleTemplateDto = RuleTemplateDto(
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
