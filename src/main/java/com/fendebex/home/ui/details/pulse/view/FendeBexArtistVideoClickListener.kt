/*
 * Callback a video row uses to hand its link to a handler.
 */
package com.fendebex.home.ui.details.pulse.view

interface FendeBexArtistVideoClickListener {
    fun onVideoItemClicked(videoLink: String)
}
