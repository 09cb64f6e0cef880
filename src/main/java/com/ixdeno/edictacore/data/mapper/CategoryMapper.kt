package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.dto.CategoryDto
import com.ixdeno.edictacore.domain.Category

fun CategoryDto.toDomain() = Category(
    id = uuidFrom(id),
    title = title
)

/**
 * owner_id is taken from the current profile, so AppStore.requireProfile() must have one loaded.
 */
fun Category.toDto() = CategoryDto(
    id = id.toString(),
    owner_id = AppStore.requireProfile().id.toString(),
    title = title
)
