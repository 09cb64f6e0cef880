package com.ixdeno.edictagui.screen.bazar

/**
 * The catalogues that can be browsed in the Bazar.
 */
enum class BazarSection { RULES, TASKS, PUNISHMENTS }
