/*
 * Converts a string to an AppRole strictly, so any unmatched value throws.
 */
@file:JvmName("AppRoleKt")

package com.ixdeno.edictacore.domain

fun String.toDomainAppRole(): AppRole = AppRole.requireFrom(this)
