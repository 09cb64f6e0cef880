/*
 * Token for one device and user, tagged with platform and sandbox flag.
 */
package com.ixdeno.edictacore.domain

data class DeviceToken(
    val deviceId: String,
    val userId: String,
    val token: String,
    val lastUpdated: String? = null,
    val isSandbox: Boolean = false,
    val platform: PlatformType,
)
