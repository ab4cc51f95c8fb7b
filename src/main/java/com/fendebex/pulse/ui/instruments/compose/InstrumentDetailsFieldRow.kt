/*
 * One labelled value for the instrument details screen; the value may be null.
 */
package com.fendebex.pulse.ui.instruments.compose

data class InstrumentDetailsFieldRow(
    val labelRes: Int,
    val value: String?
)
