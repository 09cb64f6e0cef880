/*
 * Describes one error dialog: the confirm text is required, while the message and cancel text are
 * optional.
 */
package com.ixdeno.edictacore.app

data class ModalError(
    val severity: EdictaSeverity = EdictaSeverity.ERROR,
    val title: String,
    val message: String? = null,
    val confirmText: String,
    val cancelText: String? = null    // optional
)
