/*
 * Three styles a bottom action button can take through its style field.
 */
package com.fendebex.commons.ui

enum class FendebexBottomActionButtonStyle {
    TEAL,
    GRADIENT,
    OUTLINED
}
