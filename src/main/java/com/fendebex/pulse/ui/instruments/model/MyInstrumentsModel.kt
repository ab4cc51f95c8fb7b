/*
 * Holds one user instrument's custom name and image, text details, optional default instrument and
 * linked InstrumentForUser record.
 */
package com.fendebex.pulse.ui.instruments.model

import com.parse.ParseFile
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser

/**
 * Only the last two fields are mutable; nickname, brand and model default to empty strings.
 */
data class MyInstrumentsModel(
    val objectID: String? = null,
    val customName: String?,
    val customImage: ParseFile?,
    val nickname: String? = "",
    val brand: String? = "",
    val model: String? = "",
    val defaultInstrument: DefaultInstrumentModel? = null,
    val isDeleted: Boolean? = false,
    val swipeResetVersion: Int = 0,
    var isSelectedByUser: Boolean = false,
    var instrumentModelFromParse : InstrumentForUser? = null,
)
