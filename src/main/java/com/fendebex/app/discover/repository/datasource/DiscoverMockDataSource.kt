/*
 * Builds a fixed set of sample discover cards from app resources and pins them into the Parse
 * local datastore, while reads go through the base class's loadData. saveData assembles up to four
 * card impressions, each a DiscoverCard with ordered sections of header, image, video or web
 * content, and pins them in one batch. Each localized title and subtitle object is pinned on its
 * own as it is built, and points at its content through parent. unpinAllSavedDataAndSaveAgain
 * first removes this installation's pinned impressions and only then calls saveData, recording
 * VERSION in shared preferences once the save succeeds. Contents built without a Context carry no
 * image or text.
 */
package com.fendebex.app.discover.repository.datasource

import android.content.Context
import com.parse.DeleteCallback
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader2
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.repository.model.DiscoverCardContentImageLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.app.discover.repository.model.DiscoverCardImpression
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.LanguageUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import java.util.Date

internal class DiscoverMockDataSource(val context: Context?) : DiscoverDataSource() {
    /**
     * Prefix for the labels passed to logIfErrored in the save error handlers.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Passes a fixed true as the first loadData argument, where DiscoverParseDataSource passes the
     * live connectivity state instead.
     */
    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, id, discoverParseResultListener)
    }

    /**
     * Same fixed true flag as fetchDataWithId, using the loadData overload that takes no id.
     */
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, discoverParseResultListener)
    }

    /**
     * Replaces this installation's pinned sample impressions with freshly built ones. The query
     * reads only the local datastore and includes discoverCard and its sections, so the returned
     * impressions carry their nested objects. If the query or the unpin fails, the error is logged
     * and nothing is saved or recorded. The saved flag is set to true only when the boolean
     * argument is true, and it is never set back to false here.
     */
    fun unpinAllSavedDataAndSaveAgain(didKickstarterChange: Boolean) {
        val query = ParseQuery.getQuery<DiscoverCardImpression>(DiscoverCardImpression::class.java)
        query.fromLocalDatastore()
        // Matches the installation that buildDummyDiscoverCardImpression stores on each
        // impression, so only this device's sample impressions are found.
        query.whereEqualTo("installation", ParseInstallation.getCurrentInstallation())
        query.include("discoverCard")
        query.include("discoverCard.sections")
        query.findInBackground { list, e1 ->
            if (e1 == null) {
                if (list != null) {
                    // saveData runs inside the unpin callback so the new set is pinned only after
                    // the old one is gone; starting it earlier would let old and new impressions
                    // be pinned side by side.
                    ParseObject.unpinAllInBackground<DiscoverCardImpression>(list, DeleteCallback { e2 ->
                        if (e2 == null) {
                            saveData(object : ParseSaveResultListener {
                                override fun success() {
                                    // Written only on success, so a failed save leaves the
                                    // previous version value in place.
                                    SharedPreferencesUtils.setInt(context, "discover_section_dummy_data_version", VERSION)
                                    if (didKickstarterChange) {
                                        SharedPreferencesUtils.setBoolean(context, "discover_section_dummy_data_saved", true)
                                    }
                                }

                                override fun error(e: ParseException?) {
                                    e.logIfErrored("$TAG:saveData()")
                                }
                            })
                        } else {
                            SbLog.log(e2)
                        }
                    })
                } else {
                    // With no list to unpin, the save proceeds directly, with the same success and
                    // error handling as the branch above.
                    saveData(object : ParseSaveResultListener {
                        override fun success() {
                            SharedPreferencesUtils.setInt(context, "discover_section_dummy_data_version", VERSION)
                            if (didKickstarterChange) {
                                SharedPreferencesUtils.setBoolean(context, "discover_section_dummy_data_saved", true)
                            }
                        }

                        override fun error(e: ParseException?) {
                            e.logIfErrored("$TAG:saveData()")
                        }
                    })
                }
            } else {
                SbLog.log(e1)
            }
        }
    }

    /**
     * Card order depends on two inputs. The campaign-state preference defaults to 2 when unset,
     * and 2 means no new-product card. With the promotion active the pulse card goes first;
     * otherwise it follows the new-product card. Example: state 1 with the promotion off gives new
     * product, pulse, artists, retail (four impressions); state 2 with the promotion on gives
     * pulse, artists, retail (three). The listener hears success only if the batch pin completes
     * without error.
     */
    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        val cardImpressionList = ArrayList<DiscoverCardImpression>()

        val campaignState = SharedPreferencesUtils.getInt(context, "kickstarter_campaign_state", 2)
        val isPromotionActive = PromotionUtils.isPromotionCampaignActive(context)

        // Exactly one of this line and the one two below adds the pulse card, since their
        // conditions are opposite; they differ only in position.
        if (isPromotionActive) cardImpressionList.add(buildPulseListCards(isPromotionActive))
        if (campaignState != 2) cardImpressionList.add(buildNewProductCards())
        if (!isPromotionActive) cardImpressionList.add(buildPulseListCards(isPromotionActive))
        cardImpressionList.add(buildArtistsCards())
        cardImpressionList.add(buildRetailStoreCards())

        // A single batch pin covers all impressions; the callback maps a null exception to success
        // and any other to error.
        ParseObject.pinAllInBackground<DiscoverCardImpression>(cardImpressionList, SaveCallback { e ->
            if (e == null) parseSaveResultListener.success()
            else parseSaveResultListener.error(e)
        })
    }

    // Build the dummy data discover card PULSE
    private fun buildPulseListCards(isPromotionActive: Boolean): DiscoverCardImpression {
        // Five sections: header, video, then three images. The promotion flag picks the header
        // drawable, every text resource and the video id; the three image drawables and the card
        // id are the same in both branches.
        val header: DiscoverCardContent
        val video: DiscoverCardContent
        val photoOne: DiscoverCardContent
        val photoTwo: DiscoverCardContent
        val photoThree: DiscoverCardContent

        if (isPromotionActive) {
            header = buildDummyHeaderCard(context, R.drawable.sb_flash_sale_40,
                    R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_TITLE, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_DESC)

            video = buildDummyVideoCard(context, R.drawable.sb_video_img,
                    R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_2_TITLE, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_2_DESC,
                    "FuH25FvoWPY")

            photoOne = buildDummyImageCard(context, R.drawable.sb_guitarist, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_3_TITLE, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_3_DESC)

            photoTwo = buildDummyImageCard(context, R.drawable.sb_pulsetap, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_4_TITLE, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_4_DESC)

            photoThree = buildDummyImageCard(context, R.drawable.sb_band, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_5_TITLE, R.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_5_DESC)
        } else {
            header = buildDummyHeaderCard(context, R.drawable.sb_pulsetopview,
                    R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_TITLE, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_DESCRIPTION)

            video = buildDummyVideoCard(context, R.drawable.sb_video_img,
                    R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_HEADER_ONE, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_ONE,
                    "4mFlh-BqdGo")

            photoOne = buildDummyImageCard(context, R.drawable.sb_guitarist, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_ONE, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_TWO)

            photoTwo = buildDummyImageCard(context, R.drawable.sb_pulsetap, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_TWO, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_THREE)

            photoThree = buildDummyImageCard(context, R.drawable.sb_band, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_THREE, R.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_FOUR)
        }

        val cards = ArrayList<DiscoverCardContent>()
        cards.add(header)
        cards.add(video)
        cards.add(photoOne)
        cards.add(photoTwo)
        cards.add(photoThree)

        return buildDummyDiscoverCardImpression("dummy_pulse", cards)
    }

    // Build dummy data discover card ARTISTS
    private fun buildArtistsCards(): DiscoverCardImpression {
        val header = buildDummyHeaderCard(context, R.drawable.sb_artists,
                R.string.DISCOVER_CARD_OUR_ARTISTS_TITLE, R.string.DISCOVER_CARD_OUR_ARTISTS_DESCRIPTION)

        val photoOne = buildDummyImageCard(context, R.drawable.sb_jordenrudes,
                R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JORDAN_RUDESS_TITLE, R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JORDAN_RUDESS_CAPTION)

        val photoTwo = buildDummyImageCard(context, R.drawable.sb_robertsarzo,
                R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_SARZO_TITLE, R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_SARZO_CAPTION)

        val photoThree = buildDummyImageCard(context, R.drawable.sb_chastityashley,
                R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_CHASTITY_ASHLEY_TITLE, R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_CHASTITY_ASHLEY_CAPTION)

        val photoFour = buildDummyImageCard(context, R.drawable.sb_bubbylewis,
                R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_BUBBY_LEWIS_TITLE, R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_BUBBY_LEWIS_CAPTION)

        val photoFive = buildDummyImageCard(context, R.drawable.sb_jjrobinson,
                R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JR_ROBINSON_TITLE, R.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JR_ROBINSON_CAPTION)

        // Sections are stored in this order: the header first, then the five images.
        val cards = ArrayList<DiscoverCardContent>()
        cards.add(header)
        cards.add(photoOne)
        cards.add(photoTwo)
        cards.add(photoThree)
        cards.add(photoFour)
        cards.add(photoFive)

        return buildDummyDiscoverCardImpression("dummy_artist", cards)
    }

    // Build dummy data discover card RETAIL STORE
    private fun buildRetailStoreCards(): DiscoverCardImpression {
        val header = buildDummyHeaderCard(context, R.drawable.sb_retailstore,
                R.string.DISCOVER_CARD_WHERE_TO_BUY_TITLE, R.string.DISCOVER_CARD_WHERE_TO_BUY_DESCRIPTION)

        // The web section has no localized data; its only content is the URL read from a string
        // resource.
        val web = buildDummyWebCard(ContextUtils.getStringRes(context, R.string.SB_SHOP_URL))

        val cards = ArrayList<DiscoverCardContent>()
        cards.add(header)
        cards.add(web)

        return buildDummyDiscoverCardImpression("dummy_retail", cards)
    }

    // Build the dummy data discover card for the new product
    private fun buildNewProductCards(): DiscoverCardImpression {
        val header: DiscoverCardContent
        val kickstarterState = SharedPreferencesUtils.getInt(context, "kickstarter_campaign_state", 2)
        header = if (kickstarterState == 1) {
            buildDummyHeader2Card(context, R.drawable.sb_new_product_1, R.string.DISCOVER_CARD_LAMBO_1_TITLE, R.string.DISCOVER_CARD_LAMBO_1_DESC)
        } else {
            buildDummyHeader2Card(context, R.drawable.sb_new_product_1, R.string.DISCOVER_CARD_LAMBO_1_TITLE, R.string.DISCOVER_CARD_LAMBO_1_DESC)
        }
        // Three image sections follow a Header2 header, a header type that the other cards do not
        // use.
        val photoOne = buildDummyImageCard(context, R.drawable.sb_new_product_2, R.string.DISCOVER_CARD_LAMBO_2_TITLE, R.string.DISCOVER_CARD_LAMBO_2_DESC)
        val photoTwo = buildDummyImageCard(context, R.drawable.sb_new_product_3, R.string.DISCOVER_CARD_LAMBO_3_TITLE, R.string.DISCOVER_CARD_LAMBO_3_DESC)
        val photoThree = buildDummyImageCard(context, R.drawable.sb_new_product_4, R.string.DISCOVER_CARD_LAMBO_4_TITLE, R.string.DISCOVER_CARD_LAMBO_4_DESC)

        val cards = ArrayList<DiscoverCardContent>()
        cards.add(header)
        cards.add(photoOne)
        cards.add(photoTwo)
        cards.add(photoThree)

        return buildDummyDiscoverCardImpression("dummy_live_indiegogo", cards)
    }

    /**
     * Wraps the sections in a DiscoverCard and an impression for the current installation. The
     * card is marked active, with deactivationDate set to the moment of building, and viewed
     * starts false. The installation set here is what unpinAllSavedDataAndSaveAgain later filters
     * on.
     */
    private fun buildDummyDiscoverCardImpression(uniqueId: String, cardSections: ArrayList<DiscoverCardContent>): DiscoverCardImpression {
        val card = DiscoverCard().apply {
            id = uniqueId
            active = true
            deactivationDate = Date()
            sections = cardSections
        }
        return DiscoverCardImpression().apply {
            installation = ParseInstallation.getCurrentInstallation()
            viewed = false
            discoverCard = card
        }
    }

    /**
     * With no Context this returns a bare image content with no drawable and no localized text.
     * Otherwise the text is resolved from resources, tagged with the default language code and
     * stored in a separate localized object whose parent points at the image. That object is
     * pinned at once without a callback, so a pin failure is not reported, while the image itself
     * is pinned later as a section of its card.
     */
    private fun buildDummyImageCard(context: Context?, resImage: Int, titleId: Int, captionId: Int): DiscoverCardContent {
        val localizedData = DiscoverCardContentImageLocalizedData()
        if (context == null) {
            return DiscoverCardContentImage()
        }

        localizedData.locale = LanguageUtils.getDefaultLanguageCode()
        localizedData.title = ContextUtils.getStringRes(context, titleId)
        localizedData.subtitle = ContextUtils.getStringRes(context, captionId)

        val image = DiscoverCardContentImage()
        image.localImage = resImage
        localizedData.parent = image
        localizedData.pinInBackground()
        return image
    }

    /**
     * Same steps as buildDummyImageCard, but it returns a header content; the localized object is
     * still the image localized type.
     */
    private fun buildDummyHeaderCard(context: Context?, resImage: Int, titleId: Int, descriptionId: Int): DiscoverCardContent {
        val localizedData = DiscoverCardContentImageLocalizedData()
        if (context == null) {
            return DiscoverCardContentHeader()
        }

        localizedData.locale = LanguageUtils.getDefaultLanguageCode()
        localizedData.title = ContextUtils.getStringRes(context, titleId)
        localizedData.subtitle = ContextUtils.getStringRes(context, descriptionId)

        val image = DiscoverCardContentHeader()
        image.localImage = resImage
        localizedData.parent = image
        localizedData.pinInBackground()
        return image
    }

    /**
     * Same steps again, returning the second header type, which only the new-product card uses.
     */
    private fun buildDummyHeader2Card(context: Context?, resImage: Int, titleId: Int, descriptionId: Int): DiscoverCardContent {
        val localizedData = DiscoverCardContentImageLocalizedData()
        if (context == null) {
            return DiscoverCardContentHeader2()
        }

        localizedData.locale = LanguageUtils.getDefaultLanguageCode()
        localizedData.title = ContextUtils.getStringRes(context, titleId)
        localizedData.subtitle = ContextUtils.getStringRes(context, descriptionId)

        val image = DiscoverCardContentHeader2()
        image.localImage = resImage
        localizedData.parent = image
        localizedData.pinInBackground()
        return image
    }

    /**
     * Needs no Context and pins nothing itself; the URL is the whole content.
     */
    private fun buildDummyWebCard(url: String): DiscoverCardContent {
        val content = DiscoverCardContentWeb()
        content.url = url
        return content
    }

    /**
     * Like the image builder, but the drawable becomes localThumbnail and the video id goes on the
     * localized object, so each locale entry carries its own video reference. With no Context a
     * bare video content is returned.
     */
    private fun buildDummyVideoCard(context: Context?, localThumbnail: Int, titleId: Int, descriptionId: Int, videoUrl: String): DiscoverCardContent {
        val localizedData = DiscoverCardContentVideoLocalizedData()
        if (context == null) {
            return DiscoverCardContentVideo()
        }

        localizedData.locale = LanguageUtils.getDefaultLanguageCode()
        localizedData.title = ContextUtils.getStringRes(context, titleId)
        localizedData.subtitle = ContextUtils.getStringRes(context, descriptionId)
        localizedData.videoUrl = videoUrl

        val content = DiscoverCardContentVideo()
        content.localThumbnail = localThumbnail
        localizedData.parent = content
        localizedData.pinInBackground()
        return content
    }

    companion object {
        /**
         * Stored under the version preference after a successful re-save in
         * unpinAllSavedDataAndSaveAgain.
         */
        const val VERSION = 5
    }
}
