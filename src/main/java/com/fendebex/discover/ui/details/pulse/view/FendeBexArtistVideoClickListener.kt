/*
 * Callback that receives the video link of a tapped artist tile.
 */
package com.fendebex.discover.ui.details.pulse.view

interface FendeBexArtistVideoClickListener {
    fun onVideoItemClicked(videoLink: String)
}
