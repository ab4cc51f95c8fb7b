/*
 * Shows the magnetic tuner accessory screen: two horizontal galleries of mounts and clips, an
 * optional campaign countdown, shipping text, a shop button and a tappable video. onCreateView
 * must run first, because it assigns the binding that every helper reads. onViewCreated then wires
 * each section in turn. Gallery taps and the shop button both lead to openMainStore, which starts
 * an activity by class name inside the host package. Closing and back navigation pop the
 * navigation stack when the host is DiscoverDetailsActivity; otherwise they fall back to the
 * activity's own back handling.
 */
package com.fendebex.discover.ui.details.accessory.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.discover.R
import com.fendebex.discover.databinding.FragmentMagneticTunnerDetailBinding
import com.fendebex.discover.ui.details.accessory.adapter.AccessorySmallImageAdapter
import com.fendebex.discover.ui.details.accessory.data.AccessoryDataUtil
import com.fendebex.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.discover.ui.details.accessory.model.AccessoryModel
import com.fendebex.discover.ui.mainscreen.DiscoverDetailsActivity
import com.vimeo.networking2.Video
import com.vimeo.networking2.VimeoApiClient
import com.vimeo.networking2.VimeoCallback
import com.vimeo.networking2.VimeoResponse
import com.fendebex.commons.R as CommonsR

/**
 * This fragment is used to load the details for the magnetic tuner
 * fragment.
 */
