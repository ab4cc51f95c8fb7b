/*
 * Plays one video link full screen with ExoPlayer, starting from an offset passed in the intent,
 * with mute, close and picture-in-picture controls laid over the player. onCreate reads the
 * extras, inflates the binding, wires the controls, builds the player and, while started, finishes
 * on a close event from LearnEventHub. onResume can rebuild a missing player and starts a
 * one-second loop that emits watched seconds to LearnEventHub. onPause saves the position in
 * shared preferences, and onDestroy stops the loop, removes that preference and releases the
 * player.
 */
package com.fendebex.pulse.ui.videos

import android.app.PictureInPictureParams
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.R
import com.fendebex.pulse.databinding.ActivityPlayVideoFullBinding
import com.fendebex.pulse.ui.learn.events.LearnEventHub
import kotlinx.coroutines.launch

class PlayVideoFullActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPlayVideoFullBinding
    private var isMuted = false
    internal var player: ExoPlayer? = null
    private var isPIP = false
    /**
     * Start offset in milliseconds; the PROGRESS extra is in seconds, so 12 becomes 12000.
     */
    private var startTime: Int = 0
    /**
     * Whole seconds of the current position, refreshed by the progress loop started in onResume.
     */
    internal var videoWatchedTime = 0
    private var runnable: Runnable? = null
    /**
     * When true, the player listener finishes the activity once playback reaches STATE_ENDED.
     */
    private var closeScreen = false
    private var videoLink: String? = ""

    /**
     * onResume may build a player only while this is true; leaving PiP clears it for one resume,
     * and onResume sets it back to true.
     */
    private var isBackgroundInit: Boolean = true
    /**
     * Bound to the looper of the thread that builds the activity; if that thread has no looper
     * this is null and the progress loop never runs.
     */
    internal var handler: Handler? = Looper.myLooper()?.let { Handler(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.extras?.let {
            if (it.containsKey("VIDEO_LINK")) {
                videoLink = it.getString("VIDEO_LINK")
            }
            if (it.containsKey("PROGRESS")) {
                startTime = it.getInt("PROGRESS") * 1000
            }
            if (it.containsKey("VIDEO_CLOSE_ACTION")) {
                closeScreen = it.getBoolean("VIDEO_CLOSE_ACTION")
            }
        }
        binding = ActivityPlayVideoFullBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initUi()
        initPlayer()

        /** close the full screen video when a close event is emitted
         */
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                LearnEventHub.closeLearnFullScreenVideo.collect {
                    finish()
                    LearnEventHub.clearLearnVideoProgressReplayCache()
                }
            }
        }
        // Seeds the orientation from the current configuration, so the PiP button knows it before
        // any configuration change arrives.
        newOrientation = resources.configuration.orientation
        hideSystemUi()
    }

    private fun initUi() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Because the decor no longer fits system windows, both overlays are pushed below the
        // status bar: at density 2.0 with a 48 px inset, the top margin is 20 + 48 = 68 px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            binding.loutVideoSetting.layoutParams =
                (binding.loutVideoSetting.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = dp(10) + top
                }
            binding.loutSoundSetting.layoutParams =
                (binding.loutSoundSetting.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = top + dp(10)
                }
            insets
        }

        val pipSupported =
            this.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        if (pipSupported == true) {
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            // The ratio comes from the display size when initUi runs and is not rebuilt after
            // rotation.
            val aspectRatio = Rational(size.x, size.y)
            val pipBuilder = PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)
            val pipParams: PictureInPictureParams? = pipBuilder.build()
            binding.imgSwitchPip.setOnClickListener {
                if (pipParams != null) {
                    // In landscape the activity is forced to portrait before entering PiP;
                    // afterwards the requested orientation goes back to following the sensor.
                    if (newOrientation == ORIENTATION_LANDSCAPE) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        enterPictureInPictureMode(pipParams)
                    } else {
                        enterPictureInPictureMode(pipParams)
                    }
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
        } else {
            // INVISIBLE hides the button but keeps its place in the layout.
            binding.imgSwitchPip.visibility = View.INVISIBLE
        }
        binding.imgClose.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun initPlayer() {
        // A null or empty link builds no player, so player stays null and each later onResume
        // calls this again.
        videoLink?.let { link ->
            if (link.isNotEmpty()) {
                val exoPlayer = ExoPlayer.Builder(this).build()
                binding.playerFullScreen.player = exoPlayer
                binding.playerFullScreen.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                exoPlayer.setMediaItem(MediaItem.fromUri(link))
                exoPlayer.prepare()

                // Seeking happens only for a positive offset; otherwise playback starts from the
                // beginning.
                if (startTime > 0) {
                    exoPlayer.seekTo(startTime.toLong())
                }
                exoPlayer.playWhenReady = true

                binding.loutSoundSetting.setOnClickListener {
                    // Swaps the icon and sets volume to full or zero before flipping the flag, so
                    // the flag always names the state just applied.
                    if (isMuted) {
                        binding.imgSound.setImageResource(R.drawable.ic_sound)
                        exoPlayer.volume = 1f
                    } else {
                        binding.imgSound.setImageResource(R.drawable.ic_muted)
                        exoPlayer.volume = 0f
                    }
                    isMuted = !isMuted
                }
                player = exoPlayer

                // Brings the overlays above the player view so they stay visible and clickable.
                binding.loutVideoSetting.bringToFront()
                binding.loutSoundSetting.bringToFront()

                player?.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (playbackState == Player.STATE_ENDED) {
                            if (closeScreen) {
                                finish()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Overwritten in onCreate and on every configuration change; the PiP button reads it.
     */
    private var newOrientation = 1

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newOrientation = newConfig.orientation
        hideSystemUi()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUi()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // While in PiP, onResume does not try to build a player.
        isPIP = isInPictureInPictureMode
        if (isInPictureInPictureMode) {
            binding.loutSoundSetting.visibility = View.GONE
            binding.loutVideoSetting.visibility = View.GONE
        } else {
            binding.loutSoundSetting.visibility = View.VISIBLE
            binding.loutVideoSetting.visibility = View.VISIBLE
            // Makes the resume that follows leaving PiP skip initPlayer.
            isBackgroundInit = false
            hideSystemUi()
        }
    }

    override fun onResume() {
        super.onResume()
        // A player is built only outside PiP, not right after leaving PiP, and only when none
        // exists.
        if (!isPIP && isBackgroundInit && player == null) {
            initPlayer()
        }
        isBackgroundInit = true
        hideSystemUi()

        // The loop starts one second after resume and removes any earlier runnable so loops do not
        // stack. Each tick reposts itself every 1000 ms and emits seconds plus one when above
        // zero: a position of 4700 ms gives 4 and emits 5. It is not stopped in onPause, only in
        // onDestroy.
        handler?.postDelayed({
            runnable?.let { handler?.removeCallbacks(it) }
            runnable = object : Runnable {
                override fun run() {
                    this@PlayVideoFullActivity.player?.let { player ->
                        videoWatchedTime = (player.currentPosition / 1000).toInt()
                        if (videoWatchedTime > 0) {
                            LearnEventHub.emitLearnVideoProgressSeconds(videoWatchedTime + 1)
                        }
                    }
                    handler?.postDelayed(this, 1000)
                }
            }
            handler?.postDelayed(runnable!!, 1000)
        }, 1000)
    }

    override fun onPause() {
        // Stores the position in milliseconds before the superclass pause; 0 when there is no
        // player.
        SharedPreferencesUtils.setInt(this, "videoWatchedTime", (player?.currentPosition ?: 0L).toInt())
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        runnable?.let {
            handler?.removeCallbacks(it)
        }
        // Also drops the pending one-second starter posted by onResume.
        handler?.removeCallbacksAndMessages(null)
        // The saved position is removed here, so it does not outlive this activity.
        SharedPreferencesUtils.remove(this, "videoWatchedTime")
        player?.release()
        player = null
        // Detaches the released player from the view.
        binding.playerFullScreen.player = null
    }

    private fun hideSystemUi() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Hides both system bars; a swipe shows them briefly, then they hide again.
        WindowInsetsControllerCompat(window, binding.root).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Converts dp to pixels, dropping the fraction: 10 at density 2.625 gives 26.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
