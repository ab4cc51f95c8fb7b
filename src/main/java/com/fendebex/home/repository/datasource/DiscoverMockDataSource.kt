/*
 * Builds a fixed set of discover cards from app resources, pins them into the Parse local
 * datastore, and serves them through the loading logic inherited from DiscoverDataSource. saveData
 * assembles one DiscoverCardImpression per card group and pins them all in one call. It picks the
 * groups from the promotion state and the stored "kickstarter_campaign_state" preference.
 * unpinAllSavedDataAndSaveAgain first removes impressions already pinned for the current
 * installation, then calls saveData, and records VERSION in shared preferences only after that pin
 * succeeds. Each card builder resolves its strings through the nullable context and pins a
 * localized data object that points back at the section it returns.
 */
package com.fendebex.home.repository.datasource

import android.content.Context
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.LanguageUtils
import com.fendebex.commons.util.PromotionUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.R
import com.fendebex.commons.R as CommonsR
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentImageLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentWeb
import com.fendebex.home.repository.model.DiscoverCardImpression
import java.util.Date

/**
 * The context may be null; every image, header and video builder then falls back to an empty
 * content object with no text and no pinned data.
 */
class DiscoverMockDataSource(val context: Context?) : DiscoverDataSource() {
    /**
     * Runtime simple class name, used as the prefix when saveData errors are logged.
     */
    val TAG = javaClass.simpleName

    /**
     * The stored "discover_section_dummy_data_version" value changes to VERSION only after a
     * successful re-save in unpinAllSavedDataAndSaveAgain.
     */
    companion object {
        // To determine if data changes again set a new version
        const val VERSION = 5
    }

