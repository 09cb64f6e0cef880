/*
 * Turns an index into the key of items at that index.
 */
package com.ixdeno.edictagui.screen.tasks

class TasksKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? by { key(items[it]) }
