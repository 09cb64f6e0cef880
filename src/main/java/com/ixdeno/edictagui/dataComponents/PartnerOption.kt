/*
 * Pairs a drop-down label with a relation id; a null id marks the templates entry.
 */
package com.ixdeno.edictagui.dataComponents

import java.util.UUID

data class PartnerOption(val id: UUID?, val label: String)
