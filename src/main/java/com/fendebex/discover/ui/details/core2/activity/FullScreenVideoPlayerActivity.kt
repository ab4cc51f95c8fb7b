/*
 * Plays one video link full screen with a Media3 ExoPlayer and offers picture-in-picture. onCreate
 * reads the link, the start offset and flags from the intent extras and sets the window up, but
 * builds no player; onResume builds it through initData whenever none exists, and onStop and
 * onDestroy release it and set it to null. So each return from the background rebuilds the player
 * from startTime. The PiP and orientation callbacks share isPIP, isBackgroup and newOrientation
 * with onResume and the PiP button.
 */
package com.fendebex.discover.ui.details.core2.activity

import android.app.PictureInPictureParams
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.invisible
import com.fendebex.discover.R
import com.fendebex.discover.databinding.ActivityFullScreenVideoPlayerBinding

class FullScreenVideoPlayerActivity : AppCompatActivity() {
    /**
     * Bound to the calling thread's looper; null if that thread has none.
     */
    var handler: Handler? = Looper.myLooper()?.let { Handler(it) }
    private lateinit var binding: ActivityFullScreenVideoPlayerBinding
    private var player: ExoPlayer? = null
    var videoLink: String? = ""
    var closeScreen: Boolean = false
    var isPlusVideo: Boolean = false
    /**
     * Last known orientation, which the PiP button uses to decide whether to request portrait
     * before entering PiP.
     */
    var newOrientation: Int = Configuration.ORIENTATION_PORTRAIT
    /**
     * Start offset in milliseconds, from the PROGRESS extra given in seconds: 42 becomes 42000 for
     * seekTo.
     */
    var startTime: Int = 0
    var videoWatchedTime = 0
    var timer: CountDownTimer? = null
    var runnable: Runnable? = null
    /**
     * Kept across player rebuilds, so a new player starts at volume 0 or 1 to match.
     */
    var isMuted: Boolean = false
    var isPIP: Boolean = false
    /**
     * Cleared when PiP ends so that the next onResume skips a rebuild; onResume sets it back to
     * true afterwards.
     */
    var isBackgroup: Boolean = true

    /**
     * The player is built only for a non-empty link; the PiP and close buttons are wired either
     * way.
     */
    private fun initData() {
        if (!videoLink.isNullOrEmpty()) {
            val renderersFactory = DefaultRenderersFactory(this)
            // Lets the renderer try another decoder if the first fails to initialize.
            renderersFactory.setEnableDecoderFallback(true)

            player = SimpleExoPlayer.Builder(
                this,
                renderersFactory
            )
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setBufferDurationsMs(25000, 50000, 1500, 2000)
                        .build()
                )
                .build()

            binding.videoFullScreen.player = player
            // The caption resource becomes the user agent that the data source sends with its
            // requests.
            val CORE_INCAPTION = getString(com.fendebex.commons.R.string.CORE_IN_CAPTION)

            val dataSourceFactory: DataSource.Factory =
                DefaultDataSourceFactory(this, Util.getUserAgent(this, CORE_INCAPTION))
            val mediaSource: MediaSource =
                DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(
                        Uri.parse(videoLink)
                    )
                )
            player?.setMediaSource(mediaSource)
            // The seek comes before prepare so that loading starts at the offset.
            player?.seekTo(startTime.toLong())
            player?.volume = if (isMuted) 0f else 1f
            player?.prepare()
            player?.playWhenReady = true

