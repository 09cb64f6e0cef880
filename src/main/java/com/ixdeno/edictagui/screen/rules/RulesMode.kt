/*
 * Two modes, one for rules and one for templates.
 */
package com.ixdeno.edictagui.screen.rules

enum class RulesMode {
    RULE,
    TEMPLATE
}
