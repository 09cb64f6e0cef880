package com.ixdeno.edictagui.theme

import androidx.compose.ui.graphics.Color

/**
 * The colour set of one Edicta theme. The theme files fill it by position, so the parameters keep
 * this order: backgrounds, texts, radio and date picker, cards, buttons as background/text pairs,
 * fields, pills, tab bar, status, side menu and badges. Parameters that no screen reads yet are
 * still set by every theme.
 */
data class EdictaThemeData(
    // Backgrounds; the tertiary one is the secondary at 92% alpha.
    val backgroundPrimary: Color,
    val backgroundSecondary: Color,
    val backgroundTertiary: Color,

    // Texts; textOnTitle is the background colour, for text set on the title colour.
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textInverted: Color,
    val textTitle: Color,
    val textOnTitle: Color,

    // Radio buttons, toggles and the date picker.
    val radioTint: Color,
    val radioTextSelected: Color,
    val radioTextUnselected: Color,
    val datePickerTint: Color,
    val datePickerBackground: Color,
    val datePickerText: Color,

    // Cards
    val cardBackground: Color,
    val cardBackgroundSelected: Color,
    val cardText: Color,
    val cardTextSecondary: Color,
    val cardTextSelected: Color,
    val cardBorder: Color,
    val cardShadow: Color,
    val cardBorderSelected: Color,

    // Buttons; the secondary and disabled backgrounds are the two half-transparent greys.
    val buttonPrimaryBackground: Color,
    val buttonPrimaryText: Color,
    val buttonSecondaryBackground: Color,
    val buttonSecondaryText: Color,
    val buttonDisabledBackground: Color,
    val buttonDisabledText: Color,
    val buttonDestructiveBackground: Color,
    val buttonDestructiveText: Color,

    // Input fields
    val fieldTitle: Color,
    val fieldBorder: Color,
    val fieldBackground: Color,
    val fieldText: Color,
    val fieldIcon: Color,

    // Pills (radio options) and section headers
    val pillBackgroundSelected: Color,
    val pillFrame: Color,
    val pillBackgroundUnselected: Color,
    val pillTextUnselected: Color,
    val pillTextSelected: Color,
    val pillSectionText: Color,
    val pillSectionBorder: Color,
    val pillSectionBackground: Color,

    // Tab bar
    val tabBarSelected: Color,
    val tabBarIndicator: Color,
    val tabBarBorder: Color,
    val tabBarShadow: Color,
    val tabBarUnselected: Color,
    val tabBarBackground: Color,

    // Status: success, warning (orange), error (red), info (blue).
    val statusSuccess: Color,
    val statusWarning: Color,
    val statusError: Color,
    val statusInfo: Color,

    // Side menu and badges
    val sideMenuText: Color,
    val sideMenuIcon: Color,
    val badgeBackground: Color,
    val badgeText: Color,
)
