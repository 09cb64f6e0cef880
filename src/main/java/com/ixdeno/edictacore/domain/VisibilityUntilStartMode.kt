package com.ixdeno.edictacore.domain

/**
 * Controls how a Task is presented to the child user before its [Schedule.startAt].
 */
enum class VisibilityUntilStartMode(val jsonValue: String) {
    /** Task is listed in the normal task list; the scheduled start date may be shown. */
    VISIBLE("visible"),

    /** Task does not appear in any list; the child has no information about it. */
    INVISIBLE("invisible"),

    /** Task appears in the list with a lock symbol; start date is deliberately hidden. */
    HINT("hint");

    companion object {
        /**
         * Exact, case-sensitive match on jsonValue; returns null for unknown input, while
         * requireFrom throws instead.
         */
        fun from(value: String): VisibilityUntilStartMode? =
            entries.firstOrNull { it.jsonValue == value }

        /** Throws [IllegalArgumentException] on unknown values. */
        fun requireFrom(value: String): VisibilityUntilStartMode =
            requireNotNull(from(value)) { "Unknown Visibility value: '$value'" }
    }
}
