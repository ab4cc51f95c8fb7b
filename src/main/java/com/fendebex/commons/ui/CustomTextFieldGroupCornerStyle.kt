/*
 * Declares two constants, STANDARD and LARGE, for a corner style choice.
 */
package com.fendebex.commons.ui

enum class CustomTextFieldGroupCornerStyle {
    STANDARD,
    LARGE
}
