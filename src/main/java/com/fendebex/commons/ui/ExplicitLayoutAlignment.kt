/*
 * A module-internal enum listing LEFT, CENTER and RIGHT, plus MIXED.
 */
package com.fendebex.commons.ui

internal enum class ExplicitLayoutAlignment {
    LEFT,

    CENTER,

    RIGHT,

    MIXED
}
