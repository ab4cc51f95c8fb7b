/*
 * Callback for a tapped how-to videos row, carrying the fragment id to open.
 */
package com.fendebex.pulse.ui.videos

interface MainHowToVideosRowInteractionListener {
  fun triggerHowToVideos(fragmentId: Int)
}
