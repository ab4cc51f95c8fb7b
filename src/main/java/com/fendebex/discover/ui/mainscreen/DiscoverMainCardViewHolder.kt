/*
 * Binds one card of the discover screen's main list and fills a different layout depending on the
 * card's id: wearable product cards, a subscription card, discount vouchers, a campaign video card
 * and a discount card the user can unveil. bindView is the entry point; it loads the cover image
 * and then calls exactly one setup method, which fills texts, prices, images and click handlers
 * inside the inflated row. The isCouponUnlocked flag is state shared across these methods. Setup
 * methods refresh it from the active campaign and stored preferences before the price texts and
 * card type read it, and unveilDiscount sets it to true. Campaign data comes from the static
 * MarketingCampaign and MarketingCampaignForUser holders, and user actions go to
 * OnDiscoverItemClickListener. Video playback pauses when the holder's lifecycle stops or the
 * holder is paused.
 */
package com.fendebex.discover.ui.mainscreen

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.fendebex.commons.campaigns.marketing_campaign.CampaignType
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignUtil
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.formatPriceAsUsdSymbol
import com.fendebex.commons.util.formatSubscriptionPrice
import com.fendebex.commons.util.formatSubscriptionPriceWithDiscount
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.setupElevationProperty
import com.fendebex.commons.util.startFlipBottomAnimationForHiding
import com.fendebex.commons.util.startFlipBottomAnimationForShowing
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.discover.R
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.ui.DiscoverWearableCardType
import com.fendebex.discover.ui.OnDiscoverItemClickListener
import com.fendebex.home.ui.custom.recyclerview.LifecycleViewHolder
import com.fendebex.home.ui.custom.recyclerview.Playable
import com.fendebex.discover.utils.DiscountCounter
import com.fendebex.discover.utils.MiscUtils
import com.fendebex.discover.utils.Utils
import com.fendebex.user.utils.ParseUserUtils
import java.util.Locale
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * viewType is compared against layout resource ids in setupWearableCardsClickListeners, so it must
 * be the id of the row layout this holder inflated. When hideTitleAndSubtitle is true, bindView
 * skips the per-id setup and installs only the default click listener.
 */
