/*
 * Holds one musician card's data: two image resource ids and two labels.
 */
package com.fendebex.home.ui.details.pulse.model

data class DesignedForAllMusiciansModel(
    val image: Int,
    val name: String,
    val userName: String,
    val profilePic:Int
)
