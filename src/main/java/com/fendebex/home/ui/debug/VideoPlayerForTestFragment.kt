/*
 * Plays a video bundled as a raw resource on a loop inside the fragment's player view.
 * onCreateView inflates the binding first, and onViewCreated then builds the player, attaches the
 * error listener and hands the player to the view. onDestroyView undoes these steps in reverse
 * order and releases the player. After a playback error, the listener reloads the current item so
 * the loop can carry on. The player is built with decoder fallback, buffering driven by time, and
 * live speed fixed at normal.
 */
package com.fendebex.home.ui.debug

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.SimpleExoPlayer
import com.fendebex.home.R
import com.fendebex.home.databinding.FragmentVideoPlayerBinding

class VideoPlayerForTestFragment : Fragment() {

    lateinit var videoPlayer: SimpleExoPlayer
    private lateinit var binding: FragmentVideoPlayerBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Joins the package name and the raw resource id into an android.resource URI, which
        // MediaItem.fromUri can load from the app's own resources.
        val path = "android.resource://" + requireContext().packageName + "/" + R.raw.h265_video

        videoPlayer = initPlayer(path)
        videoPlayer.addListener(playerListener)
        binding.videoPlayer.player = videoPlayer
        // initPlayer already set playWhenReady to true, and after pause followed by play it ends
        // up true again.
        videoPlayer.pause()
        videoPlayer.play()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVideoPlayerBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * The listener and the view are detached before release, so no callback or view reaches a
     * player that has been released.
     */
    override fun onDestroyView() {
        videoPlayer.removeListener(playerListener)
        binding.videoPlayer.player = null
        videoPlayer.release()
        super.onDestroyView()
    }

    private val playerListener = object : Player.Listener {

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)

            // Reload the current item so playback can recover after an error
            binding.videoPlayer.player?.let { player ->
                player.currentMediaItem?.let { mediaItem ->
                    binding.videoPlayer.player?.clearMediaItems()
                    // After an error the player sits idle, so the item is set again and prepare is
                    // called to start loading once more.
                    binding.videoPlayer.player?.setMediaItem(mediaItem)
                    binding.videoPlayer.player?.prepare()
                }
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        }
    }

    private fun initPlayer(
        videoPath: String,
    ): SimpleExoPlayer {

        // With decoder fallback, the player tries another decoder when the preferred one fails to
        // initialize.
        val renderersFactory: RenderersFactory = DefaultRenderersFactory(requireContext())
            .setEnableDecoderFallback(true)

        // Because time thresholds take priority, the buffered duration decides when loading stops,
        // not the byte target.
        val loadControl = DefaultLoadControl.Builder()
            .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
            .setPrioritizeTimeOverSizeThresholds(true).build()

        // Setting both fallback speeds to 1 stops live streams from being sped up or slowed down.
        val livePlaybackSpeedControl = DefaultLivePlaybackSpeedControl.Builder()
            .setFallbackMinPlaybackSpeed(1F)
            .setFallbackMaxPlaybackSpeed(1F)
            .build()

        return SimpleExoPlayer.Builder(requireContext(), renderersFactory)
            .setLoadControl(loadControl)
            .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
            .setUseLazyPreparation(false)
            .build().apply {
                repeatMode = Player.REPEAT_MODE_ALL
                playWhenReady = true
                setMediaItem(MediaItem.fromUri(Uri.parse(videoPath)))
                prepare()
            }
    }
}
