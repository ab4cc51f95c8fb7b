/*
 * Holds one wearing position: an illustration drawable id and its descriptive label.
 */
package com.fendebex.app.discover.ui.details.pulse.model

data class WearItModel(
    val image: Int,
    val desc: String
)
