/*
 * Maps device push tokens in both directions; only platform is translated through PlatformType,
 * and the other fields are copied unchanged.
 */
package com.ixdeno.edictacore.data.mapper

import com.ixdeno.edictacore.data.dto.DeviceTokenDto
import com.ixdeno.edictacore.domain.DeviceToken
import com.ixdeno.edictacore.domain.PlatformType

/**
 * A missing is_sandbox is read as false.
 */
fun DeviceTokenDto.toDomain() =
    DeviceToken(
        deviceId = device_id,
        userId = user_id,
        token = token,
        lastUpdated = last_updated,
        isSandbox = is_sandbox ?: false,
        platform = PlatformType.from(platform)
    )

/**
 * is_sandbox is always written as an explicit value, so a null read earlier becomes false here.
 */
fun DeviceToken.toDto() =
    DeviceTokenDto(
        device_id = deviceId,
        user_id = userId,
        token = token,
        last_updated = lastUpdated,
        is_sandbox = isSandbox,
        platform = platform.jsonValue
    )
