package com.ixdeno.edictagui.screen.message

/**
 * Estado de UI inmutable de la pantalla de mensaje.
 *
 * • [recipientName] — Nombre del destinatario.
 * • [recipientEditable] — `true` cuando el usuario puede seleccionar el destinatario.
 * • [subject] — Texto del asunto del mensaje.
 * • [body] — Texto del cuerpo del mensaje.
 * • [existingPhotoUrls] — URLs de las fotos ya guardadas.
 * • [pendingAddedPhotoUrls] — URLs de fotos nuevas añadidas pero aún no guardadas.
 * • [pendingDeletedPhotoUrls] — URLs de fotos existentes marcadas para eliminar al guardar.
 * • [canSave] — `true` cuando el mensaje se puede guardar.
 * • [isReport] — `true` cuando el mensaje es un reporte.
 */
data class MessageUiState(
    val recipientName: String,
    val recipientEditable: Boolean = false,
    val subject: String = "",
    val body: String = "",
    val existingPhotoUrls: List<String> = emptyList(),
    val pendingAddedPhotoUrls: List<String> = emptyList(),
    val pendingDeletedPhotoUrls: List<String> = emptyList(),
    val canSave: Boolean = false,
    val isReport: Boolean = false,
)