class DiscoverMainCardViewHolder(
    val view: View,
    val viewType: Int,
    private val hideTitleAndSubtitle: Boolean,
    private val onDiscoverItemClickListener: OnDiscoverItemClickListener,
    private val daysSinceFirstUse: Long
) : LifecycleViewHolder(view), Playable {

    /**
     * Cover image, looked up once in init; bindView loads the image into it and gives it a
     * transition name, and the default click listener passes it on with the card.
     */
    private val coverView: ImageView?
    private var cardView: CardView? = null
    /**
     * These two card views are assigned only in setupDiscountCardView, so for every other card
     * type they stay null and the flip animations in unveilDiscount do nothing.
     */
    private var notUnveiledLayout: MaterialCardView? = null
    private var unveiledLayout: MaterialCardView? = null
    /**
     * Assigned in setupDiscountCardView before setupUnlockCouponButton attaches its click handler,
     * so that order must be kept.
     */
    private var unlockCouponButton: MaterialButton? = null
    /**
     * Shared between the setup methods: they refresh it before they choose a discounted or plain
     * card type and price layout, and unveilDiscount sets it to true once the user reveals the
     * discount.
     */
    private var isCouponUnlocked: Boolean = false

    private val PRODUCT_VARIANT_CORE_STEEL_NAME = "Core & Core Steel"
    private val PRODUCT_VARIANT_MINUENDO_NAME = "Minuendo earplugs"
    private val PRODUCT_VARIANT_ACCESSORIES_NAME = "Wearable accessories"
    private val PRODUCT_VARIANT_PULSE_NAME = "Pulse"
    private val PRODUCT_VARIANT_CORE_2 = "Core 2"
    private val PRODUCT_VARIANT_WAVE_IN_EAR = "Wave in-ear monitors"
    /**
     * Badge text for the subscription voucher, always kept in signed percent form by bindView
     * before setupUidVoucherPlus reads it.
     */
    private var discountPriceForBadge = "-50%"
    /**
     * Background image shown behind product cards; the player listener also makes it visible while
     * video buffers or after a playback error.
     */
    private var imgPlaceholder: ImageView? = null
    /**
     * May be null when the inflated layout has no such view; onPause and stopPlayer reach its
     * player only through safe calls.
     */
    private var videoPlusDeal: PlayerView? = null
    /**
     * Records whether playerListener is already attached to the shared video player, so a rebind
     * removes it before adding it again and it is never registered twice.
     */
    private var addedListener = false

    var titleView: TextView? = null
    var descriptionView: TextView? = null
    /**
     * Set in bindView only when titles are shown; it stays empty otherwise.
     */
    var id = ""

    init {
        coverView = view.findViewById(R.id.img_discover_main_card_cover)
        // The lifecycle comes from the base holder; only the stop event does any work here.
        lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart() {
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                // Pausing on stop keeps video from playing while the screen is not visible.
                stopPlayer()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
            }

        })
        // The title and description views are looked up only when titles are shown. Otherwise
        // they stay null, and every use goes through a safe call.
        if (!hideTitleAndSubtitle) {
            titleView = view.findViewById(R.id.txt_discover_main_card_title)
            descriptionView = view.findViewById(R.id.txt_discover_main_card_desc)
        }
        // These views are optional in some row layouts; every later use goes through a safe call.
        cardView = view.findViewById(R.id.view_discover_main_material_card)
        imgPlaceholder = view.findViewById(R.id.img_placeholder)
        videoPlusDeal = view.findViewById(R.id.video_plus_deal)
    }

    // The timer is shown only once the campaign end lies within its countdown window
    private fun checkAndStartCountdown(view: View, timerId: Int, couponUnlocked: Boolean) {
        val currentMarketingCampaign = MarketingCampaign.activeCampaign
        if (currentMarketingCampaign != null && currentMarketingCampaign.isCountdown) {
            // A missing countdownDays makes the window zero, so the timer then shows only once the
            // end time is at or before now.
            val counterDays = currentMarketingCampaign.countdownDays?.toInt()
            val endTime: Long? = currentMarketingCampaign.getEndTimeForCampaign()

            // Worked example: countdownDays 3 gives 3 * 24 = 72 hours, then 72 * 3600 * 1000 =
            // 259,200,000 ms, so the timer appears once fewer than three days remain before
            // endTime.
            val totalCounterInMillis = (counterDays?.times(24) ?: 0) * 3600 * 1000L
            val currentTimeInMillis: Long = System.currentTimeMillis()

            if (endTime != null && ((endTime - currentTimeInMillis) <= totalCounterInMillis)) {
                view.findViewById<View>(timerId).visible()
                // The veiled and unveiled layouts run different counter routines, so the unlocked
                // flag picks which one drives this itemView; both take the bound adapter cast to
                // DiscoverAdapter.
                if (!couponUnlocked) {
                    DiscountCounter.startCounterOnVeiledState(this.bindingAdapter as DiscoverAdapter, this.itemView, endTime)
                } else {
                    DiscountCounter.startCounter(this.bindingAdapter as DiscoverAdapter, this.itemView, endTime)
                }
            } else {
                view.findViewById<View>(timerId).gone()
            }
        } else {
            view.findViewById<View>(timerId).gone()
        }
    }

    /**
     * Picks the subscription card headline from string resources; the wearable-user flag matters
     * only when a trial is offered.
     */
    private fun getSubscriptionTitle(trialAvailable: Boolean): String {
        val superOff = ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.PROMO_PLUS_UNLOCK_FENDEBEX)
        val threeMonth = ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.PROMO_PLUS_THREE_MONTHS_TRIAL)
        val redeemDeal = ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.PROMO_PLUS_REDEEM_FREE_TRIAL)
        val redeemDealTitle = "$superOff $redeemDeal"
        return if (trialAvailable) {
            // With a trial, wearable users see the three-month trial text; other users see the
            // unlock text and the redeem text joined by one space.
            if (ParseUserUtils().isAnyWearableUserFlag(itemView.context)) threeMonth else redeemDealTitle
        } else {
            superOff
        }
    }

    private fun prefixZeroIfSingleDigit(number: Int): String {
        return if (number < 10) {
            "0$number"
        } else {
            number.toString()
        }
    }

    /**
     * The accessories card shows no prices; it sets the title, description and image, then the
     * discount badge.
     */
    private fun setupAccessoriesCardView() {
        // The unlocked flag is re-read from storage only when the active campaign has a discount
        // card; otherwise the value this holder already holds is used.
        if (MarketingCampaign.activeCampaign?.discountCard != null) {
            val marketingCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                itemView.context,
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(itemView.context)
            )
            isCouponUnlocked = marketingCampaignStatus ?: false
        }

        // Reads the same pre-order preference key as the core card and defaults to false when it
        // is missing.
        val preOrder = SharedPreferencesUtils.getBoolean(view.context, "discover_section_is_pre_order_core", false)
        val wearableCardType = DiscoverWearableCardType.ACCESSORIES
        setupWearableCardsClickListeners(wearableCardType)
        setupSecondaryActionButtonForWearableHomeCards(isInPreOrder = preOrder)
        view.findViewById<TextView>(R.id.txt_discover_main_card_title).text = PRODUCT_VARIANT_ACCESSORIES_NAME
        view.findViewById<TextView>(R.id.txt_discover_main_card_desc).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.HOME_WEARABLE_PRODUCT_DESCRIPTION)
        imgPlaceholder?.visibility = View.VISIBLE
        imgPlaceholder?.setImageDrawable(view.resources.getDrawable(R.drawable.img_bg_accessories, null))
        // Up to three sources can set the badge, in this order: the user-specific campaign, the
        // global campaign once unlocked, and a deeplink campaign. Each later source overwrites the
        // text of an earlier one. This method never hides the badge.
        val discount = view.findViewById<MaterialTextView>(R.id.tv_discount)
        if (MarketingCampaignForUser.activeCampaign != null && MarketingCampaignForUser.activeCampaign
                ?.marketingCampaign?.isActive == true
        ) {
            MarketingCampaignForUser.activeCampaign?.marketingCampaign?.getBadgeTitle(itemView.context)?.let {
                discount.visible()
                discount.text = it
            }
        }

        if (isCouponUnlocked && MarketingCampaign.activeCampaign != null) {
            MarketingCampaign.activeCampaign?.getBadgeTitle(itemView.context)?.let {
                discount.visible()
                discount.text = it
            }
        }

        // A deeplink campaign shows its paywall badge whether or not the coupon is unlocked.
        if (MarketingCampaign.activeCampaign != null) {
            if (MarketingCampaign.activeCampaign?.type == CampaignType().deeplink) {
                discount.visible()
                discount.text = MarketingCampaign.activeCampaign
                    ?.getPayWallDiscountBadgeTitle(itemView.context)
            }
        }

        // The tint is applied only to a visible badge; with no active campaign the tint color
        // falls back to 0.
        if (discount.visibility == View.VISIBLE) {
            discount.background.setTint(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
        }
    }

    /**
     * Order matters here: the unlocked flag is refreshed first, because the card type, price texts
     * and badge all depend on it.
     */
    private fun setupCoreHomeCardView() {
        if (MarketingCampaign.activeCampaign?.discountCard != null) {
            val marketingCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                itemView.context,
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(itemView.context)
            )
            isCouponUnlocked = marketingCampaignStatus ?: false
        }

        val preOrder = SharedPreferencesUtils.getBoolean(view.context, "discover_section_is_pre_order_core", false)
        // When nothing is stored, the base price falls back to 229.
        val basePrice = SharedPreferencesUtils.getFloat(view.context, "discover_section_base_price_core", 229f)
        val activeCampaign = MarketingCampaign.activeCampaign
        val shopifyDiscountPercentage = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        // Worked example: base 229 with a 15 percent campaign gives 34.35 off, floored to 34, so
        // the card shows 195. With no campaign, or no percentage set, the discounted price equals
        // the base price.
        val discountedPrice = if (activeCampaign?.shopify != null && shopifyDiscountPercentage != null) {
            val discountPrice = (shopifyDiscountPercentage * basePrice) / 100
            (basePrice - floor(discountPrice).roundToInt())
        } else {
            basePrice
        }

        // The discounted card type is used only after the user unveiled the coupon, even if the
        // campaign has a percentage.
        val wearableCardType = if (isCouponUnlocked) {
            DiscoverWearableCardType.CORE_DISCOUNTED
        } else {
            DiscoverWearableCardType.CORE_WITHOUT_DISCOUNT
        }
        setupWearableCardsClickListeners(wearableCardType)
        setupPriceTextsForWearableHomeCards(basePrice, discountedPrice)
        setupSecondaryActionButtonForWearableHomeCards(isInPreOrder = preOrder)
        view.findViewById<TextView>(R.id.txt_discover_main_card_title_sb_device).text = PRODUCT_VARIANT_CORE_2
        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_sb_device).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.FIRST_STEPS_TITLE_1)

        // An empty or missing country name becomes the worldwide shipping string, which then also
        // receives the ships-to prefix.
        var countryName = CountryCode.getCountryName(view.context)
        val countryCode = CountryCode.getCountryCode(view.context)

        if (countryName.isNullOrEmpty()) {
            countryName = view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
        }
        val shipsToCountry = view.findViewById<TextView>(R.id.tv_ship_to_country)
        shipsToCountry.text =
            if (!countryName.isNullOrEmpty()) view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO) + " " + countryName else countryName
        // The ships-to line is hidden for the US code in any letter case; a null code counts as
        // not US and shows the line.
        shipsToCountry.visibility = if (countryCode.equals("US", true)) View.GONE else View.VISIBLE

        imgPlaceholder?.setImageDrawable(view.resources.getDrawable(R.drawable.sb_core_watch, null))
        imgPlaceholder?.visibility = View.VISIBLE
    }

    /**
     * Sets up the campaign video card; its buttons and the whole item open one fixed campaign page
     * in the browser.
     */
    private fun setupCoreTwoIndiegogoCardView() {
        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_sb_device).let {
            // Edits the description text already in the layout, replacing one platform name with
            // another in place.
            it.text = it.text.toString().replace("Kickstarter", "Indiegogo")
        }
        view.findViewById<ImageView>(R.id.iv_kickstarter_text)
            .setImageResource(ColorsUtil.getCoreTwoIndiegogoText(view.context))
        // The player comes from the click listener, so the same instance may be reused across
        // binds; that is why the listener is detached before it is re-attached.
        val videoPlayer = onDiscoverItemClickListener.getCoresTwoKicIndiegogoPlayer()
        if (addedListener) {
            videoPlayer.removeListener(playerListener)
        }
        videoPlayer.addListener(playerListener)
        addedListener = true
        // Binding the player to this card's PlayerView lets onPlayerError find it again through
        // the same view id.
        view.findViewById<PlayerView>(R.id.video_kickstarter).player = videoPlayer
        videoPlayer.apply {
            pause()
            play()
        }
        // Both the button and the whole item start an ACTION_VIEW intent for the same address.
        view.findViewById<MaterialButton>(R.id.btn_discover_core_two_kickstarter).setOnClickListener {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://campaign.example/projects/core-2")
            )
            view.context.startActivity(browserIntent)
        }
        view.setOnClickListener {
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://campaign.example/projects/core-2")
            )
            view.context.startActivity(browserIntent)
        }
    }

    /**
     * Used by the discount card and by every card bound with titles hidden.
     */
    private fun setupDefaultClickListener(discoverCard: DiscoverCard, contentTitle: String) {
        cardView?.setOnClickListener {
            // Elevation is set on every click, before the unlocked check decides between opening
            // the card and unveiling the discount.
            it.setupElevationProperty(com.fendebex.commons.R.dimen.cardview_default_elevation)
            if (isCouponUnlocked) {
                // The cover view is passed along with the card; its transition name was set to
                // contentTitle in bindView.
                onDiscoverItemClickListener.onCardClicked(discoverCard, coverView, contentTitle)
            } else {
                unveilDiscount(it.context)
            }
        }
    }

    /**
     * Fills the veiled state of the discount card and then, depending on the stored unlock state,
     * shows either the unveiled face or an unlock button.
     */
    private fun setupDiscountCardView() {
        // The title view exists only in some layouts; the subtitle and color views below are
        // assumed to be present.
        if (view.findViewById<TextView>(R.id.txt_discover_main_card_title_discount) != null) {
            val discountCardTitle = MarketingCampaign.activeCampaign
                ?.getDiscountVeiledTitle(context = view.context)
            view.findViewById<TextView>(R.id.txt_discover_main_card_title_discount).text = discountCardTitle
        }
        val discountCardSubTitle = MarketingCampaign.activeCampaign
            ?.getDiscountVeiledSubTitle(context = view.context)

        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_discount).text = discountCardSubTitle
        view.findViewById<MaterialCardView>(R.id.cv_home_discount_not_unveiled)
            .setCardBackgroundColor(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
        view.findViewById<MaterialCardView>(R.id.cv_home_discount_not_unveiled)
            .setStrokeColor(MarketingCampaign.activeCampaign?.getThemeColor() ?: 0)
        // with gives access to the setTint extension that MarketingCampaignUtil defines for
        // AppCompatImageView.
        with(MarketingCampaignUtil) {
            view.findViewById<AppCompatImageView>(R.id.iv_home_discount_card_wave).setTint(
            itemView.context,
            MarketingCampaign.activeCampaign?.getThemeColor() ?: 0
        ) }

        val discountUnVeiledTitle: String? =
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(view.context)
        // The preference key is the unveiled title string itself, the same key unveilDiscount
        // writes, so a reveal survives rebinding for as long as that title stays the same.
        isCouponUnlocked = if (discountUnVeiledTitle != null) {
            SharedPreferencesUtils.getBoolean(view.context, discountUnVeiledTitle, false)
        } else {
            false
        }
        // These lookups must happen before the branch below, because setupUnlockCouponButton and
        // unveilDiscount read these fields.
        unlockCouponButton = view.findViewById(R.id.btn_discover_main_card_discount)
        notUnveiledLayout = view.findViewById(R.id.cv_home_discount_not_unveiled)
        unveiledLayout = view.findViewById(R.id.cv_home_discount_unveiled)

        // Locale.ROOT lowercases each time-unit label the same way regardless of the device
        // language.
        view.findViewById<TextView>(R.id.tv_days_title).let {
            val lowercaseText = it.text.toString().lowercase(Locale.ROOT)
            it.text = lowercaseText
        }

        view.findViewById<TextView>(R.id.tv_hours_title).let {
            val lowercaseText = it.text.toString().lowercase(Locale.ROOT)
            it.text = lowercaseText
        }

        view.findViewById<TextView>(R.id.tv_minutes_title).let {
            val lowercaseText = it.text.toString().lowercase(Locale.ROOT)
            it.text = lowercaseText
        }

        view.findViewById<TextView>(R.id.tv_seconds_title).let {
            val lowercaseText = it.text.toString().lowercase(Locale.ROOT)
            it.text = lowercaseText
        }

        // An unlocked coupon shows the unveiled face and runs the timer inside the voucher; a
        // locked one keeps the veil and runs the timer on the veiled face.
        if (isCouponUnlocked) {
            unveilDiscountUI(view)
            checkAndStartCountdown(view, R.id.discount_voucher_timer, true)
        } else {
            setupUnlockCouponButton()
            checkAndStartCountdown(view, R.id.timerOnVeiledState, false)
        }
    }

    /**
     * Same flow as the core card, but with the earplug texts, image and card types.
     */
    private fun setupMinuendoHomeCardView() {
        if (MarketingCampaign.activeCampaign?.discountCard != null) {
            val marketingCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                view.context,
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(itemView.context)
            )
            isCouponUnlocked = marketingCampaignStatus ?: false
        }

        // Uses the core pre-order key; the base price falls back to 169, so a 20 percent campaign
        // gives 169 - floor(33.8) = 135.
        val preOrder = SharedPreferencesUtils.getBoolean(view.context, "discover_section_is_pre_order_core", false)
        val basePrice = SharedPreferencesUtils.getFloat(view.context, "discover_section_base_price_minuendo", 169f)
        val activeCampaign = MarketingCampaign.activeCampaign
        val shopifyDiscountPercentage = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        val discountedPrice = if (activeCampaign?.shopify != null && shopifyDiscountPercentage != null) {
            val discountPrice = (shopifyDiscountPercentage * basePrice) / 100
            (basePrice - floor(discountPrice).roundToInt())
        } else {
            basePrice
        }
        val wearableCardType = if (isCouponUnlocked) {
            DiscoverWearableCardType.MINUENDO_DISCOUNTED
        } else {
            DiscoverWearableCardType.MINUENDO_WITHOUT_DISCOUNT
        }

        setupWearableCardsClickListeners(wearableCardType)
        setupPriceTextsForWearableHomeCards(basePrice, discountedPrice)
        setupSecondaryActionButtonForWearableHomeCards(isInPreOrder = preOrder)
        view.findViewById<TextView>(R.id.txt_discover_main_card_title_sb_device).text = PRODUCT_VARIANT_MINUENDO_NAME
        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_sb_device).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.HOME_CARD_PRODUCT_MINUENDO_SUBTITLE)

        var countryName = CountryCode.getCountryName(view.context)
        val countryCode = CountryCode.getCountryCode(view.context)

        if (countryName.isNullOrEmpty()) {
            countryName = view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
        }
        val shipsToCountry = view.findViewById<TextView>(R.id.tv_ship_to_country)
        shipsToCountry.text =
            if (!countryName.isNullOrEmpty()) view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO) + " " + countryName else countryName
        shipsToCountry.visibility = if (countryCode.equals("US", true)) View.GONE else View.VISIBLE

        imgPlaceholder?.setImageDrawable(view.resources.getDrawable(R.drawable.img_bg_minuendo_card, null))
        imgPlaceholder?.visibility = View.VISIBLE
    }

    /**
     * Shared by the core, earplug, pulse and in-ear cards. Callers must refresh isCouponUnlocked
     * first, because this method reads it to choose between the struck-through layout and the
     * plain one.
     */
    private fun setupPriceTextsForWearableHomeCards(basePrice: Float, discountedPrice: Float) {
        val discount = view.findViewById<TextView>(R.id.tv_discount)
        val priceFirstPart = view.findViewById<TextView>(R.id.txt_discover_main_card_price_sb_device_p1)
        val priceSecondPart = view.findViewById<TextView>(R.id.txt_discover_main_card_price_sb_device_p2)
        val priceDevice = view.findViewById<TextView>(R.id.txt_discover_main_card_subtitle_sb_device)
        val oldPrice = basePrice.formatPriceAsUsdSymbol(itemView.context)
        // Unlocked example: base 229 and discounted 195 put the formatted 229 struck through in
        // the first part and the formatted 195 in the second.
        if (isCouponUnlocked) {
            if (MarketingCampaign.activeCampaign
                    ?.getBadgeTitle(itemView.context) != null
            ) {
                discount?.visible()
                discount.text = MarketingCampaign.activeCampaign?.getBadgeTitle(itemView.context)
            }

            val newPrice = discountedPrice.formatPriceAsUsdSymbol(itemView.context)
            priceFirstPart.text = oldPrice
            priceFirstPart.strikeThrough(true)
            priceSecondPart.text = newPrice
            if (discount.visibility == View.VISIBLE) {
                discount.background.setTint(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
            }
        } else {
            discount?.gone()
            priceFirstPart.text = oldPrice
            priceFirstPart.strikeThrough(false)
            priceSecondPart.text = ""
        }
    }

    /**
     * Unlike the other product cards, the unlocked flag is always re-read here, even when the
     * campaign has no discount card or there is no campaign at all.
     */
    private fun setupPulseHomeCardView() {
        val marketingCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
            itemView.context,
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(itemView.context)
        )
        isCouponUnlocked = marketingCampaignStatus ?: false
        // Pulse has its own pre-order key and falls back to a base price of 119.
        val preOrder = SharedPreferencesUtils.getBoolean(view.context, "discover_section_is_pre_order_pulse", false)
        val basePrice = SharedPreferencesUtils.getFloat(view.context, "discover_section_base_price_pulse", 119f)
        val activeCampaign = MarketingCampaign.activeCampaign
        val shopifyDiscountPercentage = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        val discountedPrice = if (activeCampaign?.shopify != null && shopifyDiscountPercentage != null) {
            val discountPrice = (shopifyDiscountPercentage * basePrice) / 100
            (basePrice - floor(discountPrice).roundToInt())
        } else {
            basePrice
        }
        val wearableCardType = if (isCouponUnlocked) {
            DiscoverWearableCardType.PULSE_DISCOUNTED
        } else {
            DiscoverWearableCardType.PULSE_WITHOUT_DISCOUNT
        }

        setupWearableCardsClickListeners(wearableCardType)
        view.findViewById<TextView>(R.id.txt_discover_main_card_title_sb_device).text = PRODUCT_VARIANT_PULSE_NAME
        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_sb_device).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.HOME_PULSE_PRODUCT_DESCRIPTION)
        // The rating text is fixed and does not come from the card data.
        view.findViewById<TextView>(R.id.txt_discover_main_card_rating_sb_device).text = "4.5"
        // This runs before the badge steps below, so a badge it hides while locked can be shown
        // again by the user campaign or the deeplink campaign.
        setupPriceTextsForWearableHomeCards(basePrice, discountedPrice)
        setupSecondaryActionButtonForWearableHomeCards(isInPreOrder = preOrder)

        var countryName = CountryCode.getCountryName(view.context)
        val countryCode = CountryCode.getCountryCode(view.context)

        if (countryName.isNullOrEmpty()) {
            countryName = view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
        }
        val shipsToCountry = view.findViewById<TextView>(R.id.tv_ship_to_country)
        shipsToCountry.text =
            if (!countryName.isNullOrEmpty()) view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO) + " " + countryName else countryName
        shipsToCountry.visibility = if (countryCode.equals("US", true)) View.GONE else View.VISIBLE

        imgPlaceholder?.setImageDrawable(view.resources.getDrawable(R.drawable.img_bg_pulse_card, null))
        imgPlaceholder?.visibility = View.VISIBLE

        // Badge precedence is the same as on the accessories card: user campaign, then the
        // unlocked global campaign, then the deeplink campaign, with the last visible source
        // winning.
        val discount = view.findViewById<TextView>(R.id.tv_discount)
        if (MarketingCampaignForUser.activeCampaign != null && MarketingCampaignForUser.activeCampaign
                ?.marketingCampaign?.isActive == true
        ) {
            MarketingCampaignForUser.activeCampaign?.marketingCampaign?.getBadgeTitle(itemView.context)?.let {
                discount.visible()
                discount.text = it
            }
        }

        if (isCouponUnlocked && MarketingCampaign.activeCampaign != null) {
            MarketingCampaign.activeCampaign?.getBadgeTitle(itemView.context)?.let {
                discount.visible()
                discount.text = it
            }
        }

        if (MarketingCampaign.activeCampaign != null) {
            if (MarketingCampaign.activeCampaign?.type == CampaignType().deeplink) {
                discount.visible()
                discount.text = MarketingCampaign.activeCampaign
                    ?.getPayWallDiscountBadgeTitle(itemView.context)
            }
        }

        if (discount.visibility == View.VISIBLE) {
            discount.background.setTint(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
        }
    }

    /**
     * The safe call skips layouts that have no buy button; the label switches between pre-order
     * and buy now.
     */
    private fun setupSecondaryActionButtonForWearableHomeCards(isInPreOrder: Boolean) {
        view.findViewById<TextView>(R.id.btn_discover_main_card_buy_now_sb_device)?.let {
            it.text = view.context.getText(if (isInPreOrder) com.fendebex.commons.R.string.HOME_PRODUCT_PRE_ORDER else com.fendebex.commons.R.string.HOME_PRODUCT_BUY_NOW)
        }
    }

    /**
     * Price strings arrive already formatted from the caller; an empty original price means there
     * is no offer.
     */
    private fun setupSubscriptionHomeCardView(
        title: String,
        price: String,
        isTrial: Boolean,
        originalPriceWhenThereIsOffer: String,
    ) {
        val priceFirstPart = view.findViewById<TextView>(R.id.txt_discover_main_card_price_sb_device_p1)
        val priceSecondPart = view.findViewById<TextView>(R.id.txt_discover_main_card_price_sb_device_p2)
        val learnMore = view.findViewById<MaterialButton>(R.id.btn_subscription_learn_more)
        val discount = view.findViewById<TextView>(R.id.tv_discount)
        // INVISIBLE rather than GONE keeps the space of the hidden price and button, so the layout
        // does not shift between cards with and without an offer.
        if (originalPriceWhenThereIsOffer.isEmpty()) {
            priceFirstPart.visibility = View.INVISIBLE
            learnMore.visibility = View.INVISIBLE
        } else {
            priceFirstPart.visibility = View.VISIBLE
            learnMore.visibility = View.VISIBLE
        }

        view.findViewById<TextView>(R.id.txt_discover_main_card_title_sb_plus).text = getSubscriptionTitle(trialAvailable = isTrial)
        // Default text is the plain monthly price; the campaign steps below may overwrite it with
        // the original price struck through.
        priceFirstPart.text = price + " " + view.context.getString(com.fendebex.commons.R.string.SUBSCRIPTION_PER_MONTH)

        if (isTrial) {
            learnMore.text = view.context.getString(com.fendebex.commons.R.string.SUBSCRIPTION_DETAIL_TRY_FREE)
        } else {
            learnMore.text = view.context.getString(com.fendebex.commons.R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT)
        }

        imgPlaceholder?.setImageDrawable(view.resources.getDrawable(R.drawable.img_bg_sub_card, null))
        imgPlaceholder?.visibility = View.VISIBLE
        setupWearableCardsClickListeners(DiscoverWearableCardType.SUBSCRIPTION_DEAL)

        if (MarketingCampaign.activeCampaign?.discountCard != null) {
            val marketingCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                itemView.context,
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(itemView.context)
            )
            isCouponUnlocked = marketingCampaignStatus ?: false
        }
        // The user campaign applies only once the coupon is unlocked; it shows the original price
        // as given, struck through, and the offer price per month in the second part.
        if (MarketingCampaignForUser.activeCampaign != null && MarketingCampaignForUser.activeCampaign
                ?.marketingCampaign?.isActive == true && isCouponUnlocked
        ) {
            MarketingCampaignForUser.activeCampaign?.marketingCampaign?.getBadgeTitle(itemView.context)?.let {
                discount.visible()
                discount.text = it
            }
            priceFirstPart.text = originalPriceWhenThereIsOffer
            priceFirstPart.strikeThrough(true)
            if (price.isNotEmpty()) {
                priceSecondPart.text = price + " " + view.context.getString(com.fendebex.commons.R.string.SUBSCRIPTION_PER_MONTH)
            }
        }
        // When the global campaign is unlocked, this step runs after the user campaign step and
        // overwrites it, passing the original price through formatSubscriptionPrice.
        if (isCouponUnlocked && MarketingCampaign.activeCampaign != null) {
            MarketingCampaign.activeCampaign?.getBadgeTitle(itemView.context)?.let {
                discount.visible()
                discount.text = it
            }

            priceFirstPart.text = originalPriceWhenThereIsOffer.formatSubscriptionPrice()
            priceFirstPart.strikeThrough(true)
            if (price.isNotEmpty()) {
                priceSecondPart.text = price + " " + view.context.getString(com.fendebex.commons.R.string.SUBSCRIPTION_PER_MONTH)
            }
        }

        // A deeplink campaign overrides both earlier steps, whatever the unlock state, and
        // reformats the offer price with formatSubscriptionPriceWithDiscount.
        if (MarketingCampaign.activeCampaign != null) {
            if (MarketingCampaign.activeCampaign?.type == CampaignType().deeplink) {
                discount.visible()
                discount.text = MarketingCampaign.activeCampaign
                    ?.getPayWallDiscountBadgeTitle(itemView.context)
                priceFirstPart.text = originalPriceWhenThereIsOffer.formatSubscriptionPrice()
                priceFirstPart.strikeThrough(true)
                if (price.isNotEmpty()) {
                    priceSecondPart.text = price.formatSubscriptionPriceWithDiscount() +
                        view.context.getString(com.fendebex.commons.R.string.SUBSCRIPTION_PER_MONTH)
                }
            }
        }

        if (discount.visibility == View.VISIBLE) {
            discount.background.setTint(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
        }
    }

    /**
     * Voucher cards share one layout: logo, product title, a percentage taken from the campaign
     * with a leading minus, and a tint that is applied only when the campaign provides a color.
     */
    private fun setupUidVoucherCore() {
        view.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo).setImageResource(R.drawable.voucher_core)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text = PRODUCT_VARIANT_CORE_2
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage).text =
            "-" + MarketingCampaign.activeCampaign?.getShopifyDiscountPercentageForHomeVouchers()

        MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
            view.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it)
        }

        // The click passes the product card id together with a destination key to the listener; it
        // replaces the whole view's click handler.
        view.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked("dummy_core_two_home", "discover_core_two")
        }
    }

    private fun setupUidVoucherMinuendo() {
        view.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo).setImageResource(R.drawable.img_voucher_minuendo)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage).text =
            "-" + MarketingCampaign.activeCampaign?.getShopifyDiscountPercentageForHomeVouchers()

        MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
            view.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it)
        }

        view.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked("dummy_minuendo_home", "discover_minuendo")
        }
    }

    /**
     * Unlike the other vouchers, the percentage comes from the badge text normalized in bindView
     * rather than from the campaign.
     */
    private fun setupUidVoucherPlus() {
        view.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo).setImageResource(R.drawable.img_voucher_plus)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.SUBSCRIPTION_NAV_TITLE)

        // Normalizes again for safety: "30" becomes "-30%", while "-30%" and "30%" are kept
        // unchanged.
        val discountPrice = if (discountPriceForBadge.contains("%") || discountPriceForBadge.contains("-"))
            discountPriceForBadge else "-$discountPriceForBadge%"

        view.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage).text = discountPrice

        MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
            view.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it)
        }

        view.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked("voucher_plus", "subscription_deal_detail")
        }
    }

    private fun setupUidVoucherPulse() {
        view.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo).setImageResource(R.drawable.img_voucher_pulse)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text = PRODUCT_VARIANT_PULSE_NAME
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage).text =
            "-" + MarketingCampaign.activeCampaign?.getShopifyDiscountPercentageForHomeVouchers()

        MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
            view.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it)
        }

        view.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked("dummy_pulse_home", "discover_pulse")
        }
    }

    /**
     * The shop voucher starts an activity directly instead of going through the listener.
     */
    private fun setupUidVoucherShop() {
        view.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo).setImageResource(R.drawable.img_voucher_shop)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.FENDEBEX_SHOP_TITLE)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage).text =
            "-" + MarketingCampaign.activeCampaign?.getShopifyDiscountPercentageForHomeVouchers()
        MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
            view.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it)
        }
        itemView.setOnClickListener {
            val options = ActivityOptions.makeCustomAnimation(itemView.context, com.fendebex.commons.R.anim.slide_in_bottom, 0)
            // The activity is resolved by class name inside this app's own package. The new-task
            // flag allows starting from whatever context the item view holds, and the options
            // slide the screen in from the bottom.
            val intent = Intent().setClassName(itemView.context.packageName, "com.fendebex.pulse.ui.shop.CollectionListActivity")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            itemView.context.startActivity(intent, options.toBundle())
        }
    }

    /**
     * Requires unlockCouponButton to be looked up first; if it is null, no handler is attached.
     */
    private fun setupUnlockCouponButton() {
        unlockCouponButton?.setOnClickListener {
            unveilDiscount(context = view.context)
        }
    }

    /**
     * The title is a fixed string here, not a string resource.
     */
    private fun setupVoucherAccessories() {
        view.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo).setImageResource(R.drawable.img_voucher_accessory)
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text = "All accessories"
        view.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage).text =
            "-" + MarketingCampaign.activeCampaign?.getShopifyDiscountPercentageForHomeVouchers()
        MarketingCampaign.activeCampaign?.getHalfOpacityColor()?.let {
            view.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it)
        }

        view.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked("dummy_accessories_home", "accessories_detail")
        }
    }

    /**
     * Follows the core card flow with its own pre-order key and a base price of 99; a 10 percent
     * campaign gives 99 - floor(9.9) = 90.
     */
    private fun setupWaveInEarCard() {
        if (MarketingCampaign.activeCampaign?.discountCard != null) {
            val marketingCampaignStatus = MarketingCampaign.getMarketingCampaignActiveStatus(
                view.context,
                MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(itemView.context)
            )
            isCouponUnlocked = marketingCampaignStatus ?: false
        }

        val preOrder = SharedPreferencesUtils.getBoolean(view.context, "discover_section_is_pre_order_wave_in_ear", false)
        val basePrice = SharedPreferencesUtils.getFloat(view.context, "discover_section_base_price_wave_in_ear", 99f)
        val activeCampaign = MarketingCampaign.activeCampaign
        val shopifyDiscountPercentage = MarketingCampaign.activeCampaign?.shopifyDiscountPercentage
        val discountedPrice = if (activeCampaign?.shopify != null && shopifyDiscountPercentage != null) {
            val discountPrice = (shopifyDiscountPercentage * basePrice) / 100
            (basePrice - floor(discountPrice).roundToInt())
        } else {
            basePrice
        }
        val wearableCardType = if (isCouponUnlocked) {
            DiscoverWearableCardType.WAVE_IN_EAR_DISCOUNTED
        } else {
            DiscoverWearableCardType.WAVE_IN_EAR_WITHOUT_DISCOUNT
        }

        setupWearableCardsClickListeners(wearableCardType)
        setupPriceTextsForWearableHomeCards(basePrice, discountedPrice)
        setupSecondaryActionButtonForWearableHomeCards(isInPreOrder = preOrder)
        view.findViewById<TextView>(
            R.id.txt_discover_main_card_title_sb_device
        ).text = PRODUCT_VARIANT_WAVE_IN_EAR

        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_sb_device).text =
            ContextUtils.getStringRes(view.context, com.fendebex.commons.R.string.WAVE_TITLE_CARD)

        var countryName = CountryCode.getCountryName(view.context)
        val countryCode = CountryCode.getCountryCode(view.context)

        if (countryName.isNullOrEmpty()) {
            countryName = view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING)
        }
        val shipsToCountry = view.findViewById<TextView>(R.id.tv_ship_to_country)
        shipsToCountry.text =
            if (!countryName.isNullOrEmpty()) view.resources.getString(com.fendebex.commons.R.string.HOME_PRODUCT_SHIPS_TO) + " " + countryName else countryName
        shipsToCountry.visibility = if (countryCode.equals("US", true)) View.GONE else View.VISIBLE

        imgPlaceholder?.setImageDrawable(view.resources.getDrawable(R.drawable.img_bg_wave_card, null))
        imgPlaceholder?.visibility = View.VISIBLE
    }

    /**
     * The whole card always opens the product; learn-more and buy buttons get handlers only for
     * the layouts listed, and any other view type keeps just the card click.
     */
    private fun setupWearableCardsClickListeners(wearableCardType: DiscoverWearableCardType) {
        cardView?.setOnClickListener {
            onDiscoverItemClickListener.onWearableCardClicked(wearableCardType)
        }
        // The device row and the accessories row share the same button ids, so both bind
        // learn-more and buy-now in the same way.
        when (viewType) {
            R.layout.recyclerview_row_discover_main_cards_sb_device -> {
                view.findViewById<MaterialButton>(R.id.btn_discover_main_card_learn_more_sb_device).setOnClickListener {
                    onDiscoverItemClickListener.onWearableCardClicked(wearableCardType)
                }
                view.findViewById<MaterialButton>(R.id.btn_discover_main_card_buy_now_sb_device).setOnClickListener {
                    onDiscoverItemClickListener.onBuyNowButtonClicked(wearableCardType)
                }
            }
            R.layout.row_home_wearable_accessories -> {
                view.findViewById<MaterialButton>(R.id.btn_discover_main_card_learn_more_sb_device).setOnClickListener {
                    onDiscoverItemClickListener.onWearableCardClicked(wearableCardType)
                }
                view.findViewById<MaterialButton>(R.id.btn_discover_main_card_buy_now_sb_device).setOnClickListener {
                    onDiscoverItemClickListener.onBuyNowButtonClicked(wearableCardType)
                }
            }
            // The subscription row has no buy button, so only learn-more is bound.
            R.layout.recyclerview_row_discover_main_cards_subscription_deals -> {
                view.findViewById<MaterialButton>(R.id.btn_subscription_learn_more).setOnClickListener {
                    onDiscoverItemClickListener.onWearableCardClicked(wearableCardType)
                }
            }
        }
    }

    /**
     * Returns early without changing anything when there is no campaign or no unveiled title.
     */
    private fun unveilDiscount(context: Context) {
        val marketTitle =
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(context = itemView.context) ?: return
        MarketingCampaignUtil.saveDiscountTitle(context, marketTitle)
        isCouponUnlocked = true
        // The flag is already true at this point; the persistent preference, the flip animation,
        // the timer and the confetti follow only when the title is non-empty.
        val discountUnVeiledTitle: String =
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(context = itemView.context) ?: return
        if (discountUnVeiledTitle.isNotEmpty()) {
            // Stored under the title string so that setupDiscountCardView finds the unlocked state
            // on the next bind.
            SharedPreferencesUtils.setBoolean(itemView.context, discountUnVeiledTitle, true)
            // Each animation takes the other layout as its partner; both run only when the
            // discount card views were looked up earlier.
            notUnveiledLayout?.let { it.startFlipBottomAnimationForHiding(it, unveiledLayout) }
            unveiledLayout?.let { it.startFlipBottomAnimationForShowing(it, notUnveiledLayout) }

            view.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_discount_unveiled).text =
                MarketingCampaign.activeCampaign
                    ?.getDiscountUnVeiledSubTitle(context = itemView.context)
            view.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_discount_unveiled).text =
                MarketingCampaign.activeCampaign
                    ?.getDiscountUnVeiledTitle(context = itemView.context)

            view.findViewById<MaterialCardView>(R.id.cv_home_discount_unveiled)
                .setCardBackgroundColor(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
            view.findViewById<MaterialCardView>(R.id.cv_home_discount_unveiled)
                .setStrokeColor(MarketingCampaign.activeCampaign?.getThemeColor() ?: 0)

            // If the campaign has no end time, the counter receives 36,000,000, which is 1000 * 60
            // * 60 * 10.
            DiscountCounter.startCounter(
                this.bindingAdapter as DiscoverAdapter,
                this.itemView,
                MarketingCampaign.activeCampaign?.getEndTimeForCampaign() ?: (1000 * 60 * 60 * 10L)
            )
            // The confetti and the listener callback come last, after the unveiled face is filled.
            Utils.rainingConfetti(context, view)
            onDiscoverItemClickListener.onUnveilButtonClicked()
        }
    }

    /**
     * Shows the unveiled face immediately, without animation, when a stored unlock is found at
     * bind time; it fills the same texts and colors that unveilDiscount fills.
     */
    private fun unveilDiscountUI(view: View) {
        unveiledLayout?.visible()
        notUnveiledLayout?.gone()
        view.findViewById<TextView>(R.id.txt_discover_main_card_desc_discount_unveiled).text =
            MarketingCampaign.activeCampaign
                ?.getDiscountUnVeiledSubTitle(view.context)
        view.findViewById<TextView>(R.id.txt_discover_main_card_title_discount_unveiled).text =
            MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(view.context)

        view.findViewById<MaterialCardView>(R.id.cv_home_discount_unveiled)
            .setCardBackgroundColor(MarketingCampaign.activeCampaign?.getHalfOpacityColor() ?: 0)
        view.findViewById<MaterialCardView>(R.id.cv_home_discount_unveiled)
            .setStrokeColor(MarketingCampaign.activeCampaign?.getThemeColor() ?: 0)

    }

    /**
     * Entry point for each bind; price, title, trial and original price reach only the
     * subscription card, and the badge text reaches only the subscription voucher.
     */
    fun bindView(discoverCard: DiscoverCard, price: String, title: String, isTrial: Boolean, originalPriceWhenThereIsOffer: String, discountPriceForBadge: String) {
        // Example: "25" becomes "-25%"; any value already holding a minus or percent sign is
        // stored as given.
        this.discountPriceForBadge = if (discountPriceForBadge.contains("%") || discountPriceForBadge.contains("-"))
            discountPriceForBadge else "-$discountPriceForBadge%"
        // Only the first section supplies the title, subtitle and cover image.
        val section = discoverCard.sections?.get(0)
        var contentTitle = ""
        section?.let {
            contentTitle = it.localizedData?.title ?: ""
        }

        // A remote image is preferred; without one the local image is loaded into the same cover
        // view.
        if (section is DiscoverCardContentImage) {
            if (section.image != null) {
                MiscUtils.loadImage(section.image, coverView)
            } else {
                MiscUtils.loadLocalImage(coverView?.context, section.localImage, coverView)
            }
            coverView?.let { ViewCompat.setTransitionName(it, contentTitle) }
        }

        // Any discount campaign triggers this callback on every bind, before the card-specific
        // setup runs.
        if (MarketingCampaign.isAnyDiscountCampaignAvailable()) {
            onDiscoverItemClickListener.onActiveMarketingCampaignAvailable()
        }

        // With titles hidden the id is not recorded, and only the default click listener is set.
        if (!hideTitleAndSubtitle) {
            titleView?.text = section?.localizedData?.title
            descriptionView?.text = section?.localizedData?.subtitle
            id = discoverCard.id
            // Each known id calls exactly one setup method; unknown ids get the title and
            // description texts only.
            when (discoverCard.id) {
                "core_two_indiegogo" -> {
                    setupCoreTwoIndiegogoCardView()
                }
                "dummy_core_two_home" -> {
                    setupCoreHomeCardView()
                }
                "dummy_accessories_home" -> {
                    setupAccessoriesCardView()
                }
                "dummy_pulse_home" -> {
                    setupPulseHomeCardView()
                }
                "dummy_minuendo_home" -> {
                    setupMinuendoHomeCardView()
                }
                "wave_in_ear_home" -> {
                    setupWaveInEarCard()
                }
                "dummy_subscription_home" -> {
                    setupSubscriptionHomeCardView(title, price, isTrial, originalPriceWhenThereIsOffer)
                }
                "voucher_plus" -> {
                    setupUidVoucherPlus()
                }
                "voucher_pulse" -> {
                    setupUidVoucherPulse()
                }
                "voucher_core_two" -> {
                    setupUidVoucherCore()
                }
                "voucher_minuendo" -> {
                    setupUidVoucherMinuendo()
                }
                "voucher_accessories" -> {
                    setupVoucherAccessories()
                }
                "voucher_shop" -> {
                    setupUidVoucherShop()
                }
                "dummy_covid_discount" -> {
                    setupDiscountCardView()
                    setupDefaultClickListener(discoverCard, contentTitle)
                }
                else -> {
                }
            }
        } else {
            // Here the discount layout fields were never looked up, so a locked click reaches
            // unveilDiscount without any views to flip.
            setupDefaultClickListener(discoverCard, contentTitle)
        }
    }

    /**
     * Pauses only the player attached to the video_plus_deal view; nothing happens when that view
     * or its player is absent.
     */
    override fun onPause() {
        videoPlusDeal?.player?.pause()
    }

    override fun onResume() {
        // no-op
    }

    /**
     * Called from the lifecycle stop event and possibly from outside the class; it does the same
     * as onPause.
     */
    fun stopPlayer() {
        videoPlusDeal?.player?.pause()
    }

    /**
     * Assigned during construction, so it already exists when setupCoreTwoIndiegogoCardView
     * attaches it after a bind.
     */
    private val playerListener = object : Player.Listener {
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The placeholder is shown while buffering; nothing here hides it again once playback
            // starts.
            if (playbackState == Player.STATE_BUFFERING) {
                imgPlaceholder?.visibility = View.VISIBLE
            }
        }

        // After an error the current media item is set again and prepared so playback can retry;
        // if the player has no current item, only the placeholder changes.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            imgPlaceholder?.visibility = View.VISIBLE
            // The player is looked up again through the view it was bound to, rather than taken
            // from the listener that supplied it.
            val failedPlayer = view.findViewById<PlayerView>(R.id.video_kickstarter)?.player
            failedPlayer?.currentMediaItem?.let {
                failedPlayer.clearMediaItems()
                failedPlayer.setMediaItem(it)
                failedPlayer.prepare()
            }
        }
    }
}
