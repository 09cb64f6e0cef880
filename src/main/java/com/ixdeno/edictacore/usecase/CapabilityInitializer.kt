/*
 * Builds a capability record for the current profile and this device, stores it through the
 * repository, and turns the outcome into either null or an error message.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.CapabilityRepository
import com.ixdeno.edictacore.device.DeviceInfoProvider
import com.ixdeno.edictacore.domain.Capability
import com.ixdeno.edictacore.domain.CapabilityType
import kotlin.time.Clock

class CapabilityInitializer(
    private val deviceInfo: DeviceInfoProvider,
    private val capabilityRepository: CapabilityRepository = CapabilityRepository(),
) {
    /**
     * Returns null on success and the failure's message otherwise; a failure whose message is null
     * also yields null, so a null result alone does not prove success.
     */
    suspend fun registerCapabilities(capabilities: List<CapabilityType>): String? =
        upsertCapabilityForProfile(capabilities)
            .fold(onSuccess = { null }, onFailure = { it.message })

    private suspend fun upsertCapabilityForProfile(capabilities: List<CapabilityType>): Result<Unit> {
        val currentProfile = AppStore.requireProfile()
        val capability =
            Capability(
                profileId = currentProfile.id,
                deviceId = deviceInfo.getDeviceId(),
                platform = deviceInfo.getPlatform(),
                version = AppStore.AppVersion,
                deviceModel = deviceInfo.getDeviceModel(),
                capabilities = capabilities,
                updatedAt = Clock.System.now(),
            )
        // map {} drops the stored value so only success or failure remains; failures are printed
        // to stdout and then passed on unchanged.
        return capabilityRepository.store(capability)
            .map {}
            .onFailure { error ->
                println("###### Capability store failed: $error")
            }
    }
}
