package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.domain.Profile

internal class PeopleItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Profile>
) : (Int) -> Any? {
    /**
     * Maps a list position to its profile's content type; an index outside items throws.
     */
    override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
}
