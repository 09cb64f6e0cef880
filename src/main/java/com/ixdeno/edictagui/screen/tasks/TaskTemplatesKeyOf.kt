/*
 * Maps a list index to the key computed for that item.
 */
package com.ixdeno.edictagui.screen.tasks

class TaskTemplatesKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? by { key(items[it]) }
