/*
 * Lists device capability kinds and resolves their JSON strings back to them.
 */
package com.ixdeno.edictacore.domain

/** Device capability kinds with their lowercase JSON values. */
enum class CapabilityType(val jsonValue: String) {
    MESSAGES("messages"),
    NOTIFICATIONS("notifications"),
    CAMERA_ACCESS("camera_access"),
    LOCATION("location"),
    CHAT("chat"),
    TASKS("tasks");

    companion object {
        /**
         * The match is exact and case-sensitive, so "Camera_Access" gives null rather than
         * throwing.
         */
        fun from(value: String): CapabilityType? = entries.firstOrNull { it.jsonValue == value }
    }
}
