/*
 * Immutable data for one instrument row in a list: an optional id, the title and detail text, an
 * optional image file and a version counter.
 */
package com.fendebex.pulse.ui.instruments.compose

import com.parse.ParseFile

data class InstrumentListItemUiModel(
    val id: String?,
    val title: String,
    val details: String,
    val imageFile: ParseFile?,
    val swipeResetVersion: Int = 0,
)