class MagneticTunerDetailFragment : Fragment(R.layout.fragment_magnetic_tunner_detail),
    AccessoryItemClick {

    /**
     * Assigned in onCreateView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentMagneticTunnerDetailBinding

    /**
     * Hide price
     *
     */
    private fun hidePrice() {
        // Both the current and the original price views are hidden, so the bottom card shows no
        // price for this product.
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.gone()
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.gone()
    }
    /**
     * This method has the logic to initialise
     * and load all the clips from the tuner related
     * items.
     */
    private fun initClip() {
        // The adapter receives this fragment as its AccessoryItemClick, so a tap on any clip item
        // comes back through onAccessoryItemClicked.
        binding.rvGalleryTunerClip.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryTunerClip.adapter = AccessorySmallImageAdapter(
            requireActivity(), AccessoryDataUtil.getTunerClipItems(
                requireActivity()
            ), this
        )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryTunerClip)
    }

    /**
     * This method has the logic to initialise
     * and load all the mounts from the tuner related
     * items.
     */
    private fun initMount() {
        binding.rvGalleryTunerMounts.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // Built the same way as the clip gallery, but with the tuner mount items as its data.
        binding.rvGalleryTunerMounts.adapter = AccessorySmallImageAdapter(
            requireActivity(), AccessoryDataUtil.getTunerMountItems(
                requireActivity()
            ), this
        )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryTunerMounts)
    }

    /**
     * Every gallery item, mount or clip, opens the same collection list; the tapped item is not
     * passed on.
     */
    override fun onAccessoryItemClicked(item: AccessoryModel) {
        openMainStore()
    }

    /**
     * This method has the logic to navigate to the video Fullscreen
     * The video is fetched and its download link is passed to the full screen player
     */
    private fun onVideoClick() {
        // The fetch is asynchronous and its result arrives in the callback below; each tap starts
        // a new request.
        VimeoApiClient.instance()
            .fetchVideo(AccessoryDataUtil.getTunerVideoLink(), null, null, null, object : VimeoCallback<Video> {
                override fun onError(error: VimeoResponse.Error) {
                    // A failed fetch is only logged, so the user sees no feedback.
                    Log.d(javaClass.simpleName, error.message)
                }

                override fun onSuccess(response: VimeoResponse.Success<Video>) {
                    // The response can arrive after the fragment is detached, and requireContext
                    // would then throw, so the callback stops here.
                    if (!isAdded) return
                    // Only the first download entry is used; with no downloads or a null link, no
                    // activity is started.
                    val videoFile = response.data.download?.firstOrNull()
                    videoFile?.link?.let { videoLink ->
                        val intent = Intent()
                        // The player activity is resolved by its full class name. The extra keys
                        // below must match what that activity reads.
                        intent.setClassName(requireContext(), "com.fendebex.pulse.ui.videos.PlayVideoFullActivity");
                        intent.putExtra("VIDEO_LINK", videoLink);
                        intent.putExtra("VIDEO_CLOSE_ACTION", true);
                        startActivity(intent)
                    }
                }
    })
    }

    /**
     * To open the product on Main app
     */
    private fun openMainStore() {
        val mainAppIntent = Intent()
        // The new screen slides in from the bottom; an exit animation of 0 means the current
        // screen has no exit animation.
        val options = ActivityOptions.makeCustomAnimation(
            requireContext(),
            CommonsR.anim.slide_in_bottom,
            0
        )
        // The class is looked up inside the host app's package. If it is not there, startActivity
        // throws ActivityNotFoundException.
        mainAppIntent.setClassName(
            requireActivity().packageName,
            "com.fendebex.pulse.ui.shop.CollectionListActivity"
        )
        startActivity(mainAppIntent, options.toBundle())
    }

    /**
     * To open the product in the shop
     */
    private fun openShop(productID: String, productTitle: String) {
        val mainAppIntent = Intent()
        mainAppIntent.setClassName(
            requireActivity().packageName,
            "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
        )
        // The product is identified only by these extras, and the price is always sent as 0.0.
        mainAppIntent.putExtra("product_id", productID)
        mainAppIntent.putExtra("product_title", productTitle)
        mainAppIntent.putExtra("product_price", 0.0)
        // Started through the nullable activity, so nothing happens when the fragment is detached.
        activity?.startActivity(mainAppIntent)
    }
    /**
     * This method shows the discount counter in the UI and starts it
     * with the end time of the active campaign
     * @return Unit
     */
    private fun setCampaignDiscountTimer() {
        // All campaign UI is skipped unless a discount campaign exists.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {

            val campaignPageEnabled = MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity())
            )
            // A null status counts as disabled, so the counter stays hidden.
            if (campaignPageEnabled != null && campaignPageEnabled) {
                val counterView: TextView =
                    binding.itemAccessoryDetailCounter
                counterView.visible()
                MarketingCampaign.activeCampaign?.let {
                    // The counter background takes the active campaign's half-opacity color.
                    counterView.setBackgroundColor(it.halfOpacityColor)
                }
                // If the campaign has no end time, the counter is shown but never started.
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.toLong()?.let {
                    DetailsScreenDiscountCounter.startCounter(counterView, it)
                }
            }

        }
    }

    /**
     * Callback to hide the current fragment on back press
     *
     */
    private fun setOnBackPressedCallBack() {
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) /* enabled by default */ {
                override fun handleOnBackPressed() {
                    // Back press pops the navigation stack instead of finishing the host activity.
                    this@MagneticTunerDetailFragment.findNavController().popBackStack()
                }
            }
        // Tying the callback to viewLifecycleOwner removes it when this view is destroyed, so it
        // cannot pop the stack for a later screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )
    }
    /**
     * Set the ship to text and the product name
     *
     */
    private fun setShipToText() {
        // The safe call skips all shipping text when the layout has no worldwideShipping view.
        binding.llDetailsBottomShopCard.worldwideShipping?.apply {
            var countryName =
                CountryCode.getCountryName(requireActivity())
            val countryCode =
                CountryCode.getCountryCode(requireActivity())
            // Taken before the fallback below overwrites countryName, so the "ships to" prefix is
            // added only for a real country name.
            val hasCountry = !countryName.isNullOrEmpty()
            if (countryName.isNullOrEmpty()) {
                countryName =
                    this@MagneticTunerDetailFragment.resources.getString(CommonsR.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
            }
            // With a country such as Germany, the text becomes the HOME_PRODUCT_SHIPS_TO string, a
            // space, then "Germany".
            text = if (hasCountry) {
                this@MagneticTunerDetailFragment.resources.getString(CommonsR.string.HOME_PRODUCT_SHIPS_TO).plus(" ")
                    .plus(countryName)
            } else {
                // Without a country name the worldwide shipping text stands alone.
                countryName
            }
            // The comparison ignores case, so both "US" and "us" hide the shipping line.
            visibility = if (countryCode.contentEquals("US", true)) View.GONE else
                View.VISIBLE
        }
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductName.text =
            getString(CommonsR.string.MAGNETIC_TUNING_TITLE)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates from the fragment's own layoutInflater without attaching to the container. The
        // layout id given to the constructor is not used, because this override replaces that
        // inflation.
        binding = FragmentMagneticTunnerDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the root view so content clears the status bar and the camera cutout.
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

        initMount()
        initClip()

        setCampaignDiscountTimer()
        binding.imgBtnClose.setOnClickListener {
            // Matches the back callback below: inside DiscoverDetailsActivity the close button
            // pops the navigation stack, and any other host handles it as a back press.
            if (activity is DiscoverDetailsActivity) {
                findNavController().popBackStack()
            } else {
                activity?.onBackPressed()
            }
        }

        setShipToText()

        hidePrice()

        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            // Gallery taps call openMainStore directly, but this button first goes through the
            // internet check.
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                openMainStore()
            }
        }
        binding.layoutVideoFull.setOnClickListener {
            onVideoClick()
        }
        // The back callback is registered only for this host, so other hosts keep their default
        // back behaviour.
        if (activity is DiscoverDetailsActivity) {
            setOnBackPressedCallBack()
        }
    }

}
