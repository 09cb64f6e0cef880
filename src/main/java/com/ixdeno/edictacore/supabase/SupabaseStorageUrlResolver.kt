/*
 * Builds a public object URL by joining the shared client's base URL, a fixed storage prefix, the
 * bucket and the path.
 */
package com.ixdeno.edictacore.supabase

object SupabaseStorageUrlResolver {
    fun publicObjectUrl(
        bucket: String,
        path: String,
    ): String {
        val cleanBucket = bucket.trim().trim(*charArrayOf('/'))
        // Only leading slashes are removed, so "/a/b/" becomes "a/b/".
        val cleanPath = path.trim().trimStart(*charArrayOf('/'))

        return "${SupabaseHttpClient.baseUrl.trimEnd('/')}/storage/v1/object/public/$cleanBucket/$cleanPath"
    }
}
