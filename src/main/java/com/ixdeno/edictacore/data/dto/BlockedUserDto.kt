/*
 * Serializable record of one user blocking another, with ids and timestamp kept as strings.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Without SerialName annotations, these snake_case property names are the serialized keys.
 */
@Serializable
data class BlockedUserDto(
    val blocker_id: String,
    val blocked_id: String,
    val created_at: String
)
