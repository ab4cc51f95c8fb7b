/*
 * Wraps an AlphaMovieView inflated from a layout, loads a movie from assets only when the asset
 * name changes, and passes resume, pause and stop calls through to it. Detaching from the window
 * pauses and then stops the movie.
 */
package com.fendebex.pulse.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.alphamovie.lib.AlphaMovieView
import com.fendebex.pulse.R

class AlphaMovieHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var movieAssetName: String? = null
    private val movieView: AlphaMovieView

    init {
        // Clipping is off so the movie view can draw outside this frame's bounds and padding.
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.view_alpha_movie, this, true)
        movieView = findViewById(R.id.alphaMovieView)
        movieView.setAutoPlayAfterResume(true)
    }

    fun setMovieAsset(assetName: String) {
        // An unchanged name skips the reload, so calling with the same asset twice loads it once.
        if (assetName == movieAssetName) {
            return
        }

        movieAssetName = assetName
        movieView.setVideoFromAssets(assetName)
    }

    fun resumeMovie() {
        movieView.onResume()
    }

    fun pauseMovie() {
        movieView.onPause()
    }

    fun stopMovie() {
        movieView.stop()
    }

    override fun onDetachedFromWindow() {
        movieView.onPause()
        movieView.stop()
        super.onDetachedFromWindow()
    }
}
