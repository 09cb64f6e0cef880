/*
 * Parses a JSON sex string, throwing IllegalArgumentException when no entry matches.
 */
package com.ixdeno.edictacore.domain

fun String.toDomainSex(): Sex = Sex.requireFrom(this)