    /**
     * Always passes true as loadData's first argument, where DiscoverParseDataSource passes the
     * device's connectivity result; the id and the listener go through unchanged.
     */
    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, id ,discoverParseResultListener)
    }

    /**
     * Same as fetchDataWithId without an id, again with the first loadData argument fixed to true.
     */
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, discoverParseResultListener)
    }

    /**
     * Replaces the pinned cards: it finds impressions for the current installation, unpins them,
     * then rebuilds and pins fresh ones through saveData. didKickstarterChange only decides
     * whether "discover_section_dummy_data_saved" is also set to true after success; the version
     * integer is written either way. All work runs in Parse background callbacks, so this method
     * returns before anything is unpinned or saved.
     */
    fun unpinAllSavedDataAndSaveAgain(didKickstarterChange: Boolean) {
        val query = ParseQuery.getQuery(DiscoverCardImpression::class.java)
        // Searches only the on-device datastore, never the server.
        query.fromLocalDatastore()
        query.whereEqualTo("installation", ParseInstallation.getCurrentInstallation())
        // Both include calls make each returned impression carry its linked card and that card's
        // sections.
        query.include("discoverCard")
        query.include("discoverCard.sections")
        query.findInBackground { savedObject, e ->
            if (e == null) {
                // A non-null list, even an empty one, goes through unpinAllInBackground before
                // saving; a null list goes straight to saving.
                if (savedObject != null) {
                    // Only the returned impressions are passed in. If unpinning fails, the error
                    // is logged and nothing is re-saved, so the stored version stays as it was.
                    ParseObject.unpinAllInBackground(savedObject) { e1 ->
                        if (e1 == null) {
                            saveData(object : ParseSaveResultListener{
                                override fun success() {
                                    // The version is written only inside success, so a failed pin
                                    // leaves the old version in preferences.
                                    SharedPreferencesUtils.setInt(context,
                                            "discover_section_dummy_data_version",
                                            VERSION)
                                    if(didKickstarterChange) {
                                        SharedPreferencesUtils.setBoolean(context,
                                                "discover_section_dummy_data_saved",
                                                true)
                                    }
                                }

                                override fun error(e: ParseException) {
                                    e.logIfErrored("$TAG:saveData()")
                                }
                            })
                        } else {
                            SbLog.log(e1)
                        }
                    }
                } else {
                    // Same success and error handling as the branch after unpinning.
                    saveData(object : ParseSaveResultListener {
                        override fun success() {
                            SharedPreferencesUtils.setInt(context,
                                    "discover_section_dummy_data_version",
                                    VERSION)
                            if(didKickstarterChange) {
                                SharedPreferencesUtils.setBoolean(context,
                                        "discover_section_dummy_data_saved",
                                        true)
                            }
                        }

                        override fun error(e: ParseException) {
                            e.logIfErrored("$TAG:saveData()")
                        }

                    })
                }
            } else {
                // A failed query is only logged; neither unpinning nor saving happens.
                SbLog.log(e)
            }
        }
    }

    /**
     * Builds the card groups for the current state, pins them all in one background call and
     * reports the single result to the listener. Exactly one pulse group is added: the promotion
     * variant goes first when a promotion is active, otherwise the regular one follows the
     * optional new-product group. For example, a promotion with state 1 gives [promotion pulse,
     * new product, artists, retail]; no promotion with state 2 gives [pulse, artists, retail].
     */
    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        val dataToBePinned = ArrayList<ParseObject>()
        // A missing preference reads as 2, the one state that leaves out the new-product group.
        val kickstarterCampaignState = SharedPreferencesUtils.getInt(context, "kickstarter_campaign_state", 2)

        val isPromotionCampaignActive = PromotionUtils.isPromotionCampaignActive(context)

        if(isPromotionCampaignActive) {
            dataToBePinned.add(buildPulseListCards(true))
        }

        // Any stored state other than 2, such as 0 or 1, adds the new-product group.
        if(kickstarterCampaignState != 2) {
            dataToBePinned.add(buildNewProductCards())
        }

        if(!isPromotionCampaignActive) {
            dataToBePinned.add(buildPulseListCards(false))
        }

        dataToBePinned.add(buildArtistsCards())
        dataToBePinned.add(buildRetailStoreCards())

        // The localized data objects were already pinned by the builders in separate calls, so
        // their outcome is not part of this callback.
        ParseObject.pinAllInBackground(dataToBePinned) { e ->
            if (e == null) {
                parseSaveResultListener.success()
            } else {
                parseSaveResultListener.error(e)
            }
        }
    }

    /**
     * Assembles one impression with five sections in a fixed order: header, video, then three
     * image cards. The flag swaps the header and video content and the six image title and caption
     * strings; the three image drawables are the same in both variants.
     */
    private fun buildPulseListCards(isPromotionCampaignActive: Boolean): DiscoverCardImpression {
        // These are declared without values, so each branch of the if must assign every one
        // exactly once; Kotlin rejects a branch that misses any.
        val pulseCardHeader: DiscoverCardContent
        val pulseCardVideo: DiscoverCardContent
        val pulseCardImage1Title: Int
        val pulseCardImage1Description: Int
        val pulseCardImage2Title: Int
        val pulseCardImage2Description: Int
        val pulseCardImage3Title: Int
        val pulseCardImage3Description: Int

        if(isPromotionCampaignActive) {
            pulseCardHeader = buildDummyHeaderCard(context,
                    R.drawable.sb_flash_sale_40,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_TITLE,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_DESC)

            // The last argument is stored unchanged as the video data's videoUrl.
            pulseCardVideo = buildDummyVideoCard(context,
                    R.drawable.sb_video_img,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_2_TITLE,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_2_DESC,
                    "FuH25FvoWPY")

            pulseCardImage1Title = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_3_TITLE
            pulseCardImage1Description = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_3_DESC
            pulseCardImage2Title = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_4_TITLE
            pulseCardImage2Description = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_4_DESC
            pulseCardImage3Title = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_5_TITLE
            pulseCardImage3Description = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_5_DESC
        } else {
            pulseCardHeader = buildDummyHeaderCard(context,
                    R.drawable.sb_pulsetopview,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_TITLE,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_DESCRIPTION)

            pulseCardVideo = buildDummyVideoCard(context,
                    R.drawable.sb_video_img,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_HEADER_ONE,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_ONE,
                    "4mFlh-BqdGo")

            pulseCardImage1Title = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_ONE
            pulseCardImage1Description = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_TWO
            pulseCardImage2Title = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_TWO
            pulseCardImage2Description = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_THREE
            pulseCardImage3Title = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_THREE
            pulseCardImage3Description = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_FOUR
        }

        val pulseCard1 = buildDummyImageCard(context,
                R.drawable.sb_guitarist,
                pulseCardImage1Title,
                pulseCardImage1Description)

        val pulseCard2 = buildDummyImageCard(context,
                R.drawable.sb_pulsetap,
                pulseCardImage2Title,
                pulseCardImage2Description)

        val pulseCard3 = buildDummyImageCard(context,
                R.drawable.sb_band,
                pulseCardImage3Title,
                pulseCardImage3Description)

        val dummyContent = ArrayList<DiscoverCardContent>()
        dummyContent.add(pulseCardHeader)
        dummyContent.add(pulseCardVideo)
        dummyContent.add(pulseCard1)
        dummyContent.add(pulseCard2)
        dummyContent.add(pulseCard3)

        // Both variants use the same fixed id, so which one is stored depends only on the flag at
        // save time.
        return buildDummyDiscoverCardImpression("dummy_pulse", dummyContent)
    }

    /**
     * A header followed by five image cards, each pairing a drawable with a title and a caption
     * string, all under one fixed id.
     */
    private fun buildArtistsCards(): DiscoverCardImpression {
        val headerCard = buildDummyHeaderCard(context,
                R.drawable.sb_artists,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_DESCRIPTION)

        val jordenRudess = buildDummyImageCard(context,
                R.drawable.sb_jordenrudes,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JORDAN_RUDESS_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JORDAN_RUDESS_CAPTION)

        val robertSarzo = buildDummyImageCard(context,
                R.drawable.sb_robertsarzo,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_SARZO_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_SARZO_CAPTION)

        val chastityAshley = buildDummyImageCard(context,
                R.drawable.sb_chastityashley,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_CHASTITY_ASHLEY_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_CHASTITY_ASHLEY_CAPTION)

        val bubbyLewis = buildDummyImageCard(context,
                R.drawable.sb_bubbylewis,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_BUBBY_LEWIS_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_BUBBY_LEWIS_CAPTION)

        val jrRobinson = buildDummyImageCard(context,
                R.drawable.sb_jjrobinson,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JR_ROBINSON_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JR_ROBINSON_CAPTION)

        val dummyContent = ArrayList<DiscoverCardContent>()
        dummyContent.add(headerCard)
        dummyContent.add(jordenRudess)
        dummyContent.add(robertSarzo)
        dummyContent.add(chastityAshley)
        dummyContent.add(bubbyLewis)
        dummyContent.add(jrRobinson)

        return buildDummyDiscoverCardImpression("dummy_artist", dummyContent)
    }

    /**
     * A header plus one web section whose url comes from a string resource; the web section has no
     * localized data and nothing is pinned for it here.
     */
    private fun buildRetailStoreCards(): DiscoverCardImpression {
        val headerCard = buildDummyHeaderCard(context,
                R.drawable.sb_retailstore,
                CommonsR.string.DISCOVER_CARD_WHERE_TO_BUY_TITLE,
                CommonsR.string.DISCOVER_CARD_WHERE_TO_BUY_DESCRIPTION)

        val sbShop = buildDummyWebCard(ContextUtils.getStringRes(context, CommonsR.string.SB_SHOP_URL))

        val dummyContent = ArrayList<DiscoverCardContent>()
        dummyContent.add(headerCard)
        dummyContent.add(sbShop)

        return buildDummyDiscoverCardImpression("dummy_retail", dummyContent)
    }

    /**
     * Reads the campaign state again instead of taking it from saveData, which calls this only
     * when the state is not 2. It builds a Header2 section followed by three image cards under a
     * fixed id.
     */
    private fun buildNewProductCards(): DiscoverCardImpression {

        val kickstarterCampaignState = SharedPreferencesUtils.getInt(context, "kickstarter_campaign_state", 2)

        val headerCard = if(kickstarterCampaignState == 1) {
            buildDummyHeader2Card(context,
                    R.drawable.sb_new_product_1,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_TITLE,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_DESC)
        } else {
            buildDummyHeader2Card(context,
                    R.drawable.sb_new_product_1,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_TITLE,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_DESC)
        }


        val image1 = buildDummyImageCard(context,
                R.drawable.sb_new_product_2,
                CommonsR.string.DISCOVER_CARD_LAMBO_2_TITLE,
                CommonsR.string.DISCOVER_CARD_LAMBO_2_DESC)

        val image2 = buildDummyImageCard(context,
                R.drawable.sb_new_product_3,
                CommonsR.string.DISCOVER_CARD_LAMBO_3_TITLE,
                CommonsR.string.DISCOVER_CARD_LAMBO_3_DESC)

        val image3 = buildDummyImageCard(context,
                R.drawable.sb_new_product_4,
                CommonsR.string.DISCOVER_CARD_LAMBO_4_TITLE,
                CommonsR.string.DISCOVER_CARD_LAMBO_4_DESC)

        val dummyContent = ArrayList<DiscoverCardContent>()
        dummyContent.add(headerCard)
        dummyContent.add(image1)
        dummyContent.add(image2)
        dummyContent.add(image3)

        return buildDummyDiscoverCardImpression("dummy_live_indiegogo", dummyContent)
    }

    /**
     * Wraps the sections in a DiscoverCard marked active, with deactivationDate set to the moment
     * of building, and ties it to a new unviewed impression for the current installation. uniqueId
     * becomes the card's id, so each builder's fixed string identifies its group. saveData pins
     * the returned impression, not the card itself.
     */
    private fun buildDummyDiscoverCardImpression(uniqueId: String, cardSections: ArrayList<DiscoverCardContent>): DiscoverCardImpression {

        val discoverCard = DiscoverCard()
        discoverCard.id = uniqueId
        discoverCard.active = true
        discoverCard.deactivationDate = Date()
        discoverCard.sections = cardSections

        val discoverCardImpression = DiscoverCardImpression()
        discoverCardImpression.installation = ParseInstallation.getCurrentInstallation()
        discoverCardImpression.viewed = false
        discoverCardImpression.discoverCard = discoverCard
        return discoverCardImpression
    }

    /**
     * Returns an image section holding the drawable id in localImage. The text lives in a separate
     * localized data object whose parent is that section, tagged with the default language code
     * and pinned at once. With a null context nothing is resolved or pinned, and an empty image
     * section is returned.
     */
    private fun buildDummyImageCard(context: Context?, imageRes: Int, title: Int, caption: Int): DiscoverCardContent {
        val data = DiscoverCardContentImageLocalizedData()
        return if (context != null) {
            data.locale = LanguageUtils.getDefaultLanguageCode()
            data.title = ContextUtils.getStringRes(context, title)
            data.subtitle = ContextUtils.getStringRes(context, caption)

            val image = DiscoverCardContentImage()
            image.localImage = imageRes
            data.parent = image
            // This pin has no callback, so its failure never reaches saveData or its listener.
            data.pinInBackground()

            image
        } else {
            DiscoverCardContentImage()
        }
    }

    /**
     * Same steps as buildDummyImageCard, but the returned section is a DiscoverCardContentHeader.
     */
    private fun buildDummyHeaderCard(context: Context?, imageRes: Int, title: Int, caption: Int): DiscoverCardContent {
        val data = DiscoverCardContentImageLocalizedData()
        return if (context != null) {
            data.locale = LanguageUtils.getDefaultLanguageCode()
            data.title = ContextUtils.getStringRes(context, title)
            data.subtitle = ContextUtils.getStringRes(context, caption)

            val image = DiscoverCardContentHeader()
            image.localImage = imageRes
            data.parent = image
            data.pinInBackground()

            image
        } else {
            DiscoverCardContentHeader()
        }
    }

    /**
     * Same steps again, returning a DiscoverCardContentHeader2.
     */
    private fun buildDummyHeader2Card(context: Context?, imageRes: Int, title: Int, caption: Int): DiscoverCardContent {
        val data = DiscoverCardContentImageLocalizedData()
        return if (context != null) {
            data.locale = LanguageUtils.getDefaultLanguageCode()
            data.title = ContextUtils.getStringRes(context, title)
            data.subtitle = ContextUtils.getStringRes(context, caption)

            val image = DiscoverCardContentHeader2()
            image.localImage = imageRes
            data.parent = image
            data.pinInBackground()

            image
        } else {
            DiscoverCardContentHeader2()
        }
    }

    /**
     * There is no context check and no localized data: the url is set directly on the returned
     * section.
     */
    private fun buildDummyWebCard(url: String): DiscoverCardContent {
        val data = DiscoverCardContentWeb()
        data.url = url
        return data
    }

    /**
     * Works like the image builders, but it uses the video localized data type, which also stores
     * the video id as videoUrl, and puts the drawable in the section's localThumbnail.
     */
    private fun buildDummyVideoCard(context: Context?, thumbnailRes: Int, title: Int, caption: Int, videoId: String): DiscoverCardContent {
        val data = DiscoverCardContentVideoLocalizedData()
        return if (context != null) {
            data.locale = LanguageUtils.getDefaultLanguageCode()
            data.title = ContextUtils.getStringRes(context, title)
            data.subtitle = ContextUtils.getStringRes(context, caption)
            data.videoUrl = videoId

            val video = DiscoverCardContentVideo()
            video.localThumbnail = thumbnailRes
            data.parent = video
            data.pinInBackground()

            video
        } else {
            DiscoverCardContentVideo()
        }
    }
}
