/*
 * Immutable settings for one bottom action button; enabled defaults on, glare off, and each color
 * null unless given.
 */
package com.fendebex.commons.ui

import androidx.compose.ui.graphics.Color

data class FendebexBottomActionButton(
    val text: String,
    val onClick: () -> Unit,
    val style: FendebexBottomActionButtonStyle,
    val enabled: Boolean = true,
    val glareEnabled: Boolean = false,
    val backgroundColor: Color? = null,
    val contentColor: Color? = null,
    val borderColor: Color? = null
)
