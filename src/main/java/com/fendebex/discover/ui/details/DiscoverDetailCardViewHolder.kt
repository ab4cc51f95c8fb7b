/*
 * Binds one card of a discover detail list to its views, choosing what to show by the card's
 * content type: image cards (with two header kinds that wire call-to-action buttons), web pages,
 * videos, wearable product sheets and app cards. Views common to several layouts are looked up
 * once in the constructor, while the wearable and app branches look up their own ids on each bind.
 * Because RecyclerView reuses holders, several branches reset the visibility and padding that an
 * earlier item may have changed. Every bind ends by setting a fresh click listener on the whole
 * item.
 */
package com.fendebex.discover.ui.details

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.setImageResourcesOrHide
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.setTextsOrHide
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.setupElevationProperty
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.YouTubeUtils
import com.fendebex.commons.web.SbWebPageLoadingListener
import com.fendebex.discover.R
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentWeb
import com.fendebex.home.repository.model.products.DiscoverCardContentApp
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable
import com.fendebex.home.repository.model.products.DiscoverCardContentWearableLocalizedData
import com.fendebex.discover.utils.MiscUtils
import com.wang.avi.AVLoadingIndicatorView

/**
 * transitionName is applied to the cover image of image cards, so it can serve as the
 * shared-element target of a transition.
 */
class DiscoverDetailCardViewHolder(view: View, val transitionName: String) : RecyclerView.ViewHolder(view) {
    /**
     * Each of these fields is nullable because findViewById returns null when the inflated layout
     * lacks that id, and every later use goes through ?. so a missing view is skipped.
     */
    private val coverView: ImageView? = view.findViewById(R.id.img_discover_detail_card_cover)
    private val playButtonOnVideo: ImageView? = view.findViewById(R.id.img_discover_detail_card_cover_play)
    private val titleView: TextView? = view.findViewById(R.id.txt_discover_detail_card_title)
    private val descriptionView: TextView? = view.findViewById(R.id.txt_discover_detail_card_desc)
    private val newsletterButton: Button? = view.findViewById(R.id.btn_newsletter)
    private val shopNowButton: Button? = view.findViewById(R.id.btn_shop_now)
    private val webView: WebView? = view.findViewById(R.id.webview_discover_details_card_shop)
    private val progressBar: AVLoadingIndicatorView? = view.findViewById(R.id.avloadingIndicatorView)

    /**
     * buttonUrl is a string resource id. It is resolved to a URL only when the button is clicked,
     * using the clicked view's context.
     */
    private fun setupActionForCallToActionButtons(buttonUrl: Int) {
        newsletterButton?.setOnClickListener {
            NewsletterDialogUtils(it.context, "subscribeToNewsletter").show()
        }
        shopNowButton?.setOnClickListener {
            WebUtils.loadInChromeCustomTab(it.context, ContextUtils.getStringRes(it.context, buttonUrl))
        }
    }

