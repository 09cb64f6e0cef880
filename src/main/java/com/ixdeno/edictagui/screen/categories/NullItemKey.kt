/*
 * A key function that returns null for any item it is given.
 */
package com.ixdeno.edictagui.screen.categories

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
