/*
 * Holds the values the add-instrument form collects, including the chart color index.
 */
package com.fendebex.pulse.ui.instruments.compose

data class AddInstrumentForm(
    val instrumentName: String,
    val nickname: String,
    val modelName: String,
    val brand: String,
    val chartColorIndex: Int
)
