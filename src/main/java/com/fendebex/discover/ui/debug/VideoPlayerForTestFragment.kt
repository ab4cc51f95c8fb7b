/*
 * Plays a bundled raw H.265 video on a loop in this fragment's player view, and reloads the
 * current item whenever playback fails. onViewCreated builds the player through initPlayer,
 * attaches the error listener and binds the player to the view. onDestroyView undoes those steps
 * in reverse and then releases the player. videoPlayer is only set in onViewCreated, so reading it
 * before then throws.
 */
package com.fendebex.discover.ui.debug

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.LivePlaybackSpeedControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.SimpleExoPlayer
import com.fendebex.discover.R
import com.fendebex.discover.databinding.FragmentVideoPlayerBinding

class VideoPlayerForTestFragment : Fragment() {
    private lateinit var binding: FragmentVideoPlayerBinding

    lateinit var videoPlayer: SimpleExoPlayer

    private fun initPlayer(videoPath: String): SimpleExoPlayer {
        // Decoder fallback lets playback try another decoder if the first one chosen for the
        // stream fails to initialise.
        val renderersFactory =
            DefaultRenderersFactory(requireContext()).setEnableDecoderFallback(true)

        // With no target byte size, buffering is bounded by the duration thresholds, which take
        // priority over size.
        val loadControl: LoadControl = DefaultLoadControl.Builder()
            .setTargetBufferBytes(
                C.LENGTH_UNSET
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        // Setting both fallback speeds to 1 keeps live playback at normal speed instead of
        // speeding up or slowing down to track the live edge.
        val livePlaybackSpeedControl: LivePlaybackSpeedControl =
            DefaultLivePlaybackSpeedControl.Builder()
                .setFallbackMinPlaybackSpeed(1f)
                .setFallbackMaxPlaybackSpeed(1f)
                .build()

        // Lazy preparation is off, so the media source is prepared as soon as it is set, not when
        // playback reaches it.
        val exoPlayer =
            SimpleExoPlayer.Builder(requireContext(), renderersFactory)
                .setLoadControl(loadControl)
                .setLivePlaybackSpeedControl(livePlaybackSpeedControl)
                .setUseLazyPreparation(false)
                .build()
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        exoPlayer.playWhenReady = true

        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(videoPath)))
        exoPlayer.prepare()
        return exoPlayer
    }

    private val playerListener: Player.Listener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        }

        // Reload the current item after a playback error
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // Setting the same item again and calling prepare moves the player out of its error
            // state and retries from the start. If there is no player or no current item, nothing
            // happens.
            binding.videoPlayer.player?.currentMediaItem?.let { mediaItem ->
                binding.videoPlayer.player?.apply {
                    clearMediaItems()
                    setMediaItem(mediaItem)
                    prepare()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentVideoPlayerBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds an android.resource URI from the package name and the raw resource id, which
        // MediaItem.fromUri can load from the app's own resources.
        val uri = "android.resource://${requireContext().packageName}/${R.raw.h265_video}"

        videoPlayer = initPlayer(uri)
        videoPlayer.addListener(playerListener)
        binding.videoPlayer.player = videoPlayer

        videoPlayer.pause()
        videoPlayer.play()
    }

    override fun onDestroyView() {
        // The listener is removed and the view is detached before release, so the view never keeps
        // a released player.
        videoPlayer.removeListener(playerListener)
        binding.videoPlayer.player = null
        videoPlayer.release()
        super.onDestroyView()
    }
}
