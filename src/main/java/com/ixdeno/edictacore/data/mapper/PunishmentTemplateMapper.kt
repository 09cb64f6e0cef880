/*
 * Maps punishment templates between the wire form and PunishmentTemplate, in the same shape as the
 * punishment mapper: the flat schedule fields are folded into a Schedule on read and flattened on
 * write. The wire form carries an owner_id that the domain model lacks. Reading drops it, and
 * writing fills it from the profile held by AppStore.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.PunishmentTemplateDto
import com.ixdeno.edictacore.domain.PunishmentTemplate
import com.ixdeno.edictacore.domain.Schedule
import com.ixdeno.edictacore.domain.VisibilityUntilStartMode
import kotlin.time.Instant

/**
 * category_id is optional and stays null when absent, and published maps to isPublished. As with
 * punishments, an unknown or missing visibility mode becomes VISIBLE.
 */
fun PunishmentTemplateDto.toDomain() = PunishmentTemplate(
    id = uuidFrom(id),
    categoryId = category_id?.let { uuidFrom(it) },
    subject = title,
    body = body,
    createdAt = Instant.parse(created_at),
    requiresPhoto = requires_photo,
    requiresCode = requires_code,
    isPublished = published,
    visibilityUntilStart = visibility_until_start?.let { VisibilityUntilStartMode.from(it) }
        ?: VisibilityUntilStartMode.VISIBLE,
    schedule = Schedule().apply {
        startAt = start_at?.let { Instant.parse(it) }
        startEnd = start_end?.let { Instant.parse(it) }
        // A missing repetitions becomes 1; the qualified name reads the DTO field, not the
        // Schedule's own.
        repetitions = this@toDomain.repetitions ?: 1
        startRandom = start_random

    },
)

/**
 * owner_id comes from AppStore.requireProfile at call time, not from the template itself. Each
 * write therefore depends on AppStore returning a profile and names that profile as owner.
 */
fun PunishmentTemplate.toDto() = PunishmentTemplateDto(
    id = id.toString(),
    owner_id = AppStore.requireProfile().id.toString(),
    category_id = categoryId?.toString(),
    title = subject,
    body = body,
    created_at = createdAt.toString(),
    requires_photo = requiresPhoto,
    requires_code = requiresCode,
    published = isPublished,
    visibility_until_start = visibilityUntilStart.jsonValue,
    start_at = schedule.startAt?.toString(),
    start_end = schedule.startEnd?.toString(),
    repetitions = schedule.repetitions,
    start_random = schedule.startRandom,
)
