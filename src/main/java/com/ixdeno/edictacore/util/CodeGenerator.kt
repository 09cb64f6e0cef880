package com.ixdeno.edictacore.util

import kotlin.random.Random

/**
 * Generates a 4-digit numeric proof code (0000–9999).
 *
 * @return zero-padded 4-char string, e.g. "0042", "7391".
 */
fun generateProofCode(): String =
    Random.nextInt(0, 10_000).toString().padStart(4, '0')
