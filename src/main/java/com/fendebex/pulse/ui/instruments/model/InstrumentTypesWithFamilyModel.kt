/*
 * Holds an optional family title with lists of default instrument titles and ids.
 */
package com.fendebex.pulse.ui.instruments.model

data class InstrumentTypesWithFamilyModel(
    val instrumentFamilyTitle: String?,
    val instrumentDefaultTitle: List<String>,
    val instrumentDefaultIds: List<String>,
)
