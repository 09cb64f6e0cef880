/*
 * Parses a string into an OathReason and throws IllegalArgumentException if no reason matches.
 */
package com.ixdeno.edictacore.domain

fun String.toDomainOathReason(): OathReason = OathReason.requireFrom(this)
