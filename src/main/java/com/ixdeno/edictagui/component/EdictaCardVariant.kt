package com.ixdeno.edictagui.component

/**
 * Card variant for different contexts
 */
enum class EdictaCardVariant {
    Regular,
    
    Compact
}
