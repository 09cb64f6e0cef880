/*
 * Lists timing states; a TaskTemplate always reports RUNNING.
 */
package com.ixdeno.edictacore.domain

enum class TaskTimingStatus {
    SCHEDULED,
    RUNNING,
    RUNNING_NO_DEADLINE,
    OVERDUE
}
