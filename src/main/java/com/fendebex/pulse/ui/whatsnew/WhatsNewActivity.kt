/*
 * Shows the what's-new screen: a version label, a vertical list filled by WhatsNewAdapter, a Play
 * Store button and a video tile. Tapping the tile fetches a Vimeo video and passes its first
 * download link to a full-screen player activity started by class name. onCreate wires the views
 * and listeners, and calls to finish get a slide-out-bottom exit transition. onDestroy may then
 * launch the paywall unless the screen was opened from settings. The fetch leads to playback only
 * when the response has a download list whose first entry has a link; an error is only logged.
 */
package com.fendebex.pulse.ui.whatsnew

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.pulse.databinding.FragmentWhatsnewBinding
import com.fendebex.pulse.ui.subscriptions.PaywallActivity
import com.fendebex.pulse.ui.whatsnew.adapter.WhatsNewAdapter
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.paywall_promote.ForcedPaywallManager
import com.fendebex.pulse.utilities.whatsnew.DataUtil
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse

class WhatsNewActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: FragmentWhatsnewBinding

    /**
     * The video tile is hidden in onCreate only when this is false.
     */
    private var hasVideo: Boolean = true

    private var isFromSettings: Boolean = false
    private var mVideoLink: String = ""
    var timer: CountDownTimer? = null
    var isMuted: Boolean = true // default

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the views inflated below pick it up.
        ThemeManager.applyTheme(CommonAppContext.context)
        super.onCreate(savedInstanceState)
        binding = FragmentWhatsnewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Defaults to false when the intent or the extra is missing, which leaves onDestroy free
        // to show the paywall.
        isFromSettings = intent?.getBooleanExtra("is_from_settings", false) ?: false

        // If the close drawable can't be loaded, the header keeps its default back icon and
        // background.
        ContextCompat.getDrawable(this, com.fendebex.commons.R.drawable.ic_close)?.let {
            binding.headerView.setBackBtnDrawable(it)
            binding.headerView.setCloseNavigationBackground(true)
        }
        binding.headerView.findViewById<View>(com.fendebex.pulse.R.id.backButton).setOnClickListener() {
            finish()
        }

        binding.btnOpenGooglePlay.setOnClickListener(this)

        binding.tvVersion.text = "Version ${Utils.userPresentableAppVersionName}"

        binding.rvWhatsNew.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.rvWhatsNew.adapter = WhatsNewAdapter(this)

        if (!hasVideo) {
            binding.vVideo.visibility = View.GONE
        }

        // The nested posts defer the check until after layout, when both heights are measured.
        // When the content fits, for example 800 px of content in a 1200 px scroll view, the
        // gradient view is hidden.
        binding.vScroll.post {
            binding.vContent.post {
                if (binding.vContent.height <= binding.vScroll.height) {
                    binding.vGradient.visibility = View.GONE
                }
            }
        }

        // Each tap starts a new Vimeo fetch rather than reusing an earlier result.
        binding.vVideo.setOnClickListener {
            initVimeo()
        }

        SystembarUtils.applyThemeAwareSystemBars(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Show the forced paywall unless this screen was opened from settings
        if (ForcedPaywallManager(this).shouldShowForcedPaywall(true) && !isFromSettings) {
            // onDestroy runs for every destruction of the activity, so this check runs each time;
            // the paywall receives 1899 as its from_key extra.
            val intent = Intent(this, PaywallActivity::class.java)
            intent.putExtra("from_key", 1899)
            startActivity(intent)
        }
    }

    override fun onClick(view: View?) {
        // Only the Play Store button is handled; any other view passed in does nothing.
        when (view) {
            binding.btnOpenGooglePlay -> {
                val intent = Intent(Intent.ACTION_VIEW)
                // Opens the store listing with ACTION_VIEW, then finishes so this screen closes
                // behind it.
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.fendebex.pulse")
                startActivity(intent)
                finish()
            }
        }
    }

    // region Vimeo Player
    private fun initVimeo() {

        // The link comes from DataUtil, and null is passed for the other three parameters.
        VimeoApiClient.instance()
            .fetchVideo(
                DataUtil.getVideoLink(),
                null,
                null,
                null,
                object : VimeoCallback<Video> {

                    override fun onError(error: VimeoResponse.Error) {
                        // Inside the object expression, javaClass refers to the anonymous callback
                        // class, not the activity.
                        val tag = javaClass.simpleName
                        Log.d(tag, error.message)
                    }

                    override fun onSuccess(data: VimeoResponse.Success<Video>) {
                        // Only the first downloadable file is used; a null list, an empty list or
                        // a null link ends the chain with no feedback.
                        data.data.download?.let {
                            it.firstOrNull()?.let { downloadableVideoFile ->
                                downloadableVideoFile.link?.let {
                                    playVideo(it)
                                }
                            }
                        }

                    }
                }
            )
    }

    private fun playVideo(vimeoLink: String) {

        val intent = Intent()
        // The target activity is named by a string, so the compiler does not check that it exists;
        // the link is sent with VIDEO_CLOSE_ACTION set to true.
        intent.setClassName(this, "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")

        intent.putExtra("VIDEO_LINK", vimeoLink)
        intent.putExtra("VIDEO_CLOSE_ACTION", true)
        startActivity(intent)
    }
    // endregion

    override fun finish() {
        // super.finish runs first, then the close transition is replaced with no enter animation
        // and the slide-out-bottom exit.
        super.finish()
        // From API 34, overrideActivityTransition with OVERRIDE_TRANSITION_CLOSE is used; older
        // versions use the deprecated overridePendingTransition with the same animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                0,
                com.fendebex.commons.R.anim.slide_out_bottom
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom)
        }
    }
}
