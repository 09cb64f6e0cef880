/*
 * A function object that ignores its argument and always returns null.
 */
package com.ixdeno.edictagui.screen.people

internal object PeopleItemsSpan : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
