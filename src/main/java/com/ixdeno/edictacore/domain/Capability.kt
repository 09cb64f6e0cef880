package com.ixdeno.edictacore.domain

import java.util.UUID
import kotlin.time.Instant

/** Per-device capability record of a profile. */
data class Capability(
    val profileId: UUID,
    val deviceId: String,
    val platform: PlatformType,
    val version: String,
    val deviceModel: String,
    val capabilities: List<CapabilityType>,
    val updatedAt: Instant,
)
