/*
 * Lists message kinds, each paired with its JSON string.
 */
package com.ixdeno.edictacore.domain

enum class MessageType(val jsonValue: String) {
    INDIVIDUAL("individual"),
    RULE("rule"),
    TASK("task"),
    PUNISHMENT("punishment"),
    INVITE("invite"),
    RELATION("relation"),
    INVITE_CREATE("invite_create");

    companion object {
        /**
         * Null, blank or unknown strings give null rather than throwing; matching is exact and
         * case-sensitive.
         */
        fun from(value: String?): MessageType? =
            if (value.isNullOrBlank()) null else entries.find { it.jsonValue == value }
    }
}
