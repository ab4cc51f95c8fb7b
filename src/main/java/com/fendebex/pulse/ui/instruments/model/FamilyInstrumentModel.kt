/*
 * Holds an instrument family's optional name map and its sort order.
 */
package com.fendebex.pulse.ui.instruments.model

data class FamilyInstrumentModel(
    val name: Map<String, String>?,
    val order: Int,
)
