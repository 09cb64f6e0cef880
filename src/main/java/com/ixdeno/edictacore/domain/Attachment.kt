package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.supabase.SupabaseStorageUrlResolver
import java.util.UUID
import kotlin.time.Instant

/**
 * A stored object.
 */
data class Attachment(
    val id: UUID,
    val bucket: String,
    val path: String,
    val mime: String?,
    val bytes: Long?,
    val createdAt: Instant,
) {
    /**
     * The public object URL for this attachment, built by
     * [SupabaseStorageUrlResolver] from bucket name and path.
     */
    val resourceUrl: String
        get() = SupabaseStorageUrlResolver.publicObjectUrl(bucket, path)
}
