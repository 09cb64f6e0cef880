@file:JvmName("RepeatTypeKt")

package com.ixdeno.edictacore.domain

/**
 * Strict conversion from a text representation to [RepeatType].
 *
 * Throws [IllegalArgumentException] for unknown values.
 */
fun String.toDomainRepeatType(): RepeatType = RepeatType.requireFrom(this)
