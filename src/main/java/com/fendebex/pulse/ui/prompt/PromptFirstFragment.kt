/*
 * Shows a looping, muted-by-default preview video. It has a mute toggle, a countdown of the
 * remaining time, and a tap that opens a full-screen player. The direct link is fetched from the
 * Vimeo API and returned on the main thread to onVideoUrlLoaded. That method stores videoUrl and
 * calls initPlayer only once the view is at least STARTED; otherwise onStart starts the player
 * from the stored link. viewGeneration ties each fetch to the view that asked for it, and
 * pendingVideoError holds back an error dialog until the fragment is resumed. onStop and
 * onDestroyView detach the player callbacks and drop mediaPlayer.
 */
package com.fendebex.pulse.ui.prompt

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.pulse.R
import com.fendebex.commons.R as commonsR
import com.fendebex.home.R as homeR
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference
import java.util.Locale

class PromptFirstFragment : Fragment() {

    private var videoSubscription: VideoView? = null
    private var loutSoundSetting: LinearLayout? = null
    private var imgSound: ImageView? = null
    /**
     * Set only by the prepared callback, and cleared on error, stop or view destruction;
     * updateVolumeState applies the volume through it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Starts true, so the first prepared player gets volume 0; as a fragment field it keeps its
     * value when the view is recreated.
     */
    private var isMuted = true
    private var tvVideoTimer: TextView? = null
    private var loutVideo: ConstraintLayout? = null
    /**
     * Empty means no link yet: onViewCreated fetches only while it is empty, so a recreated view
     * reuses a link already loaded.
     */
    private var videoUrl: String = ""
    private var loadingVideo: RelativeLayout? = null
    /**
     * Bumped in onDestroyView; a fetch captures it, so a result started at 0 that arrives after
     * the view was destroyed (now 1) is dropped.
     */
    private var viewGeneration = 0
    /**
     * Set when a fetch fails while the fragment is not resumed; onResume shows the dialog once and
     * clears it.
     */
    private var pendingVideoError = false

