/*
 * Holds a notice to show, with DEFAULT severity and no schedule unless given.
 */
package com.ixdeno.edictacore.domain

import kotlin.time.Instant

data class Notice(
    val id: String,
    val title: String,
    val body: String,
    val severity: NoticeSeverity = NoticeSeverity.DEFAULT,
    val scheduledFor: Instant? = null,
)
