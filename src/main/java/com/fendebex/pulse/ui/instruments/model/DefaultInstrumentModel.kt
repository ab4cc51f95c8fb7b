/*
 * Carries a default instrument's name map, order, family and optional ParseFile image.
 */
package com.fendebex.pulse.ui.instruments.model

import com.parse.ParseFile

data class DefaultInstrumentModel (
    val name: Map<String, String>,
    val order: Int,
    val family: FamilyInstrumentModel,
    val image: ParseFile?,
)
