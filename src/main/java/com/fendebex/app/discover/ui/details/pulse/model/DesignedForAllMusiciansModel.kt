/*
 * Holds one featured musician: main image and profile drawable ids, name and handle.
 */
package com.fendebex.app.discover.ui.details.pulse.model

data class DesignedForAllMusiciansModel(
    val image: Int,
    val name: String,
    val userName: String,
    val profilePic: Int
)
