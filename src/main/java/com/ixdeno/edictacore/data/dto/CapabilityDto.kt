/*
 * Serializable snapshot of one profile's device: its platform, model, version, capability names
 * and update time.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CapabilityDto(
    val profile_id: String,
    val device_id: String,
    val platform: String,
    val device_model: String,
    val version: String,
    val capabilities: List<String>,
    val updated_at: String
)
