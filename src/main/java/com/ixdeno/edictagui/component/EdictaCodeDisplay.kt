package com.ixdeno.edictagui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixdeno.edictagui.theme.EdictaThemeData
import com.ixdeno.edictagui.theme.ThemeManager

/**
 * Campo de solo lectura para mostrar códigos.
 * Fondo y texto con los colores de campo del tema actual.
 * Puede alinearse a la izquierda, centro o derecha.
 *
 * @param label Título del campo
 * @param value Valor a mostrar
 * @param modifier Modificador extra
 * @param textAlign Alineación del texto: Center, Start, End
 */
@Composable
fun EdictaCodeDisplay(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    textAlign: TextAlign = TextAlign.Center
) {
    // All colors below come from this theme, so the title, text and background follow whichever
    // theme is current when this composes.
    val theme: EdictaThemeData = ThemeManager.getCurrentTheme()

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Título del campo
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = theme.fieldTitle,
            modifier = Modifier.padding(bottom = 4.dp)
        )

        // A null value shows "----" instead of an empty box. Since enabled is false, the field
        // takes no focus or input and draws with its disabled colors. The other states get the
        // same colors anyway, so the look never changes. The height is applied before the padding,
        // so the 16 dp bottom padding sits inside the 70 dp. That leaves 54 dp for the visible
        // field.
        TextField(
            value = value ?: "----",
            onValueChange = { /* Solo lectura */ },
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .padding(bottom = 16.dp),
            enabled = false, // Deshabilitado pero visible con colores personalizados
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                textAlign = textAlign
            ),
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                disabledTextColor = theme.fieldText,
                // Los demás estados usan los mismos colores para mantener consistencia
                focusedTextColor = theme.fieldText,
                unfocusedTextColor = theme.fieldText,
                errorTextColor = theme.fieldText,
                disabledContainerColor = theme.fieldBackground,
                focusedContainerColor = theme.fieldBackground,
                unfocusedContainerColor = theme.fieldBackground,
                errorContainerColor = theme.fieldBackground,
                cursorColor = Color.Transparent, // Sin cursor
                // Sin línea indicadora
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent
            )
        )
    }
}
