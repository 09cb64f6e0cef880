/*
 * Pairs each notice signal type with the string used for it in JSON.
 */
package com.ixdeno.edictacore.domain

enum class NoticeSignalType(val jsonValue: String) {
    NEW_MESSAGE("new_message");

    companion object {
        fun from(value: String): NoticeSignalType? = entries.firstOrNull { it.jsonValue == value }

        /**
         * Throws IllegalArgumentException naming the value when no entry matches it exactly.
         */
        fun requireFrom(value: String): NoticeSignalType =
            requireNotNull(from(value)) { "Unknown NoticeSignalType value: '$value'" }
    }
}
