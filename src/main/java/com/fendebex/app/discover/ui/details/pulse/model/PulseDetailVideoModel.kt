/*
 * Holds one video card: cover drawable id, title, preformatted duration and link.
 */
package com.fendebex.app.discover.ui.details.pulse.model

data class PulseDetailVideoModel(
    val cover: Int,
    val title: String,
    val duration: String,
    val videoLink: String
)
