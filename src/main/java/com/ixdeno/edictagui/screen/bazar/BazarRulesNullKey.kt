/*
 * Always returns null, whatever argument it is given.
 */
package com.ixdeno.edictagui.screen.bazar

internal object BazarRulesNullKey : (Any?) -> Any? {
	override fun invoke(item: Any?): Any? = null
}
