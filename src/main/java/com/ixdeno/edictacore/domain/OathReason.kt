/*
 * Pairs each ledger reason with its JSON string and offers lenient and strict lookups.
 */
package com.ixdeno.edictacore.domain

enum class OathReason(val jsonValue: String) {
    DAILY_LOGIN("daily_login"),
    REGISTRATION("registration");

    companion object {
        fun from(value: String): OathReason? = entries.firstOrNull { it.jsonValue == value }

        /**
         * Unlike from, rejects unknown strings by throwing instead of returning null.
         */
        fun requireFrom(value: String): OathReason =
            requireNotNull(from(value)) { "Unknown OathReason value: '$value'" }
    }
}
