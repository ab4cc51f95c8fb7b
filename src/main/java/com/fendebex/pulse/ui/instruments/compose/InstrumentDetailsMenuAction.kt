/*
 * The two actions the instrument details menu offers: edit and delete.
 */
package com.fendebex.pulse.ui.instruments.compose

internal enum class InstrumentDetailsMenuAction {
    EDIT,
    DELETE
}
