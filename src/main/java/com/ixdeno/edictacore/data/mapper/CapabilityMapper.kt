/*
 * Converts device capability records between DTO and domain. Platform and capability strings are
 * translated through their enum types on the way in and back through jsonValue on the way out.
 */
package com.ixdeno.edictacore.data.mapper

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.data.dto.CapabilityDto
import com.ixdeno.edictacore.domain.Capability
import com.ixdeno.edictacore.domain.CapabilityType
import com.ixdeno.edictacore.domain.PlatformType
import kotlin.time.Instant

/**
 * mapNotNull drops capability strings that CapabilityType.from does not recognise, so a later
 * toDto no longer contains them.
 */
fun CapabilityDto.toDomain() = Capability(
    profileId = uuidFrom(profile_id),
    deviceId = device_id,
    platform = PlatformType.from(platform),
    version = version,
    deviceModel = device_model,
    capabilities = capabilities.mapNotNull(CapabilityType::from),
    updatedAt = Instant.parse(updated_at)
)

/**
 * Capabilities keep their list order when written as jsonValue strings.
 */
fun Capability.toDto() = CapabilityDto(
    profile_id = profileId.toString(),
    device_id = deviceId,
    platform = platform.jsonValue,
    device_model = deviceModel,
    version = version,
    capabilities = capabilities.map { it.jsonValue },
    updated_at = updatedAt.toString()
)