    fun bindView(discoverCardContent: DiscoverCardContent, isLastItem: Boolean) {
        when (discoverCardContent) {
            is DiscoverCardContentImage -> {

                // Transition names are only set from Lollipop up, so older devices bind the cover
                // without one.
                if (VersionUtils.isLollipopOrUp()) {
                    coverView?.let {
                        ViewCompat.setTransitionName(it, transitionName)
                    }
                }

                // The elvis fallback to the local image runs when image is null. Because let
                // yields the lambda's result, it would also run if loadImage itself returned null.
                discoverCardContent.image?.let { MiscUtils.loadImage(it, coverView) } ?: MiscUtils.loadLocalImage(coverView?.context, discoverCardContent.localImage, coverView)

                titleView?.text = discoverCardContent.localizedData?.title
                descriptionView?.text = discoverCardContent.localizedData?.subtitle

                when (discoverCardContent) {
                    is DiscoverCardContentHeader -> {
                        // The URL resource is picked by PromotionUtils from the card title. A null
                        // title or context is passed on as is.
                        setupActionForCallToActionButtons(PromotionUtils.getShopNowButtonUrl(titleView?.context, discoverCardContent.localizedData?.title))
                    }
                    is DiscoverCardContentHeader2 -> {
                        // The preference is read once per bind, with 2 when it is absent, and the
                        // click listener below captures this value, so a later change is not seen
                        // until the card is bound again.
                        val kickstarterCampaignState = SharedPreferencesUtils.getInt(newsletterButton?.context, "kickstarter_campaign_state", 2)

                        // Only state 1 gets the alternate label; every other value, including the
                        // default 2, shows the subscribe text.
                        if (kickstarterCampaignState == 1) {
                            newsletterButton?.text = ContextUtils.getStringRes(newsletterButton?.context, com.fendebex.commons.R.string.SB_INDIEGOGO_BUTTON_TEXT)
                        } else {
                            newsletterButton?.text = ContextUtils.getStringRes(newsletterButton?.context, com.fendebex.commons.R.string.DISCOVER_CARD_CALL_TO_ACTION_SUBSCRIBE)
                        }

                        newsletterButton?.setOnClickListener {
                            // States 1 and 2 both open the URL in a custom tab. Any other value
                            // opens the pre-launch newsletter dialog instead, so the label and the
                            // action do not match one for one. For example, state 2 shows the
                            // subscribe text but opens the URL.
                            when (kickstarterCampaignState) {
                                1, 2 -> {
                                    WebUtils.loadInChromeCustomTab(it.context, ContextUtils.getStringRes(it.context, com.fendebex.commons.R.string.SB_INDIEGOGO_URL))
                                }
                                else -> {
                                    // updateContent may return null, and in that case no dialog is
                                    // shown.
                                    NewsletterDialogUtils(it.context, "subscribeToPreLaunchNewsletter").updateContent("Sign Up For Discount", "Enter your e-mail below to receive more information and early-bird pricing for our new wearable", "Ok", "Cancel")?.show()
                                }
                            }
                        }
                    }
                }

                // The last item gets 80dp of bottom padding. The else branch clears it because a
                // recycled holder would otherwise keep padding set for an earlier last item.
                if (isLastItem) {
                    itemView.setPadding(0, 0, 0, ContextUtils.dpToPx(itemView.context, 80))
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }
            }
            is DiscoverCardContentWeb -> {
                // When the layout has no web view, loading is skipped and only the padding below
                // is applied.
                if (webView != null) {
                    // With no connection, the whole item is hidden. The visible() call in the
                    // other branch is needed to show again a holder hidden on an earlier bind.
                    if (ContextUtils.isConnected(webView.context)) {
                        itemView.visible()
                        // The listener ties the progress indicator to page loading: it is shown
                        // when loading starts and hidden when it finishes.
                        WebUtils.loadUrlInWebView(webView, discoverCardContent.url, object: SbWebPageLoadingListener {
                            override fun onLoadingStarted() {
                                progressBar?.visible()
                            }

                            override fun onFinishedLoading() {
                                progressBar?.gone()
                            }
                        })
                    } else {
                        itemView.gone()
                    }
                }

                // Web cards use 100dp instead of 80dp for the last-item padding, and reset to zero
                // otherwise for the same recycling reason.
                if (isLastItem) {
                    itemView.setPadding(0, 0, 0, ContextUtils.dpToPx(itemView.context, 100))
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }
            }
            is DiscoverCardContentVideo -> {
                // Video cards always use the local thumbnail; no remote image is tried.
                MiscUtils.loadLocalImage(itemView.context, discoverCardContent.localThumbnail, coverView)

                val title = discoverCardContent.localizedData?.title
                // A null, empty or whitespace-only title hides the view. The visible() call
                // restores a view that was hidden on an earlier bind.
                if (title.isNullOrBlank()) {
                    titleView?.gone()
                } else {
                    titleView?.visible()
                    titleView?.text = title
                }

                val subtitle = discoverCardContent.localizedData?.subtitle
                if (subtitle.isNullOrBlank()) {
                    descriptionView?.gone()
                } else {
                    descriptionView?.visible()
                    descriptionView?.text = subtitle
                }

                // The cover and the play button open the same URL. When localizedData is not
                // DiscoverCardContentVideoLocalizedData, the click does nothing.
                coverView?.setOnClickListener {
                    when (discoverCardContent.localizedData) {
                        is DiscoverCardContentVideoLocalizedData -> {
                            YouTubeUtils.openYouTubeVideoInBrowser(it.context, (discoverCardContent.localizedData as DiscoverCardContentVideoLocalizedData).videoUrl, false)
                        }
                    }
                }
                playButtonOnVideo?.setOnClickListener {
                    when (discoverCardContent.localizedData) {
                        is DiscoverCardContentVideoLocalizedData -> {
                            YouTubeUtils.openYouTubeVideoInBrowser(it.context, (discoverCardContent.localizedData as DiscoverCardContentVideoLocalizedData).videoUrl, false)
                        }
                    }
                }
            }
            is DiscoverCardContentWearable -> {
                // The safe cast yields null for any other localized data type, and then nothing in
                // this card is bound.
                val wearableLocalizedData = discoverCardContent.localizedData as? DiscoverCardContentWearableLocalizedData
                if (wearableLocalizedData != null) {
                    // These locals shadow the titleView and coverView fields. The title here comes
                    // from the section title id, and the as casts throw if the layout lacks any of
                    // these ids.
                    val titleView = itemView.findViewById(R.id.txt_discover_detail_card_section_title) as TextView
                    val coverView = itemView.findViewById(R.id.img_discover_detail_card_cover) as ImageView
                    // Each of these arrays holds three views in slot order, so index i of an array
                    // pairs with element i of the matching list.
                    val subTitlesViews = arrayOf(
                            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_1) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_2) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_3) as TextView
                    )
                    val subTextViews = arrayOf(
                            itemView.findViewById(R.id.txt_discover_detail_card_subtext_1) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_subtext_2) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_subtext_3) as TextView
                    )
                    val footerImages = arrayOf(
                            itemView.findViewById(R.id.img_discover_detail_card_footer_1) as ImageView,
                            itemView.findViewById(R.id.img_discover_detail_card_footer_2) as ImageView,
                            itemView.findViewById(R.id.img_discover_detail_card_footer_3) as ImageView
                    )
                    val footerTitleViews = arrayOf(
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_1) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_2) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_3) as TextView
                    )
                    val footerTextViews = arrayOf(
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_1) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_2) as TextView,
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_3) as TextView
                    )

                    // Inside with, title, subtitles, subTexts, footerTitles and footerTexts come
                    // from the localized data, while topImage, footerImages and showSubIcons are
                    // read from the card itself.
                    with(wearableLocalizedData) {
                        titleView.text = title
                        coverView.setImageResource(discoverCardContent.topImage)
                        subTitlesViews.setTextsOrHide(subtitles)
                        subTextViews.setTextsOrHide(subTexts)
                        footerImages.setImageResourcesOrHide(discoverCardContent.footerImages)
                        footerTitleViews.setTextsOrHide(footerTitles)
                        footerTextViews.setTextsOrHide(footerTexts)
                        // The two sub-icons are only made visible here. This branch never hides
                        // them when the flag is false.
                        if (discoverCardContent.showSubIcons) {
                            itemView.findViewById<View>(R.id.img_discover_detail_sub_icon_1).visible()
                            itemView.findViewById<View>(R.id.img_discover_detail_sub_icon_2).visible()
                        }
                    }
                }
            }
            is DiscoverCardContentApp -> {
                // The fine print shows only when the flag is true.
                if (!discoverCardContent.showUnlockFinePrint) {
                    itemView.findViewById<View>(R.id.txt_discover_detail_card_footer_text).gone()
                } else {
                    itemView.findViewById<View>(R.id.txt_discover_detail_card_footer_text).visible()
                }
            }
        }

        // This runs after every branch and replaces any earlier item listener. A click sets the
        // item's elevation from the commons default card-elevation dimension.
        itemView.setOnClickListener {
            it.setupElevationProperty(com.fendebex.commons.R.dimen.cardview_default_elevation)
        }
    }
}
