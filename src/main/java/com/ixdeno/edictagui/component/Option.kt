package com.ixdeno.edictagui.component

// Data class internal para bridging entre la API pública (Pair<String, String>)
// y el modelo interno usado por el componente
internal data class Option(val key: String, val text: String)
