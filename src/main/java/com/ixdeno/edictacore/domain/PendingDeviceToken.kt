/*
 * Bundles a device id and its token with the platform and a sandbox flag.
 */
package com.ixdeno.edictacore.domain

data class PendingDeviceToken(
    val deviceId: String,
    val token: String,
    val platform: PlatformType,
    val isSandbox: Boolean,
)
