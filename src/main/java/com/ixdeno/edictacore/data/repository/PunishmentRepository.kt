package com.ixdeno.edictacore.data.repository

import java.util.UUID

/**
 * Two ids a and b give "in.(a,b)"; an empty list gives "in.()".
 */
private fun buildInFilter(ids: List<UUID>): String = "in.(${ids.joinToString(",") { it.toString() }})"
