/*
 * Parses a string into a NoticeSignalType and throws when the string matches no entry.
 */
package com.ixdeno.edictacore.domain

fun String.toDomainNoticeSignalType(): NoticeSignalType = NoticeSignalType.requireFrom(this)
