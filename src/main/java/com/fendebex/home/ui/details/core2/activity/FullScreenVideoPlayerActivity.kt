/*
 * Plays one video URL, passed in the launching intent, on an ExoPlayer-backed screen that has
 * mute, picture-in-picture and close controls. onCreate reads the extras, inflates the layout and
 * applies full-screen flags for the current orientation. The player itself is built in initData,
 * which runs from onResume only when not in picture-in-picture mode, when isBackgroup is true and
 * when no player exists. onStop and onDestroy release the player, so each qualifying resume builds
 * a fresh one.
 */
package com.fendebex.home.ui.details.core2.activity

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.app.PictureInPictureParams
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource

import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.invisible
import com.fendebex.home.R
import com.fendebex.home.databinding.ActivityFullScreenVideoPlayerBinding

class FullScreenVideoPlayerActivity: AppCompatActivity() {
    private lateinit var binding: ActivityFullScreenVideoPlayerBinding
    private var player: ExoPlayer? = null
    /**
     * When this is null or empty, initData creates no player but still wires the
     * picture-in-picture and close buttons.
     */
    var videoLink: String? = ""
    var isMuted = false
    /**
     * Start position in milliseconds, taken from the PROGRESS extra given in seconds; for example
     * 30 becomes 30000.
     */
    var startTime = 0
    var runnable: Runnable? = null
    var timer: CountDownTimer? = null
    var videoWatchedTime = 0
    var closeScreen = false
    var isPlusVideo = false
    var isPIP = false
    /**
     * Gate read by onResume. Leaving picture-in-picture sets it false, and onResume always sets it
     * back to true.
     */
    var isBackgroup = true
    var handler: Handler? = Looper.myLooper()?.let { Handler(it) }
    /**
     * Latest orientation, which the picture-in-picture click handler reads to decide whether to
     * request portrait first.
     */
    var newOrientation = Configuration.ORIENTATION_PORTRAIT
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ColorsUtil.setShopBottomNavigationIndicator(this)

        intent.extras?.also {
            if (it.containsKey("VIDEO_LINK")) {
                videoLink = it.getString("VIDEO_LINK")
            }
            if (it.containsKey("PROGRESS")) {
                startTime = it.getInt("PROGRESS") * 1000
            }
            if (it.containsKey("VIDEO_CLOSE_ACTION")) {
                closeScreen = it.getBoolean("VIDEO_CLOSE_ACTION")
            }

            if (it.containsKey("VIDEO_PLUS")) {
                isPlusVideo = it.getBoolean("VIDEO_PLUS")
            }
        }

        // If inflation throws, the activity finishes with binding unset, which is why the
        // lifecycle callbacks check ::binding.isInitialized before touching views.
        try {
            binding = ActivityFullScreenVideoPlayerBinding.inflate(layoutInflater)
        } catch (exception: RuntimeException) {
            Log.e( "FullScreenVideoPlayerActivity", "Unable to inflate the full-screen video player", exception)
            finish()
            return
        }
        setContentView(binding.root)
        newOrientation = resources.configuration.orientation

