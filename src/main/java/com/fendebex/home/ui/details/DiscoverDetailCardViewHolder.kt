/*
 * Fills one discover detail card row in a RecyclerView, choosing what to show from the runtime
 * type of the card content. Each view is looked up once, when the holder is built, as a nullable
 * field, because different card layouts contain different subsets of these ids; a missing view
 * turns each `?.` call into a no-op. `bindView` branches on the content type to set images, texts,
 * visibility, click handlers and bottom padding, and then always installs an item click that
 * applies elevation. `setupActionForCallToActionButtons` is reached only from the header branch
 * and wires the newsletter and shop-now buttons.
 */
package com.fendebex.home.ui.details

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.VersionUtils
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.YouTubeUtils
import com.fendebex.commons.util.dpToPx
import com.fendebex.commons.util.getStringRes
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.isConnected
import com.fendebex.commons.util.setImageResourcesOrHide
import com.fendebex.commons.util.setTextsOrHide
import com.fendebex.commons.util.setupElevationProperty
import com.fendebex.commons.util.visible
import com.fendebex.commons.web.SbWebPageLoadingListener
import com.fendebex.home.R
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
import com.fendebex.home.utils.MiscUtils
import com.wang.avi.AVLoadingIndicatorView

/**
 * `transitionName` is applied to the cover image of image cards, so the cover can act as a shared
 * element when the transition runs on Lollipop or later.
 */
class DiscoverDetailCardViewHolder(view: View, val transitionName: String) : RecyclerView.ViewHolder(view) {

