/*
 * Fills the accessory details screen with several things: four horizontal galleries of strap
 * images, shop links for a charging cable, a screen protector and tuner mounts, a ship-to line,
 * and an optional campaign countdown, all set up in onViewCreated. Every shop action ends in
 * openShop, whether it comes from a text link or from a strap tapped in a gallery through
 * onAccessoryItemClicked. openShop starts the product details screen with a product id and title
 * as intent extras. The Shop Now button instead opens a product list for one fixed collection.
 * Views are looked up through requireView on each call, so these setup methods only work while the
 * view exists.
 */
package com.fendebex.app.discover.ui.details.accessory.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shopify.sample.view.product.ProductDetailsActivity
import com.shopify.sample.view.products.ProductListActivity
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.accessory.adapter.AccessorySmallImageAdapter
import com.fendebex.app.discover.ui.details.accessory.data.AccessoryDataUtil
import com.fendebex.app.discover.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.app.discover.ui.details.accessory.model.StrapModel
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible

/**
 * The accessory details fragment which explains the
 * accessory details
 */
class AccessoryDetailFragment :
    Fragment(R.layout.fragment_detail_accessory), AccessoryItemClick {

    /**
     * Runs every setup step once the layout exists. The galleries and shop links use requireView
     * and requireActivity, so they must run here and not before the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNylonStrap()
        shopExtraChargeCable()
        initPulseBodyStrap()
        shopTuner()
        initSiliconStrap()
        shopScreenProtector()
        initLeatherStrap()
        setCampaignDiscountTimer()
        // If the fragment has no activity at this point, the close button, ship-to text, price
        // hiding and Shop Now button are left unset, but the steps above have already run.
        val currentActivity = activity ?: return
        ColorsUtil.setDetailsScreenBottomNavigationIndicator(currentActivity)

        requireView().findViewById<ImageView>(R.id.img_btn_close).setOnClickListener {
            // Close hands off to the host activity's back handling, so the back stack decides
            // where the user lands.
            activity?.onBackPressed()
        }

        setShipToText()

        hidePrice()

        requireView().findViewById<Button>(R.id.btn_shop_now).setOnClickListener {
            // The collection id and title are fixed strings, so the list opened here is the same
            // whatever the country or campaign.
            val intent = Intent(activity, ProductListActivity::class.java)
            intent.putExtra(
                "collection_id",
                "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1"
            )
            intent.putExtra(
                "collection_title",
                "Mobile App iOS & Android"
            )
            startActivity(intent)
        }
    }

    /**
     * Nylon gallery: a horizontal list whose items come from AccessoryDataUtil, with this fragment
     * passed as the AccessoryItemClick listener so taps come back to onAccessoryItemClicked.
     */
    private fun initNylonStrap() {
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_nylon_strap).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_nylon_strap).adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getStrapItems(requireActivity()),
                this
            )
    }

    /**
     * Same pattern as the nylon gallery, using the pulse strap items.
     */
    private fun initPulseBodyStrap() {
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_pulse_strap).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_pulse_strap).adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getPulseStrapItems(requireActivity()),
                this
            )
    }

    /**
     * Same pattern as the nylon gallery, using the silicone strap items.
     */
    private fun initSiliconStrap() {
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_silicone_strap).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_silicone_strap).adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getSiliconStrapItems(requireActivity()),
                this
            )
    }

    /**
     * Same pattern as the nylon gallery, using the leather strap items.
     */
    private fun initLeatherStrap() {
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_leather_strap).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_gallery_leather_strap).adapter =
            AccessorySmallImageAdapter(
                requireActivity(),
                AccessoryDataUtil.getLeatherStrap(requireActivity()),
                this
            )
    }

    /**
     * Builds the line as the ships-to label, a space, then the country name. It falls back to the
     * worldwide-shipping string when the name is null or empty, so an empty name gives the label
     * followed by that string.
     */
    private fun setShipToText() {
        requireView().findViewById<TextView>(R.id.worldwide_shipping)?.let { textView ->
            val countryName = CountryCode.getCountryName(requireActivity())
            val countryCode = CountryCode.getCountryCode(requireActivity())

            textView.text = resources.getString(R.string.HOME_PRODUCT_SHIPS_TO).plus(
                " ".plus(
                    if (countryName.isNullOrEmpty()) {
                        resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
                    } else {
                        countryName
                    }
                )
            )
            // The line is hidden when the country code equals US in any letter case, so "us"
            // matches too, and it is shown for every other code.
            val isShipping = countryCode.contentEquals("US", ignoreCase = true)
            textView.visibility = if (isShipping) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    private fun shopExtraChargeCable() {
        // The SKU is looked up at click time from the id map by product name. The title comes from
        // string resources and is null if the fragment has no activity when tapped.
        requireView().findViewById<TextView>(R.id.tv_accessory_charging_cable_shop).setOnClickListener {
            val chargeCableShopifySKU = ShopifyUtil.getShopifySKU(
                ShopifyIdMap.getShopifyMap(),
                ShopifyProductName.extrachargingcable.productName
            )
            openShop(
                chargeCableShopifySKU,
                activity?.let {
                    ContextUtils.getStringRes(
                        it,
                        R.string.WEARABLE_ACCESSORIES_CHARGING_CABLE
                    )
                }
            )
        }
    }

    private fun shopScreenProtector() {
        // Same flow as the charging cable link, for the two-pack screen protector.
        requireView().findViewById<TextView>(R.id.tv_accessory_protector_shop).setOnClickListener {
            val screenProtectorShopifySKU = ShopifyUtil.getShopifySKU(
                ShopifyIdMap.getShopifyMap(),
                ShopifyProductName.corescreenprotector2pack.productName
            )
            openShop(
                screenProtectorShopifySKU,
                activity?.let {
                    ContextUtils.getStringRes(
                        it,
                        R.string
                            .WEARABLE_ACCESSORIES_CORE_SCREEN_PROTECTOR_PACK
                    )
                }
            )
        }
    }

    private fun shopTuner() {
        // Same flow as the charging cable link, for the tuner mounts product name.
        requireView().findViewById<TextView>(R.id.tv_accessory_tunner_image_shop).setOnClickListener {
            val coreTunnerMountsShopifySKU = ShopifyUtil.getShopifySKU(
                ShopifyIdMap.getShopifyMap(),
                ShopifyProductName.extracoretunermounts2pack.productName
            )
            openShop(
                coreTunnerMountsShopifySKU,
                activity?.let {
                    ContextUtils.getStringRes(
                        it,
                        R.string.WEARABLE_ACCESSORIES_CORE_TUNER
                    )
                }
            )
        }
    }

    /**
     * Gallery taps pass the strap's own shop code and shop title straight through, so they reach
     * the same details screen as the text links.
     */
    override fun onAccessoryItemClicked(item: StrapModel) {
        openShop(item.accessoryShopCode, item.inShopTitle)
    }

    /**
     * Open the shopify products detail page
     * navigate from the details page via intents
     */
    private fun openShop(productID: String?, productTitle: String?) {
        // Either extra may be null; the details screen receives whatever was resolved. Because the
        // start goes through activity?, a call after detachment starts nothing.
        val intent = Intent(activity, ProductDetailsActivity::class.java)
        intent.putExtra(
            "product_id",
            productID
        )
        intent.putExtra(
            "product_title",
            productTitle
        )
        activity?.startActivity(intent)
    }

    /**
     * Show the marketing campaign specific timer
     * if a discount campaign is available and its discount card is unveiled
     */
    private fun setCampaignDiscountTimer() {
        // The counter is shown only when three checks pass: a discount campaign exists, the status
        // lookup for the unveiled title is non-null, and that status is true. A null or false
        // result leaves the counter view as the layout defines it.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            MarketingCampaign.getMarketingCampaignActiveStatus(
                requireActivity(),
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle()
            )?.let { status ->
                if (status) {
                    val textView = requireView().findViewById<TextView>(
                        R.id.item_accessory_detail_counter
                    ).apply {
                        visible()
                    }
                    // The background takes the campaign's half-opacity color. The countdown starts
                    // only if the campaign has an end time, so the view can be visible without a
                    // running counter.
                    MarketingCampaign.activeCampaign?.let {
                        textView.setBackgroundColor(
                            it.halfOpacityColor
                        )
                    }
                    MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let { endTime ->
                        DetailsScreenDiscountCounter.startCounter(textView, endTime)
                    }
                }
            }
        }
    }

    /**
     * Hide price
     */
    private fun hidePrice() {
        // Both the current and the original price fields are hidden with no condition, so this
        // screen never shows a price.
        requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_price).gone()
        requireView().findViewById<TextView>(R.id.txt_discover_detail_call_to_action_product_original_price).gone()
    }
}
