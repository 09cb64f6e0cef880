package com.ixdeno.edictagui.dataComponents

/**
 * Private to this file, so nothing outside it can create or read one.
 */
private data class RelationSexInfo(val symbol: String, val label: String)
