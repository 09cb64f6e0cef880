/*
 * Maps each platform to its JSON string; `from` matches case-insensitively, so "IOS" gives IOS,
 * and throws on any unknown value.
 */
package com.ixdeno.edictacore.domain

enum class PlatformType(val jsonValue: String) {
    IOS("ios"),
    ANDROID("android");

    companion object {
        fun from(value: String): PlatformType =
            entries.firstOrNull { it.jsonValue.equals(value, ignoreCase = true) }
                ?: error("Invalid platform type: $value")
    }
}
