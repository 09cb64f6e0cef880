/*
 * Declares two modes, TASK and TEMPLATE, in this ordinal order.
 */
package com.ixdeno.edictagui.screen.tasks

enum class TasksMode {
    TASK,
    TEMPLATE,
}
