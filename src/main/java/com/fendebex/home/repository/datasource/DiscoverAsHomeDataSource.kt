/*
 * Builds the home Discover feed in memory instead of fetching cards: loadData chooses a set of
 * card impressions from the user type, the two subscription flags and the marketing campaign
 * state, then passes their DiscoverCard objects to the listener in a single synchronous success
 * call. Each product card comes from a builder that stacks video, wearable and app sections
 * through shared helper builders. Those helpers resolve string resources through the optional
 * context and link each localized data object with its parent section in both directions.
 * Construction starts an asynchronous unpin of impressions left in the Parse local datastore, and
 * saveData stores nothing.
 */
package com.fendebex.home.repository.datasource

import android.content.Context
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.LanguageUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.home.R
import com.fendebex.commons.R as CommonsR
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardImpression
import com.fendebex.home.repository.model.UserType
import com.fendebex.home.repository.model.products.DiscoverCardContentApp
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable
import com.fendebex.home.repository.model.products.DiscoverCardContentWearableLocalizedData
import com.fendebex.home.utils.Utils
import java.time.LocalDate
import java.util.ArrayList
import java.util.Date

/**
 * The context may be null; every string lookup in the builders then falls back to an empty string
 * or an empty list instead of failing. A null userType selects the broadest card set, which is the
 * only one that includes buildCoreTwoIndiegogoCard. isCampaignAvailable is the first of the checks
 * that decide whether the discount card is added.
 */
