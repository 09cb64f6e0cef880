/*
 * Parses a JSON preference string, throwing IllegalArgumentException on unknown values.
 */
package com.ixdeno.edictacore.domain

fun String.toDomainSexualPreference(): SexualPreference = SexualPreference.requireFrom(this)
