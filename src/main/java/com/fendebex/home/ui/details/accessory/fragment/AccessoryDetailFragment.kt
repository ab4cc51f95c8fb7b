/*
 * Builds an accessory detail screen in which horizontal image galleries, two text shop links and a
 * bottom shop card all lead to shop activities started by class name. onViewCreated gives each
 * gallery an AccessorySmallImageAdapter that reports taps back to this fragment through
 * onAccessoryItemClicked, while the charging cable and screen protector links call openShop
 * directly. openShop is the shared path. It drops requests without a title, fetches a missing
 * product id through ShopifyIdMap.fetchProductId and then calls itself again, and otherwise starts
 * OpenProductInShopActivity with the id, title, currency and variant extras. The campaign counter,
 * shipping text, hidden prices, hiding of the tuner sections for US users and back handling are
 * all set up each time the view is created.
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.R
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.shopify.ShopifyIdMap
import com.fendebex.commons.campaigns.shopify.ShopifyProductName
import com.fendebex.commons.campaigns.shopify.ShopifyUtil
import com.fendebex.commons.campaigns.utils.DetailsScreenDiscountCounter
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeCardDetailsTouchHelper
import com.fendebex.commons.util.NetworkDialogUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.home.databinding.FragmentDetailAccessoryBinding
import com.fendebex.home.ui.details.accessory.adapter.AccessorySmallImageAdapter
import com.fendebex.home.ui.details.accessory.data.AccessoryDataUtil
import com.fendebex.home.ui.details.accessory.listeners.AccessoryItemClick
import com.fendebex.home.ui.details.accessory.model.AccessoryModel
import com.fendebex.home.utils.getProductShippingText
import com.fendebex.home.utils.shouldHideProductShippingText

class AccessoryDetailFragment : Fragment(), AccessoryItemClick {

  /**
   * Assigned in onCreateView, so every other method here must run after the view has been created.
   */
  lateinit var binding: FragmentDetailAccessoryBinding

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = FragmentDetailAccessoryBinding.inflate(layoutInflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    SystembarUtils.setStatusBarCameraCutPadding(requireActivity(), binding.root)

    // The tuner galleries below are filled for every user; checkIfItsUSAUser runs later and only
    // hides them.
    initNylonStrap()
    shopExtraChargeCable()

    // Pulse body Strap
    initPulseBodyStrap()
    shopTuner3Pack()
    shopMagneticTunerClip()

    // Silicon Strap
    initSiliconStrap()
    shopScreenProtector()

    //init Leather Strap
    initLeatherStrap()

    // Runs before the click listeners; it changes the counter only when a campaign is active, so
    // otherwise the counter keeps its layout visibility.
    setCampaignDiscountTimer()

    binding.imgBtnClose.setOnClickListener { activity?.finish() }

    setShipToText()

    hidePrice()

    // The collection list opens only after the internet check passes; the 0 exit animation leaves
    // the current screen still while the new one slides up.
    binding.llDetailsBottomShopCard.btnShopNow.setOnClickListener {
      NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
        val options = ActivityOptions.makeCustomAnimation(requireContext(), R.anim.slide_in_bottom, 0)
        startActivity(
          Intent().setClassName(
            requireActivity().packageName, "com.fendebex.pulse.ui.shop.CollectionListActivity",
          ), options.toBundle(),
        )
      }
    }
    checkIfItsUSAUser()
    // Registered last, against viewLifecycleOwner, so the callback is dropped when this view is
    // destroyed and does not pile up across view recreations.
    setOnBackPressedCallBack()
  }

  private fun setOnBackPressedCallBack() {
    // Created enabled, so back always finishes the host activity instead of popping a fragment
    // back stack.
    val callback = object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        activity?.finish()
      }
    }

    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
  }

  private fun checkIfItsUSAUser() {
    // Hides all six views of the tuner mount and magnetic clip sections: both titles, both
    // descriptions and both galleries.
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
   * Every gallery init follows the same steps: a horizontal, non-reversed layout manager, an
   * adapter that reports taps to this fragment, and then the touch helper on the configured list.
   */
  private fun initNylonStrap() {
    binding.rvGalleryNylonStrap.layoutManager =
      LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    binding.rvGalleryNylonStrap.adapter =
      AccessorySmallImageAdapter(
        requireActivity(),
        (AccessoryDataUtil.getStrapItems(requireActivity())),
        this,
      )
    HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryNylonStrap)
  }

  private fun initPulseBodyStrap() {
    binding.rvGalleryPulseStrap.layoutManager =
      LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    binding.rvGalleryPulseStrap.adapter = AccessorySmallImageAdapter(
      requireActivity(),
      AccessoryDataUtil.getPulseStrapItems(requireActivity()),
      this,
    )
    HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryPulseStrap)
  }

  private fun initSiliconStrap() {
    binding.rvGallerySiliconeStrap.layoutManager =
      LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    binding.rvGallerySiliconeStrap.adapter = AccessorySmallImageAdapter(
      requireActivity(),
      AccessoryDataUtil.getSiliconStrapItems(requireActivity()),
      this,
    )
    HomeCardDetailsTouchHelper.attachTo(binding.rvGallerySiliconeStrap)
  }

  private fun initLeatherStrap() {
    binding.rvGalleryLeatherStrap.layoutManager =
      LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    binding.rvGalleryLeatherStrap.adapter = AccessorySmallImageAdapter(
      requireActivity(),
      AccessoryDataUtil.getLeatherStrap(requireActivity()),
      this,
    )
    HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryLeatherStrap)
  }

  private fun setShipToText() {
    with(binding.llDetailsBottomShopCard.worldwideShipping) {
      // The binding exposes this view as nullable; when it is absent, neither the text nor the
      // visibility is set.
      this?.apply {
        text = requireActivity().getProductShippingText()
        visibility =
          if (requireActivity().shouldHideProductShippingText()) View.GONE else View.VISIBLE
      }
    }
  }

  /**
   * run makes the product-name constant the receiver, so productName and this both refer to it.
   * The SKU is looked up at click time, and a detached fragment gives a null title, which makes
   * openShop return at once.
   */
  private fun shopExtraChargeCable() = ShopifyProductName.extrachargingcableUSBC.run {
    binding.tvAccessoryChargingCableShop.setOnClickListener {
      openShop(
        shopifyProductId = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, productName),
        shopifyProductTitle = activity?.let {
          ContextUtils.getStringRes(it, R.string.WEARABLE_ACCESSORIES_CHARGING_CABLE)
        },
        shopifyProductName = this,
      )
    }
  }

  /**
   * Same steps as shopExtraChargeCable, with the screen protector product name and string
   * resource.
   */
  private fun shopScreenProtector() = ShopifyProductName.corescreenprotector2pack.run {
    binding.tvAccessoryProtectorShop.setOnClickListener {
      openShop(
        shopifyProductId = ShopifyUtil.getShopifySKU(ShopifyIdMap.shopifyMap, productName),
        shopifyProductTitle = activity?.let {
          ContextUtils.getStringRes(it, R.string.WEARABLE_ACCESSORIES_CORE_SCREEN_PROTECTOR_PACK)
        },
        shopifyProductName = this,
      )
    }
  }

  private fun shopTuner3Pack() {
    binding.rvGalleryTunerMounts.layoutManager =
      LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    binding.rvGalleryTunerMounts.adapter = AccessorySmallImageAdapter(
      requireActivity(),
      AccessoryDataUtil.getTunerMountItems(requireActivity()),
      this,
    )
    HomeCardDetailsTouchHelper.attachTo(binding.rvGalleryTunerMounts)
  }

  private fun shopMagneticTunerClip() {
    binding.rvMagneticTuningClip.layoutManager =
      LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    binding.rvMagneticTuningClip.adapter = AccessorySmallImageAdapter(
      requireActivity(),
      AccessoryDataUtil.getTunerClipItems(requireActivity()),
      this,
    )
    HomeCardDetailsTouchHelper.attachTo(binding.rvMagneticTuningClip)
  }

  /**
   * For the variant title, the match key wins over the display variant title whenever it is
   * non-null.
   */
  override fun onAccessoryItemClicked(item: AccessoryModel) {
    openShop(
      shopifyProductId = resolvedShopifyProductId(item),
      shopifyProductTitle = item.inShopTitle,
      shopifyProductName = item.shopifyProductName,
      shopifyVariantGid = item.parentVariantId,
      shopifyVariantTitle = item.shopifyVariantMatchKey ?: item.variantTitle,
    )
  }

  /**
   * checkInternet is true by default; only the second call after an id fetch turns it off, because
   * the check has already passed.
   */
  private fun openShop(
    shopifyProductId: String?,
    shopifyProductTitle: String?,
    shopifyProductName: ShopifyProductName? = null,
    shopifyVariantGid: String? = null,
    shopifyVariantTitle: String? = null,
    checkInternet: Boolean = true,
  ) {
    Log.d("MC_", "productId = $shopifyProductId | productTitle = $shopifyProductTitle | variantGid = $shopifyVariantGid | variantTitle = $shopifyVariantTitle")
    // A null or blank title ends the request silently, before any network check or id lookup.
    if (shopifyProductTitle.isNullOrBlank()) return
    // Without an id, a product name is needed to fetch one. The follow-up call passes no product
    // name, so if the fetched id is also blank, that call returns here instead of fetching again.
    if (shopifyProductId.isNullOrBlank()) {
      if(shopifyProductName == null)
        return
      // Look up the product id first, then open the shop with it
      val openProduct = {
        ShopifyIdMap.fetchProductId(shopifyProductName.productName){ id ->
          openShop(
            shopifyProductId = id,
            shopifyProductTitle = shopifyProductTitle,
            shopifyVariantGid = shopifyVariantGid,
            shopifyVariantTitle = shopifyVariantTitle,
            checkInternet = false,
          )
        }
      }
      if (checkInternet) {
        NetworkDialogUtils.runWithInternetCheck(requireActivity()) {
          openProduct()
        }
      } else {
        openProduct()
      }
      return
    }
    // Built lazily so the activity is read only when the intent is sent; if the fragment has
    // detached by then, nothing starts.
    val openProduct = {
      activity?.let { act ->
        val intent = Intent()
          .setClassName(
            act.packageName,
            "com.fendebex.pulse.ui.shop.OpenProductInShopActivity",
          )
        intent.putExtra("product_id", shopifyProductId)
        intent.putExtra("product_title", shopifyProductTitle)
        // The price extra is always 0.0, and the currency code may be null when no country info is
        // available.
        intent.putExtra("product_price", 0.0)
        intent.putExtra("product_currency_code", shopDisplayCurrencyCode())
        // Variant extras are written only when present, so the receiving activity sees no key at
        // all instead of a null value.
        if (shopifyVariantGid != null) {
          intent.putExtra("product_variant_id", shopifyVariantGid)
        }
        if (shopifyVariantTitle != null) {
          intent.putExtra("product_variant_title", shopifyVariantTitle)
        }
        act.startActivity(intent)
      }
    }
    if (checkInternet) {
      NetworkDialogUtils.runWithInternetCheck(
        requireActivity(),
      ) {
        openProduct()
      }
    } else {
      openProduct()
    }

  }

  private fun shopDisplayCurrencyCode(): String? =
    runCatching { ShopifyCountryInfo.getShopifyCountryInfo()?.currency }.getOrNull()

  /**
   * The shop code wins only when it is non-blank. For example, a code of "  " falls through to a
   * SKU lookup by product name. If the product name is also null, the result is null, and openShop
   * then returns at its product-name check.
   */
  private fun resolvedShopifyProductId(item: AccessoryModel): String? =
    item.accessoryShopCode?.takeIf { code -> code.isNotBlank() }
      ?: item.shopifyProductName?.let { name ->
        ShopifyUtil.getShopifySKU(
          ShopifyIdMap.shopifyMap,
          name.productName,
        )
      }

  private fun setCampaignDiscountTimer() {
    // Two gates apply: some discount campaign must exist, and its active status for the unveiled
    // title must be exactly true, so a null status counts as inactive.
    if (!MarketingCampaign.isAnyDiscountCampaignAvailable()) return
    if (MarketingCampaign.getMarketingCampaignActiveStatus(
        requireActivity(),
        MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(requireActivity()),
      ) == true
    ) {
      // The counter is made visible before its colour and end time are applied; if the campaign
      // has no end time, it stays visible without a running countdown.
      binding.itemAccessoryDetailCounter.apply {
        visible()
        MarketingCampaign.activeCampaign?.let {
          setBackgroundColor(it.getHalfOpacityColor())
        }
        MarketingCampaign.activeCampaign?.getEndTimeForCampaign()?.let {
          DetailsScreenDiscountCounter.startCounter(this, it)
        }
      }
    }
  }

  private fun hidePrice() {
    // Do not show prices for accessories
    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductPrice.gone()
    binding.llDetailsBottomShopCard.txtDiscoverDetailCallToActionProductOriginalPrice.gone()
  }
}
