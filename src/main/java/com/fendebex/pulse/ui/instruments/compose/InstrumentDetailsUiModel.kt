/*
 * Data for rendering instrument details: title, optional photo file, field rows and chart color
 * index.
 */
package com.fendebex.pulse.ui.instruments.compose

import com.parse.ParseFile

data class InstrumentDetailsUiModel(
    val id: String?,
    val title: String,
    val imageFile: ParseFile?,
    val detailRows: List<InstrumentDetailsFieldRow>,
    val chartColorIndex: Int
)
