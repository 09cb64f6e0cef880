package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Serializable DTO for profile balances.
 */
@Serializable
data class ProfileBalanceDto(
    val profile_id: String,
    val oath: Int,
    val marks: Int,
    val favor: Int,
    val updated_at: String
)
