package com.ixdeno.edictacore.device

import android.os.Build
import com.ixdeno.edictacore.domain.PlatformType

/**
 * Reads the current device's identity, platform and model string.
 */
open class DeviceInfoProvider {
    /**
     * Device fingerprint from `Build.FINGERPRINT`, falling back to a
     * constant sentinel — never returns `null`/blank.
     */
    open fun getDeviceId(): String {
        // A blank fingerprint is treated like a missing one, so the fallback is returned instead.
        val fingerprint = Build.FINGERPRINT?.takeIf { it.isNotBlank() }
        if (fingerprint != null) return fingerprint
        return "android-device"
    }

    /** Always [PlatformType.ANDROID] on Android. */
    open fun getPlatform(): PlatformType = PlatformType.ANDROID

    /**
     * Null or blank parts are dropped, so MANUFACTURER "A" and MODEL "B" give "A B"; if both are
     * blank, "android" is returned.
     */
    open fun getDeviceModel(): String =
        listOfNotNull(Build.MANUFACTURER, Build.MODEL)
            .filter { it.isNotBlank() }
            .joinToString(separator = " ")
            .ifBlank { "android" }
}
