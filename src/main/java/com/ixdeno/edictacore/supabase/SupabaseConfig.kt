package com.ixdeno.edictacore.supabase

/**
 * Static Supabase project configuration.
 */
object SupabaseConfig {
    /**
     * Compile-time constant that gets inlined at call sites, so changes need recompiling them.
     */
    const val baseUrl = "https://backend-project.example"
}
