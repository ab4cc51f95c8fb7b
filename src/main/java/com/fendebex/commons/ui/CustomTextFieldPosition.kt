/*
 * Declares four position constants: TOP, CENTER, BOTTOM and SINGLE.
 */
package com.fendebex.commons.ui

enum class CustomTextFieldPosition {
    TOP,
    CENTER,
    BOTTOM,
    SINGLE
}
