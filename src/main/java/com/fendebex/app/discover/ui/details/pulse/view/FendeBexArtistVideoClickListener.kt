/*
 * Callback through which a tapped video item hands its link to a listener.
 */
package com.fendebex.app.discover.ui.details.pulse.view

interface FendeBexArtistVideoClickListener {
    fun onVideoItemClicked(videoLink: String)
}