            player?.addListener(object : Player.Listener {
                @Suppress("DEPRECATION")
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY -> {
                            Log.d("MC_", "Player is ready")
                            if (playWhenReady) {
                                Log.d("MC_", "Player is playing")
                                // The mute toggle is attached only once playback is ready and
                                // playing, so taps before that do nothing. Each later
                                // ready-and-playing event replaces the listener.
                                binding.loutSoundSetting.setOnClickListener {
                                    if (isMuted) {
                                        binding.imgSound.setImageDrawable(
                                            getDrawable(R.drawable.ic_sound)
                                        )
                                        player?.volume = 1f
                                    } else {
                                        binding.imgSound.setImageDrawable(
                                            getDrawable(R.drawable.ic_muted)
                                        )
                                        player?.volume = 0f
                                    }
                                    isMuted = !isMuted
                                }
                            } else {
                                Log.d("MC_", "Player is ready but paused")
                            }
                        }

                        Player.STATE_ENDED -> {
                            Log.d("MC_", "Playback ended")
                            // The activity closes when the video reaches its end.
                            finish()
                        }

                        Player.STATE_IDLE -> {}
                        Player.STATE_BUFFERING -> {}
                    }
                }
            })
        }
        // The PiP aspect ratio comes from the screen size, so a 1080x2340 portrait screen gives
        // Rational(1080, 2340).
        val display = this@FullScreenVideoPlayerActivity.windowManager.defaultDisplay
        val screenResolution = Point()
        display.getSize(screenResolution)

        val width = screenResolution.x
        val height = screenResolution.y
        val ratio = Rational(width, height)
        val pipBuilder = PictureInPictureParams.Builder()

        if (this.packageManager != null &&
            this.packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )
        ) {
            // The built object is discarded; the builder keeps the ratio for the build calls in
            // the click handler.
            pipBuilder.setAspectRatio(ratio).build()
            binding.imgSwitchPip.setOnClickListener {
                // From landscape, portrait is requested before entering PiP; after either branch
                // the request returns to sensor-driven rotation.
                if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    this.enterPictureInPictureMode(pipBuilder.build())
                } else {
                    this.enterPictureInPictureMode(pipBuilder.build())
                }
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        } else {
            // Without the system PiP feature the button stays hidden.
            binding.imgSwitchPip.invisible()
        }

        binding.imgClose.setOnClickListener {
            // Released here as well as in onStop, so the player is already null by the time the
            // back press finishes the activity.
            player?.release()
            player = null
            onBackPressed()
        }
    }

    /**
     * Landscape makes the video view fill the window; portrait keeps the full width but wraps the
     * height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newOrientation = newConfig.orientation
        updateFullScreenStatus(newOrientation)
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.videoFullScreen.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoFullScreen.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoFullScreen.requestLayout()
        } else {
            binding.videoFullScreen.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding.videoFullScreen.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoFullScreen.requestLayout()
        }
    }

    /**
     * The fullscreen window flag is on only in landscape and cleared in any other orientation.
     */
    private fun updateFullScreenStatus(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this@FullScreenVideoPlayerActivity.window.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            this@FullScreenVideoPlayerActivity.window.clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    /**
     * The extras are read before the layout is inflated; the player itself is first built in
     * onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ColorsUtil.setShopBottomNavigationIndicator(this)
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("VIDEO_LINK")) {
                videoLink = extras.getString("VIDEO_LINK")
            }
            if (extras.containsKey("PROGRESS")) {
                // The missing-key check keeps startTime at 0 when no progress is given.
                startTime = extras.getInt("PROGRESS").times(1000)
            }
            if (extras.containsKey("VIDEO_CLOSE_ACTION")) {
                closeScreen = extras.getBoolean("VIDEO_CLOSE_ACTION")
            }
            if (extras.containsKey("VIDEO_PLUS")) {
                isPlusVideo = extras.getBoolean("VIDEO_PLUS")
            }
        }

        binding = ActivityFullScreenVideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The starting orientation sets the fullscreen flag and the PiP button behaviour until the
        // first configuration change.
        newOrientation = resources.configuration.orientation
        updateFullScreenStatus(newOrientation)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The system bars draw their own background so the status bar colour takes effect.
        window.statusBarColor = getColor(com.fendebex.commons.R.color.neutral100dark)
    }

    /**
     * The sound and video controls stay hidden while the window is small.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onPictureInPictureModeChanged(isInPipMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig)

        // update a boolean flag
        isPIP = isInPipMode

        // update the UI elements
        if (isInPipMode) {
            // hide the sound and video controls
            binding.loutSoundSetting.visibility = View.GONE
            binding.loutVideoSetting.visibility = View.GONE
        } else {
            // restore the sound and video controls
            binding.loutSoundSetting.visibility = View.VISIBLE
            binding.loutVideoSetting.visibility = View.VISIBLE
            // Suppresses the rebuild in the onResume that may follow, so the current player keeps
            // playing.
            isBackgroup = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Releasing on stop frees the decoder while the activity is not visible; the null value
        // tells onResume to rebuild.
        player?.release()
        player = null
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }

    override fun onResume() {
        super.onResume()

        // A rebuild needs all three conditions: not in PiP, not just back from PiP, and no current
        // player. On a first launch isBackgroup starts true and player is null, so initData runs.
        if (!isPIP && isBackgroup && player == null) {
            initData()
        }
        isBackgroup = true
    }

    override fun onPause() {
        super.onPause()
    }
}