        // Applied here because onConfigurationChanged reports only later changes, not the
        // orientation the activity starts in.
        updateFullScreenStatus(newOrientation)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = getColor(com.fendebex.commons.R.color.neutral100dark)

    }

    @Suppress("DEPRECATION")
    private fun initData(){
        if (!videoLink.isNullOrEmpty()) {
            val renderersFactory = DefaultRenderersFactory(this)
            // Lets the player try a lower-priority decoder when the preferred one fails to
            // initialise.
            renderersFactory.setEnableDecoderFallback(true)
            // Buffer at least 25 s and at most 50 s. Playback starts with 1.5 s buffered, and
            // after a rebuffer it resumes with 2 s buffered.
            val loadControl: LoadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    25000, 50000,
                    1500, 2000
                )
                .build()

            player = SimpleExoPlayer.Builder(this, renderersFactory)
                .setLoadControl(loadControl).build()

            binding.videoFullScreen.player = player

            // This is the MediaSource representing the media to be played.
            val dataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(
                this,
                Util.getUserAgent(
                    this,
                    getString(com.fendebex.commons.R.string.CORE_IN_CAPTION)
                )
            )
            val videoSource: MediaSource =
                DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(
                        Uri.parse(videoLink)
                    )
                )

            // Prepare the player with the source.
            player?.setMediaSource(videoSource, startTime.toLong())
            // isMuted is a field, so a rebuilt player keeps the mute choice made on an earlier
            // player.
            player?.volume = if (isMuted) 0f else 1f
            player?.prepare()
            player?.playWhenReady = true
            player?.addListener(object :
                Player.Listener {
                @Suppress("DEPRECATION")
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                        }
                        Player.STATE_IDLE -> {
                        }

                        Player.STATE_READY -> {
                            Log.d("MC_", "Player is ready")

                            if (playWhenReady) {
                                Log.d("MC_", "Player is playing")
                                // The sound control gets no click handler until playback first
                                // reaches READY while set to play. Each later such transition
                                // replaces the handler with an equal one.
                                binding.loutSoundSetting.setOnClickListener {
                                    if (isMuted) {
                                        binding.imgSound.setImageDrawable(
                                            getDrawable(
                                                R.drawable.ic_sound
                                            )
                                        )
                                        player?.volume = 1.0f
                                    } else {
                                        binding.imgSound.setImageDrawable(
                                            getDrawable(
                                                R.drawable.ic_muted
                                            )
                                        )
                                        player?.volume = 0f
                                    }
                                    // Flipped after the icon and volume are set, so each branch
                                    // reads the state from before the tap.
                                    isMuted = !isMuted
                                }

                            } else {
                                Log.d("MC_", "Player is ready but paused")
                            }
                        }

                        Player.STATE_ENDED -> {
                            Log.d("MC_", "Playback ended")
                            // The screen closes on its own at the end of the video.
                            finish()
                        }
                    }
                }
            })
        }

        val display: Display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width: Int = size.x
        val height: Int = size.y

        // The aspect ratio is the full display's width over its height, for example 2340 by 1080
        // in landscape.
        val rational = Rational(width, height)

        if(packageManager!=null) {
            // The click handler is attached only on devices that report picture-in-picture
            // support.
            if(packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                val pipBuilder = PictureInPictureParams.Builder()
                pipBuilder.setAspectRatio(rational).build()
                binding.imgSwitchPip.setOnClickListener { view: View? ->
                    if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        enterPictureInPictureMode(pipBuilder.build())
                    } else {
                        enterPictureInPictureMode(pipBuilder.build())
                    }
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
        }
        else
        {
            binding.imgSwitchPip.invisible()
        }

        binding.imgClose.setOnClickListener { view: View? ->
            player?.release()
            player = null
            onBackPressed()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Skipped when inflation failed in onCreate, since the views do not exist.
        if (!::binding.isInitialized) {
            return
        }
        // Stored before the layout update so the picture-in-picture button sees the new
        // orientation.
        newOrientation = newConfig.orientation
        updateFullScreenStatus(newOrientation)
        val screenOrientation=newOrientation
        // In landscape the video view fills the screen. In portrait it keeps full width and takes
        // the height its content needs.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE ){
            binding.videoFullScreen.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoFullScreen.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoFullScreen.requestLayout()

        }else {
            binding.videoFullScreen.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding.videoFullScreen.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.videoFullScreen.requestLayout()
        }
    }
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if(!::binding.isInitialized){
            return
        }
        // While true, onResume will not build a player.
        isPIP=isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            binding.loutSoundSetting.setVisibility(View.GONE)
            binding.loutVideoSetting.setVisibility(View.GONE)
        } else {
            binding.loutSoundSetting.setVisibility(View.VISIBLE)
            binding.loutVideoSetting.setVisibility(View.VISIBLE)
            // Leaving picture-in-picture is followed by an onResume. This makes that resume skip
            // initData, and onResume then restores the flag for later resumes.
            isBackgroup = false
        }
    }

    override fun onResume() {
        super.onResume()
        if(!::binding.isInitialized ||isFinishing || isDestroyed){
            return
        }
        // The null check stops a second player from being built when the activity resumes without
        // having stopped.
        if (!isPIP && isBackgroup && player == null) {
            initData()
        }
        isBackgroup = true
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onStop() {
        super.onStop()
        // The player is released on every stop. The next qualifying onResume rebuilds it through
        // initData, so playback starts again from the initial start position.
        player?.release()
        player = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also covers a destroy that arrives without a preceding onStop. If onStop already ran,
        // player is null and this does nothing.
        player?.release()
        player = null
    }
    private fun updateFullScreenStatus(config: Int) {
        // Landscape hides the status bar and portrait shows it again. onCreate and
        // onConfigurationChanged both call this.
        if (config == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

}
