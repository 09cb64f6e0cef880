/*
 * Orders tracked messages newest first by createdAt.
 */
package com.ixdeno.edictacore.data.store

import com.ixdeno.edictacore.data.sync.SyncTracked
import com.ixdeno.edictacore.domain.Message

class MessageSortComparator : Comparator<SyncTracked<*>> {
    override fun compare(a: SyncTracked<*>, b: SyncTracked<*>): Int {
        // Any entity that is not a Message makes this cast throw.
        val aMessage = a.entity as Message
        val bMessage = b.entity as Message
        // Swapped arguments put later createdAt values first.
        return compareValues(bMessage.createdAt, aMessage.createdAt)
    }
}
