package com.ixdeno.edictagui

actual fun platform(): String = "Android"
