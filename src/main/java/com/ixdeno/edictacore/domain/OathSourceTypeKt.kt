/*
 * Parses a string into an OathSourceType and throws IllegalArgumentException if none matches.
 */
package com.ixdeno.edictacore.domain

fun String.toDomainOathSourceType(): OathSourceType = OathSourceType.requireFrom(this)
