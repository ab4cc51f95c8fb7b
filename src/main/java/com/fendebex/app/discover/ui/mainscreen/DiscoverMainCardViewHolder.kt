/*
 * Binds one card of the discover main list to its views, choosing the work by the card's id:
 * product cards with a looping video, prices and campaign badges, a discount card that must be
 * unveiled before it opens, voucher tiles, and a subscription card. bindView is the entry point;
 * it loads the cover and then dispatches to a per-card setup method, which reads campaign state
 * from MarketingCampaign and MarketingCampaignForUser and saved values from shared preferences.
 * The setup methods share isCouponUnlocked, which decides discounted prices, badges and the card
 * type that click listeners report, and they share the cached discount layouts that unveilDiscount
 * animates. Video cards take a player from the click listener, move playerListener onto it and
 * remember it in listenedPlayer, so errors can re-prepare it and destruction can detach it.
 */
package com.fendebex.app.discover.ui.mainscreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.shopify.sample.view.products.ProductListActivity
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.ui.DiscoverWearableCardType
import com.fendebex.app.discover.ui.OnDiscoverItemClickListener
import com.fendebex.app.discover.ui.custom.recyclerview.LifecycleViewHolder
import com.fendebex.app.discover.ui.custom.recyclerview.Playable
import com.fendebex.app.discover.utils.DiscountCounter
import com.fendebex.app.discover.utils.MiscUtils
import com.fendebex.app.discover.utils.Utils
import com.fendebex.commons.campaigns.marketing_campaign.CampaignType
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignUtil
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.NumberUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.strikeThrough
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.setupElevationProperty
import com.fendebex.commons.util.startFlipBottomAnimationForHiding
import com.fendebex.commons.util.startFlipBottomAnimationForShowing
import com.fendebex.user.utils.ParseUserUtils

import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * A RecyclerView holder that also follows a lifecycle and is Playable, so the list can pause and
 * resume the card's video. hideTitleAndSubtitle picks one of two binding modes for the holder's
 * whole life: when true, the title views are never looked up and bindView only attaches the
 * default click handling.
 */
