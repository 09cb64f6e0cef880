/*
 * Routes spinner, checkmark and error-dialog requests to the presenters registered on the
 * Spinning, Checkmark and Modal singletons. The spinner and checkmark helpers log and return when
 * no presenter is set, while showError throws. Spinner visibility and the last shown state live on
 * Spinning, so a repeated show with the same label is dropped.
 */
package com.ixdeno.edictacore.app

fun showSpinning(label: String? = null) {
    val p = Spinning.presenter

    if (p == null) {
        println("###### showSpinning ignored: Spinning.presenter is null (not registered yet)")
        return
    }

    val newState = SpinningState(label)

    when {
        !Spinning.isShown -> {
            Spinning.isShown = true
            Spinning.lastState = newState
            println("###### showSpinner")
            p.show(newState)
        }

        // Data class equality compares labels, so showSpinning("a") followed by showSpinning("b")
        // pushes an update, but a second "a" is ignored.
        Spinning.lastState != newState -> {
            Spinning.lastState = newState
            println("###### showSpinner (update)")
            p.show(newState)
        }

        else -> {
            println("###### showSpinner ignored: already shown")
        }
    }
}

fun hideSpinning() {
    val p = Spinning.presenter

    if (p == null) {
        println("###### hideSpinner ignored: Spinning.presenter is null (not registered yet)")
        return
    }

    if (!Spinning.isShown) {
        println("###### hideSpinner ignored: not shown")
        return
    }

    Spinning.isShown = false
    Spinning.lastState = SpinningState()
    println("###### hideSpinner")
    p.hide()
}


suspend fun showError(
    severity: EdictaSeverity = EdictaSeverity.ERROR,
    title: String,
    message: String? = null,
    confirmText: String,
    cancelText: String? = null
): Boolean {
    // requireNotNull throws IllegalArgumentException when no presenter is registered; otherwise
    // the call suspends until the presenter returns its Boolean.
    val handler = requireNotNull(Modal.presenter) {
        "ModalPresenter not registered. Set Modal.presenter in IxdeNoRoot."
    }
    return handler.showError(
        ModalError(
            severity = severity,
            title = title,
            message = message,
            confirmText = confirmText,
            cancelText = cancelText
        )
    )
}

/**
 * Unlike the spinner, the checkmark keeps no shown state, so every call reaches show whenever a
 * presenter is registered.
 */
fun showCheckmark(label: String? = null) {
    val p = Checkmark.presenter
        ?: run {
            println("###### showCheckmark ignored: Checkmark.presenter is null (not registered yet)")
            return
        }
    p.show(CheckmarkState(label))
}