    /**
     * `findViewById` returns null when the inflated layout lacks the id, so every field below may
     * be null for a given card type.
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
     * Holders are recycled, so a branch that changes padding or visibility sets the value in both
     * of its cases. `isLastItem` only changes the bottom padding of image and web cards.
     */
    fun bindView(discoverCardContent: DiscoverCardContent, isLastItem: Boolean) {
        when (discoverCardContent) {
            is DiscoverCardContentImage -> {
                // `ViewCompat.setTransitionName` is only called on Lollipop or later, matching the
                // platform level where shared element transitions run.
                if (VersionUtils.isLollipopOrUp()) {
                    coverView?.let { ViewCompat.setTransitionName(it, transitionName) }
                }

                // A remote image takes priority. The bundled `localImage` is loaded only when
                // `image` is null.
                if (discoverCardContent.image != null) {
                    MiscUtils.loadImage(discoverCardContent.image, coverView)
                } else {
                    MiscUtils.loadLocalImage(coverView?.context, discoverCardContent.localImage, coverView)
                }

                titleView?.text = discoverCardContent.localizedData?.title
                descriptionView?.text = discoverCardContent.localizedData?.subtitle

                if (discoverCardContent is DiscoverCardContentHeader) {
                    // The shop-now target is chosen from the card title and passed on as a string
                    // resource id, not as a URL.
                    setupActionForCallToActionButtons(PromotionUtils.getShopNowButtonUrl(titleView?.context, discoverCardContent.localizedData?.title))
                } else if (discoverCardContent is DiscoverCardContentHeader2) {
                    // The campaign state is read from shared preferences and defaults to 2 when no
                    // value is stored. For example, state 2 shows the subscribe label but opens
                    // the campaign page on click. State 1 shows the campaign label and also opens
                    // the page. Any other value, such as 0, shows the subscribe label and opens
                    // the newsletter dialog.
                    val campaignState = SharedPreferencesUtils.getInt(newsletterButton?.context, "kickstarter_campaign_state", 2)

                    if (campaignState == 1) {
                        newsletterButton?.text = newsletterButton?.context.getStringRes(com.fendebex.commons.R.string.SB_INDIEGOGO_BUTTON_TEXT)
                    } else {
                        newsletterButton?.text = newsletterButton?.context.getStringRes(com.fendebex.commons.R.string.DISCOVER_CARD_CALL_TO_ACTION_SUBSCRIBE)
                    }

                    // Campaign states 1 and 2 open the campaign page, any other state asks for a newsletter sign-up
                    newsletterButton?.setOnClickListener { view ->
                        if (campaignState == 1 || campaignState == 2) {
                            WebUtils.loadInChromeCustomTab(view.context, view.context.getStringRes(com.fendebex.commons.R.string.SB_INDIEGOGO_URL))
                        } else {
                            // A new dialog is built on every click. It is shown only when
                            // `updateContent` returns a non-null dialog.
                            val newsletterDialog: MaterialDialog? = NewsletterDialogUtils(view.context, "subscribeToPreLaunchNewsletter")
                                    .updateContent("Sign Up For Discount",
                                            "Enter your e-mail below to receive more information and early-bird pricing for our new wearable",
                                            "Ok",
                                            "Cancel")

                            newsletterDialog?.show()
                        }
                    }
                }

                // The last image card gets 80dp of bottom space. Every other card is reset to 0 so
                // that a recycled holder does not keep the extra space.
                if (isLastItem) {
                    itemView.setPadding(0,
                            0,
                            0,
                            itemView.context.dpToPx(80))
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }
            }

            is DiscoverCardContentWeb -> {
                // When the layout has no web view, nothing is loaded, but the padding below is
                // still applied.
                if (webView != null) {
                    if (webView.context.isConnected()) {
                        // The row is made visible again because an earlier bind without a
                        // connection may have hidden it.
                        itemView.visible()
                        // The listener shows the loading indicator when loading starts and hides
                        // it when loading finishes. Both callbacks skip this when the layout has
                        // no indicator.
                        WebUtils.loadUrlInWebView(webView, discoverCardContent.url, object : SbWebPageLoadingListener {
                            override fun onLoadingStarted() {
                                progressBar?.let {
                                    progressBar.visible()
                                }
                            }

                            override fun onFinishedLoading() {
                                progressBar?.let {
                                    progressBar.gone()
                                }
                            }

                        })
                    } else {
                        // Without a connection, the whole card is hidden instead of showing an
                        // empty web view, until a bind with a connection shows it again.
                        itemView.gone()
                    }

                }

                // Web cards use 100dp of bottom space when last, compared with 80dp for image
                // cards.
                if (isLastItem) {
                    itemView.setPadding(0,
                            0,
                            0,
                            itemView.context.dpToPx(100))
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }
            }

            is DiscoverCardContentVideo -> {
                // The video thumbnail always comes from a local resource. Video cards have no
                // remote image path.
                MiscUtils.loadLocalImage(itemView.context, discoverCardContent.localThumbnail, coverView)

                val title = discoverCardContent.localizedData?.title
                // A null or blank title hides the view. A non-blank one makes it visible again,
                // since a recycled holder may have hidden it.
                if (title.isNullOrBlank()) {
                    titleView?.gone()
                } else {
                    titleView?.visible()
                    titleView?.text = title
                }

                val desc = discoverCardContent.localizedData?.subtitle
                if (desc.isNullOrBlank()) {
                    descriptionView?.gone()
                } else {
                    descriptionView?.visible()
                    descriptionView?.text = desc
                }

                // The cover and the play button open the same video. Each does so only when the
                // localized data is the video subtype, because only that type carries `videoUrl`.
                coverView?.setOnClickListener {
                    if (discoverCardContent.localizedData is DiscoverCardContentVideoLocalizedData) {
                        YouTubeUtils.openYouTubeVideoInBrowser(it.context, (discoverCardContent.localizedData as DiscoverCardContentVideoLocalizedData).videoUrl, false)
                    }
                }

                playButtonOnVideo?.setOnClickListener {
                    if (discoverCardContent.localizedData is DiscoverCardContentVideoLocalizedData) {
                        YouTubeUtils.openYouTubeVideoInBrowser(it.context, (discoverCardContent.localizedData as DiscoverCardContentVideoLocalizedData).videoUrl, false)
                    }
                }
            }

            is DiscoverCardContentWearable -> {
                (discoverCardContent.localizedData as? DiscoverCardContentWearableLocalizedData)?.let { localizedData ->
                    val titleView: TextView = itemView.findViewById(R.id.txt_discover_detail_card_section_title)
                    // These locals shadow the fields of the same names. They are typed non-null,
                    // so the wearable layout must contain every id looked up here, or the
                    // assignment throws.
                    val coverView: ImageView = itemView.findViewById(R.id.img_discover_detail_card_cover)
                    // Each array lists slots 1 to 3 in order, so array index 0 is the view
                    // numbered 1.
                    val subTitles: Array<TextView> = arrayOf(itemView.findViewById(R.id.txt_discover_detail_card_subtitle_1),
                            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_2),
                            itemView.findViewById(R.id.txt_discover_detail_card_subtitle_3))

                    val subTexts: Array<TextView> = arrayOf(itemView.findViewById(R.id.txt_discover_detail_card_subtext_1),
                            itemView.findViewById(R.id.txt_discover_detail_card_subtext_2),
                            itemView.findViewById(R.id.txt_discover_detail_card_subtext_3))

                    val footerImages: Array<ImageView> = arrayOf(itemView.findViewById(R.id.img_discover_detail_card_footer_1),
                            itemView.findViewById(R.id.img_discover_detail_card_footer_2),
                            itemView.findViewById(R.id.img_discover_detail_card_footer_3))

                    val footerTitles: Array<TextView> = arrayOf(itemView.findViewById(R.id.txt_discover_detail_card_footer_title_1),
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_2),
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_title_3))

                    val footerTexts: Array<TextView> = arrayOf(itemView.findViewById(R.id.txt_discover_detail_card_footer_text_1),
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_2),
                            itemView.findViewById(R.id.txt_discover_detail_card_footer_text_3))


