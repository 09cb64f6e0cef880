/*
 * Pairs each ledger source kind with its JSON string; from returns null and requireFrom throws on
 * unknown input.
 */
package com.ixdeno.edictacore.domain

enum class OathSourceType(val jsonValue: String) {
    CHASTITY("chastity");

    companion object {
        fun from(value: String): OathSourceType? = entries.firstOrNull { it.jsonValue == value }

        fun requireFrom(value: String): OathSourceType =
            requireNotNull(from(value)) { "Unknown OathSourceType value: '$value'" }
    }
}
