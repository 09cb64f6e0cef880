/*
 * Draws the registration form and binds every control to the state held by the given
 * RegisterViewModel. State flows one way: the screen reads the latest uiState, and each edit,
 * checkbox toggle or button press is sent back as a RegisterEvent through viewModel.onEvent. The
 * view model alone changes the values shown. The consent line is one annotated string whose tagged
 * ranges work as links. A tap inside a tagged range opens that URI, and a tap anywhere else in the
 * line flips the acceptance checkbox.
 */
package com.ixdeno.edictagui.screen.register

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixdeno.edictagui.component.EdictaButton
import com.ixdeno.edictagui.component.EdictaButtonType
import com.ixdeno.edictagui.component.EdictaTextField
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager

import zalratia.edictagui.generated.resources.Res
import zalratia.edictagui.generated.resources.applogo_round

import org.jetbrains.compose.resources.painterResource

@Composable
fun RegisterScreen(viewModel: RegisterViewModel) {
    // Collecting here subscribes the composable to the view model's state, so each new state value
    // triggers recomposition and every field read below reflects the latest emission.
    val uiState by viewModel.uiState.collectAsState()
    val currentTheme = ThemeManager.getCurrentTheme()
    // The URI handler is read in composable scope because composition locals cannot be read inside
    // the click lambda, which runs outside composition.
    val uriHandler = LocalUriHandler.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentTheme.backgroundPrimary)
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(60.dp))

        Image(
            painter = painterResource(Res.drawable.applogo_round),
            contentDescription = "App Logo",
            modifier = Modifier.size(120.dp)
        )

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = T { page_register },
            color = currentTheme.textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(30.dp))

        // The field is controlled: its text comes only from uiState.email, so typed characters
        // appear only once the view model stores them from the EmailChanged event.
        EdictaTextField(
            label = T { field_email },
            value = uiState.email,
            onValueChange = { viewModel.onEvent(RegisterEvent.EmailChanged(it)) },
        )

        Spacer(modifier = Modifier.height(16.dp))

        EdictaTextField(
            label = T { field_password },
            value = uiState.password,
            onValueChange = { viewModel.onEvent(RegisterEvent.PasswordChanged(it)) },
            isSecure = true
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The confirmation value is kept in its own state field, separate from password, so the
        // view model can compare the two.
        EdictaTextField(
            label = T { field_password_confirm },
            value = uiState.passwordConfirm,
            onValueChange = { viewModel.onEvent(RegisterEvent.ConfirmPasswordChanged(it)) },
            isSecure = true
        )

        Spacer(modifier = Modifier.height(24.dp))

        // 这里使用 Row 包围，并让它整体靠容器的起点对齐
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Checkbox taps and taps on the plain legal text below both send AcceptedTermsChanged,
            // so either path keeps the same single source of truth.
            Checkbox(
                checked = uiState.acceptedTerms,
                onCheckedChange = { viewModel.onEvent(RegisterEvent.AcceptedTermsChanged(it)) }
            )

            // The string is rebuilt on each recomposition, so localized texts and theme colors
            // stay current; the tags used here must match the tags looked up in onClick.
            val legalText = buildAnnotatedString {
                append(T { info_register_accept_prefix })
                append(" ")

                // 1. 条款连接
                pushStringAnnotation(
                    tag = "terms",
                    annotation = "https://app.example/terms/"
                )
                // The style is applied inside the pushed annotation, so the bold range and the
                // clickable range cover exactly the same characters.
                withStyle(
                    style = SpanStyle(
                        color = currentTheme.textPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                ) {
                    append(T { link_terms_of_use })
                }
                // Closing the annotation here keeps the following " and " text untagged; without
                // this pop a tap on that text would also open the terms link.
                pop()

                append(" ")
                append(T { info_register_accept_and })
                append(" ")

                // 2. 隐私连接
                pushStringAnnotation(
                    tag = "privacy",
                    annotation = "https://app.example/privacy/"
                )
                // The privacy range uses the same styling as the terms range, so both links look
                // alike against the secondary-colored plain text.
                withStyle(
                    style = SpanStyle(
                        color = currentTheme.textPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                ) {
                    append(T { link_privacy_policy })
                }
                pop()
                // The final period is outside both annotations, so tapping it falls through to the
                // checkbox toggle.
                append(".")
            }

            // 使用 ClickableText 来处理 Annotation 的点击事件
            ClickableText(
                text = legalText,
                style = TextStyle(
                    color = currentTheme.textSecondary,
                    fontSize = 13.sp
                ), // 提示性文字字号稍小
                onClick = { offset ->
                    // 查找点击位置对应的注释
                    val termsAnnotation = legalText.getStringAnnotations(
                        tag = "terms",
                        start = offset,
                        end = offset
                    ).firstOrNull()

                    val privacyAnnotation = legalText.getStringAnnotations(
                        tag = "privacy",
                        start = offset,
                        end = offset
                    ).firstOrNull()

                    if (termsAnnotation != null) {
                        // 使用 Compose 的平台中立导航方案打开 URL
                        uriHandler.openUri(termsAnnotation.item)
                    } else if (privacyAnnotation != null) {
                        // The terms branch is checked first, but the two tagged ranges never
                        // overlap, so at most one annotation is found for any offset.
                        uriHandler.openUri(privacyAnnotation.item)
                    } else {
                        // 点击其余文字时切换勾选状态
                        viewModel.onEvent(RegisterEvent.AcceptedTermsChanged(!uiState.acceptedTerms))
                    }
                },
                modifier = Modifier.padding(top = 12.dp)
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Registration can start only when the view model reports canRegister; the screen itself
        // does no validation.
        EdictaButton(
            label = T { action_register },
            enabled = uiState.canRegister,
            onClick = { viewModel.onEvent(RegisterEvent.Register) }
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Cancel is only forwarded as an event; what it does is decided by the view model's
        // onEvent handling.
        EdictaButton(
            label = T { action_cancel },
            type = EdictaButtonType.DESTRUCTIVE,
            onClick = { viewModel.onEvent(RegisterEvent.Cancel) }
        )
    }
}
