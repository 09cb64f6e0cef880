/*
 * Holds a version as a list of integer parts.
 */
package com.ixdeno.edictacore.usecase

internal data class SemVer(val parts: List<Int>)
