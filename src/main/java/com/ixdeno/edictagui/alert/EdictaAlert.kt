/*
 * Renders alert dialogs and a blocking loading overlay from presenter state. EdictaModalHost reads
 * the presenter's active modal and passes its error fields to EdictaAlert. Its callbacks complete
 * that modal's deferred with true or false, then clear the active slot, so the host draws nothing
 * on the next composition. EdictaLoadingHost shows a dimmed full-screen spinner while the
 * presenter's loading count is positive. All user-visible text goes through Translator.tr first.
 */
package com.ixdeno.edictagui.alert

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.localization.Translator
import com.ixdeno.edictagui.theme.EdictaThemeData
import com.ixdeno.edictagui.theme.ThemeManager
import com.ixdeno.edictagui.theme.getEdictaTypography

@Composable
fun EdictaAlert(
	severity: EdictaSeverity = EdictaSeverity.WARNING,
	title: String,
	message: String?,
	buttonConfirm: String? = "OK",
	buttonCancel: String? = null,
	onConfirm: () -> Unit,
	onCancel: (() -> Unit)? = null,
) {
	val currentTheme: EdictaThemeData = ThemeManager.getCurrentTheme()

	// A back press or outside tap runs onCancel only when both a cancel label and a callback
	// exist. Otherwise it runs onConfirm, so dismissing a single-button alert counts as confirming
	// it.
	Dialog(
		onDismissRequest = {
			if (buttonCancel != null && onCancel != null) onCancel()
			else onConfirm()
		},
		properties = DialogProperties(
			usePlatformDefaultWidth = false,
			dismissOnBackPress = true,
			dismissOnClickOutside = true
		)
	) {
		// Because usePlatformDefaultWidth is false, width is set here: 94% of the available width,
		// capped at 520dp. The Surface stays transparent so the 0.75-alpha background drawn by the
		// modifier shows through.
		Surface(
			modifier = Modifier
				.fillMaxWidth(0.94f)
				.widthIn(max = 520.dp)
				.background(
					color = currentTheme.backgroundPrimary.copy(alpha = 0.75f),
					shape = RoundedCornerShape(18.dp)
				)
				.border(
					width = 1.dp,
					color = Color.White.copy(alpha = 0.12f),
					shape = RoundedCornerShape(18.dp)
				),
			shape = RoundedCornerShape(18.dp),
			color = Color.Transparent,
			tonalElevation = 0.dp,
			shadowElevation = 0.dp
		) {
			Column(
				modifier = Modifier.padding(horizontal = 10.dp, vertical = 12.dp),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				// Each severity maps to statusWarning, so severity does not change the title color
				// here.
				val colorTitle: Color = when (severity) {
					EdictaSeverity.INFO -> currentTheme.statusWarning
					EdictaSeverity.WARNING -> currentTheme.statusWarning
					EdictaSeverity.ERROR -> currentTheme.statusWarning
				}

				Text(
					text = Translator.tr(title),
					color = colorTitle,
					modifier = Modifier.fillMaxWidth(),
					textAlign = TextAlign.Center,
					style = getEdictaTypography().titleLarge
				)

				// A null or blank message skips both the text and its 12dp spacer, so the buttons
				// sit 18dp under the title.
				if (!message.isNullOrBlank()) {
					Spacer(modifier = Modifier.height(12.dp))

					Text(
						text = Translator.tr(message),
						color = currentTheme.textPrimary,
						modifier = Modifier.fillMaxWidth(),
						textAlign = TextAlign.Center,
						style = getEdictaTypography().bodyLarge
					)
				}

				Spacer(modifier = Modifier.height(18.dp))

				Row(
					modifier = Modifier.fillMaxWidth(),
					horizontalArrangement = Arrangement.spacedBy(10.dp),
					verticalAlignment = Alignment.Top
				) {
					// The cancel button needs both a label and a callback. Both buttons use weight
					// 1f, so two buttons split the row evenly and a lone confirm button fills it.
					if (buttonCancel != null && onCancel != null) {
						EdictaButton(
							type = EdictaButtonType.DESTRUCTIVE,
							label = Translator.tr(buttonCancel),
							modifier = Modifier.weight(1f),
							onClick = { onCancel() }
						)
					}

					EdictaButton(
						label = Translator.tr(buttonConfirm),
						modifier = Modifier.weight(1f),
						onClick = { onConfirm() }
					)
				}
			}
		}
	}
}

/**
 * It will render only when presenter has an active error.
 */
@Composable
fun EdictaModalHost(
	presenter: EdictaComposeModalPresenter
) {
	// When no modal is active, this returns before anything is composed.
	val currentState: ActiveModal = presenter.active.value ?: return

	val severity: EdictaSeverity = currentState.error.severity
	val title: String = currentState.error.title
	val message: String? = currentState.error.message
	val confirmText: String? = currentState.error.confirmText
	val cancelText: String? = currentState.error.cancelText

	// Confirming sends `true` back to awaiting flows and closes the modal.
	// If the modal is cancellable, cancelling sends `false` back instead.
	val onConfirm: () -> Unit = {
		val state = presenter.active.value
		if (state != null) {
			// The state is re-read at click time instead of using currentState, so the modal
			// active when the click happens is the one resolved. A null deferred just closes the
			// modal.
			state.deferred?.complete(true)
		}
		presenter.active.value = null
	}

	// A null cancelText yields a null callback. EdictaAlert then hides the cancel button, and
	// dismissing the dialog confirms.
	val onCancel: (() -> Unit)? =
		if (currentState.error.cancelText != null) {
			{
				// This mirrors onConfirm but sends false, so an awaiting flow can tell a cancel
				// from a confirm.
				val state = presenter.active.value
				if (state != null) {
					state.deferred?.complete(false)
				}
				presenter.active.value = null
			}
		} else {
			null
		}

	EdictaAlert(
		severity = severity,
		title = title,
		message = message,
		buttonConfirm = confirmText,
		buttonCancel = cancelText,
		onConfirm = onConfirm,
		onCancel = onCancel
	)
}

@Composable
fun EdictaLoadingHost(
	presenter: EdictaComposeLoadingPresenter
) {
	// Only a positive count shows the overlay. For example, a count of 2 keeps it visible until
	// the count drops to 0, and zero or negative values render nothing.
	if (presenter.loadingCount.value <= 0) return

	val currentTheme: EdictaThemeData = ThemeManager.getCurrentTheme()

	// The full-size 40% black Box covers the screen behind the centered card.
	Box(
		modifier = Modifier
			.fillMaxSize()
			.background(Color.Black.copy(alpha = 0.40f)),
		contentAlignment = Alignment.Center
	) {
		Column(
			modifier = Modifier
				.wrapContentHeight()
				.wrapContentWidth()
				.background(
					color = Color.Black.copy(alpha = 0.60f),
					shape = RoundedCornerShape(20.dp)
				)
				.border(
					width = 1.dp,
					color = Color.White.copy(alpha = 0.12f),
					shape = RoundedCornerShape(20.dp)
				)
				.padding(20.dp),
			verticalArrangement = Arrangement.spacedBy(16.dp),
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			CircularProgressIndicator(
				modifier = Modifier.size(48.dp)
			)

			// The label is read on each composition. A null or blank label leaves only the
			// spinner.
			val label: String? = presenter.loadingLabel.value

			if (!label.isNullOrBlank()) {
				Text(
					text = Translator.tr(label),
					color = currentTheme.textPrimary,
					modifier = Modifier.fillMaxWidth(),
					textAlign = TextAlign.Center,
					style = getEdictaTypography().bodyLarge
				)
			}
		}
	}
}
