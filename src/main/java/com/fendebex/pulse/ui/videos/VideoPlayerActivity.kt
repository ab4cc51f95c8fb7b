/*
 * Plays one YouTube video in an embedded player view, taking the video id, start offset and
 * autoplay choice from intent extras. onCreate reads the extras, inflates the layout and starts
 * player initialization with this activity as the listener. The player then calls back either
 * onInitializationSuccess, which sets fullscreen flags and loads or cues the video, or
 * onInitializationFailure, which shows an error dialog or a toast. If initialize throws a
 * NullPointerException, the video opens in the browser instead (or a toast appears when there is
 * no id) and the activity finishes.
 */
package com.fendebex.pulse.ui.videos

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.fendebex.commons.util.YouTubeUtils
import com.fendebex.pulse.R

/**
 * VideoPlayerActivity
 * Plays a video from YouTube
 */
class VideoPlayerActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    var youTubeKey: String? = null
    var videoId: String? = null
    var autoPlay = true

    /**
     * Start offset in milliseconds; it stays 0 unless the BEGIN_MILLIS extra is present.
     */
    var beginMilliseconds = 0

    var youTubeView: YouTubePlayerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Decodes a Base64 constant into the key string that initialize hands to the player.
        youTubeKey = String(Base64.decode("QUl6YVN5QVJ3YVNCSlJycXhJYlZRY0tTcC11bU90QTVfaFdicE84Cg==", Base64.DEFAULT), Charsets.UTF_8)

        // Intent extras
        val extras = intent.extras
        // Each extra is read only when its key is present, so missing keys keep the defaults: a
        // null id, a 0 offset and autoplay on.
        if (extras != null) {
            if (extras.containsKey("VIDEO_ID")) {
                videoId = extras.getString("VIDEO_ID")
            }
            if (extras.containsKey("BEGIN_MILLIS")) {
                beginMilliseconds = extras.getInt("BEGIN_MILLIS")
            }
            if (extras.containsKey("AUTO_PLAY")) {
                autoPlay = extras.getBoolean("AUTO_PLAY")
            }
        }

        setContentView(R.layout.activity_video_player)
        youTubeView = findViewById(R.id.youTubePlayerView)
        // When the layout has no view with this id, nothing is initialized and neither listener
        // callback runs.
        youTubeView?.let {
            try {
                it.initialize(youTubeKey, this)
            } catch (e: NullPointerException) {
                Log.e("VideoPlayerActivity", "YouTube player initialization failed", e)

                // Open video in the browser instead
                if (!videoId.isNullOrBlank()) {
                    YouTubeUtils.openYouTubeVideoInBrowser(this, videoId!!, true)
                } else {
                    Toast.makeText(this, com.fendebex.commons.R.string.DEVICE_CONNECTION_ALERT_TITLE_UNKNOWN_ERROR, Toast.LENGTH_LONG).show()
                }

                // Finishing here covers both fallbacks, so the activity does not stay open after
                // initialize has thrown.
                finish()
            }
        }
    }

    // YouTubePlayer.OnInitializedListener
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, youTubePlayer: YouTubePlayer?, restored: Boolean) {
        if (youTubePlayer != null) {
            youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION)
        }
        if (youTubePlayer != null) {
            youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE)
        }
        if (youTubePlayer != null) {
            youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI)
        }

        // The seek applies only to a positive offset, and loadVideo or cueVideo below also
        // receives the same offset.
        if (beginMilliseconds > 0 && youTubePlayer != null) {
            youTubePlayer.seekToMillis(beginMilliseconds)
        }

        // handle video ID logic
        if (!restored) {
            // For a fresh player, autoplay true loads and plays from the offset, while false only
            // cues the video so the user must press play. coerceAtLeast(0) turns a negative extra
            // such as -500 into 0. A restored player instead just resumes with play, and a null id
            // starts nothing.
            if (videoId != null) {
                if (autoPlay) {
                    youTubePlayer?.loadVideo(videoId, beginMilliseconds.coerceAtLeast(0))
                } else {
                    youTubePlayer?.cueVideo(videoId, beginMilliseconds.coerceAtLeast(0))
                }
            }
        } else youTubePlayer?.play()
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, youTubeInitializationResult: YouTubeInitializationResult?) {
        // A user-recoverable result shows the library's error dialog and keeps the activity open.
        // Any other failure, including a null result, shows a toast and finishes.
        if (youTubeInitializationResult != null && youTubeInitializationResult.isUserRecoverableError) {
            youTubeInitializationResult.getErrorDialog(this, com.fendebex.commons.R.string.DEVICE_CONNECTION_ALERT_TITLE_UNKNOWN_ERROR).show()
        } else {
            Toast.makeText(this, com.fendebex.commons.R.string.DEVICE_CONNECTION_ALERT_TITLE_UNKNOWN_ERROR, Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
