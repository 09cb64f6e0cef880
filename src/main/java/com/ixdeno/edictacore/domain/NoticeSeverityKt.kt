/*
 * Extension that parses a severity string, throwing on unknown values via requireFrom.
 */
@file:JvmName("NoticeSeverityKt")

package com.ixdeno.edictacore.domain

fun String.toDomainNoticeSeverity(): NoticeSeverity = NoticeSeverity.requireFrom(this)
