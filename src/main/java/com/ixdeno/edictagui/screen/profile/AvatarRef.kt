package com.ixdeno.edictagui.screen.profile

import java.util.UUID

/**
 * A reference to an avatar image.
 *
 *  - [Existing]: an existing attachment, referenced by its id.
 *  - [Local]:    a device-local URI.
 */
sealed class AvatarRef {
    /**
     * Sealed, so a when over AvatarRef must cover both cases.
     */
    data class Existing(val attachmentId: UUID) : AvatarRef()
    data class Local(val localUri: String) : AvatarRef()
}
