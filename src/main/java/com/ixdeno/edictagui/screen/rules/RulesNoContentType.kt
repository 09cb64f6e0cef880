package com.ixdeno.edictagui.screen.rules

// Default content type: all items share the same (null) type.
internal object RulesNoContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
