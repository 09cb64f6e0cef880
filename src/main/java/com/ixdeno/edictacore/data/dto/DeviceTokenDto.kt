/*
 * Serializable record tying a device, user and platform to a token; last_updated and is_sandbox
 * may be null.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenDto(
    val device_id: String,
    val user_id: String,
    val token: String,
    val last_updated: String?,
    val is_sandbox: Boolean?,
    val platform: String
)
