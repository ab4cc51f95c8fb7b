/*
 * Shows the magnetic tuner accessory detail page as a Compose screen inside a fragment.
 * onCreateView reads the accessory lists and shipping text once, while the campaign and the
 * video-loading flag live in Compose state fields that the screen reads, so any write to them
 * recomposes it. onViewCreated sends system back through close and starts a loop that refreshes
 * the campaign while the view is started. A video tap fetches a Vimeo video and opens a
 * full-screen player, and the buy and shop taps open the store collection activity.
 */
package com.fendebex.home.ui.details.accessory.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.fendebex.commons.R
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.home.ui.details.accessory.compose.MagneticTunerDetailScreen
import com.fendebex.home.ui.details.accessory.data.AccessoryDataUtil
import com.fendebex.home.ui.details.accessory.data.MagneticTunerCampaign
import com.fendebex.home.ui.mainscreen.DiscoverDetailsActivity
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MagneticTunerDetailFragment : Fragment() {
    /**
     * Compose state, so each assignment from the refresh loop recomposes the screen with the new
     * campaign.
     */
    private var campaign by mutableStateOf<MagneticTunerCampaign?>(null)
    /**
     * Blocks duplicate fetches while one is running; it is cleared on both Vimeo success and
     * error.
     */
    private var isVideoLoading by mutableStateOf(false)
    /**
     * Set in onViewCreated and read by the last branch of close.
     */
    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Build the Compose screen with the tuner accessories, the current campaign and the shipping text.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val context = requireContext()
        val mountAccessories = AccessoryDataUtil.getTunerMountItems(context)
        val clipAccessories = AccessoryDataUtil.getTunerClipItems(context)
        // takeUnless yields null when shouldHideProductShippingText is true, so the screen then
        // gets no price text.
        val productInfoText = context.getProductShippingText().takeUnless { context.shouldHideProductShippingText() }
        campaign = MagneticTunerCampaign.current(context)
        // Reset when the view is rebuilt, because a fetch launched on an earlier view's scope is
        // cancelled with that view and could leave the flag stuck at true.
        isVideoLoading = false

        return ComposeView(context).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the fragment itself is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MagneticTunerDetailScreen(
                    mounts = mountAccessories,
                    clips = clipAccessories,
                    campaign = campaign,
                    isVideoLoading = isVideoLoading,
                    priceText = productInfoText,
                    onClose = ::close,
                    onVideoClick = ::onVideoClick,
                    onShopClick = ::openMainStore,
                    onBuyClick = ::onBuyClick,
                )
            }
        }
    }

    /**
     * Pass system back action to the same close flow used by the screen close button.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                close()
            }
        }
        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)

        // Refresh the campaign while started, waiting the delay the campaign asks for
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels this block on stop and runs it again on each start, so the
            // campaign is re-read right away whenever the page becomes visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (isActive) {
                    val nextCampaign = MagneticTunerCampaign.current(requireContext())
                    campaign = nextCampaign
                    // A null campaign or null delay breaks the loop until the next start; for
                    // example, a delay of 60000 re-reads the campaign after one minute.
                    delay(nextCampaign?.nextRefreshDelayMillis ?: break)
                }
            }
        }
    }

    /**
     * Close the detail page, falling back to finishing the activity, popping the fragment or the default back handling.
     */
    private fun close() {
        // findNavController throws when there is no nav host, and runCatching maps that to false,
        // the same as nothing to pop.
        val didNavigate = runCatching { findNavController().popBackStack() }.getOrDefault(false)
        if (didNavigate) {
            return
        }
        when {
            activity is DiscoverDetailsActivity -> activity?.finish()
            parentFragmentManager.backStackEntryCount > 0 -> parentFragmentManager.popBackStack()
            else -> {
                // Disabled first so onBackPressed reaches the next callback or the default
                // handling instead of calling close again.
                backPressedCallback.isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * Fetch the tuner video from Vimeo and play it full screen.
     */
    private fun onVideoClick() {
        if (isVideoLoading) {
            return
        }
        isVideoLoading = true
        // Captured so the callbacks never read viewLifecycleOwner, which throws once the view is
        // gone; the captured scope is cancelled with its view.
        val owner = viewLifecycleOwner

        VimeoApiClient.instance().fetchVideo(AccessoryDataUtil.getTunerVideoLink(), null, null, null, object: VimeoCallback<Video> {
            override fun onSuccess(response: VimeoResponse.Success<Video>) {
                // Takes the first download entry's link; it is null when there are no download
                // entries.
                val videoLink = response.data.download?.firstOrNull()?.link
                owner.lifecycleScope.launch {
                    // Cleared before the link check, so a video without a link still re-enables
                    // taps.
                    isVideoLoading = false
                    val link = videoLink ?: return@launch
                    // Skips opening the player if the view stopped during the fetch.
                    if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        return@launch
                    }
                    val safeContext = context ?: return@launch
                    val intent = Intent()
                    // The player activity is named by string, so it is resolved only at runtime.
                    intent.setClassName(safeContext, "com.fendebex.pulse.ui.videos.PlayVideoFullActivity")
                    intent.putExtra("VIDEO_LINK", link)
                    intent.putExtra("VIDEO_CLOSE_ACTION", true)
                    startActivity(intent)
                }
            }

            override fun onError(error: VimeoResponse.Error) {
                Log.d("MagneticTunerDetailFragment", error.message)
                owner.lifecycleScope.launch {
                    isVideoLoading = false
                }
            }
        })
    }

    /**
     * When there is an internet connection, open the main store collection page
     */
    private fun onBuyClick() {
        val activity = requireActivity()
        // openMainStore runs only through the internet check.
        NetworkDialogUtils.runWithInternetCheck(activity, block = { openMainStore() })
    }

    /**
     * Open the main store collection page
     */
    private fun openMainStore() {
        // The new page slides in from the bottom, and the exit animation id 0 means no exit
        // animation.
        val options = ActivityOptions.makeCustomAnimation(requireContext(), R.anim.slide_in_bottom, 0)
        val intent = Intent().setClassName(requireActivity().packageName, "com.fendebex.pulse.ui.shop.CollectionListActivity")
        startActivity(intent, options.toBundle())
    }
}
