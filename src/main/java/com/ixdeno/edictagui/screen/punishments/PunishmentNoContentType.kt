/*
 * A content-type function that ignores its input and returns null for any value.
 */
package com.ixdeno.edictagui.screen.punishments

private object PunishmentNoContentType : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = null
}
