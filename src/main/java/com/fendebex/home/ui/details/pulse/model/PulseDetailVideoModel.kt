/*
 * Describes one video entry: its cover image, title, duration text and the link passed on when
 * tapped.
 */
package com.fendebex.home.ui.details.pulse.model

data class PulseDetailVideoModel(
    val cover: Int,
    val title: String,
    val duration: String,
    val videoLink: String
)