                    titleView.text = localizedData.title
                    coverView.setImageResource(discoverCardContent.topImage)
                    // Subtitles and subtexts come from the localized data, while the top image and
                    // footer images are resource ids taken directly from the content.
                    subTitles.setTextsOrHide(localizedData.subtitles)
                    subTexts.setTextsOrHide(localizedData.subTexts)
                    footerImages.setImageResourcesOrHide(discoverCardContent.footerImages)
                    footerTitles.setTextsOrHide(localizedData.footerTitles)
                    footerTexts.setTextsOrHide(localizedData.footerTexts)

                    // The two sub icons are only ever made visible here. When `showSubIcons` is
                    // false they keep whatever visibility they already had.
                    if(discoverCardContent.showSubIcons) {
                        itemView.findViewById<ImageView>(R.id.img_discover_detail_sub_icon_1).visible()
                        itemView.findViewById<ImageView>(R.id.img_discover_detail_sub_icon_2).visible()
                    }
                }
            }

            is DiscoverCardContentApp -> {
                // The fine print is hidden or shown in both cases, so a recycled row does not keep
                // the previous card's state.
                if(!discoverCardContent.showUnlockFinePrint) {
                    itemView.findViewById<TextView>(R.id.txt_discover_detail_card_footer_text).gone()
                } else {
                    itemView.findViewById<TextView>(R.id.txt_discover_detail_card_footer_text).visible()
                }
            }
        }

        // This runs after every branch, including a wearable card whose localized data is not the
        // expected type. A tap applies the default card elevation to the row.
        itemView.setOnClickListener {
            it.setupElevationProperty(com.fendebex.commons.R.dimen.cardview_default_elevation)
        }
    }

    /**
     * `buttonUrl` is a string resource id. It is resolved into the URL only when the button is
     * tapped, using the tapped view's context.
     */
    private fun setupActionForCallToActionButtons(buttonUrl: Int) {
        // This opens the general newsletter dialog under the "subscribeToNewsletter" key. The
        // pre-launch dialog in the second header branch uses a different key and custom texts.
        newsletterButton?.setOnClickListener { view ->
            NewsletterDialogUtils(
                    view.context,
                    "subscribeToNewsletter"
            ).show()
        }

        shopNowButton?.setOnClickListener { view ->
            WebUtils.loadInChromeCustomTab(
                    view.context,
                    view.context.getStringRes(buttonUrl)
            )
        }
    }
}
