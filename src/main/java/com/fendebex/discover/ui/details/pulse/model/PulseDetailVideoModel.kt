/*
 * Describes one video tile: cover drawable id, title, duration text and link.
 */
package com.fendebex.discover.ui.details.pulse.model

data class PulseDetailVideoModel(
    val cover: Int,
    val title: String,
    val duration: String,
    val videoLink:String
)