class DiscoverMainCardViewHolder(
  val view: View,
  private val hideTitleAndSubtitle: Boolean,
  private val onDiscoverItemClickListener: OnDiscoverItemClickListener,
  private val daysSinceFirstUse: Long
) : LifecycleViewHolder(view), Playable {

  /**
   * Cover image used both to show the card's picture and as the shared element passed to
   * onCardClicked; uses go through safe calls in case the layout lacks it.
   */
  private val coverView = view.findViewById<ImageView>(R.id.img_discover_main_card_cover)
  /**
   * Display titles written straight into the product cards' title views; they are plain strings,
   * not localized resources.
   */
  private val PRODUCT_VARIANT_CORE_STEEL_NAME = "Core & Core Steel"
  private val PRODUCT_VARIANT_MINUENDO_NAME = "Minuendo earplugs"
  private val PRODUCT_VARIANT_ACCESSORIES_NAME = "Wearable accessories"
  private val PRODUCT_VARIANT_PULSE_NAME = "Pulse"
  /**
   * Set from the bound card in bindView only when titles are shown, so in hidden mode it keeps its
   * initial value.
   */
  var id: String = ""
  var titleView: TextView? = null
  var descriptionView: TextView? = null
  private var cardView: CardView? = null
  /**
   * Shared by every setup method and by the default click listener. Pulse and the discount card
   * always reload it; Core, Minuendo, Accessories and the subscription card reload it only while
   * the active campaign has a discountCard, so a reused holder otherwise carries over the value
   * from its previous binding.
   */
  private var isCouponUnlocked = false
  /**
   * These layouts are filled by setupDiscountCardView and read by unveilDiscount, which flips
   * notUnveiledLayout out and unveiledLayout in; they stay null until a discount card has been
   * bound.
   */
  private var lockedCouponLayout: FrameLayout? = null
  private var unlockedTextsLayout: LinearLayout? = null
  private var unlockedCouponLayout: FrameLayout? = null
  private var unlockCouponButton: MaterialButton? = null
  private var notUnveiledLayout: MaterialCardView? = null
  private var unveiledLayout: MaterialCardView? = null

  /**
   * Becomes true after the first player is attached. From then on each setup removes
   * playerListener from listenedPlayer before adding it to the new player, so the holder listens
   * to at most one player at a time.
   */
  private var addedListener = false

  /**
   * The player that playerListener is currently added to, if any.
   */
  private var listenedPlayer: Player? = null

  init {
    // Ties the card's video to the holder lifecycle: stop pauses and start plays the player behind
    // video_plus_deal, and destroy detaches playerListener so that player no longer calls back
    // into this holder.
    lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
      fun onStop() {
        stopPlayer()
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_START)
      fun onStart() {
        startPlayer()
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
      fun onDestroy() {
        listenedPlayer?.removeListener(playerListener)
        listenedPlayer = null
      }
    })
    // The title and description views are looked up only when titles are shown. Otherwise they
    // stay null and every later use goes through a safe call.
    if (!hideTitleAndSubtitle) {
      titleView = view.findViewById(R.id.txt_discover_main_card_title)
      descriptionView = view.findViewById(R.id.txt_discover_main_card_desc)
    }
    // Looked up in both modes; the default and wearable click setups attach to it, and when the
    // layout lacks this id it stays null and those attachments are skipped.
    cardView = view.findViewById(R.id.view_discover_main_material_card)
  }

  /**
   * The setup methods show the placeholder first; here it is shown while buffering and hidden on
   * any other state change, so the still image is visible only while the player buffers.
   */
  private val playerListener = object : Player.Listener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      itemView.apply {
        if (playbackState == Player.STATE_BUFFERING) {
          findViewById<ImageView>(R.id.img_placeholder)?.isVisible = true
        } else {
          findViewById<ImageView>(R.id.img_placeholder)?.isVisible = false
        }
      }
    }

    // Shows the placeholder again and retries by clearing the playlist, setting the same current
    // item back and preparing. With no current item nothing is retried. The item is read from
    // listenedPlayer, the player this listener was last attached to.
    override fun onPlayerError(error: PlaybackException) {
      super.onPlayerError(error)
      // Re-prepare the current media item after a playback error
      itemView.apply {
        findViewById<ImageView>(R.id.img_placeholder)?.isVisible = true

        val currentMediaItem = listenedPlayer?.currentMediaItem

        if (currentMediaItem != null) {
          listenedPlayer?.clearMediaItems()
          listenedPlayer?.setMediaItem(currentMediaItem)
          listenedPlayer?.prepare()
        }
      }
    }
  }

  /**
   * Entry point for each bind. price, title, isTrial and originalPriceWhenThereIsOffer are used
   * only by the subscription card. Only the first section is read; when sections is non-null it
   * must hold at least one entry, since get(0) throws on an empty list.
   */
  fun bindView(
    discoverCard: DiscoverCard,
    price: String,
    title: String,
    isTrial: Boolean,
    originalPriceWhenThereIsOffer: String,
  ) {
    val content = discoverCard.sections?.get(0)
    // The first section's title doubles as the shared-element transition name: it is set on the
    // cover here and handed to onCardClicked later, so both sides use the same name.
    val transitionName = content?.localizedData?.title ?: ""
    // Only image sections load a cover; a null remote image falls back to the bundled localImage.
    if (content is DiscoverCardContentImage) {

      if (content.image == null) {
        MiscUtils.loadLocalImage(
          coverView?.context, content.localImage, coverView
        )
      } else {
        MiscUtils.loadImage(content.image, coverView)
      }
      coverView?.let {
        ViewCompat.setTransitionName(
          it, transitionName
        )
      }
    }

    // Titles are written from the section data first, then the id switch below adds any
    // card-specific setup on top.
    if (!hideTitleAndSubtitle) {
      titleView?.text = content?.localizedData?.title
      descriptionView?.text = content?.localizedData?.subtitle
      id = discoverCard.id
      // Dispatches on the card id. Ids not listed here get their titles but no extra setup and no
      // click listener from this holder.
      when (discoverCard.id) {
        "dummy_accessories_home" -> {
          setupAccessoriesCardView(itemView)
        }
        "dummy_pulse_home" -> setupPulseHomeCardView(itemView)
        "dummy_minuendo_home" -> setupMinuendoHomeCardView(itemView)
        "dummy_core_home" -> setupCoreHomeCardView(itemView)
        "dummy_plus_home" -> setupPlusHomeCardView(itemView)
        "dummy_covid_discount" -> {
          // The discount card must be set up before its click listener, because
          // setupDiscountCardView fills isCouponUnlocked and the cached layouts that the
          // listener's unveilDiscount path reads.
          setupDiscountCardView(
            itemView
          )
          setupDefaultClickListener(
            discoverCard, transitionName
          )
        }
        "dummy_subscription_home" -> {
          setupSubscriptionHomeCardView(
            itemView, title, price, isTrial, originalPriceWhenThereIsOffer
          )
        }
        "core_two_indiegogo" -> setupCoreTwoIndiegogoCardView(itemView)
        "voucher_accessories" -> {
          // Each voucher tile sets its logo, title and discount text, tints the percentage badge
          // with the campaign's half-opacity color when there is one, and reports a click to
          // onDiscountVoucherClicked with two fixed ids.
          itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo)
            .setImageResource(R.drawable.img_voucher_accessory)
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_title)
            .text = "All accessories"
          // The percentage text comes from the active campaign; with no campaign it is set to null
          // and the view shows nothing.
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage)
            .text =
            MarketingCampaign.activeCampaign?.shopifyDiscountPercentageForHomeVouchers

          val halfOpacityColor =
            MarketingCampaign.activeCampaign?.halfOpacityColor
          halfOpacityColor?.let { itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it) }

          // The click goes to the listener rather than opening anything here; the first id names a
          // product home card, matching the ids handled by the switch above.
          itemView.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked(
              "dummy_accessories_home",
              "accessories_detail"
            )
          }
        }
        "voucher_minuendo" -> {
          itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo)
            .setImageResource(R.drawable.img_voucher_minuendo)

          val minuendoTitle = ContextUtils.getStringRes(
            itemView.context,
            R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS
          )

          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_title).text = minuendoTitle

          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage)
            .text =
            MarketingCampaign.activeCampaign?.shopifyDiscountPercentageForHomeVouchers

          val halfOpacityColor =
            MarketingCampaign.activeCampaign?.halfOpacityColor
          halfOpacityColor?.let { itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it) }

          itemView.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked(
              "dummy_minuendo_home",
              "discover_minuendo"
            )
          }
        }
        "voucher_core" -> {
          itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo)
            .setImageResource(R.drawable.img_voucher_core)
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_title)
            .text = "Core"
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage)
            .text =
            MarketingCampaign.activeCampaign?.shopifyDiscountPercentageForHomeVouchers

          val halfOpacityColor =
            MarketingCampaign.activeCampaign?.halfOpacityColor
          halfOpacityColor?.let { itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it) }

          itemView.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked(
              "dummy_core_home",
              "discover_core"
            )
          }
        }
        "voucher_pulse" -> {
          itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo)
            .setImageResource(R.drawable.img_voucher_pulse)
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_title)
            .text = "Pulse"
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage)
            .text =
            MarketingCampaign.activeCampaign?.shopifyDiscountPercentageForHomeVouchers

          val halfOpacityColor =
            MarketingCampaign.activeCampaign?.halfOpacityColor
          halfOpacityColor?.let { itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it) }

          itemView.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked(
              "dummy_pulse_home",
              "discover_pulse"
            )
          }
        }
        "voucher_plus" -> {
          itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo)
            .setImageResource(R.drawable.img_voucher_plus)
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_title)
            .text = ContextUtils.getStringRes(itemView.context, R.string.SUBSCRIPTION_NAV_TITLE)
          // Unlike the other vouchers, this percentage is a fixed text rather than the campaign
          // value.
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage)
            .text = "30%"

          val halfOpacityColor =
            MarketingCampaign.activeCampaign?.halfOpacityColor
          halfOpacityColor?.let { itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it) }

          itemView.setOnClickListener {
            onDiscoverItemClickListener.onDiscountVoucherClicked(
              "dummy_plus_home",
              "subscription_deal_detail"
            )
          }
        }
        "voucher_shop" -> {
          itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_main_logo)
            .setImageResource(R.drawable.img_voucher_shop)
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_title)
            .text = "Metronome Shop"
          itemView.findViewById<TextView>(R.id.tv_home_discount_voucher_percentage)
            .text =
            MarketingCampaign.activeCampaign?.shopifyDiscountPercentageForHomeVouchers

          val halfOpacityColor =
            MarketingCampaign.activeCampaign?.halfOpacityColor
          halfOpacityColor?.let { itemView.findViewById<ImageView>(R.id.iv_home_discount_voucher_percentage).background.setTint(it) }

          // Opens the product list directly instead of going through the click listener, passing a
          // collection id and title as extras; FLAG_ACTIVITY_NEW_TASK lets startActivity run even
          // when the view's context is not an Activity.
          itemView.setOnClickListener {
            val intent = Intent(itemView.context, ProductListActivity::class.java).apply {
              putExtra("collection_id", "Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzMzNDYzNTY2NDU1")
              putExtra("collection_title", "Mobile App iOS & Android")
              flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            itemView.context.startActivity(intent)
          }
        }
      }
    } else {
      // In hidden-title mode every card gets the default click handling, whatever its id.
      setupDefaultClickListener(discoverCard, transitionName)
    }
  }

  /**
   * Each click first sets the card's elevation, then either opens the card detail with coverView
   * as the shared element or unveils the discount. isCouponUnlocked is read at click time, so on a
   * locked card the first click unveils and a later click opens the detail.
   */
  private fun setupDefaultClickListener(discoverCard: DiscoverCard, transitionName: String) {
    cardView?.setOnClickListener {
      it.setupElevationProperty(R.dimen.cardview_default_elevation)
      if (isCouponUnlocked) {
        onDiscoverItemClickListener.onCardClicked(
          discoverCard,
          coverView,
          transitionName
        )
      } else {
        unveilDiscount(it.context)
      }
    }
  }

  /**
   * Layouts differ per card, so each optional button is looked up and wired only when present.
   * Card and learn-more clicks report onWearableCardClicked, buy-now reports
   * onBuyNowButtonClicked, all with the same type.
   */
  private fun setupWearableCardsClickListeners(
    itemView: View,
    type: DiscoverWearableCardType
  ) {
    cardView?.setOnClickListener {
      onDiscoverItemClickListener.onWearableCardClicked(type)
    }
    if (itemView.findViewById<MaterialButton>(R.id.btn_discover_main_card_learn_more_sb_device) != null) {
      itemView.findViewById<MaterialButton>(R.id.btn_discover_main_card_learn_more_sb_device)
        .setOnClickListener {
          onDiscoverItemClickListener.onWearableCardClicked(type)
        }
    }
    if (itemView.findViewById<MaterialButton>(R.id.btn_subscription_learn_more) != null) {
      itemView.findViewById<MaterialButton>(R.id.btn_subscription_learn_more)
        .setOnClickListener {
          onDiscoverItemClickListener.onWearableCardClicked(type)
        }
    }
    if (itemView.findViewById<MaterialButton>(R.id.btn_discover_main_card_buy_now_sb_device) != null) {
      itemView.findViewById<MaterialButton>(R.id.btn_discover_main_card_buy_now_sb_device)
        .setOnClickListener {
          onDiscoverItemClickListener.onBuyNowButtonClicked(type)
        }
    }
  }

  /**
   * Fills the veiled title, subtitle and colors from the active campaign, then reads whether this
   * campaign's discount was already unveiled. Colors fall back to 0 when no campaign is active.
   */
  private fun setupDiscountCardView(
    itemView: View
  ) {
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_discount)?.text =
      MarketingCampaign.activeCampaign?.discountVeiledTitle

    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_discount)?.text =
      MarketingCampaign.activeCampaign?.discountVeiledSubTitle

    itemView.findViewById<MaterialCardView>(R.id.cv_home_discount_not_unveiled)?.apply {
      setCardBackgroundColor(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
      strokeColor = MarketingCampaign.activeCampaign?.themeColor ?: 0
    }

    // The wave image is tinted with the campaign theme color through MarketingCampaignUtil, only
    // when the layout has that view.
    itemView.findViewById<AppCompatImageView>(R.id.iv_home_discount_card_wave)?.let {
      MarketingCampaignUtil.setTint(
        it,
        itemView.context,
        MarketingCampaign.activeCampaign?.themeColor ?: 0
      )
    }
    // The status is looked up by discountUnVeiledTitle, the same title unveilDiscount passes to
    // setDiscountCardUnveiled; a null result counts as locked.
    val isUnveiled = MarketingCampaign.getDiscountCardUnveiledStatus(
      itemView.context,
      MarketingCampaign.activeCampaign?.discountUnVeiledTitle
    )
    isCouponUnlocked = isUnveiled ?: false
    // Cached in fields so unveilDiscount, called later from a click, can animate between the two
    // states and fill the unveiled texts.
    lockedCouponLayout =
      itemView.findViewById(R.id.frame_discover_main_card_coupon_locked)
    unlockedTextsLayout =
      itemView.findViewById(R.id.line_discover_main_card_desc_discount_unlocked_texts)
    unlockedCouponLayout =
      itemView.findViewById(R.id.frame_discover_main_card_coupon_unlocked)
    unlockCouponButton =
      itemView.findViewById(R.id.btn_discover_main_card_discount)
    notUnveiledLayout =
      itemView.findViewById(R.id.cv_home_discount_not_unveiled)
    unveiledLayout =
      itemView.findViewById(R.id.cv_home_discount_unveiled)
    // Lowercases the counter unit labels in place; repeating this on a rebind leaves them
    // unchanged.
    itemView.findViewById<TextView>(R.id.tv_days_title)
      ?.let { it.text = itemView.findViewById<TextView>(R.id.tv_days_title)?.text.toString().lowercase() }
    itemView.findViewById<TextView>(R.id.tv_hours_title)
      ?.let { it.text = itemView.findViewById<TextView>(R.id.tv_hours_title)?.text.toString().lowercase() }
    itemView.findViewById<TextView>(R.id.tv_minutes_title)
      ?.let { it.text = itemView.findViewById<TextView>(R.id.tv_minutes_title)?.text.toString().lowercase() }
    itemView.findViewById<TextView>(R.id.tv_seconds_title)
      ?.let { it.text = itemView.findViewById<TextView>(R.id.tv_seconds_title)?.text.toString().lowercase() }
    // Already unveiled: show the unveiled card, add the vouchers to the adapter, fill the unveiled
    // texts and start the countdown. bindingAdapter must be a DiscoverAdapter; the cast fails
    // otherwise, including when the holder is not bound.
    if (isCouponUnlocked) {
      unveiledLayout?.visible()
      (bindingAdapter as DiscoverAdapter).addDiscountVouchers()

      notUnveiledLayout?.gone()
      // show the unlocked state for this card
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_discount_unveiled)?.text =
        MarketingCampaign.activeCampaign?.discountUnVeiledSubTitle

      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_discount_unveiled)?.text =
        MarketingCampaign.activeCampaign?.discountUnVeiledTitle

      itemView.findViewById<MaterialCardView>(R.id.cv_home_discount_unveiled).apply {
        setCardBackgroundColor(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
        strokeColor = MarketingCampaign.activeCampaign?.themeColor ?: 0
      }

      // When the campaign has no end time the counter gets the fallback 10 * 60 * 60 * 1000, which
      // is 36,000,000, widened to Long.
      DiscountCounter.startCounter(
        bindingAdapter as DiscoverAdapter, itemView,
        MarketingCampaign.activeCampaign?.endTimeForCampaign ?: (10 * 60 * 60 * 1000).toLong()
      )
    } else {
      // Still locked: only the unlock button is wired here; the card itself unveils through the
      // default click listener that bindView attaches next.
      unlockCouponButton?.setOnClickListener {
        unveilDiscount(itemView.context)
      }
    }
  }

  /**
   * Records the unveil and switches the card to its unveiled state. If no campaign is active or it
   * has no unveiled title, the elvis return exits before anything changes. Otherwise the unlock is
   * recorded three ways: the saved discount title, the campaign's unveiled flag keyed by that
   * title, and a shared-preferences boolean.
   */
  private fun unveilDiscount(context: Context) {
    MarketingCampaignUtil.saveDiscountTitle(
      context,
      MarketingCampaign.activeCampaign?.discountUnVeiledTitle ?: return
    )
    isCouponUnlocked = true

    MarketingCampaign.setDiscountCardUnveiled(
      MarketingCampaign.activeCampaign?.discountUnVeiledTitle,
      isCouponUnlocked,
      itemView.context
    )
    SharedPreferencesUtils.setBoolean(
      itemView.context,
      "marketing_campaign_coupon_unlocked",
      true
    )

    // Each flip animation receives the other layout, hiding the veiled card and showing the
    // unveiled one; if either layout is null its half is skipped.
    notUnveiledLayout?.let {
      it.startFlipBottomAnimationForHiding(
        it,
        unveiledLayout
      )
    }
    unveiledLayout?.let {
      it.startFlipBottomAnimationForShowing(
        it,
        notUnveiledLayout
      )
    }
    // Same texts, colors and countdown as the already-unveiled branch of setupDiscountCardView, so
    // an unveil in place matches what a later rebind shows.
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_discount_unveiled)?.text =
      MarketingCampaign.activeCampaign?.discountUnVeiledSubTitle

    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_discount_unveiled)?.text =
      MarketingCampaign.activeCampaign?.discountUnVeiledTitle

    itemView.findViewById<MaterialCardView>(R.id.cv_home_discount_unveiled).apply {
      setCardBackgroundColor(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
      strokeColor = MarketingCampaign.activeCampaign?.themeColor ?: 0
    }
    DiscountCounter.startCounter(
      bindingAdapter as DiscoverAdapter, itemView,
      MarketingCampaign.activeCampaign?.endTimeForCampaign ?: (10 * 60 * 60 * 1000).toLong()
    )
    // Once the views are updated, the listener is told, confetti is shown over the holder's view,
    // and the vouchers are added to the adapter.
    onDiscoverItemClickListener.onUnveilDiscountCardClicked()
    Utils.rainingConfetti(context, view)
    (bindingAdapter as DiscoverAdapter).addDiscountVouchers()
  }

  /**
   * Pads to two characters: 7 gives "07", 12 gives "12". Any value below 10 gets the leading zero.
   */
  private fun prefixZeroIfSingleDigit(value: Int): String {
    return if (value < 10) {
      "0$value"
    } else {
      value.toString()
    }
  }

  /**
   * Binds the Pulse product card: reads the unveiled status, works out the prices from saved
   * values, then wires clicks and sets texts, the shipping label, the video and the discount
   * badge.
   */
  private fun setupPulseHomeCardView(itemView: View) {
    val isUnveiled = MarketingCampaign.getDiscountCardUnveiledStatus(
      itemView.context,
      MarketingCampaign.activeCampaign?.discountUnVeiledTitle
    )
    isCouponUnlocked = isUnveiled ?: false
    val isCurrentlyInPreOrder =
      SharedPreferencesUtils.getBoolean(itemView.context, "discover_section_is_pre_order_pulse", false)
    // The base price comes from shared preferences, with 119 as the default when nothing was
    // saved.
    val basePriceFormatted = SharedPreferencesUtils.getFloat(
      itemView.context,
      "discover_section_base_price_pulse",
      119f
    )
    val basePrice: Float

    // A Shopify discount applies only when the active campaign has a shopify entry; otherwise the
    // base price is used unchanged.
    val shopifyDiscountPercentage =
      if (MarketingCampaign.activeCampaign?.shopify != null) MarketingCampaign.activeCampaign?.shopifyDiscountPercentage else null

    // The discount is floored to whole units before subtracting. With a base of 119 and 20
    // percent: 20 * 119 / 100 = 23.8, floor gives 23, so the discounted price is 96.
    basePrice =
      if (shopifyDiscountPercentage == null) {
        basePriceFormatted
      } else {
        basePriceFormatted - floor(
          shopifyDiscountPercentage * basePriceFormatted / 100
        ).roundToInt()
      }
    // The card type reported on click depends on the unlock state read above.
    setupWearableCardsClickListeners(
      itemView,
      if (isCouponUnlocked) DiscoverWearableCardType.PULSE_DISCOUNTED else DiscoverWearableCardType.PULSE_WITHOUT_DISCOUNT
    )
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_sb_device).text =
      PRODUCT_VARIANT_PULSE_NAME
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_sb_device).text =
      ContextUtils.getStringRes(itemView.context, R.string.HOME_PULSE_PRODUCT_DESCRIPTION)

    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_rating_sb_device).text =
      "4.5"

    // Price texts are set before the badge blocks further down, so those blocks can override what
    // setupPriceTextsForWearableHomeCards did to tv_discount.
    setupPriceTextsForWearableHomeCards(
      itemView, basePriceFormatted, basePrice
    )
    setupSecondaryActionButtonForWearableHomeCards(
      itemView, isCurrentlyInPreOrder
    )

    // The label names the saved country, or the worldwide text when there is none, and is hidden
    // when the country code is US in any letter case.
    val countryName = CountryCode.getCountryName(itemView.context)
    val countryCode = CountryCode.getCountryCode(itemView.context)
    val country = if (countryName.isNullOrEmpty())
      itemView.resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING) else countryName

    itemView.findViewById<MaterialTextView>(R.id.tv_ship_to_country).text =
      itemView.resources.getString(R.string.HOME_PRODUCT_SHIPS_TO) + " " + country

    itemView.findViewById<MaterialTextView>(R.id.tv_ship_to_country).isVisible =
      !countryCode.contentEquals("US", true)

    // The placeholder is shown before the video is attached; playerListener hides it on the next
    // state change that is not buffering.
    itemView.findViewById<ImageView>(R.id.img_placeholder)
      .setImageDrawable(itemView.resources.getDrawable(R.drawable.img_bg_pulse_card, null))
    itemView.findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE

    // Moves playerListener from the previously watched player to this one and records it, so
    // callbacks and error recovery target the player this card now shows.
    val player = onDiscoverItemClickListener.getPulsePlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    itemView.findViewById<PlayerView>(R.id.video_plus_deal)
      .player = player
    // pause followed by play leaves the player set to play.
    player.pause()
    player.play()

    // set label for discount campaign and user campaign
    if (MarketingCampaignForUser.activeCampaign != null) {
      // it's a user campaign
      if (MarketingCampaignForUser.activeCampaign?.marketingCampaign?.isActive() == true) {
        // Badge text follows the order of these blocks: each later block overwrites tv_discount,
        // so a deeplink campaign's paywall title beats the unlocked coupon's badge, which beats
        // the user campaign's badge.
        itemView.findViewById<TextView>(R.id.tv_discount)?.visible()
        itemView.findViewById<TextView>(R.id.tv_discount)?.text =
          MarketingCampaignForUser.activeCampaign?.marketingCampaign?.badgeTitle
      }
    }

    if (isCouponUnlocked && MarketingCampaign.activeCampaign != null) {
      itemView.findViewById<TextView>(R.id.tv_discount)?.visible()
      itemView.findViewById<TextView>(R.id.tv_discount)?.text =
        MarketingCampaign.activeCampaign?.badgeTitle
    }
    if (MarketingCampaign.activeCampaign != null) {
      if (MarketingCampaign.activeCampaign?.type == CampaignType().deeplink) {
        itemView.findViewById<TextView>(R.id.tv_discount)?.visible()
        itemView.findViewById<TextView>(R.id.tv_discount)?.text =
          MarketingCampaign.activeCampaign?.payWallDiscountBadgeTitle
      }
    }
    // Tints the badge only when one of the blocks above, or the price setup, left it visible.
    if (itemView.findViewById<TextView>(R.id.tv_discount)?.visibility == View.VISIBLE) {
      itemView.findViewById<TextView>(R.id.tv_discount).background
        .setTint(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
    }
  }

  /**
   * Binds the Minuendo card like Pulse, with 169 as the default base price and no badge step
   * beyond what setupPriceTextsForWearableHomeCards does.
   */
  private fun setupMinuendoHomeCardView(itemView: View) {
    // The unlock status is refreshed only while the active campaign has a discountCard; otherwise
    // isCouponUnlocked keeps its earlier value.
    if (MarketingCampaign.activeCampaign?.discountCard != null) {
      val isUnveiled = MarketingCampaign.getDiscountCardUnveiledStatus(
        itemView.context,
        MarketingCampaign.activeCampaign?.discountUnVeiledTitle
      )
      isCouponUnlocked = isUnveiled ?: false
    }
    val isCurrentlyInPreOrder =
      SharedPreferencesUtils.getBoolean(itemView.context, "discover_section_is_pre_order_core", false)
    val basePriceFormatted = SharedPreferencesUtils.getFloat(
      itemView.context,
      "discover_section_base_price_minuendo",
      169f
    )
    val basePrice: Float

    val shopifyDiscountPercentage =
      if (MarketingCampaign.activeCampaign?.shopify != null) MarketingCampaign.activeCampaign?.shopifyDiscountPercentage else null

    basePrice =
      if (shopifyDiscountPercentage == null) {
        basePriceFormatted
      } else {
        // Same floor-then-subtract rule as Pulse: 15 percent of 169 is 25.35, floored to 25,
        // giving 144.
        basePriceFormatted - floor(
          shopifyDiscountPercentage * basePriceFormatted / 100
        ).roundToInt()
      }
    setupWearableCardsClickListeners(
      itemView,
      if (isCouponUnlocked) DiscoverWearableCardType.MINUENDO_DISCOUNTED else DiscoverWearableCardType.MINUENDO_WITHOUT_DISCOUNT
    )
    setupPriceTextsForWearableHomeCards(
      itemView, basePriceFormatted, basePrice
    )
    setupSecondaryActionButtonForWearableHomeCards(
      itemView, isCurrentlyInPreOrder
    )
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_sb_device).text =
      PRODUCT_VARIANT_MINUENDO_NAME
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_sb_device).text =
      ContextUtils.getStringRes(itemView.context, R.string.HOME_CARD_PRODUCT_MINUENDO_SUBTITLE)

    val countryName = CountryCode.getCountryName(itemView.context)
    val countryCode = CountryCode.getCountryCode(itemView.context)
    val country = if (countryName.isNullOrEmpty())
      itemView.resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING) else countryName

    itemView.findViewById<MaterialTextView>(R.id.tv_ship_to_country).text =
      itemView.resources.getString(R.string.HOME_PRODUCT_SHIPS_TO) + " " + country

    itemView.findViewById<MaterialTextView>(R.id.tv_ship_to_country).isVisible =
      !countryCode.contentEquals("US", true)

    itemView.findViewById<ImageView>(R.id.img_placeholder)
      .setImageDrawable(itemView.resources.getDrawable(R.drawable.img_bg_minuendo_card, null))
    itemView.findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE

    val player = onDiscoverItemClickListener.getMinuendoPlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    itemView.findViewById<PlayerView>(R.id.video_plus_deal)
      .player = player
    player.pause()
    player.play()
  }

  /**
   * Binds the Core card like Minuendo, with 229 as the default base price.
   */
  private fun setupCoreHomeCardView(itemView: View) {
    if (MarketingCampaign.activeCampaign?.discountCard != null) {
      val isUnveiled = MarketingCampaign.getDiscountCardUnveiledStatus(
        itemView.context,
        MarketingCampaign.activeCampaign?.discountUnVeiledTitle
      )
      isCouponUnlocked = isUnveiled ?: false
    }

    val isCurrentlyInPreOrder =
      SharedPreferencesUtils.getBoolean(itemView.context, "discover_section_is_pre_order_core", false)
    val basePriceFormatted =
      SharedPreferencesUtils.getFloat(itemView.context, "discover_section_base_price_core", 229f)
    val basePrice: Float

    val shopifyDiscountPercentage =
      if (MarketingCampaign.activeCampaign?.shopify != null) MarketingCampaign.activeCampaign?.shopifyDiscountPercentage else null

    basePrice =
      if (shopifyDiscountPercentage == null) {
        basePriceFormatted
      } else {
        // With the default 229 and 10 percent: 22.9 floors to 22, leaving 207.
        basePriceFormatted - floor(
          shopifyDiscountPercentage * basePriceFormatted / 100
        ).roundToInt()
      }
    setupWearableCardsClickListeners(
      itemView,
      if (isCouponUnlocked) DiscoverWearableCardType.CORE_DISCOUNTED else DiscoverWearableCardType.CORE_WITHOUT_DISCOUNT
    )
    setupPriceTextsForWearableHomeCards(
      itemView, basePriceFormatted, basePrice
    )
    setupSecondaryActionButtonForWearableHomeCards(
      itemView, isCurrentlyInPreOrder
    )
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_sb_device).text =
      PRODUCT_VARIANT_CORE_STEEL_NAME
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_sb_device).text =
      ContextUtils.getStringRes(itemView.context, R.string.HOME_CORE_PRODUCT_DESCRIPTION)

    val countryName = CountryCode.getCountryName(itemView.context)
    val countryCode = CountryCode.getCountryCode(itemView.context)
    val country = if (countryName.isNullOrEmpty())
      itemView.resources.getString(R.string.HOME_PRODUCT_WORLDWIDE_SHIPPING) else countryName

    itemView.findViewById<MaterialTextView>(R.id.tv_ship_to_country).text =
      itemView.resources.getString(R.string.HOME_PRODUCT_SHIPS_TO) + " " + country

    itemView.findViewById<MaterialTextView>(R.id.tv_ship_to_country).isVisible =
      !countryCode.contentEquals("US", true)

    itemView.findViewById<ImageView>(R.id.img_placeholder)
      .setImageDrawable(itemView.resources.getDrawable(R.drawable.img_bg_core_card, null))
    itemView.findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE

    val player = onDiscoverItemClickListener.getCoresPlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    itemView.findViewById<PlayerView>(R.id.video_plus_deal)
      .player = player
    player.pause()
    player.play()
  }

  /**
   * Binds the accessories card: no price texts are set, the click type is always ACCESSORIES, the
   * title and description use the generic ids, and the video goes into video_accessories. Its
   * tv_discount lookups are not safe calls, so the layout must contain that view.
   */
  private fun setupAccessoriesCardView(itemView: View) {
    if (MarketingCampaign.activeCampaign?.discountCard != null) {
      val isUnveiled = MarketingCampaign.getDiscountCardUnveiledStatus(
        itemView.context,
        MarketingCampaign.activeCampaign?.discountUnVeiledTitle
      )
      isCouponUnlocked = isUnveiled ?: false
    }

    val isCurrentlyInPreOrder =
      SharedPreferencesUtils.getBoolean(itemView.context, "discover_section_is_pre_order_core", false)
    setupWearableCardsClickListeners(
      itemView,
      DiscoverWearableCardType.ACCESSORIES
    )
    setupSecondaryActionButtonForWearableHomeCards(
      itemView, isCurrentlyInPreOrder
    )
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title).text =
      PRODUCT_VARIANT_ACCESSORIES_NAME
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc).text =
      ContextUtils.getStringRes(itemView.context, R.string.HOME_WEARABLE_PRODUCT_DESCRIPTION)

    // Only visibility is set; the placeholder keeps whatever image the layout gives it.
    itemView.findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE

    val player = onDiscoverItemClickListener.getAccessoriesPlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    // This player sits in video_accessories, which stopPlayer, startPlayer, onResume and onPause
    // do not look up.
    itemView.findViewById<PlayerView>(R.id.video_accessories)
      .player = player
    player.pause()
    player.play()

    // set label for discount campaign and user campaign
    if (MarketingCampaignForUser.activeCampaign != null) {
      // it's a user campaign
      if (MarketingCampaignForUser.activeCampaign?.marketingCampaign?.isActive() == true) {
        itemView.findViewById<TextView>(R.id.tv_discount).visible()
        itemView.findViewById<TextView>(R.id.tv_discount).text =
          MarketingCampaignForUser.activeCampaign?.marketingCampaign?.badgeTitle
      }
    }

    // Same badge order as Pulse: the coupon badge overwrites the user campaign badge, and the
    // deeplink block below overwrites both.
    if (isCouponUnlocked && MarketingCampaign.activeCampaign != null) {
      itemView.findViewById<TextView>(R.id.tv_discount).visible()
      itemView.findViewById<TextView>(R.id.tv_discount).text =
        MarketingCampaign.activeCampaign?.badgeTitle
    }
    if (MarketingCampaign.activeCampaign != null) {
      if (MarketingCampaign.activeCampaign?.type == CampaignType().deeplink) {
        itemView.findViewById<TextView>(R.id.tv_discount).visible()
        itemView.findViewById<TextView>(R.id.tv_discount).text =
          MarketingCampaign.activeCampaign?.payWallDiscountBadgeTitle
      }
    }
    if (itemView.findViewById<TextView>(R.id.tv_discount).visibility == View.VISIBLE) {
      itemView.findViewById<TextView>(R.id.tv_discount).background
        .setTint(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
    }
  }

  /**
   * Rewrites the existing description text in place by replacing one word; repeating it on a
   * rebind finds nothing left to replace.
   */
  private fun setupCoreTwoIndiegogoCardView(itemView: View) {
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_sb_device).text =
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_sb_device).text
        .toString().replace("Kickstarter", "Indiegogo")
    // The text image is chosen by ColorsUtil from the context.
    itemView.findViewById<ImageView>(R.id.iv_kickstarter_text)
      .setImageResource(ColorsUtil.getCoreTwoIndiegogoText(itemView.context))

    val player = onDiscoverItemClickListener.getCoresTwoKicIndiegogoPlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    // Uses video_kickstarter, so the lifecycle play and pause methods, which only look up
    // video_plus_deal, leave this player alone.
    itemView.findViewById<PlayerView>(R.id.video_kickstarter)
      .player = player
    player.pause()
    player.play()
    // The button and the whole item open the same external page through ACTION_VIEW.
    itemView.findViewById<MaterialButton>(R.id.btn_discover_core_two_kickstarter).setOnClickListener {
      val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://crowdfunding.example/projects/core-2"))
      itemView.context?.startActivity(browserIntent)
    }
    itemView.setOnClickListener {
      val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://crowdfunding.example/projects/core-2"))
      itemView.context?.startActivity(browserIntent)
    }
  }

  /**
   * With the coupon unlocked, shows the campaign badge, the base price struck through in p1 and
   * the discounted price in p2. Locked, it hides the badge, shows only the base in p1 without
   * strike-through and empties p2, so a reused view drops old discount text. Both prices are
   * formatted by formatPriceAsUsdSymbol.
   */
  private fun setupPriceTextsForWearableHomeCards(
    itemView: View,
    basePrice: Float,
    discountedPrice: Float
  ) {
    // basePrice is the main crossed out
    // discountedPrice is the discounted total
    val basePriceFormatted = NumberUtils.formatPriceAsUsdSymbol(basePrice, itemView.context)
    if (isCouponUnlocked) {

      itemView.findViewById<TextView>(R.id.tv_discount)?.visible()
      itemView.findViewById<TextView>(R.id.tv_discount)?.text =
        MarketingCampaign.activeCampaign?.badgeTitle
      val discountedPriceFormatted = NumberUtils.formatPriceAsUsdSymbol(discountedPrice, itemView.context)

      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).apply {
        text = basePriceFormatted
        strikeThrough(true)
      }
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p2).apply {
        text = discountedPriceFormatted
      }
      if (itemView.findViewById<TextView>(R.id.tv_discount)?.visibility == View.VISIBLE) {
        itemView.findViewById<TextView>(R.id.tv_discount).background
          .setTint(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
      }
    } else {
      itemView.findViewById<TextView>(R.id.tv_discount)?.gone()
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).apply {
        text = basePriceFormatted
        strikeThrough(false)
      }
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p2).text = ""
    }
  }

  /**
   * The buy-now label switches to the pre-order text when the saved pre-order flag is true.
   */
  private fun setupSecondaryActionButtonForWearableHomeCards(
    itemView: View,
    isInPreOrder: Boolean
  ) {
    itemView.findViewById<MaterialButton>(R.id.btn_discover_main_card_buy_now_sb_device)
      .setText(if (isInPreOrder) R.string.HOME_PRODUCT_PRE_ORDER else R.string.HOME_PRODUCT_BUY_NOW)
  }

  /**
   * Binds the Plus deals card: localized texts, the placeholder image, the plus deals player in
   * video_plus_deal, and clicks reported as PLUS_DEAL.
   */
  private fun setupPlusHomeCardView(itemView: View) {
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_sb_plus)
      .text = itemView.context.getString(R.string.PLUS_DEALS_CARD_TITLE)

    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_desc_sb_plus)
      .text = itemView.context.getString(R.string.PLUS_DEALS_CARD_SUBTITLE)

    itemView.findViewById<ImageView>(R.id.img_placeholder)
      .setImageDrawable(itemView.resources.getDrawable(R.drawable.img_bg_plus_card, null))
    itemView.findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE

    val player = onDiscoverItemClickListener.getPlusDealsPlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    itemView.findViewById<PlayerView>(R.id.video_plus_deal)
      .player = player
    player.pause()
    player.play()
    setupWearableCardsClickListeners(
      itemView,
      DiscoverWearableCardType.PLUS_DEAL
    )
  }

  /**
   * Binds the subscription card from the values passed to bindView. p1 first shows the price per
   * month; the campaign blocks further down may replace p1 with the struck-through original and
   * fill p2, and as with the badge, the last matching block wins.
   */
  private fun setupSubscriptionHomeCardView(
    itemView: View,
    title: String,
    price: String,
    isTrial: Boolean,
    originalPriceWhenThereIsOffer: String
  ) {
    Log.d("MC_", "the price is $price and originalPriceOfOffering is $originalPriceWhenThereIsOffer")
    // An empty title hides the price and learn-more button as INVISIBLE, which keeps their space
    // in the layout; otherwise both are shown.
    if (title.isEmpty()) {
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1)?.visibility =
        View.INVISIBLE
      itemView.findViewById<MaterialButton>(R.id.btn_subscription_learn_more)?.visibility =
        View.INVISIBLE
    } else {
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).visibility =
        View.VISIBLE
      itemView.findViewById<MaterialButton>(R.id.btn_subscription_learn_more).visibility =
        View.VISIBLE
    }
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_title_sb_plus).text =
      getSubscriptionTitle(isTrial)
    itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).text =
      price + itemView.context.getString(R.string.SUBSCRIPTION_PER_MONTH)

    // Trial eligibility picks both the title and the button text.
    itemView.findViewById<MaterialButton>(R.id.btn_subscription_learn_more)
      .text = if (isTrial) itemView.context.getString(R.string.SUBSCRIPTION_DETAIL_TRY_FREE)
    else itemView.context.getString(R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT)

    itemView.findViewById<ImageView>(R.id.img_placeholder)
      .setImageDrawable(itemView.resources.getDrawable(R.drawable.img_bg_sub_card, null))
    itemView.findViewById<ImageView>(R.id.img_placeholder).visibility = View.VISIBLE

    setupWearableCardsClickListeners(
      itemView,
      DiscoverWearableCardType.SUBSCRIPTION_DEAL
    )

    val player = onDiscoverItemClickListener.getPlusSubscriptionPlayer()
    if (addedListener) {
      listenedPlayer?.removeListener(playerListener)
    }
    player.addListener(playerListener)
    addedListener = true
    listenedPlayer = player

    itemView.findViewById<PlayerView>(R.id.video_plus_deal)
      .player = player
    player.pause()
    player.play()

    // The unlock status is read after the player setup but before the price blocks that depend on
    // it.
    if (MarketingCampaign.activeCampaign?.discountCard != null) {
      val isUnveiled = MarketingCampaign.getDiscountCardUnveiledStatus(
        itemView.context,
        MarketingCampaign.activeCampaign?.discountUnVeiledTitle
      )
      isCouponUnlocked = isUnveiled ?: false
    }

    if (MarketingCampaignForUser.activeCampaign != null) {
      // it's a user campaign
      val isActive = MarketingCampaignForUser.activeCampaign?.marketingCampaign?.isActive()
      if (isActive == true) {
        itemView.findViewById<TextView>(R.id.tv_discount).visible()
        itemView.findViewById<TextView>(R.id.tv_discount).text =
          MarketingCampaignForUser.activeCampaign?.marketingCampaign?.badgeTitle
        // A user campaign shows the original price as given, while the coupon and deeplink blocks
        // below pass it through formatSubscriptionPrice.
        itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).run {
          text = originalPriceWhenThereIsOffer
          strikeThrough(true)
        }
        // With an empty price, p2 keeps whatever it showed before.
        if (price.isNotEmpty()) {
          itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p2)
            .text = price + itemView.context.getString(R.string.SUBSCRIPTION_PER_MONTH)
        }
      }
    }

    if (isCouponUnlocked && MarketingCampaign.activeCampaign != null) {
      itemView.findViewById<TextView>(R.id.tv_discount).visible()
      itemView.findViewById<TextView>(R.id.tv_discount).text =
        MarketingCampaign.activeCampaign?.badgeTitle
      itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).run {
        text = NumberUtils.formatSubscriptionPrice(originalPriceWhenThereIsOffer)
        strikeThrough(true)
      }
      if (price.isNotEmpty()) {
        itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p2)
          .text = price + itemView.context.getString(R.string.SUBSCRIPTION_PER_MONTH)
      }
    }
    if (MarketingCampaign.activeCampaign != null) {
      // A deeplink campaign also lowers the current price through
      // formatSubscriptionPriceWithDiscount instead of showing price as given.
      if (MarketingCampaign.activeCampaign?.type == CampaignType().deeplink) {
        itemView.findViewById<TextView>(R.id.tv_discount).visible()
        itemView.findViewById<TextView>(R.id.tv_discount).text =
          MarketingCampaign.activeCampaign?.payWallDiscountBadgeTitle
        itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p1).run {
          text = NumberUtils.formatSubscriptionPrice(originalPriceWhenThereIsOffer)
          strikeThrough(true)
        }
        if (price.isNotEmpty()) {
          val discountedPriceFormatted = NumberUtils.formatSubscriptionPriceWithDiscount(price)
          itemView.findViewById<MaterialTextView>(R.id.txt_discover_main_card_price_sb_device_p2)
            .text = discountedPriceFormatted + itemView.context.getString(R.string.SUBSCRIPTION_PER_MONTH)
        }
      }
    }
    // The tint falls back to 0 when no campaign is active but a user campaign made the badge
    // visible.
    if (itemView.findViewById<TextView>(R.id.tv_discount).visibility == View.VISIBLE) {
      itemView.findViewById<TextView>(R.id.tv_discount).background
        .setTint(MarketingCampaign.activeCampaign?.halfOpacityColor ?: 0)
    }
  }

  /**
   * Pauses only a player set on video_plus_deal; the safe calls make it a no-op when that view or
   * its player is missing. startPlayer, onResume and onPause act on the same view.
   */
  fun stopPlayer() {
    itemView.findViewById<PlayerView>(R.id.video_plus_deal)?.player?.pause()
  }

  fun startPlayer() {
    itemView.findViewById<PlayerView>(R.id.video_plus_deal)?.player?.play()
  }

  override fun onResume() {
    itemView.findViewById<PlayerView>(R.id.video_plus_deal)?.player?.play()
  }

  override fun onPause() {
    itemView.findViewById<PlayerView>(R.id.video_plus_deal)?.player?.pause()
  }

  /**
   * Three outcomes: a user not eligible for a trial gets the unlock prefix alone; an eligible user
   * with a wearable flag gets the three-months trial string; any other eligible user gets the
   * prefix, a space and the free-trial text.
   */
  private fun getSubscriptionTitle(isEligibleForTrial: Boolean): String {
    val titlePrefix =
      ContextUtils.getStringRes(
        view.context,
        R.string.PROMO_PLUS_UNLOCK_FENDEBEX
      )
    val titleSufix = ContextUtils.getStringRes(
      view.context,
      R.string.PROMO_PLUS_THREE_MONTHS_TRIAL
    )
    val trialText = (
      titlePrefix + " " + ContextUtils.getStringRes(
        view.context,
        R.string.PROMO_PLUS_REDEEM_FREE_TRIAL
      )
      )
    return if (!isEligibleForTrial) titlePrefix else {
      if (
        ParseUserUtils().isAnyWearableUserFlag()
      ) titleSufix else trialText
    }
  }
}
