/*
 * Serializable data holding a list of reason strings describing a weak password.
 */
package com.ixdeno.edictacore.supabase

import kotlinx.serialization.Serializable

@Serializable
data class WeakPassword(val reasons: List<String>)
