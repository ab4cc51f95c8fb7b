/*
 * Builds an accessory detail screen from horizontal image galleries, two shop links, a bottom shop
 * card and an optional campaign countdown. Every gallery adapter gets this fragment as its click
 * listener, so gallery taps come back through onAccessoryItemClicked. Those taps and the two text
 * links all go to openShop, which starts a shop activity by class name with product extras.
 * onCreateView must set binding before onViewCreated runs the setup steps. Several of those steps
 * then change views that earlier steps set up: the US check hides tuner galleries that already
 * have adapters, and hidePrice hides the price fields of the shop card.
 */
package com.fendebex.discover.ui.details.accessory.fragment

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.getStringRes
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.visible
import com.fendebex.home.databinding.FragmentDetailAccessoryBinding
import com.fendebex.discover.ui.details.accessory.adapter.AccessorySmallImageAdapter
import com.fendebex.discover.ui.details.accessory.data.AccessoryDataUtil
import com.fendebex.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.discover.ui.details.accessory.model.AccessoryModel

class AccessoryDetailFragment : Fragment(),
    AccessoryItemClick {

    /**
     * Assigned in onCreateView and never cleared. Any setup method that runs before inflation
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentDetailAccessoryBinding

    // Tuner mounts and magnetic tuner clips are not offered to US users
    private fun checkIfItsUSAUser() {
        // Runs after shopTuner3Pack and shopMagneticTunerClip in onViewCreated, so these galleries
        // already have adapters and are only hidden.
        if (CountryCode.isUSUser(requireActivity())) {
            binding.tv3PackTitle.gone()
            binding.tv3PackDescription.gone()
            binding.rvGalleryTunerMounts.gone()
            binding.tvMagneticClip.gone()
            binding.tvMagneticClipDescription.gone()
            binding.rvMagneticTuningClip.gone()

        }
    }

    /**
     * Called on every view creation with no condition, after setShipToText, so the shop card never
     * shows either price.
     */
    private fun hidePrice() {
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.gone()
        binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.gone()
    }

    /**
     * The gallery setups all follow one pattern: a horizontal, non-reversed LinearLayoutManager,
     * an adapter that takes this fragment as listener, then the touch helper attached last. Only
     * the AccessoryDataUtil source differs; here it is getLeatherStrap.
     */
    private fun initLeatherStrap() {
        binding.rvGalleryLeatherStrap.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryLeatherStrap.adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getLeatherStrap(requireActivity()),
                this@AccessoryDetailFragment
            )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryLeatherStrap)

    }

    /**
     * The nylon gallery is filled from getStrapItems, not a nylon-specific getter.
     */
    private fun initNylonStrap() {
        binding.rvGalleryNylonStrap.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryNylonStrap.adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getStrapItems(requireActivity()),
                this@AccessoryDetailFragment
            )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryNylonStrap)
    }

    private fun initPulseBodyStrap() {
        binding.rvGalleryPulseStrap.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryPulseStrap.adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getPulseStrapItems(requireActivity()),
                this@AccessoryDetailFragment
            )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryPulseStrap)
    }

    private fun initSiliconStrap() {
        binding.rvGallerySiliconeStrap.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGallerySiliconeStrap.adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getSiliconStrapItems(requireActivity()),
                this@AccessoryDetailFragment
            )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGallerySiliconeStrap)
    }

    /**
     * Builds an explicit intent for a class in the host activity's own package, so the target must
     * be part of this app's package. A null id or title is still put as an extra.
     */
    private fun openShop(productID: String?, productTitle: String?) {
        Log.d("MC_", "productId = $productID | productTitle = $productTitle")
        requireActivity().also {

            val intent = Intent().setClassName(
                it.packageName,
                "com.fendebex.pulse.ui.shop.OpenProductInShopActivity"
            )


            // The inner it shadows the outer one and refers to the intent, not the activity.
            intent.also {
                it.putExtra(
                    "product_id", productID
                )
                it.putExtra(
                    "product_title", productTitle
                )
                // The price is always 0.00, stored as a Double, so a reader has to fetch it with
                // getDoubleExtra.
                it.putExtra(
                    "product_price", 0.00
                )
                activity?.startActivity(intent)
            }

        }
    }

    /**
     * The counter is shown only when a discount campaign is available and its active status,
     * looked up by the active campaign's unveiled title, is true.
     */
    private fun setCampaignDiscountTimer() {
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {


            val marketingCampaignActiveStatus =
                MarketingCampaign.getMarketingCampaignActiveStatus(
                    context = requireActivity(),
                    nameOfCampaign = MarketingCampaign.activeCampaign
                        ?.getDiscountUnVeiledTitle(requireActivity())
                )

            // A null status counts as inactive; this test is the same as comparing with true.
            if (marketingCampaignActiveStatus != null && marketingCampaignActiveStatus) {

                binding.itemAccessoryDetailCounter.apply {
                    visible()
                    MarketingCampaign.activeCampaign
                        ?.apply {

                            // halfOpacityColor is read from the active campaign through the inner
                            // apply receiver.
                            setBackgroundColor(halfOpacityColor)

                        }

                    // If there is no active campaign or no end time, the counter view stays
                    // visible but no countdown is started.
                    val endTime = MarketingCampaign.activeCampaign?.getEndTimeForCampaign()

                    endTime?.toLong()?.let {
                        // Here this is the counter view from the outer apply, not the fragment.
                        DetailsScreenDiscountCounter.startCounter(
                            this,
                            it
                        )
                    }
                }

            }

        }
    }

    /**
     * The callback is tied to viewLifecycleOwner, so it is removed with the view. Back finishes
     * the whole host activity instead of popping a fragment back stack.
     */
    private fun setOnBackPressedCallBack() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finish()
                }
            }
        )
    }

    /**
     * The ship-to view is nullable in the binding, so this method does nothing for a layout that
     * lacks it.
     */
    private fun setShipToText() {
        if (binding.llDetailsBottomShopCard.worldwideShipping != null) {
            var countryName: String? = CountryCode.getCountryName(requireActivity())
            val userCountryCode = CountryCode.getCountryCode(requireActivity())
            val hasCountry = !countryName.isNullOrEmpty()
            // An empty or null country name falls back to the worldwide-shipping text, shown
            // without the "ships to" prefix. Example: "Germany" gives the ships-to text followed
            // by " Germany".
            if (countryName.isNullOrEmpty()) countryName =
                resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
            val s =
                if (hasCountry) resources.getString(R.string.HOME_PRODUCT_SHIPS_TO) + " " + countryName else countryName
            binding.llDetailsBottomShopCard.worldwideShipping.text = s

            // The comparison ignores case, so "us" also hides the line. The text is still set
            // before it is hidden.
            if (userCountryCode.contentEquals("US", true)) {
                binding.llDetailsBottomShopCard.worldwideShipping.visibility = View.GONE
            } else {
                binding.llDetailsBottomShopCard.worldwideShipping.visibility = View.VISIBLE
            }

        }
    }

    /**
     * The SKU is looked up by product name in the Shopify map. The title comes from a string
     * resource and is null if the fragment is detached.
     */
    private fun shopExtraChargeCable() {
        binding.tvAccessoryChargingCableShop.setOnClickListener {
            openShop(
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.getShopifyMap(),
                    ShopifyProductName.extrachargingcableUSBC.productName
                ),
                activity?.getStringRes(R.string.WEARABLE_ACCESSORIES_CHARGING_CABLE)
            )
        }
    }

    /**
     * Hidden for US users later by checkIfItsUSAUser.
     */
    private fun shopMagneticTunerClip() {
        binding.rvMagneticTuningClip.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvMagneticTuningClip.adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getTunerClipItems(requireActivity()),
                this@AccessoryDetailFragment
            )
        HomeCardDetailsTouchHelper.attachTo(binding.rvMagneticTuningClip)
    }

    private fun shopScreenProtector() {
        binding.tvAccessoryProtectorShop.setOnClickListener {

            openShop(
                ShopifyUtil.getShopifySKU(
                    ShopifyIdMap.getShopifyMap(),
                    ShopifyProductName.corescreenprotector2pack.productName
                ),
                activity?.getStringRes(R.string.WEARABLE_ACCESSORIES_CORE_SCREEN_PROTECTOR_PACK)
            )

        }
    }



    /**
     * Same as above: the tuner mount gallery is filled here and hidden afterwards for US users.
     */
    private fun shopTuner3Pack() {
        binding.rvGalleryTunerMounts.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvGalleryTunerMounts.adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getTunerMountItems(requireActivity()),
                this@AccessoryDetailFragment
            )
        HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryTunerMounts)
    }

    /**
     * The item's shop code is passed as the product id and its in-shop title as the title.
     */
    override fun onAccessoryItemClicked(item: AccessoryModel) {
        openShop(item.accessoryShopCode, item.inShopTitle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated with the fragment's own layoutInflater and no parent container, not the
        // inflater and container given as parameters.
        binding = FragmentDetailAccessoryBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Padding for the camera cutout is applied to the root before any content is set up.
        SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)
        initNylonStrap()
        shopExtraChargeCable()
        initPulseBodyStrap()
        shopTuner3Pack()
        shopMagneticTunerClip()
        initSiliconStrap()
        shopScreenProtector()
        initLeatherStrap()
        setCampaignDiscountTimer()
        binding.imgBtnClose.setOnClickListener {
            activity?.finish()
        }
        setShipToText()
        // Must run after setShipToText; both change the same bottom shop card.
        hidePrice()
        binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
            // The collection screen launch is wrapped in NetworkDialogUtils.runWithInternetCheck.
            NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
                // The new screen slides in from the bottom. An exit animation id of 0 means the
                // current screen gets no exit animation.
                val options = ActivityOptions.makeCustomAnimation(
                    requireContext(),
                    R.anim.slide_in_bottom,
                    0
                )
                startActivity(
                    Intent().setClassName(
                        requireActivity().packageName,
                        "com.fendebex.pulse.ui.shop.CollectionListActivity"
                    ),
                    options.toBundle()
                )
            }
        }
        // Kept after the tuner gallery setup so that hiding is applied to views that are already
        // populated.
        checkIfItsUSAUser()
        setOnBackPressedCallBack()
    }

}
