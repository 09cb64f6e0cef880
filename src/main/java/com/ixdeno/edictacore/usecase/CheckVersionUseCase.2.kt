package com.ixdeno.edictacore.usecase

private fun parseSemVer(input: String?): SemVer? {
    // Keeps only the leading digits and dots after an optional v or V, so "v1.2.3-beta" becomes
    // "1.2.3".
    val raw = input.orEmpty().trim()
        .removePrefix("V")
        .removePrefix("v")
        .takeWhile { it.isDigit() || it == '.' }

    if (raw.isBlank()) return null

    val parts = mutableListOf<Int>()
    for (part in raw.split('.')) {
        if (part.isBlank()) continue
        // A segment too large for Int makes the whole version unparsable; empty segments, as in
        // "1..2", are skipped.
        val number = part.toIntOrNull() ?: return null
        parts += number
    }

    return SemVer(parts)
}

/**
 * Compares two dotted numeric versions part by part, treating missing parts as 0.
 * Returns 0 when either version cannot be parsed.
 */
internal fun compareVersions(a: String, b: String): Int {
    val aVer = parseSemVer(a) ?: return 0
    val bVer = parseSemVer(b) ?: return 0
    val max = maxOf(aVer.parts.size, bVer.parts.size)
    for (i in 0 until max) {
        val ai = aVer.parts.getOrElse(i) { 0 }
        val bi = bVer.parts.getOrElse(i) { 0 }
        if (ai != bi) return ai.compareTo(bi)
    }
    return 0
}
