package com.ixdeno.edictagui.dataComponents

/**
 * Same shape as RelationSexInfo but a distinct type, also visible only inside this file.
 */
private data class SexInfo(val symbol: String, val label: String)