    companion object {
        private const val TIMER_UPDATE_INTERVAL_MS = 500L
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_prompt_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        videoSubscription = view.findViewById<VideoView?>(R.id.videoSubscription)
        loutSoundSetting = view.findViewById<LinearLayout?>(R.id.loutSoundSetting)
        imgSound = view.findViewById<ImageView?>(R.id.imgSound)
        tvVideoTimer = view.findViewById<TextView?>(R.id.tvVideoTimer)
        loutVideo = view.findViewById<ConstraintLayout?>(R.id.loutVideo)
        loadingVideo = view.findViewById<RelativeLayout?>(R.id.loadingVideo)

        // Listeners and the mute icon are set first; observePlaybackTime needs viewLifecycleOwner,
        // which exists only from this point.
        initListener()
        updateVolumeState()
        observePlaybackTime()
        // Offline, nothing is fetched; tapping the video later either retries the fetch or shows
        // this dialog again.
        if (!isConnected()) {
            showNoInternetDialog()
        } else {
            if (videoUrl.isEmpty()) {
                getSubscriptionVideoUrl()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // On the first start videoUrl is still empty, so playback begins from onVideoUrlLoaded;
        // after a stop it is rebuilt here because onStop called stopPlayback.
        if (videoUrl.isNotEmpty() && isConnected()) {
            initPlayer(videoUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingVideoError) {
            pendingVideoError = false
            showErrorDialog(getString(commonsR.string.GENERAL_ERROR_VIDEO_REQUEST_MESSAGE))
        }
        // Resumes playback after onPause; if the player is still preparing, the prepared listener
        // starts it instead.
        if (isConnected()) videoSubscription?.start()
    }

    override fun onPause() {
        videoSubscription?.pause()
        super.onPause()
    }

    override fun onStop() {
        // Listeners are removed before stopPlayback so a late prepare or error callback cannot set
        // mediaPlayer again.
        videoSubscription?.setOnPreparedListener(null)
        videoSubscription?.setOnErrorListener(null)
        videoSubscription?.stopPlayback()
        mediaPlayer = null
        super.onStop()
    }

    override fun onDestroyView() {
        // Invalidates any fetch still in flight for this view.
        viewGeneration++
        pendingVideoError = false
        loutSoundSetting?.setOnClickListener(null)
        loutVideo?.setOnClickListener(null)
        videoSubscription?.apply {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            stopPlayback()
        }
        mediaPlayer = null
        videoSubscription = null
        loutSoundSetting = null
        imgSound = null
        tvVideoTimer = null
        loutVideo = null
        loadingVideo = null
        super.onDestroyView()
    }

    private fun observePlaybackTime() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The loop runs only while the view is resumed, is cancelled on pause and restarts on
            // the next resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (isActive) {
                    updatePlaybackTime()
                    delay(TIMER_UPDATE_INTERVAL_MS)
                }
            }
        }
    }

    private fun updatePlaybackTime() {
        videoSubscription?.let { videoView ->
            val duration = videoView.duration
            // VideoView reports -1 until prepared, so the label keeps its old text until a real
            // duration is known.
            if (duration > 0) {
                // Remaining time in whole seconds, rounded up
                val remainingSeconds = ((duration.toLong() - videoView.currentPosition)
                    .coerceAtLeast(0L) + 999) / 1000
                tvVideoTimer?.text = "%d:%02d".format(Locale.getDefault(), remainingSeconds / 60, remainingSeconds % 60)
            }
        }
    }

    private fun isConnected(): Boolean {
        val connectivityManager = requireContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing service or no active network both count as offline.
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    private fun initPlayer(subscriptionVideoUrl: String) {
        videoSubscription?.apply {
            setZOrderMediaOverlay(true)
            // Returning true marks the error handled, so VideoView shows no dialog of its own.
            setOnErrorListener { _, _, _ ->
                if (videoSubscription === this) mediaPlayer = null
                true
            }
            setOnPreparedListener { mp ->
                if (videoSubscription !== this) return@setOnPreparedListener
                mediaPlayer = mp
                mp.isLooping = true
                updateVolumeState()
                updatePlaybackTime()
                // Preparing can finish after onPause; pausing here keeps the video from playing
                // until onResume calls start.
                if (this@PromptFirstFragment.isResumed()) {
                    start()
                } else {
                    pause()
                }
            }
            setVideoPath(subscriptionVideoUrl)
            requestFocus()
            // Calling start before the video is prepared makes VideoView play as soon as it is
            // ready.
            if (this@PromptFirstFragment.isResumed()) {
                start()
            }
        }
    }

    private fun initListener() {
        loutSoundSetting?.setOnClickListener {
            isMuted = !isMuted
            updateVolumeState()
        }

        loutVideo?.setOnClickListener {
            // With a link, this opens the full-screen activity named by class, passing the link
            // and a close flag. Online without a link (the fetch failed), it retries; offline, it
            // shows the dialog.
            if (isConnected() && videoUrl.isNotEmpty()) {
                val intent = Intent().apply {
                    setClassName(
                        requireContext(),
                        "com.fendebex.pulse.ui.videos.PlayVideoFullActivity"
                    )
                    putExtra("VIDEO_LINK", videoUrl)
                    putExtra("VIDEO_CLOSE_ACTION", true)
                }
                startActivity(intent)
            } else if (isConnected()) {
                getSubscriptionVideoUrl()
            } else {
                showNoInternetDialog()
            }
        }
    }

    private fun updateVolumeState() {
        val iconRes = if (isMuted) homeR.drawable.ic_muted else homeR.drawable.ic_sound
        val volume = if (isMuted) 0f else 1f

        imgSound?.setImageDrawable(requireContext().getDrawable(iconRes))
        // Before prepare mediaPlayer is null, so the prepared listener calls this again to apply
        // the volume.
        mediaPlayer?.setVolume(volume, volume)
    }

    private fun showNoInternetDialog() {
        MaterialDialog.Builder(requireContext())
            .title(getString(commonsR.string.GENERAL_ALERT_TITLE_NO_INTERNET))
            .content(getString(commonsR.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
            .positiveText(commonsR.string.GENERAL_ACKNOWLEDGE)
            .show()
    }

    private fun showErrorDialog(message: String) {
        MaterialDialog.Builder(requireContext())
            .title(getString(commonsR.string.GENERAL_ALERT_TITLE_ERROR))
            .content(message)
            .positiveText(commonsR.string.GENERAL_ACKNOWLEDGE)
            .show()
    }

    private fun getSubscriptionVideoUrl() {
        loadingVideo?.visibility = View.VISIBLE
        // The weak reference lets the fragment be collected while the request is pending; the
        // handler and captured generation deliver the result on the main thread only to the view
        // that asked.
        val weakFragment = WeakReference(this)
        val generation = viewGeneration
        val mainHandler = Handler(Looper.getMainLooper())
        VimeoApiClient.instance().fetchVideo(
            "https://api.vimeo.com/me/videos/715149897",
            null,
            null,
            null,
            object :
                VimeoCallback<Video> {
                override fun onSuccess(success: VimeoResponse.Success<Video>) {
                    // Takes the first download link; a null anywhere in the chain yields null,
                    // which onVideoUrlLoaded treats as failure.
                    val url = success.data?.download?.firstOrNull()?.link
                    mainHandler.post { weakFragment.get()?.onVideoUrlLoaded(generation, url) }
                }

                override fun onError(error: VimeoResponse.Error) {
                    // An API error goes down the same path as a missing link.
                    mainHandler.post { weakFragment.get()?.onVideoUrlLoaded(generation, null) }
                }
            }
        )
    }

    private fun onVideoUrlLoaded(generation: Int, url: String?) {
        // Ignore results that arrive after the view was destroyed or recreated
        if (generation != viewGeneration || view == null || !isAdded) return
        // The spinner is hidden for both success and failure.
        loadingVideo?.visibility = View.GONE
        // A blank link counts as failure; the dialog is shown only when resumed, and otherwise
        // deferred to onResume.
        if (url.isNullOrBlank()) {
            if (isResumed()) {
                showErrorDialog(getString(commonsR.string.GENERAL_ERROR_VIDEO_REQUEST_MESSAGE))
            } else {
                pendingVideoError = true
            }
            return
        }
        videoUrl = url
        // Before STARTED, onStart reads videoUrl and calls initPlayer itself, so the player is not
        // set up twice.
        if (viewLifecycleOwner.lifecycle.currentState
                .isAtLeast(Lifecycle.State.STARTED)
        ) {
            initPlayer(url)
        }
    }
}
