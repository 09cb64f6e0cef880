/*
 * Keeps at most one pending device token in process memory, where each update replaces the
 * previous one and clear empties it again.
 */
package com.ixdeno.edictacore.domain

object DeviceTokenHolder {
    private var current: PendingDeviceToken? = null

    fun update(deviceId: String, token: String, platform: PlatformType, isSandbox: Boolean) {
        current = PendingDeviceToken(deviceId, token, platform, isSandbox)
    }

    fun get(): PendingDeviceToken? = current

    fun clear() {
        current = null
    }
}
