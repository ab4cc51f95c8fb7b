// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served by a registry; it needs the
// YouTube app). A plain activity base and an empty view: initialize() answers with a player that plays nothing, so
// the screen opens and shows nothing.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class YouTubeBaseActivity : Activity()

interface YouTubePlayer {
    fun setFullscreenControlFlags(flags: Int)
    fun addFullscreenControlFlag(flag: Int)
    fun seekToMillis(millis: Int)
    fun loadVideo(videoId: String?)
    fun loadVideo(videoId: String?, timeMillis: Int)
    fun cueVideo(videoId: String?)
    fun cueVideo(videoId: String?, timeMillis: Int)
    fun play()

    interface Provider {
        fun initialize(developerKey: String?, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }

    companion object {
        const val FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1
        const val FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2
        const val FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4
    }
}

enum class YouTubeInitializationResult(val isUserRecoverableError: Boolean) {
    SUCCESS(false),
    SERVICE_MISSING(true);

    /**
     * The dialog only shows the result's name and ignores requestCode; the API's dialog offers to
     * install or update the YouTube app.
     */
    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage(name).create()
}

open class YouTubePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), YouTubePlayer.Provider {

    override fun initialize(developerKey: String?, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, EmptyPlayer(), false)
    }

    private class EmptyPlayer : YouTubePlayer {
        /**
         * Flags are stored but change nothing, as nothing here goes fullscreen.
         */
        private var flags = 0
        override fun setFullscreenControlFlags(flags: Int) { this.flags = flags }
        override fun addFullscreenControlFlag(flag: Int) { flags = flags or flag }
        override fun seekToMillis(millis: Int) {}
        override fun loadVideo(videoId: String?) {}
        override fun loadVideo(videoId: String?, timeMillis: Int) {}
        override fun cueVideo(videoId: String?) {}
        override fun cueVideo(videoId: String?, timeMillis: Int) {}
        override fun play() {}
    }
}
