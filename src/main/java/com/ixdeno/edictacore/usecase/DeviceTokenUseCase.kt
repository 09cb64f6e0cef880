/*
 * Records the device's push token in a shared holder and then tries to store it for the logged-in
 * profile through the repository. syncCurrentToken updates the holder and then calls
 * syncHeldTokenIfAvailable. syncHeldTokenIfAvailable can also be called on its own to retry with
 * whatever token is currently held. Nothing is stored unless both a held token and a profile
 * exist, and store failures reported in the result are only logged.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.DeviceTokenRepository
import com.ixdeno.edictacore.domain.DeviceToken
import com.ixdeno.edictacore.domain.DeviceTokenHolder
import com.ixdeno.edictacore.domain.PlatformType
import kotlin.time.Clock

class DeviceTokenUseCase(
    private val repository: DeviceTokenRepository = DeviceTokenRepository()
) {

    suspend fun syncCurrentToken(
        deviceId: String,
        token: String,
        platform: PlatformType,
        isSandbox: Boolean = false
    ) {
        // The holder is updated before the sync, so a token that arrives before any profile is
        // logged in stays held for a later syncHeldTokenIfAvailable call.
        DeviceTokenHolder.update(
            deviceId = deviceId,
            token = token,
            platform = platform,
            isSandbox = isSandbox
        )
        syncHeldTokenIfAvailable()
    }

    suspend fun syncHeldTokenIfAvailable() {
        val heldToken = DeviceTokenHolder.get()
        if (heldToken == null) {
            println("###### DeviceTokenUseCase.syncHeldTokenIfAvailable skipped because no token is available")
            return
        }

        // An exception from requireProfile is turned into null, so a missing profile skips the
        // sync instead of escaping this method.
        val profile = runCatching { AppStore.requireProfile() }.getOrNull()
        if (profile == null) {
            println("###### DeviceTokenUseCase.syncHeldTokenIfAvailable skipped because no logged in profile is available")
            return
        }

        // lastUpdated is stamped with the current time on every sync, not when the token was
        // received.
        val deviceToken = DeviceToken(
            deviceId = heldToken.deviceId,
            userId = profile.id.toString(),
            token = heldToken.token,
            lastUpdated = Clock.System.now().toString(),
            isSandbox = heldToken.isSandbox,
            platform = heldToken.platform
        )

        repository.store(deviceToken)
            .onSuccess {
                println(
                    "###### DeviceTokenUseCase.syncHeldTokenIfAvailable stored token " +
                        "for profile=${profile.id} platform=${heldToken.platform.jsonValue} deviceId=${heldToken.deviceId}"
                )
            }
            .onFailure { error ->
                println("###### DeviceTokenUseCase.syncHeldTokenIfAvailable failed: ${error.message}")
            }
    }
}
