package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.domain.Profile

internal class PeopleItemsKey(
    private val key: (Any) -> Any,
    private val items: List<Profile>
): (Int) -> Any {
    /**
     * Maps a list position to its profile's key; an index outside items throws.
     */
    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}
