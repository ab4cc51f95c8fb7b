/*
 * Names four row positions; no behavior is attached to them here.
 */
package com.fendebex.home.v4.compose

enum class RowPosition {
    Top, Middle, Bottom, Single
}
