// Stand-in for AlphaMovieView (com.alphamovie.lib, served only by JitPack): the view that plays a video with an alpha
// channel over OpenGL. A plain view: it keeps the asset it is given and its play state, and draws nothing.
package com.alphamovie.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class AlphaMovieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var assetName: String? = null
        private set
    var isPlaying = false
        private set
    private var autoPlayAfterResume = false

    fun setVideoFromAssets(assetName: String) {
        this.assetName = assetName
        isPlaying = true
    }

    fun setAutoPlayAfterResume(autoPlayAfterResume: Boolean) {
        this.autoPlayAfterResume = autoPlayAfterResume
    }

    fun onResume() {
        if (autoPlayAfterResume && assetName != null) isPlaying = true
    }

    fun onPause() {
        isPlaying = false
    }

    fun stop() {
        isPlaying = false
    }
}
