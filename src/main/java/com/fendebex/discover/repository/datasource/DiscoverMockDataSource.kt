/*
 * Builds fixed sets of discover cards from app resources and keeps them in the Parse local
 * datastore instead of loading them from a server. saveData picks card groups from a promotion
 * flag and a stored campaign-state integer, wraps each group in a DiscoverCardImpression tied to
 * the current installation, and pins them all at once. unpinAllSavedDataAndSaveAgain first unpins
 * this installation's stored impressions, then calls saveData and writes VERSION to preferences
 * when the save succeeds. Each section builder also pins its localized text object on its own,
 * linked to the section through its parent field. Fetching is passed on to loadData.
 */
package com.fendebex.discover.repository.datasource

import android.content.Context
import com.parse.DeleteCallback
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
import com.fendebex.discover.R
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
import com.fendebex.commons.R as CommonsR

/**
 * The context may be null. The image, header and video builders then return bare section objects
 * with no drawable and no localized text, so the cards are still built and pinned, but they are
 * empty.
 */
class DiscoverMockDataSource(val context: Context?) : DiscoverDataSource() {

    /**
     * Used as the prefix when save errors are logged in the unpin-and-save flow.
     */
    val TAG: String = javaClass.simpleName

    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        // Does no work of its own. It passes the listener to loadData with the flag set to true.
        loadData(true, discoverParseResultListener)
    }

    override fun fetchDataWithId(
        id: String,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        // Same as fetchData, but also passes the card id to loadData.
        loadData(true, id, discoverParseResultListener)
    }

    /**
     * Builds three or four impressions whose order depends on two inputs. With the promotion
     * active and the campaign state 1, the order is promo pulse, new product, artists, retail.
     * With no promotion and the state 2, the new-product group is skipped, giving regular pulse,
     * artists, retail. The listener hears only about this batch pin, not about the separate
     * localized-data pins the builders start.
     */
    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        val scheduledDiscoverCardImpressions = ArrayList<DiscoverCardImpression?>()
        // Defaults to 2 when the preference was never written, so on a fresh install the
        // new-product group is left out.
        val kickstarterCampaignState = SharedPreferencesUtils.getInt(
            context,
            "kickstarter_campaign_state",
            2
        )
        val isPromotionCampaignActive = PromotionUtils.isPromotionCampaignActive(context)

        // Puts the promotion variant of the pulse card first, ahead of the new-product card.
        if (isPromotionCampaignActive) {
            scheduledDiscoverCardImpressions.add(buildPulseListCards(true))
        }

        if (kickstarterCampaignState != 2) {
            scheduledDiscoverCardImpressions.add(buildNewProductCards())
        }

        // Without a promotion, the regular pulse card comes after the new-product card instead of
        // before it. Exactly one pulse variant is added in every case.
        if (!isPromotionCampaignActive) {
            scheduledDiscoverCardImpressions.add(buildPulseListCards(false))
        }

        scheduledDiscoverCardImpressions.add(buildArtistsCards())
        scheduledDiscoverCardImpressions.add(buildRetailStoreCards())
        // All impressions are pinned in one background call. The callback sends a null exception
        // to success and any other result to error.
        ParseObject.pinAllInBackground(
            scheduledDiscoverCardImpressions
        ) { e: ParseException? ->
            if (e == null) {
                parseSaveResultListener.success()
            } else {
                parseSaveResultListener.error(e)
            }
        }
    }

    /**
     * Unpins and rebuilds the stored cards so that changed conditions, such as the promotion or
     * the campaign state, are reflected. The version preference is written whenever the rebuild
     * succeeds. The saved flag is only set to true when didKickstarterChange is true, and it is
     * never cleared here. If the query or the unpin fails, the error is logged and nothing is
     * rebuilt or written.
     */
    fun unpinAllSavedDataAndSaveAgain(didKickstarterChange: Boolean) {

        val query = ParseQuery.getQuery(DiscoverCardImpression::class.java)
        // Searches only the local datastore, and only impressions whose installation field matches
        // the one that buildDummyDiscoverCardImpression sets.
        query.fromLocalDatastore()
        query.whereEqualTo(
            "installation",
            ParseInstallation.getCurrentInstallation()
        )
        query.include("discoverCard") // Fetch the nested object
        query.include(
            "discoverCard.sections"
        ) // Fetch the list of sections!

        query.findInBackground { results, e ->

            if (e == null) {
                // A null result list skips the unpin and saves straight away. An empty list still
                // goes through unpinAllInBackground before saving.
                if (results != null) {
                    // Only the impressions the query returned are passed to unpin. Once the unpin
                    // callback reports success, saveData builds a fresh set.
                    ParseObject.unpinAllInBackground(results,
                        DeleteCallback { e ->
                            if (e == null) {
                                saveData(object :
                                    ParseSaveResultListener {
                                    override fun success() {
                                        // Records VERSION only after the new pin succeeds, so a
                                        // failed save leaves the old version number in
                                        // preferences.
                                        SharedPreferencesUtils.setInt(
                                            context,
                                            "discover_section_dummy_data_version",
                                            VERSION
                                        )
                                        // Only set when the caller reports a change. A false
                                        // argument leaves any earlier value as it was.
                                        if (didKickstarterChange) {
                                            SharedPreferencesUtils.setBoolean(
                                                context,
                                                "discover_section_dummy_data_saved", true
                                            )
                                        }
                                    }

                                    override fun error(e: ParseException?) {
                                        e.logIfErrored("$TAG:saveData()")
                                    }
                                })
                            } else {
                                // An unpin failure stops the flow here. The old impressions may
                                // still be pinned, and no new set is saved.
                                SbLog.log(e)
                            }
                        })
                } else {
                    // There is no previous data to unpin.
                    saveData(object :
                        ParseSaveResultListener {
                        // Same success handling as the unpin branch: write the version, then set
                        // the saved flag only when asked.
                        override fun success() {
                            SharedPreferencesUtils.setInt(
                                context,
                                "discover_section_dummy_data_version",
                                VERSION
                            )
                            if (didKickstarterChange) {
                                SharedPreferencesUtils.setBoolean(
                                    context,
                                    "discover_section_dummy_data_saved", true
                                )
                            }
                        }

                        override fun error(e: ParseException?) {
                            e.logIfErrored("$TAG:saveData()")
                        }
                    })
                }
            } else {
                // Query failure. It is logged, and neither saveData nor any preference write runs.
                SbLog.log(e)
            }
        }
    }

    /**
     * Always returns five sections in this order: header, video, then three images. The flag swaps
     * all text, the header drawable and the video string. The three image drawables and the
     * "dummy_pulse" id stay the same in both variants.
     */
    private fun buildPulseListCards(isPromotionCampaignActive: Boolean): DiscoverCardImpression {
        var sectionOne: DiscoverCardContent
        var sectionTwo: DiscoverCardContent
        var photoCaptionThree: Int
        var contentDescriptionThree: Int
        var photoCaptionFour: Int
        var contentDescriptionFour: Int
        var photoCaptionFive: Int
        var contentDescriptionFive: Int

        // Only the text resource ids are chosen here. The image sections below are built once,
        // from whichever ids this branch set.
        if (isPromotionCampaignActive) {
            sectionOne = buildDummyHeaderCard(
                    context,
                    R.drawable.sb_flash_sale_40,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_TITLE,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_1_DESC
            )
            sectionTwo = buildDummyVideoCard(
                    context,
                    R.drawable.sb_video_img,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_2_TITLE,
                    CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_2_DESC,
                    "FuH25FvoWPY"
            )
            photoCaptionThree = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_3_TITLE
            contentDescriptionThree = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_3_DESC
            photoCaptionFour = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_4_TITLE
            contentDescriptionFour = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_4_DESC
            photoCaptionFive = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_5_TITLE
            contentDescriptionFive = CommonsR.string.DISCOVER_CARD_PROMOTION_CAMPAIGN_5_DESC
        } else {
            sectionOne = buildDummyHeaderCard(
                    context,
                    R.drawable.sb_pulsetopview,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_TITLE,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_DESCRIPTION
            )
            sectionTwo = buildDummyVideoCard(
                    context,
                    R.drawable.sb_video_img,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_HEADER_ONE,
                    CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_ONE,
                    "4mFlh-BqdGo"
            )
            photoCaptionThree = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_ONE
            contentDescriptionThree = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_TWO
            photoCaptionFour = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_TWO
            contentDescriptionFour = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_THREE
            photoCaptionFive = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_PHOTO_CAPTION_THREE
            contentDescriptionFive = CommonsR.string.DISCOVER_CARD_SMART_VIBRATING_METRONOME_CONTENT_DESCRIPTION_FOUR
        }

        // These three drawables are shared by both variants. Only the caption and description ids
        // differ.
        val sectionThree = buildDummyImageCard(
                context,
                R.drawable.sb_guitarist,
                photoCaptionThree,
                contentDescriptionThree
        )
        val sectionFour = buildDummyImageCard(
                context,
                R.drawable.sb_pulsetap,
                photoCaptionFour,
                contentDescriptionFour
        )
        val sectionFive = buildDummyImageCard(
                context,
                R.drawable.sb_band,
                photoCaptionFive,
                contentDescriptionFive
        )

        // The insertion order here becomes the order of the card's sections list.
        val sections = ArrayList<DiscoverCardContent>()
        sections.add(sectionOne)
        sections.add(sectionTwo)
        sections.add(sectionThree)
        sections.add(sectionFour)
        sections.add(sectionFive)

        return buildDummyDiscoverCardImpression("dummy_pulse", sections)
    }

    /**
     * One header section and five image sections, each holding a drawable plus a title and caption
     * string, stored under the id "dummy_artist".
     */
    private fun buildArtistsCards(): DiscoverCardImpression {
        val sectionHeader = buildDummyHeaderCard(
                context,
                R.drawable.sb_artists,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_DESCRIPTION
        )
        val sectionTwo = buildDummyImageCard(
                context,
                R.drawable.sb_jordenrudes,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JORDAN_RUDESS_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JORDAN_RUDESS_CAPTION
        )
        val sectionThree = buildDummyImageCard(
                context,
                R.drawable.sb_robertsarzo,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_SARZO_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_SARZO_CAPTION
        )
        val sectionFour = buildDummyImageCard(
                context,
                R.drawable.sb_chastityashley,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_CHASTITY_ASHLEY_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_CHASTITY_ASHLEY_CAPTION
        )
        val sectionFive = buildDummyImageCard(
                context,
                R.drawable.sb_bubbylewis,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_BUBBY_LEWIS_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_ROBERT_BUBBY_LEWIS_CAPTION
        )
        val sectionSix = buildDummyImageCard(
                context,
                R.drawable.sb_jjrobinson,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JR_ROBINSON_TITLE,
                CommonsR.string.DISCOVER_CARD_OUR_ARTISTS_CONTENT_JR_ROBINSON_CAPTION
        )

        val sections = ArrayList<DiscoverCardContent>()
        sections.add(sectionHeader)
        sections.add(sectionTwo)
        sections.add(sectionThree)
        sections.add(sectionFour)
        sections.add(sectionFive)
        sections.add(sectionSix)

        return buildDummyDiscoverCardImpression("dummy_artist", sections)
    }

    /**
     * Two sections: a header and a web section whose URL is read from a string resource when the
     * card is built. The card id is "dummy_retail".
     */
    private fun buildRetailStoreCards(): DiscoverCardImpression {
        val sectionHeader = buildDummyHeaderCard(
                context,
                R.drawable.sb_retailstore,
                CommonsR.string.DISCOVER_CARD_WHERE_TO_BUY_TITLE,
                CommonsR.string.DISCOVER_CARD_WHERE_TO_BUY_DESCRIPTION
        )
        // The URL is resolved once here and stored as plain text on the section. It is not looked
        // up again later.
        val sectionTwo = buildDummyWebCard(ContextUtils.getStringRes(context, CommonsR.string.SB_SHOP_URL))

        val sections = ArrayList<DiscoverCardContent>()
        sections.add(sectionHeader)
        sections.add(sectionTwo)

        return buildDummyDiscoverCardImpression("dummy_retail", sections)
    }

    /**
     * One Header2 section followed by three image sections, all built from resources, stored under
     * the id "dummy_live_indiegogo".
     */
    private fun buildNewProductCards(): DiscoverCardImpression {
        val firstSection: DiscoverCardContent
        val secondSection: DiscoverCardContent
        val thirdSection: DiscoverCardContent
        val fourthSection: DiscoverCardContent

        firstSection = if (SharedPreferencesUtils.getInt(context, "kickstarter_campaign_state", 2) == 1) {
            buildDummyHeader2Card(
                    context,
                    R.drawable.sb_new_product_1,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_TITLE,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_DESC
            )
        } else {
            buildDummyHeader2Card(
                    context,
                    R.drawable.sb_new_product_1,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_TITLE,
                    CommonsR.string.DISCOVER_CARD_LAMBO_1_DESC
            )
        }
        secondSection = buildDummyImageCard(
                context,
                R.drawable.sb_new_product_2,
                CommonsR.string.DISCOVER_CARD_LAMBO_2_TITLE,
                CommonsR.string.DISCOVER_CARD_LAMBO_2_DESC

        )
        thirdSection = buildDummyImageCard(
                context,
                R.drawable.sb_new_product_3,
                CommonsR.string.DISCOVER_CARD_LAMBO_3_TITLE,
                CommonsR.string.DISCOVER_CARD_LAMBO_3_DESC
        )
        fourthSection = buildDummyImageCard(
                context,
                R.drawable.sb_new_product_4,
                CommonsR.string.DISCOVER_CARD_LAMBO_4_TITLE,
                CommonsR.string.DISCOVER_CARD_LAMBO_4_DESC
        )

        val sections = ArrayList<DiscoverCardContent>()
        sections.add(firstSection)
        sections.add(secondSection)
        sections.add(thirdSection)
        sections.add(fourthSection)

        return buildDummyDiscoverCardImpression("dummy_live_indiegogo", sections)
    }

    /**
     * Each call makes new objects. Calling saveData twice without unpinning first pins a second
     * set of impressions with the same card ids, which is why the rebuild flow unpins before
     * saving.
     */
    private fun buildDummyDiscoverCardImpression(
        uniqueId: String,
        cardSections: ArrayList<DiscoverCardContent>
    ): DiscoverCardImpression {
        val dummyDiscoverCard = DiscoverCard()
        dummyDiscoverCard.id = uniqueId
        dummyDiscoverCard.active = true
        // Sets the card's deactivation date to the moment the card is built.
        dummyDiscoverCard.deactivationDate = Date()

        dummyDiscoverCard.sections = cardSections

        val dummyDiscoverCardImpression = DiscoverCardImpression()
        // This installation link is the field the unpin query filters on. Impressions without it
        // would not be found and unpinned later.
        dummyDiscoverCardImpression.installation = ParseInstallation.getCurrentInstallation()
        // Every built impression starts as unviewed.
        dummyDiscoverCardImpression.viewed = false

        dummyDiscoverCardImpression.discoverCard = dummyDiscoverCard

        return dummyDiscoverCardImpression
    }

    /**
     * With a context, fills a localized-data object with the default language code and the
     * resolved title and subtitle, and puts the drawable id on a new Header2 section. It then
     * links the two through parent and pins the localized data on its own. With a null context,
     * the localized object is dropped and a bare section is returned.
     */
    private fun buildDummyHeader2Card(
            context: Context?,
            resId: Int,
            titleResId: Int,
            subtitleResId: Int
    ): DiscoverCardContent {
        val localCard = DiscoverCardContentImageLocalizedData()
        if (context != null) {
            localCard.locale = LanguageUtils.getDefaultLanguageCode()
            localCard.title = ContextUtils.getStringRes(context, titleResId)
            localCard.subtitle = ContextUtils.getStringRes(context, subtitleResId)

            val mainCard = DiscoverCardContentHeader2()
            mainCard.localImage = resId

            // The link points from the localized data to the section. The section holds no
            // reference to its text, so the text object has to be pinned separately.
            localCard.parent = mainCard

            // This pin is started but not awaited, so it can finish before or after the batch pin
            // in saveData. Its result is not reported to anyone.
            localCard.pinInBackground()

            return mainCard
        } else {
            return DiscoverCardContentHeader2()
        }
    }

    /**
     * Same steps as buildDummyHeader2Card, but returns a DiscoverCardContentHeader section.
     */
    private fun buildDummyHeaderCard(
        context: Context?,
        resId: Int,
        titleResId: Int,
        subtitleResId: Int
    ): DiscoverCardContent {
        val localCard = DiscoverCardContentImageLocalizedData()
        if (context != null) {
            localCard.locale = LanguageUtils.getDefaultLanguageCode()
            localCard.title = ContextUtils.getStringRes(context, titleResId)
            localCard.subtitle = ContextUtils.getStringRes(context, subtitleResId)

            val mainCard = DiscoverCardContentHeader()
            mainCard.localImage = resId

            localCard.parent = mainCard

            localCard.pinInBackground()

            return mainCard
        } else {
            return DiscoverCardContentHeader()
        }
    }

    /**
     * Same steps as the header builders, producing a DiscoverCardContentImage section with the
     * drawable id as its local image.
     */
    private fun buildDummyImageCard(
        context: Context?,
        resId: Int,
        titleResId: Int,
        subtitleResId: Int
    ): DiscoverCardContent {
        val localCard = DiscoverCardContentImageLocalizedData()
        if (context != null) {
            localCard.locale = LanguageUtils.getDefaultLanguageCode()
            localCard.title = ContextUtils.getStringRes(context, titleResId)
            localCard.subtitle = ContextUtils.getStringRes(context, subtitleResId)

            val mainCard = DiscoverCardContentImage()
            mainCard.localImage = resId

            localCard.parent = mainCard

            localCard.pinInBackground()

            return mainCard
        } else {
            return DiscoverCardContentImage()
        }
    }

    /**
     * Like the image builder, but the localized object is the video type and also stores videoUrl.
     * The drawable id becomes the section's local thumbnail, not a local image.
     */
    private fun buildDummyVideoCard(
        context: Context?,
        resId: Int,
        titleResId: Int,
        subtitleResId: Int,
        videoUrl: String
    ): DiscoverCardContent {
        val localCard = DiscoverCardContentVideoLocalizedData()
        if (context != null) {
            localCard.locale = LanguageUtils.getDefaultLanguageCode()
            localCard.title = ContextUtils.getStringRes(context, titleResId)
            localCard.subtitle = ContextUtils.getStringRes(context, subtitleResId)
            // The video string is stored exactly as passed, with no check or change.
            localCard.videoUrl = videoUrl

            val mainCard = DiscoverCardContentVideo()
            mainCard.localThumbnail = resId

            localCard.parent = mainCard

            localCard.pinInBackground()

            return mainCard
        } else {
            return DiscoverCardContentVideo()
        }
    }

    /**
     * Has no localized-data object and pins nothing itself, so the section is saved only through
     * the card's section list. The context is not passed in, and it is not checked for null here.
     */
    private fun buildDummyWebCard(url: String): DiscoverCardContent {
        val mainCard = DiscoverCardContentWeb()
        mainCard.url = url

        return mainCard
    }

    companion object {
        // Version of the dummy data, stored in preferences after a successful save
        const val VERSION = 5
    }
}