class DiscoverAsHomeDataSource(
    val context: Context?,
    val userType: UserType? = null,
    val isCampaignAvailable: Boolean
) : DiscoverDataSource() {

    /**
     * Both flags are copied from Utils once, when the instance is built. A subscription change
     * after that is seen only by a new data source. Together they decide whether loadData adds the
     * subscription card.
     */
    val isSubscription = Utils.isSubscription
    val isAutoRenewalOn = Utils.isAutoRenewalOn

    /**
     * Runs on every construction, so each new data source starts a fresh unpin. The unpin is
     * asynchronous and loadData does not wait for it.
     */
    init {
        unpinAllSavedData()
    }

    /**
     * Log tag for the unpin callback, taken from the runtime class's simple name.
     */
    val TAG = javaClass.simpleName

    companion object {
        val POSITION_FACTOR = -1

        enum class DummyCardOrder {
            TEAM_MESSAGE,
            COVID_COUPON,
            MINUENDO, // Minuendo
            CORE, // Core
            PULSE, // Pulse
            PLUS, // Plus
            SUBSCRIPTION, // Subscription
            WAVE_IN_EAR // Wave In Ear
        }
    }

    /**
     * Finds one card by building the whole set through loadData and filtering it by id. Ids are
     * the uniqueId strings given to buildDummyDiscoverCardImpression. For example,
     * "dummy_pulse_home" returns a one-element list when the Pulse card was built for this user,
     * and an unknown id, or a card not built for this user type, returns an empty list. Because
     * loadData calls success synchronously, the caller's listener runs before this method returns.
     */
    override fun fetchDataWithId(
        id: String,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        // true is passed as isOffline, but loadData does not read that flag. The card set depends
        // only on the constructor arguments, the two Utils flags and the campaign state.
        this.loadData(true, object : DiscoverParseResultListener {
            override fun success(dataList: ArrayList<DiscoverCard>) {
                discoverParseResultListener.success(dataList.filter { it.id == id } as ArrayList<DiscoverCard>)
            }

            // The loadData shown here only calls success, so this branch is not reached through
            // it.
            override fun error(e: ParseException) {
                if (e != null) {
                    discoverParseResultListener.error(e)
                }
            }
        })
    }

    /**
     * Gives the listener the full card set that loadData builds, without any id filter.
     */
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, discoverParseResultListener)
    }

    /**
     * Works in three stages: a product set chosen from userType and the subscription flags, an
     * optional discount card placed first, and the unwrapping of each impression into its
     * DiscoverCard. Cards added before a shuffled block keep their place, and only the shuffled
     * block is randomised, so the order of the product cards differs between calls.
     */
    override fun loadData(
        isOffline: Boolean,
        discoverParseResultListener: DiscoverParseResultListener
    ) {
        // Impressions are collected because every builder returns one; the cards are unwrapped
        // from them at the end.
        val dummyCards = ArrayList<DiscoverCardImpression>()
        // The subscription card is left out only when the user has an active
        // subscription with auto renewal turned on
        if (userType != null) {
            if (isSubscription && isAutoRenewalOn) {
                // A UserType value other than the three handled here adds no product cards in this
                // branch, which leaves at most the discount card.
                when (userType) {
                    UserType.CORE -> {
                        // Base set for UserType.CORE holds three cards. It grows to four with the
                        // Core card once ParseUtils reports three months since the first Core
                        // connection. Example: two months in gives 3 shuffled cards, and four
                        // months in gives 4.
                        val darkList = arrayListOf(
                            buildMinuendoCard(), buildAccessoriesCard(), buildWaveInEarCard()
                        )
                        // A new ParseUtils instance is created for each check; the result decides
                        // only whether the Core card joins the shuffled block.
                        if (ParseUtils().is3MonthPassedFromFirstCoreConnection()) {
                            darkList.add(buildCoreCard())
                        }

                        // shuffled returns a new, randomly ordered list, so the order changes on
                        // every loadData call.
                        dummyCards.addAll(darkList.shuffled())
                    }
                    UserType.PULSE -> {
                        // Base set for UserType.PULSE already includes the Core card. The Pulse
                        // card is added only after the three-month check on the first Pulse
                        // connection, so the set holds 4 or 5 cards.
                        val darkList = arrayListOf(
                            buildMinuendoCard(), buildCoreCard(), buildAccessoriesCard(), buildWaveInEarCard()
                        )
                        if (ParseUtils().is3MonthPassedFromFirstPulseConnection()) {
                            darkList.add(buildPulseCard())
                        }

                        dummyCards.addAll(darkList.shuffled())
                    }
                    // REGULAR users get all five product cards with no time check.
                    UserType.REGULAR -> {
                        dummyCards.addAll(
                            listOf(
                                buildMinuendoCard(),
                                buildCoreCard(),
                                buildPulseCard(),
                                buildAccessoriesCard(),
                                buildWaveInEarCard()
                            ).shuffled()
                        )
                    }
                }
            } else {
                // Reached when either subscription flag is false. Each user type gets the same
                // product set as in the branch above, with the subscription card placed in front.
                when (userType) {
                    UserType.CORE -> {
                        // The subscription card is added before the shuffled block, so it stays
                        // first among the product cards; only a discount card can come before it.
                        dummyCards.add(buildSubscriptionCard())
                        val darkList = arrayListOf(
                            buildMinuendoCard(), buildAccessoriesCard(), buildWaveInEarCard()
                        )
                        if (ParseUtils().is3MonthPassedFromFirstCoreConnection()) {
                            darkList.add(buildCoreCard())
                        }

                        dummyCards.addAll(darkList.shuffled())
                    }
                    UserType.PULSE -> {
                        dummyCards.add(buildSubscriptionCard())
                        val darkList = arrayListOf(
                            buildMinuendoCard(), buildCoreCard(), buildAccessoriesCard(), buildWaveInEarCard()
                        )
                        if (ParseUtils().is3MonthPassedFromFirstPulseConnection()) {
                            darkList.add(buildPulseCard())
                        }

                        dummyCards.addAll(darkList.shuffled())
                    }
                    UserType.REGULAR -> {
                        dummyCards.add(buildSubscriptionCard())
                        dummyCards.addAll(
                            listOf(
                                buildMinuendoCard(),
                                buildCoreCard(),
                                buildPulseCard(),
                                buildAccessoriesCard(),
                                buildWaveInEarCard(),
                            ).shuffled()
                        )
                    }
                }
            }
        } else {
            // With no user type, the subscription card leads, followed by six shuffled cards.
            dummyCards.add(buildSubscriptionCard())
            dummyCards.addAll(
                listOf(
                    buildMinuendoCard(),
                    buildCoreCard(),
                    buildPulseCard(),
                    buildAccessoriesCard(),
                    buildCoreTwoIndiegogoCard(),
                    buildWaveInEarCard(),
                ).shuffled()
            )
        }

        // The discount card needs every one of these to pass: campaign availability from the
        // constructor, an active campaign with a non-null discountCard, a context, a non-null
        // result from getDiscountVeiledTitle, and a true result from
        // isDiscountCardDaysValidToShowCard.
        if (isCampaignAvailable) {
            if (MarketingCampaign.activeCampaign?.discountCard != null) {
                // If context is null here, the discount card is skipped and the other cards are
                // still delivered.
                if (context?.let {
                        // The veiled title is fetched only to test it against null; its text is
                        // not stored on the card.
                        MarketingCampaign.activeCampaign?.getDiscountVeiledTitle(it)
                    } != null
                ) {
                    if (MarketingCampaign.isDiscountCardDaysValidToShowCard()) {
                        // Index 0 puts the discount card ahead of everything, including the
                        // subscription card. Example: a PULSE user without an active auto-renewing
                        // subscription, past the three-month mark, with all campaign checks
                        // passing gets 7 cards: discount, subscription, then 5 shuffled product
                        // cards.
                        dummyCards.add(0, buildDiscountCard())
                    }
                }
            }

        }

        // Sized to the impression count; the output has the same length and order as dummyCards.
        val discoverCards = ArrayList<DiscoverCard>(dummyCards.size)
        dummyCards.forEach {
            // An impression without a card is replaced by an empty DiscoverCard, so the positions
            // of the other cards stay unchanged.
            discoverCards.add(it.discoverCard ?: DiscoverCard())
        }
        // Delivered synchronously on the calling thread. Nothing is fetched here, so there is no
        // error path.
        discoverParseResultListener.success(discoverCards)
    }

    private fun unpinAllSavedData() {
        // Unpins all home cards previously pinned in the local datastore;
        // only locally built cards are shown
        ParseQuery.getQuery(DiscoverCardImpression::class.java).apply {
            // fromLocalDatastore limits the query to objects pinned on the device, so no network
            // request is made.
            fromLocalDatastore()
            // Matches the installation that buildDummyDiscoverCardImpression sets on new
            // impressions, so only this device's impressions are found.
            whereEqualTo("installation", ParseInstallation.getCurrentInstallation())
            // The two includes ask Parse to resolve the pointed card and, in dot notation, that
            // card's sections along with each impression.
            include("discoverCard")
            include("discoverCard.sections")
            // The query runs in the background: the constructor returns before it finishes, and a
            // failed query or unpin is only logged.
            findInBackground { list, e ->
                if (e == null) {
                    list?.let {
                        // Unpins the whole result list in one call. Only a null list is skipped,
                        // so an empty list still goes through this call.
                        ParseObject.unpinAllInBackground(list) { unpinError ->
                            if (unpinError == null) {
                                SbLog.log(TAG, "home cards unpinned")
                            } else {
                                SbLog.log(unpinError)
                            }
                        }
                    }
                } else {
                    SbLog.log(e)
                }
            }
        }
    }

    /**
     * Reports success at once without writing anything, because every card is rebuilt in memory on
     * each load.
     */
    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        parseSaveResultListener.success()
    }

    /**
     * Builds a card with one wearable section that has no localized data, images or flags set,
     * under the id dummy_team_message.
     */
    private fun buildTeamMessageListCards(): DiscoverCardImpression {
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        val teamMessage = DiscoverCardContentWearable()
        teamMessage.let {
            cardContentItemDummy.add(it)
        }
        return buildDummyDiscoverCardImpression(
            "dummy_team_message", cardContentItemDummy
        )
    }

    /**
     * Same shape as the team message card: one bare wearable section, under the id
     * dummy_covid_discount, which fetchDataWithId can match when loadData added it.
     */
    private fun buildDiscountCard(): DiscoverCardImpression {
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        val discountCard = DiscoverCardContentWearable()
        discountCard.let {
            cardContentItemDummy.add(it)
        }
        return buildDummyDiscoverCardImpression(
            "dummy_covid_discount", cardContentItemDummy
        )
    }

    /**
     * Six sections in this order: a video, four wearable sections (metronome, tuner, decibel
     * meter, watch) and an app section with the unlock fine print on. Only the video title, the
     * video id and the card id set this card apart from the accessories, Wave In Ear and Core
     * cards, which reuse the same thumbnail, wearable and app sections.
     */
    private fun buildMinuendoCard(): DiscoverCardImpression {
        val videoSectionItem = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            CommonsR.string.FENDEBEX_MINUENDO,
            null,
            "minuendo-video-id"
        )
        // The positional arrays after the title map to subtitles, subTexts and footer titles. No
        // footer texts are passed, so footerTexts stays unset on this section.
        val coreSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            CommonsR.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                CommonsR.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                CommonsR.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE
            ),
            showSubIcons = false
        )
        val tunerSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            CommonsR.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_BE_READY,
                CommonsR.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )
        val dBSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            CommonsR.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_CHECK_DB),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS),
            showSubIcons = false
        )
        // Of the four wearable sections, only the watch section sets showSubIcons to true.
        val watchSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            CommonsR.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                CommonsR.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                CommonsR.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                CommonsR.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )
        // true sets showUnlockFinePrint on the app section; the Pulse card passes false.
        val appWearableCard = buildDummyAppCard(true)
        // The order of the adds below becomes the order of the card's sections.
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        coreSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        tunerSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        dBSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        watchSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        appWearableCard?.let {
            cardContentItemDummy.add(it)
        }

        // dummy_minuendo_home is the id that fetchDataWithId matches against.
        return buildDummyDiscoverCardImpression(
            "dummy_minuendo_home", cardContentItemDummy
        )

    }
    /**
     * Same sections as the Minuendo card; only the video title, the video id accessories_video and
     * the card id differ.
     */
    private fun buildAccessoriesCard(): DiscoverCardImpression {
        val videoSectionItem = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            CommonsR.string.HOME_CARD_WEARABLE_ACCESSORIES,
            null,
            "accessories_video"
        )

        val coreSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            CommonsR.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                CommonsR.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                CommonsR.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE
            ),
            showSubIcons = false
        )
        val tunerSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            CommonsR.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_BE_READY,
                CommonsR.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )
        val dBSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            CommonsR.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_CHECK_DB),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS),
            showSubIcons = false
        )
        val watchSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            CommonsR.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                CommonsR.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                CommonsR.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                CommonsR.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )
        val appWearableCard = buildDummyAppCard(true)
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        coreSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        tunerSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        dBSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        watchSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        appWearableCard?.let {
            cardContentItemDummy.add(it)
        }

        return buildDummyDiscoverCardImpression(
            "dummy_accessories_home", cardContentItemDummy
        )
    }
    /**
     * Same sections as the Minuendo card again, with the Wave title, the video id wave_in_video
     * and the card id wave_in_ear_home.
     */
    private fun buildWaveInEarCard(): DiscoverCardImpression {
        val videoSectionItem = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            CommonsR.string.WAVE_TITLE_CARD,
            null,
            "wave_in_video"
        )
        val coreSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            CommonsR.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                CommonsR.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                CommonsR.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE
            ),
            showSubIcons = false
        )
        val tunerSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            CommonsR.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_BE_READY,
                CommonsR.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )
        val dBSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            CommonsR.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_CHECK_DB),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS),
            showSubIcons = false
        )
        val watchSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            CommonsR.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                CommonsR.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                CommonsR.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                CommonsR.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )
        val appWearableCard = buildDummyAppCard(true)
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        coreSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        tunerSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        dBSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        watchSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        appWearableCard?.let {
            cardContentItemDummy.add(it)
        }

        return buildDummyDiscoverCardImpression(
            "wave_in_ear_home", cardContentItemDummy
        )
    }

    /**
     * Its id is dummy_core_two_home, which differs from the id core_two_indiegogo used by
     * buildCoreTwoIndiegogoCard, although both cards carry the same video title and video id.
     */
    private fun buildCoreCard(): DiscoverCardImpression {
        //Video
        val videoSectionItem = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            CommonsR.string.FENDEBEX_CORE,
            null,
            "5iHyR6jyyh8"
        )

        //Core
        val coreSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            CommonsR.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                CommonsR.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                CommonsR.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE
            ),
            showSubIcons = false
        )
        //Tuner
        val tunerSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            CommonsR.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_BE_READY,
                CommonsR.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )
        val dBSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            CommonsR.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_CHECK_DB),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS),
            showSubIcons = false
        )
        val watchSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            CommonsR.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                CommonsR.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                CommonsR.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                CommonsR.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )
        val appWearableCard = buildDummyAppCard(true)
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        coreSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        tunerSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        dBSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        watchSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        appWearableCard?.let {
            cardContentItemDummy.add(it)
        }

        return buildDummyDiscoverCardImpression(
            "dummy_core_two_home", cardContentItemDummy
        )

    }

    /**
     * Differs from buildCoreCard by passing null for the video thumbnail and for the metronome
     * section's top and footer images, so those fields keep their defaults; the tuner, decibel,
     * watch and app sections match.
     */
    private fun buildCoreTwoIndiegogoCard(): DiscoverCardImpression {
        //Video
        val videoSectionItem = buildDummyVideoCard(
            context, null, CommonsR.string.FENDEBEX_CORE, null, "5iHyR6jyyh8"
        )

        //Core
        val coreSectionItem = buildDummyWearableCard(
            context,
            null,
            null,
            CommonsR.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                CommonsR.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                CommonsR.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE
            ),
            showSubIcons = false
        )
        //Tuner
        val tunerSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            CommonsR.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                CommonsR.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_BE_READY,
                CommonsR.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )

        val dBSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            CommonsR.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_CHECK_DB),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS),
            showSubIcons = false
        )
        val watchSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            CommonsR.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                CommonsR.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                CommonsR.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                CommonsR.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(CommonsR.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )
        val appWearableCard = buildDummyAppCard(true)

        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        coreSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        tunerSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        dBSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        watchSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        appWearableCard?.let {
            cardContentItemDummy.add(it)
        }

        return buildDummyDiscoverCardImpression("core_two_indiegogo", cardContentItemDummy)
    }

    /**
     * Four sections: a video with a Pulse thumbnail, a master rhythm wearable section, a tap
     * control wearable section and an app section with the fine print off.
     */
    private fun buildPulseCard(): DiscoverCardImpression {
        val videoSectionItem = buildDummyVideoCard(
            context, R.drawable.sb_pulse_home, CommonsR.string.FENDEBEX_PULSE, null, "4mFlh-BqdGo"
        )

        // This call passes all five string arrays. The footer images, footer titles and footer
        // texts each hold three entries given in the same order.
        val masterRhythmSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_master_rhythm,
            arrayOf(
                R.drawable.sb_pulse_powerful_vibrations,
                R.drawable.sb_pulse_wear_anywhere,
                R.drawable.sb_pulse_connect_the_band
            ),
            CommonsR.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT,
                CommonsR.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING,
                CommonsR.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE,
                CommonsR.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND
            ),
            arrayOf(
                CommonsR.string.empty_string,
                CommonsR.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST,
                CommonsR.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO
            ),
            showSubIcons = false
        )
        // The empty subtitle and subText arrays give empty lists, so this section carries a title
        // plus footer titles, footer texts and three footer images.
        val tapSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_tap,
            arrayOf(
                R.drawable.sb_pulse_tap_tempo, R.drawable.sb_pulse_twist, R.drawable.sb_pulse_setlist_control
            ),
            CommonsR.string.HOME_PRODUCT_PULSE_SIMPLE_AND_INTUITIVE,
            arrayOf(),
            arrayOf(),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_TAP_THE_TEMPO,
                CommonsR.string.HOME_PRODUCT_PULSE_TWIST_TO_ADJUST,
                CommonsR.string.HOME_PRODUCT_PULSE_SETLIST_CONTROL
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_SIMPLY_TAP,
                CommonsR.string.HOME_PRODUCT_PULSE_EASILY_ADJUST,
                CommonsR.string.HOME_PRODUCT_PULSE_SWITCH_BETWEEN_SONGS
            ),
            showSubIcons = false
        )

        // false leaves showUnlockFinePrint off on the app section; the other product cards pass
        // true.
        val appWearableCard = buildDummyAppCard(false)
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        masterRhythmSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        tapSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        appWearableCard?.let {
            cardContentItemDummy.add(it)
        }

        return buildDummyDiscoverCardImpression(
            "dummy_pulse_home", cardContentItemDummy
        )
    }

    /**
     * Reuses the Pulse card's video and master rhythm sections unchanged, without the tap and app
     * sections, so it holds two sections under its own id.
     */
    private fun buildSubscriptionCard(): DiscoverCardImpression {
        val videoSectionItem = buildDummyVideoCard(
            context, R.drawable.sb_pulse_home, CommonsR.string.FENDEBEX_PULSE, null, "4mFlh-BqdGo"
        )

        val masterRhythmSectionItem = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_master_rhythm,
            arrayOf(
                R.drawable.sb_pulse_powerful_vibrations,
                R.drawable.sb_pulse_wear_anywhere,
                R.drawable.sb_pulse_connect_the_band
            ),
            CommonsR.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT,
                CommonsR.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING,
                CommonsR.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED
            ),
            arrayOf(
                CommonsR.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS,
                CommonsR.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE,
                CommonsR.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND
            ),
            arrayOf(
                CommonsR.string.empty_string,
                CommonsR.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST,
                CommonsR.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO
            ),
            showSubIcons = false
        )

        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()
        videoSectionItem?.let {
            cardContentItemDummy.add(it)
        }
        masterRhythmSectionItem?.let {
            cardContentItemDummy.add(it)
        }

        return buildDummyDiscoverCardImpression(
            "dummy_subscription_home", cardContentItemDummy
        )
    }

    /**
     * Wraps the sections in a new DiscoverCard and a new impression; nothing is saved or pinned.
     * active is true, deactivationDate is the moment of the call, and viewed starts false on every
     * load because the cards are rebuilt each time.
     */
    private fun buildDummyDiscoverCardImpression(
        uniqueId: String, cardSections: ArrayList<DiscoverCardContent>
    ): DiscoverCardImpression {
        val discoverCardDummy = DiscoverCard()
        discoverCardDummy.id = uniqueId
        discoverCardDummy.active = true
        discoverCardDummy.deactivationDate = Date()

        discoverCardDummy.sections = cardSections

        val discoverCardImpressionDummy = DiscoverCardImpression()
        // Ties the impression to the current Parse installation, the same key that
        // unpinAllSavedData queries on.
        discoverCardImpressionDummy.installation = ParseInstallation.getCurrentInstallation()
        discoverCardImpressionDummy.viewed = false
        discoverCardImpressionDummy.discoverCard = discoverCardDummy
        return discoverCardImpressionDummy
    }

    /**
     * Resolves every string resource through the passed context. With a null context the title
     * becomes an empty string and the string lists become empty, while images and showSubIcons are
     * still set. A null topDrawableRes, footerDrawableRes or footerTextRes leaves the matching
     * field untouched rather than clearing it.
     */
    private fun buildDummyWearableCard(
        context: Context?,
        topDrawableRes: Int?,
        footerDrawableRes: Array<Int>?,
        titleRes: Int,
        subtitlesRes: Array<Int>,
        subTextsRes: Array<Int>,
        footerTitleRes: Array<Int>,
        footerTextRes: Array<Int>? = null,
        showSubIcons: Boolean = false
    ): DiscoverCardContent {

        val cardContent = DiscoverCardContentWearableLocalizedData()
        // The locale comes from LanguageUtils, not from the context.
        cardContent.locale = LanguageUtils.getDefaultLanguageCode()
        // Example: with a context, titleRes resolves through ContextUtils.getStringRes; with a
        // null context the title is "" and the section is still built.
        cardContent.title =
            context?.let {
                ContextUtils.getStringRes(it, titleRes)
            } ?: ""
        // subtitle is always empty here; the per-item text goes into subtitles.
        cardContent.subtitle =
            ""
        cardContent.subtitles =
            context?.let {
                ContextUtils.getStringRes(it, subtitlesRes)
            } ?: arrayListOf()
        cardContent.subTexts =
            context?.let {
                ContextUtils.getStringRes(it, subTextsRes)
            } ?: arrayListOf()
        cardContent.footerTitles =
            context?.let {
                ContextUtils.getStringRes(it, footerTitleRes)
            } ?: arrayListOf()
        // footerTexts is set only when an array is passed. The Core-style sections pass none, and
        // both Pulse sections pass three entries.
        if (footerTextRes!=null) {
            cardContent.footerTexts =
                context?.let {
                    ContextUtils.getStringRes(it, footerTextRes)
                } ?: arrayListOf()
        }
        val discoverCardContentWearable = DiscoverCardContentWearable()
        if (topDrawableRes!=null) {
            discoverCardContentWearable.topImage =
                topDrawableRes
        }
        if (footerDrawableRes!=null) {
            discoverCardContentWearable.footerImages =
                footerDrawableRes
        }

        discoverCardContentWearable.showSubIcons = showSubIcons
        // The parent and localizedData links are set in both directions before returning, so
        // either object can be reached from the other.
        cardContent.parent = discoverCardContentWearable
        discoverCardContentWearable.localizedData = cardContent
        return discoverCardContentWearable
    }

    /**
     * Builds an app section that carries only the fine print flag and no localized data.
     */
    private fun buildDummyAppCard(showUnlockFinePrint: Boolean): DiscoverCardContent {

        // Card type | App
        val discoverCardContentApp = DiscoverCardContentApp()
        discoverCardContentApp.showUnlockFinePrint = showUnlockFinePrint
        return discoverCardContentApp
    }

    /**
     * A null titleRes or subtitleRes leaves that field unset, while an id given with a null
     * context sets the field to an empty string. The video id is stored unchanged in videoUrl.
     */
    private fun buildDummyVideoCard(
        context: Context?,
        drawableRes: Int?,
        titleRes: Int?,
        subtitleRes: Int?,
        videoId: String
    ): DiscoverCardContent {
        // Localized Data | Video
        val cardContentVideo = DiscoverCardContentVideoLocalizedData()
        cardContentVideo.locale = LanguageUtils.getDefaultLanguageCode()
        titleRes?.let {
            cardContentVideo.title = context?.let {
                ContextUtils.getStringRes(it, titleRes)
            } ?: ""
        }
        subtitleRes?.let {
            cardContentVideo.subtitle = context?.let {
                ContextUtils.getStringRes(it, subtitleRes)
            } ?: ""
        }
        cardContentVideo.videoUrl = videoId

        // Card type | Video
        val discoverCardContentVideo = DiscoverCardContentVideo()
        // Without drawableRes no localThumbnail is set, which is what buildCoreTwoIndiegogoCard
        // relies on.
        drawableRes?.let {
            discoverCardContentVideo.localThumbnail = it
        }
        cardContentVideo.parent = discoverCardContentVideo
        discoverCardContentVideo.localizedData = cardContentVideo
        return discoverCardContentVideo
    }

    /**
     * Builds a one-section impression like the discount card, but uses the caller's voucherID as
     * the card id.
     */
    private fun buildVoucherCard(voucherID: String): DiscoverCardImpression {
        val voucherSectionItem = DiscoverCardContentWearable()
        val cardContentItemDummy = arrayListOf<DiscoverCardContent>()

        voucherSectionItem.let {
            cardContentItemDummy.add(it)
        }
        return buildDummyDiscoverCardImpression(
            voucherID, cardContentItemDummy
        )
    }
    /**
     * LocalDate.parse needs ISO yyyy-MM-dd text and throws DateTimeParseException for anything
     * else, which this method does not catch. The comparison uses today's date in the device's
     * default time zone.
     */
    private fun isInValidDateRange(startDate: String, endDate: String): Boolean {
        val currentDate = LocalDate.now()
        val startDatePlaceHolder = LocalDate.parse(startDate)
        val endDatePlaceHolder = LocalDate.parse(endDate)

        return (currentDate.isEqual(startDatePlaceHolder) || currentDate.isAfter(
            startDatePlaceHolder
        )
                &&
                currentDate.isBefore(endDatePlaceHolder))
    }
}
