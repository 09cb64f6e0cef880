/*
 * Carries one relation record for kotlinx.serialization, with property names matching the
 * snake_case serialized keys.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * termination_requested_at is the only nullable field; every other field must decode to a non-null
 * value.
 */
@Serializable
data class RelationDto(
    val id: String,
    val active_id: String,
    val passive_id: String,
    val created_at: String,
    val status: String,
    val termination_requires_confirmation: Boolean,
    val termination_requested_at: String?,
)
