/*
 * Pairs an image resource id with a description for one wear-it card.
 */
package com.fendebex.home.ui.details.pulse.model

data class WearItModel(
    val image: Int,
    val desc: String
)
