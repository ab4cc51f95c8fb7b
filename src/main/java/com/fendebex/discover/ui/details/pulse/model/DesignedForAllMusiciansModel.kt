/*
 * Holds one musician card: two drawable resource ids and two display strings.
 */
package com.fendebex.discover.ui.details.pulse.model

data class DesignedForAllMusiciansModel(
    val image: Int,
    val name: String,
    val userName: String,
    val profilePic: Int
)
