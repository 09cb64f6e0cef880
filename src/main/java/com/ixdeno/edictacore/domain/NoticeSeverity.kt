/*
 * Maps notification tiers to and from their JSON strings.
 */
package com.ixdeno.edictacore.domain

/**
 * Notification delivery tier.
 */
enum class NoticeSeverity(val jsonValue: String) {
    SILENT("silent"),
    DEFAULT("default"),
    URGENT("urgent");

    companion object {
        /**
         * Returns null for unknown values; matching is exact and case-sensitive.
         */
        fun from(value: String): NoticeSeverity? = entries.firstOrNull { it.jsonValue == value }

        /**
         * Throws IllegalArgumentException naming the value when it is unknown.
         */
        fun requireFrom(value: String): NoticeSeverity =
            requireNotNull(from(value)) { "Unknown NoticeSeverity value: '$value'" }
    }
}
