/*
 * Pairs one drawable resource id with its description for one tile.
 */
package com.fendebex.discover.ui.details.pulse.model

data class WearItModel(
    val image: Int,
    val desc: String
)
