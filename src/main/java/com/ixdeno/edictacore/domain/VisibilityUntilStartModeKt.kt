package com.ixdeno.edictacore.domain

/** Throws on unknown JSON values. */
fun String.toDomainVisibilityUntilStart(): VisibilityUntilStartMode =
    VisibilityUntilStartMode.requireFrom(this)
