/*
 * Binds one discover detail card by checking the runtime subtype of DiscoverCardContent, with
 * separate paths for image cards (and their header variants), web, video, wearable and app cards.
 * The view fields are looked up once when the holder is built, and the image, web and video paths
 * use them. The wearable and app paths look up their views again on each bind. Each bind resets
 * text, visibility, listeners and padding, because a holder is reused for other items. It ends by
 * giving the whole item a click handler that sets elevation.
 */
package com.fendebex.app.discover.ui.details

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader2
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentWearable
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentWearableLocalizedData
import com.fendebex.home.utils.MiscUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.YouTubeUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.setImageResourcesOrHide
import com.fendebex.commons.util.setTextsOrHide
import com.fendebex.commons.util.setupElevationProperty
import com.fendebex.commons.util.visible
import com.fendebex.commons.web.SbWebPageLoadingListener
import com.wang.avi.AVLoadingIndicatorView

/**
 * transitionName is applied only to the cover image of image cards, and only on Lollipop or
 * higher.
 */
class DiscoverDetailCardViewHolder(view: View, val transitionName: String)
  : RecyclerView.ViewHolder(view) {

  /**
   * findViewById returns null when the inflated layout has no view with that id, which is why
   * these fields are nullable and every use goes through a safe call.
   */
  private val coverView: ImageView? = view.findViewById(R.id.img_discover_detail_card_cover)
  private val playButtonOnVideo: ImageView? = view.findViewById(R.id.img_discover_detail_card_cover_play)
  private val titleView: TextView? = view.findViewById(R.id.txt_discover_detail_card_title)
  private val descriptionView: TextView? = view.findViewById(R.id.txt_discover_detail_card_desc)
  private val newsletterButton: Button? = view.findViewById(R.id.btn_newsletter)
  private val shopNowButton: Button? = view.findViewById(R.id.btn_shop_now)
  /**
   * Only the web card path reads this. When it is null, nothing is loaded and the item's
   * visibility is left alone, but padding is still set.
   */
  private val webView: WebView? =
      view.findViewById(R.id.webview_discover_details_card_shop)
  /**
   * Shown when a page starts loading and hidden when it finishes, through the listener passed in
   * the web path.
   */
  private val progressBar: AVLoadingIndicatorView? =
      view.findViewById(R.id.avloadingIndicatorView)


  /**
   * The Header and Header2 checks sit inside the image branch, so they only take effect for
   * content that is also a DiscoverCardContentImage. isLastItem only changes the bottom padding.
   */
  fun bindView(discoverCardContent: DiscoverCardContent, isLastItem: Boolean) {
    if (discoverCardContent is DiscoverCardContentImage) {
      //Transition names are only applied on Lollipop or higher
      if (VersionUtils.isLollipopOrUp()) {
        //Applying the transition name so the cover image takes part in the shared element transition
        coverView?.let {
          ViewCompat.setTransitionName(it, transitionName)
        }
      }

      // A set image wins over localImage. The !! is needed because the property cannot be smart
      // cast after the null check.
      if (discoverCardContent.image != null) {
        MiscUtils.loadImage(discoverCardContent.image!!, coverView)
      } else {
        MiscUtils.loadLocalImage(coverView?.context, discoverCardContent.localImage, coverView)
      }

      // Null localized text clears the view but does not hide it, unlike the video path.
      titleView?.text = discoverCardContent.localizedData?.title
      descriptionView?.text = discoverCardContent.localizedData?.subtitle

      if (discoverCardContent is DiscoverCardContentHeader) {
        // The URL resource is picked from the card title and passed on as a string resource id,
        // which is resolved only when the button is clicked.
        setupActionForCallToActionButtons(PromotionUtils.getShopNowButtonUrl(titleView?.context,
            discoverCardContent.localizedData?.title))
      } else if (discoverCardContent is DiscoverCardContentHeader2) {
        // Missing preference falls back to 2.
        val kickstarterCampaignState =
            SharedPreferencesUtils.getInt(newsletterButton?.context,
                "kickstarter_campaign_state",
                2)
        // Only state 1 gets the campaign label. Any other value, including the default 2, gets the
        // subscribe label.
        if (kickstarterCampaignState == 1) {
          newsletterButton?.text =
              ContextUtils.getStringRes(newsletterButton?.context, R.string.SB_INDIEGOGO_BUTTON_TEXT)
        } else {
          newsletterButton?.text =
              ContextUtils.getStringRes(newsletterButton?.context,
                  R.string.DISCOVER_CARD_CALL_TO_ACTION_SUBSCRIBE)
        }

        // The state is captured at bind time. States 1 and 2 open the campaign URL in a custom
        // tab, and any other value, for example 0, opens the pre-launch newsletter dialog.
        newsletterButton?.setOnClickListener { v ->
          if (kickstarterCampaignState == 1 || kickstarterCampaignState == 2) {
            WebUtils.loadInChromeCustomTab(v.context,
                ContextUtils.getStringRes(v.context, R.string.SB_INDIEGOGO_URL))
          } else {
            // updateContent can return null, in which case no dialog is shown.
            NewsletterDialogUtils(v.context, "subscribeToPreLaunchNewsletter")
                .updateContent(title = "Sign Up For Discount",
                    description = "Enter your e-mail below to receive more information and early-bird pricing for our new wearable",
                    positiveButtonText = "Ok", negativeButtonText = "Cancel")
                ?.show()
          }
        }
      }



      //Extra bottom space for the last card
      if (isLastItem) {
        // Converts 80 dp to pixels; at a density of 2.0 this gives 160 px of bottom space.
        itemView.setPadding(0, 0, 0,
            ContextUtils.dpToPx(itemView.context,
                80))
      } else {
        // Resetting to zero stops a reused holder from keeping the padding it got as the last
        // item.
        itemView.setPadding(0, 0, 0, 0)
      }
    } else if (discoverCardContent is DiscoverCardContentWeb) {
      if (webView != null) {
        // When offline, the whole item is hidden. visible() is called explicitly because a reused
        // holder may have been hidden by an earlier bind.
        if (ContextUtils.isConnected(webView.context)) {
          itemView.visible()
          WebUtils.loadUrlInWebView(webView, discoverCardContent.url,
              object : SbWebPageLoadingListener {
                override fun onLoadingStarted() {
                  if (progressBar != null) progressBar.visible()
                }

                override fun onFinishedLoading() {
                  if (progressBar != null) progressBar.gone()
                }
              })
        } else {
          itemView.gone()
        }
      }


      // Web cards get 100 dp of bottom space as the last item, where image cards get 80 dp.
      if (isLastItem) {
        itemView.setPadding(0, 0, 0,
            ContextUtils.dpToPx(itemView.context,
                100))
      } else {
        itemView.setPadding(0, 0, 0, 0)
      }
    } else if (discoverCardContent is DiscoverCardContentVideo) {
      // The video cover always comes from the local thumbnail, never from a remote image.
      MiscUtils.loadLocalImage(itemView.context, discoverCardContent.localThumbnail, coverView)

      val title = discoverCardContent.localizedData?.title
      // Null or blank titles hide the view instead of showing empty text. visible() undoes an
      // earlier hide on a reused holder.
      if (!title.isNullOrBlank()) {
        titleView?.visible()
        titleView?.text = title
      } else {
        titleView?.gone()
      }

      val subtitle = discoverCardContent.localizedData?.subtitle
      if (!subtitle.isNullOrBlank()) {
        descriptionView?.visible()
        descriptionView?.text = subtitle
      } else {
        descriptionView?.gone()
      }

      // The cover and the play button open the same video. If localizedData is not video data, a
      // tap does nothing.
      coverView?.setOnClickListener { v ->
        if (discoverCardContent.localizedData is DiscoverCardContentVideoLocalizedData) {
          val videoLocalized = discoverCardContent.localizedData as DiscoverCardContentVideoLocalizedData
          YouTubeUtils.openYouTubeVideoInBrowser(v.context, videoLocalized.videoUrl, false)
        }
      }
      playButtonOnVideo?.setOnClickListener { v ->
        if (discoverCardContent.localizedData is DiscoverCardContentVideoLocalizedData) {
          val videoLocalized = discoverCardContent.localizedData as DiscoverCardContentVideoLocalizedData
          YouTubeUtils.openYouTubeVideoInBrowser(v.context, videoLocalized.videoUrl, false)
        }

      }
    } else if (discoverCardContent is DiscoverCardContentWearable) {
      // Nothing is bound for a wearable card unless its localized data is the wearable type.
      if (discoverCardContent.localizedData is DiscoverCardContentWearableLocalizedData) {
        val sectionTitle = itemView.findViewById<TextView>(R.id.txt_discover_detail_card_section_title)
        val topImage = itemView.findViewById<ImageView>(R.id.img_discover_detail_card_cover)
        // Each group has exactly three slots, filled from the matching list by the setTextsOrHide
        // and setImageResourcesOrHide extensions.
        val subtitles = arrayOf<TextView>(
            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_1),
            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_2),
            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_3))
        val subTexts = arrayOf<TextView>(
            itemView.findViewById(R.id.txt_discover_detail_card_subtext_1),
            itemView.findViewById(R.id.txt_discover_detail_card_subtext_2),
            itemView.findViewById(R.id.txt_discover_detail_card_subtext_3))
        val footerImages = arrayOf<ImageView>(
            itemView.findViewById(R.id.img_discover_detail_card_footer_1),
            itemView.findViewById(R.id.img_discover_detail_card_footer_2),
            itemView.findViewById(R.id.img_discover_detail_card_footer_3))
        val footerTitles = arrayOf<TextView>(
            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_1),
            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_2),
            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_3))
        val footerTexts = arrayOf<TextView>(
            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_1),
            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_2),
            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_3))

        // The explicit cast is needed because the earlier is-check cannot smart cast this
        // property.
        val localizedData =
            discoverCardContent.localizedData as DiscoverCardContentWearableLocalizedData

        sectionTitle.text = localizedData.title
        topImage.setImageResource(discoverCardContent.topImage)

        subtitles.setTextsOrHide(localizedData.subtitles)
        subTexts.setTextsOrHide(localizedData.subTexts)
        footerImages.setImageResourcesOrHide(discoverCardContent.footerImages)
        footerTitles.setTextsOrHide(localizedData.footerTitles)
        footerTexts.setTextsOrHide(localizedData.footerTexts)

        // Both sub icons are made visible together, and only when showSubIcons is true; this
        // branch has no path that hides them.
        if (discoverCardContent.showSubIcons) {
          itemView.findViewById<ImageView>(R.id.img_discover_detail_sub_icon_1).visible()
          itemView.findViewById<ImageView>(R.id.img_discover_detail_sub_icon_2).visible()
        }
      }
    } else if (discoverCardContent is DiscoverCardContentApp) {
      // The fine print is set visible or gone on every bind, so a reused holder always matches the
      // current card.
      if (!discoverCardContent.showUnlockFinePrint) {
        itemView.findViewById<TextView>(R.id.txt_discover_detail_card_footer_text).gone()
      } else {
        itemView.findViewById<TextView>(R.id.txt_discover_detail_card_footer_text).visible()
      }
    }

    // Every card type gets this listener, which replaces the previous one on each bind. A tap sets
    // the item's elevation from the cardview_default_elevation dimension.
    itemView.setOnClickListener { v -> v.setupElevationProperty(R.dimen.cardview_default_elevation) }
  }


  /**
   * Only header cards call this. The newsletter button opens a plain dialog with the
   * subscribeToNewsletter key, while the shop button resolves buttonUrl at click time and opens it
   * in a custom tab.
   */
  private fun setupActionForCallToActionButtons(@StringRes buttonUrl: Int) {
    newsletterButton?.setOnClickListener { v ->
      NewsletterDialogUtils(v.context,
          "subscribeToNewsletter").show()
    }

    shopNowButton?.setOnClickListener { v ->
      WebUtils.loadInChromeCustomTab(v.context,
          ContextUtils.getStringRes(v.context, buttonUrl))
    }
  }
}
