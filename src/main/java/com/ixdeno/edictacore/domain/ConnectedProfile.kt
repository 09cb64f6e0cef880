/*
 * Pairs a Profile with its Relation in one immutable value.
 */
package com.ixdeno.edictacore.domain

data class ConnectedProfile(
    val profile: Profile,
    val relation: Relation,
)
