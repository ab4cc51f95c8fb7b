/*
 * Supplies the Discover home feed from cards assembled in memory out of app resources, without
 * reading card content from the Parse backend. loadData chooses which cards appear, and in what
 * order, from userType, the subscription flag, the three-month connection checks in ParseUtils and
 * a fixed date window. It then shuffles the product cards and may put a discount card at the
 * front. Every card passes through buildDummyDiscoverCardImpression, which wraps section objects
 * made by the video, wearable and app helpers. fetchData and fetchDataWithId both go through
 * loadData, which calls its listener before returning, while building the class starts a
 * background unpin of this installation's stored impressions.
 */
package com.fendebex.app.discover.repository.datasource

import android.content.Context
import com.parse.DeleteCallback
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.DiscoverCard
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.app.discover.repository.model.DiscoverCardImpression
import com.fendebex.app.discover.repository.model.UserType
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentWearable
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentWearableLocalizedData
import com.fendebex.app.discover.utils.Utils
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.LanguageUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.getStringRes
import java.time.LocalDate
import java.util.Date

/**
 * Builds the Discover home list locally from app resources instead of from Parse data. The card
 * set and order depend on userType, on Utils.isSubscription, on the connection-age checks in
 * ParseUtils and on a fixed date window. A null context yields cards with empty strings.
 */
class DiscoverAsHomeDataSource(
    val context: Context?,
    val userType: UserType? = null,
    val isCampaignAvailable: Boolean
) : DiscoverDataSource() {

    /**
     * Read once when the object is built, so a later change to Utils.isSubscription does not
     * change the cards of this instance; loadData branches on it right after the userType null
     * check.
     */
    val isSubscription = Utils.isSubscription

    /**
     * Runs at construction, before any fetch. The unpin it starts finishes in the background and
     * loadData never waits for it, because loadData builds its list without touching the local
     * datastore.
     */
    init {
        unpinAllSavedData()
    }

    /**
     * Log tag used by the success message of the unpin.
     */
    val TAG: String = this::class.java.simpleName

    /**
     * Builds the full list through loadData and passes on only the cards whose id equals the given
     * one, such as "dummy_core_home". An id not in the current list, for example the Indiegogo
     * card outside its date window, gives success with an empty list rather than an error.
     */
    override fun fetchDataWithId(id: String, discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, object : DiscoverParseResultListener {
            override fun success(dataList: java.util.ArrayList<DiscoverCard>) {
                discoverParseResultListener.success(dataList.filter { it.id == id }.toCollection(ArrayList()))
            }

            override fun error(e: ParseException?) {
                // Only a non-null exception is forwarded. loadData in this class only ever calls
                // success, so this path is not reached from it.
                e?.let { discoverParseResultListener.error(e) }
            }

        })
    }

    /**
     * The list is rebuilt on every call, so the shuffled product cards can come back in a
     * different order each time.
     */
    override fun fetchData(discoverParseResultListener: DiscoverParseResultListener) {
        loadData(true, discoverParseResultListener)
    }

    /**
     * Nothing is stored; success is reported at once because the cards exist only in memory.
     */
    override fun saveData(parseSaveResultListener: ParseSaveResultListener) {
        parseSaveResultListener.success()
    }

    /**
     * Fills cardOrder branch by branch, then unwraps it. Example: with a subscription, userType
     * CORE, more than three months since the first Core connection and today inside the window,
     * the result is Plus, then Indiegogo, then Minuendo, Accessories and Core in random order,
     * five cards. Without the three-month condition it is Plus plus two shuffled cards. A null
     * userType gives Subscription, five shuffled product cards and Plus, seven cards.
     */
    override fun loadData(isOffline: Boolean, discoverParseResultListener: DiscoverParseResultListener) {
        val cardOrder = ArrayList<DiscoverCardImpression>()
        // A non-null userType takes the per-type branches; null falls through to the fixed list at
        // the end.
        if (userType != null) {
            // With a subscription no Subscription card is shown; without one, that card heads the
            // list.
            if (isSubscription) {
                // This when has no else, so any UserType not named here adds no cards, and the
                // result is then empty or holds only the discount card.
                when (userType) {
                    UserType.REGULAR -> {
                        val cards = mutableListOf<DiscoverCardImpression>()

                        // Minuendo, Core, Pulse and Accessories, plus the Indiegogo card inside
                        // the date window, are shuffled together and the Plus card comes last.
                        // That gives 5 cards, or 6 in the window.
                        cards.addAll(
                            if (isInValidDateRange(
                                    "2023-06-27",
                                    "2023-10-30"
                                )
                            ) {
                                // shuffled() returns a new randomly ordered list on each call, so
                                // the product order differs between loads.
                                listOf(
                                    buildMinuendoCard(),
                                    buildCoreCard(),
                                    buildPulseCard(),
                                    buildAccessoriesCard(),
                                    buildCoreTwoIndiegogoCard()
                                ).shuffled()
                            } else {
                                listOf(
                                    buildMinuendoCard(),
                                    buildCoreCard(),
                                    buildPulseCard(),
                                    buildAccessoriesCard()
                                ).shuffled()
                            }
                        )

                        // Plus is added after the shuffle so that it stays last instead of being
                        // mixed in with the product cards.
                        cards.add(buildPlusCard())

                        cardOrder.addAll(cards)
                    }
                    UserType.CORE -> {
                        // For a Core owner Plus leads the list, rather than trailing it as it does
                        // for REGULAR.
                        cardOrder.add(buildPlusCard())

                        val cardList =
                            arrayListOf(buildMinuendoCard(), buildAccessoriesCard())
                        // A Core owner sees the Core card only after three months from the first
                        // Core connection. The Indiegogo card needs that same condition plus the
                        // date window.
                        if (ParseUtils().is3MonthPassedFromFirstCoreConnection()) {
                            cardList.add(buildCoreCard())
                            if (isInValidDateRange(
                                    "2023-06-27",
                                    "2023-10-30"
                                )
                            ) {
                                // This card goes straight into cardOrder right after Plus, not
                                // into cardList. It is therefore never shuffled and sits second,
                                // until a discount card is inserted at the front.
                                cardOrder.add(buildCoreTwoIndiegogoCard())
                            }
                        }
                        // Only Minuendo, Accessories and, when allowed, Core take part in the
                        // shuffle here.
                        cardOrder.addAll(cardList.shuffled())
                    }
                    UserType.PULSE -> {
                        // Mirrors the CORE branch: Plus first, then an optional unshuffled
                        // Indiegogo card, then the shuffled list.
                        cardOrder.add(buildPlusCard())

                        val cardList =
                            arrayListOf(
                                buildMinuendoCard(),
                                buildCoreCard(),
                                buildAccessoriesCard()
                            )

                        // A Pulse owner sees the Pulse card, and in the window the Indiegogo card,
                        // only after three months from the first Pulse connection. Core is always
                        // offered in this branch.
                        if (ParseUtils().is3MonthPassedFromFirstPulseConnection()) {
                            cardList.add(buildPulseCard())
                            if (isInValidDateRange(
                                    "2023-06-27",
                                    "2023-10-30"
                                )
                            ) {
                                cardOrder.add(buildCoreTwoIndiegogoCard())
                            }
                        }
                        cardOrder.addAll(cardList.shuffled())
                    }
                }
            } else {
                when (userType) {
                    UserType.REGULAR -> {
                        // Without a subscription, the Subscription card comes first, then the
                        // shuffled product cards, and Plus comes last.
                        cardOrder.add(buildSubscriptionCard())

                        val cards = mutableListOf<DiscoverCardImpression>()

                        // Same selection as the subscribed REGULAR case: five shuffled product
                        // cards inside the window and four outside it.
                        cards.addAll(
                            if (isInValidDateRange(
                                    "2023-06-27",
                                    "2023-10-30"
                                )
                            ) {
                                listOf(
                                    buildMinuendoCard(),
                                    buildCoreCard(),
                                    buildPulseCard(),
                                    buildAccessoriesCard(),
                                    buildCoreTwoIndiegogoCard()
                                ).shuffled()
                            } else {
                                listOf(
                                    buildMinuendoCard(),
                                    buildCoreCard(),
                                    buildPulseCard(),
                                    buildAccessoriesCard()
                                ).shuffled()
                            }
                        )

                        // Added as one block, so the shuffled cards stay between Subscription and
                        // Plus.
                        cardOrder.addAll(cards)

                        cardOrder.add(buildPlusCard())
                    }
                    UserType.CORE -> {
                        cardOrder.add(buildSubscriptionCard())

                        val cardList =
                            arrayListOf(buildMinuendoCard(), buildAccessoriesCard())
                        // Unlike the subscribed CORE branch, the Indiegogo card joins cardList
                        // here and is shuffled with the others. Example, past three months and
                        // inside the window: Subscription, then Minuendo, Accessories, Core and
                        // Indiegogo in random order, then Plus, six cards in all.
                        if (ParseUtils().is3MonthPassedFromFirstCoreConnection()) {
                            cardList.add(buildCoreCard())
                            if (isInValidDateRange(
                                    "2023-06-27",
                                    "2023-10-30"
                                )
                            ) {
                                cardList.add(buildCoreTwoIndiegogoCard())
                            }
                        }

                        // Plus is appended only after the shuffled set, so it always closes the
                        // list in this branch.
                        cardOrder.addAll(cardList.shuffled())
                        cardOrder.add(buildPlusCard())
                    }
                    UserType.PULSE -> {
                        cardOrder.add(buildSubscriptionCard())

                        val cardList =
                            arrayListOf(buildMinuendoCard(), buildCoreCard(), buildAccessoriesCard())

                        // Pulse counterpart of the branch above: Minuendo, Core and Accessories
                        // always appear. Pulse appears only after three months from the first
                        // Pulse connection, and Indiegogo needs that plus the window. All of them
                        // are shuffled between Subscription and Plus.
                        if (ParseUtils().is3MonthPassedFromFirstPulseConnection()) {
                            cardList.add(buildPulseCard())
                            if (isInValidDateRange(
                                    "2023-06-27",
                                    "2023-10-30"
                                )
                            ) {
                                cardList.add(buildCoreTwoIndiegogoCard())
                            }
                        }
                        cardOrder.addAll(cardList.shuffled())

                        cardOrder.add(buildPlusCard())
                    }
                }
            }
        } else {
            // With no userType every product card is offered, and the Indiegogo card is included
            // here without any date check.
            cardOrder.add(buildSubscriptionCard())

            cardOrder.addAll(
                listOf(
                    buildMinuendoCard(),
                    buildCoreCard(),
                    buildPulseCard(),
                    buildAccessoriesCard(),
                    buildCoreTwoIndiegogoCard()
                ).shuffled()
            )

            // Plus closes the list, giving seven cards before any discount card.
            cardOrder.add(buildPlusCard())
        }

        // The discount card needs all three conditions: the flag passed in, an active campaign
        // with a discount card, and a non-null veiled title. With a null context the let yields
        // null, so no discount card is shown without a context.
        if (isCampaignAvailable &&
            MarketingCampaign.activeCampaign?.discountCard != null &&
            context?.let { MarketingCampaign.activeCampaign?.getDiscountVeiledTitle(it) } != null
        ) {
            // Inserted at index 0 after all lists are built, so it comes before even the Plus or
            // Subscription card that would otherwise lead.
            cardOrder.add(0, buildDiscountCard())
        }

        // Each impression is unwrapped to its DiscoverCard. If one had none, an empty DiscoverCard
        // takes its place, so the result always has as many entries as cardOrder.
        discoverParseResultListener.success(cardOrder.map {
            it.discoverCard ?: DiscoverCard()
        }.toCollection(ArrayList()))
    }

    /**
     * Removes the discover card impressions of this installation from the local datastore.
     */
    private fun unpinAllSavedData() {
        // Searches only the local datastore for impressions of the current installation, with
        // their cards and sections included, then unpins the whole result in one call.
        val query = ParseQuery.getQuery(DiscoverCardImpression::class.java)
        query.fromLocalDatastore()
        query.whereEqualTo("installation", ParseInstallation.getCurrentInstallation())
        query.include("discoverCard")
        query.include("discoverCard.sections")
        // Both the query and the unpin run in the background. Failures are only logged and are
        // never reported to loadData or any caller.
        query.findInBackground(FindCallback<DiscoverCardImpression> { list, e ->
            if (e == null) {
                // A null list is skipped; an empty list is passed to unpinAllInBackground as it
                // is.
                if (list != null) {
                    ParseObject.unpinAllInBackground(list, DeleteCallback { unpinError ->
                        if (unpinError == null) {
                            SbLog.log(TAG, "discover cards unpinned")
                        } else {
                            SbLog.log(unpinError)
                        }
                    })
                }
            } else {
                SbLog.log(e)
            }
        })
    }

    /**
     * [buildTeamMessageListCards]
     * Builds the TeamMessage card
     */
    private fun buildTeamMessageListCards(): DiscoverCardImpression {
        val cardSectionsWearable = arrayListOf<DiscoverCardContent>()

        // The section is a bare DiscoverCardContentWearable; no localized data, images or strings
        // are set on it here.
        cardSectionsWearable.add(DiscoverCardContentWearable())

        return buildDummyDiscoverCardImpression("dummy_team_message", cardSectionsWearable)
    }

    /**
     * Built like the team message card: a single wearable section with nothing set on it here.
     * loadData checks the active campaign before calling this, and this method does not check it.
     */
    private fun buildDiscountCard(): DiscoverCardImpression {
        val cardSectionsWearable = arrayListOf<DiscoverCardContent>()

        cardSectionsWearable.add(DiscoverCardContentWearable())

        return buildDummyDiscoverCardImpression("dummy_covid_discount", cardSectionsWearable)
    }

    /**
     * Six sections in this order: a video with a local thumbnail, four wearable sections and an
     * app section with unlock fine print. Only the fourth wearable section has showSubIcons set to
     * true.
     */
    private fun buildMinuendoCard(): DiscoverCardImpression {

        // The string passed as videoId ends up unchanged as the video's videoUrl.
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            R.string.FENDEBEX_MINUENDO,
            null,
            "minuendo-video-id"
        )

        // Arguments are positional: top image, footer images, title, subtitles, sub-texts, footer
        // titles. footerTextRes is left out, so footer texts stay unassigned in these sections.
        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE),
            showSubIcons = false
        )

        val cardSectionsWearable02 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_BE_READY,
                R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )

        val cardSectionsWearable03 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_CHECK_DB
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS
            ),
            showSubIcons = false
        )

        val cardSectionsWearable04 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            R.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                R.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )


        val cardSectionsApp = buildDummyAppCard(showUnlockFinePrint = true)

        var cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)
        cardSections.add(cardSectionsWearable02)
        cardSections.add(cardSectionsWearable03)
        cardSections.add(cardSectionsWearable04)
        cardSections.add(cardSectionsApp)

        // This id is the value fetchDataWithId compares against.
        return buildDummyDiscoverCardImpression("dummy_minuendo_home", cardSections)
    }

    /**
     * Same six sections as the Minuendo card; only the video title, the video id and the card id
     * differ. A change to a shared feature section has to be repeated in each builder that uses
     * it.
     */
    private fun buildAccessoriesCard(): DiscoverCardImpression {
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            R.string.HOME_CARD_WEARABLE_ACCESSORIES,
            null,
            "accessories_video"
        )

        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE),
            showSubIcons = false
        )

        val cardSectionsWearable02 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_BE_READY,
                R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )

        val cardSectionsWearable03 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_CHECK_DB
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS
            ),
            showSubIcons = false
        )

        val cardSectionsWearable04 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            R.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                R.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )


        val cardSectionsApp = buildDummyAppCard(showUnlockFinePrint = true)

        var cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)
        cardSections.add(cardSectionsWearable02)
        cardSections.add(cardSectionsWearable03)
        cardSections.add(cardSectionsWearable04)
        cardSections.add(cardSectionsApp)

        return buildDummyDiscoverCardImpression("dummy_accessories_home", cardSections)
    }

    /**
     * Same section layout as the Minuendo and Accessories cards, with the Core title, its own
     * video id and the id "dummy_core_home".
     */
    private fun buildCoreCard(): DiscoverCardImpression {
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            R.drawable.sb_core_home,
            R.string.FENDEBEX_CORE,
            null,
            "5iHyR6jyyh8"
        )

        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_metronome,
            arrayOf(R.drawable.sb_core_wear_it_anywhere),
            R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE),
            showSubIcons = false
        )

        val cardSectionsWearable02 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_BE_READY,
                R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )

        val cardSectionsWearable03 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_CHECK_DB
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS
            ),
            showSubIcons = false
        )

        val cardSectionsWearable04 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            R.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                R.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )


        val cardSectionsApp = buildDummyAppCard(showUnlockFinePrint = true)

        var cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)
        cardSections.add(cardSectionsWearable02)
        cardSections.add(cardSectionsWearable03)
        cardSections.add(cardSectionsWearable04)
        cardSections.add(cardSectionsApp)

        return buildDummyDiscoverCardImpression("dummy_core_home", cardSections)
    }

    /**
     * Differs from buildCoreCard in three ways: the video has no local thumbnail, the first
     * wearable section has neither a top image nor footer images, and the card id is
     * "core_two_indiegogo".
     */
    private fun buildCoreTwoIndiegogoCard(): DiscoverCardImpression {
        // A null drawableRes leaves localThumbnail unassigned.
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            null,
            R.string.FENDEBEX_CORE,
            null,
            "5iHyR6jyyh8"
        )

        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            null,
            null,
            R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_FREE_YOUR_EARS,
                R.string.HOME_PRODUCT_CORE_CREATE_ANY_RHYTHM,
                R.string.HOME_PRODUCT_CORE_MULTI_PLAYER_SYNC
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_SET_YOUR_BPM,
                R.string.HOME_PRODUCT_CORE_PLAY_WITH_YOUR_BAND
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE),
            showSubIcons = false
        )

        val cardSectionsWearable02 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_tuner,
            arrayOf(R.drawable.sb_core_tune_environment),
            R.string.HOME_PRODUCT_CORE_CONTACT_TUNER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_A_TUNER_ON_YOUR_WRIST,
                R.string.HOME_PRODUCT_CORE_MULTI_INSTRUMENTAL
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_BE_READY,
                R.string.HOME_PRODUCT_CORE_USE_TUNNER_MOUNT
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_TUNE_IN),
            showSubIcons = false
        )

        val cardSectionsWearable03 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_sound_levels,
            arrayOf(R.drawable.sb_earplugs),
            R.string.HOME_PRODUCT_CORE_DECIBEL_METER,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_KNOW_YOUR_SOUND_LEVELS
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_CHECK_DB
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_PROTECT_YOUR_EARS
            ),
            showSubIcons = false
        )

        val cardSectionsWearable04 = buildDummyWearableCard(
            context,
            R.drawable.sb_core_watch,
            arrayOf(R.drawable.sb_core_lifestyle),
            R.string.HOME_PRODUCT_CORE_SMARTWATCH,
            arrayOf(
                R.string.HOME_PRODUCT_CORE_STAY_UP_TO_DATE,
                R.string.HOME_PRODUCT_CORE_GREAT_BATTERY_LIFE,
                R.string.HOME_PRODUCT_CORE_WATER_RESISTANT
            ),
            arrayOf(
                R.string.HOME_PRODUCT_CORE_RECEIVE_NOTIFICATIONS,
                R.string.HOME_PRODUCT_CORE_4_DAYS_IN_WATCH_MODE,
                R.string.HOME_PRODUCT_CORE_SPLASH_RESISTANCE
            ),
            arrayOf(R.string.HOME_PRODUCT_CORE_FOR_ALL_MUSICIANS),
            showSubIcons = true
        )


        val cardSectionsApp = buildDummyAppCard(showUnlockFinePrint = true)

        var cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)
        cardSections.add(cardSectionsWearable02)
        cardSections.add(cardSectionsWearable03)
        cardSections.add(cardSectionsWearable04)
        cardSections.add(cardSectionsApp)

        return buildDummyDiscoverCardImpression("core_two_indiegogo", cardSections)
    }

    /**
     * Four sections: a video, two wearable sections and an app section without unlock fine print.
     */
    private fun buildPulseCard(): DiscoverCardImpression {
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            R.drawable.sb_pulse_home,
            R.string.FENDEBEX_PULSE,
            null,
            "4mFlh-BqdGo"
        )

        // Three footer images are paired with three footer titles and three footer texts. The
        // first footer text uses the empty_string resource.
        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_master_rhythm,
            arrayOf(
                R.drawable.sb_pulse_powerful_vibrations,
                R.drawable.sb_pulse_wear_anywhere,
                R.drawable.sb_pulse_connect_the_band
            ),
            R.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT,
                R.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS,
                R.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING,
                R.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE,
                R.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND
            ),
            arrayOf(
                R.string.empty_string,
                R.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST,
                R.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO
            ),
            showSubIcons = false
        )

        // Subtitles and sub-texts are passed as empty arrays; this section's content comes from
        // the title and the three footers.
        val cardSectionsWearable02 = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_tap,
            arrayOf(
                R.drawable.sb_pulse_tap_tempo,
                R.drawable.sb_pulse_twist,
                R.drawable.sb_pulse_setlist_control
            ),
            R.string.HOME_PRODUCT_PULSE_SIMPLE_AND_INTUITIVE,
            arrayOf(),
            arrayOf(),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_TAP_THE_TEMPO,
                R.string.HOME_PRODUCT_PULSE_TWIST_TO_ADJUST,
                R.string.HOME_PRODUCT_PULSE_SETLIST_CONTROL
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_SIMPLY_TAP,
                R.string.HOME_PRODUCT_PULSE_EASILY_ADJUST,
                R.string.HOME_PRODUCT_PULSE_SWITCH_BETWEEN_SONGS
            ),
            showSubIcons = false
        )

        val cardSectionsApp = buildDummyAppCard(showUnlockFinePrint = false)

        val cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)
        cardSections.add(cardSectionsWearable02)
        cardSections.add(cardSectionsApp)

        return buildDummyDiscoverCardImpression("dummy_pulse_home", cardSections)
    }

    /**
     * Two sections only, a video and one wearable section, with no app section. Both match the
     * first two sections of the Pulse card.
     */
    private fun buildPlusCard(): DiscoverCardImpression {
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            R.drawable.sb_pulse_home,
            R.string.FENDEBEX_PULSE,
            null,
            "4mFlh-BqdGo"
        )

        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_master_rhythm,
            arrayOf(
                R.drawable.sb_pulse_powerful_vibrations,
                R.drawable.sb_pulse_wear_anywhere,
                R.drawable.sb_pulse_connect_the_band
            ),
            R.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT,
                R.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS,
                R.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING,
                R.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE,
                R.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND
            ),
            arrayOf(
                R.string.empty_string,
                R.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST,
                R.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO
            ),
            showSubIcons = false
        )


        val cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)

        return buildDummyDiscoverCardImpression("dummy_plus_home", cardSections)
    }

    /**
     * Matches buildPlusCard section for section. Only the card id differs, and that id is how
     * fetchDataWithId tells the two apart.
     */
    private fun buildSubscriptionCard(): DiscoverCardImpression {
        val cardSectionsVideo = buildDummyVideoCard(
            context,
            R.drawable.sb_pulse_home,
            R.string.FENDEBEX_PULSE,
            null,
            "4mFlh-BqdGo"
        )

        val cardSectionsWearable01 = buildDummyWearableCard(
            context,
            R.drawable.sb_pulse_master_rhythm,
            arrayOf(
                R.drawable.sb_pulse_powerful_vibrations,
                R.drawable.sb_pulse_wear_anywhere,
                R.drawable.sb_pulse_connect_the_band
            ),
            R.string.HOME_PRODUCT_PULSE_MASTER_RHYTHM,
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_FEEL_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_PULSE_DONT_HEAR_IT,
                R.string.HOME_PRODUCT_PULSE_METRONOME_COMPANION
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_EXPIRIENCE_VIBRATIONS,
                R.string.HOME_PRODUCT_PULSE_NO_MORE_ANNOYING,
                R.string.HOME_PRODUCT_PULSE_SEAMLESSLY_CONNECTED
            ),
            arrayOf(
                R.string.HOME_PRODUCT_PULSE_POWERFUL_VIBRATIONS,
                R.string.HOME_PRODUCT_CORE_WEAR_IT_ANYWHERE,
                R.string.HOME_PRODUCT_PULSE_CONNECT_THE_BAND
            ),
            arrayOf(
                R.string.empty_string,
                R.string.HOME_PRODUCT_PULSE_WEAR_IT_ON_YOUR_CHEST,
                R.string.HOME_PRODUCT_PULSE_CONNECT_UP_TO
            ),
            showSubIcons = false
        )
        val cardSections = arrayListOf<DiscoverCardContent>()
        cardSections.add(cardSectionsVideo)
        cardSections.add(cardSectionsWearable01)

        return buildDummyDiscoverCardImpression("dummy_subscription_home", cardSections)
    }

    companion object {
        val POSITION_FACTOR = -1

        enum class DummyCardOrder {
            TEAM_MESSAGE, COVID_COUPON, MINUENDO, CORE, PULSE, PLUS, SUBSCRIPTION
        }
    }

    /**
     * Wraps the sections in a DiscoverCard and an impression tied to the current installation. The
     * card is marked active with deactivationDate set to the moment of building, and viewed is set
     * to false. Nothing is saved or pinned here.
     */
    private fun buildDummyDiscoverCardImpression(
        uniqueId: String,
        cardSections: ArrayList<DiscoverCardContent>
    ): DiscoverCardImpression {

        val discoverCard = DiscoverCard()
        discoverCard.id = uniqueId
        discoverCard.active = true
        discoverCard.deactivationDate = Date()

        discoverCard.sections = cardSections

        val discoverCardImpression = DiscoverCardImpression()
        // Uses the same current installation that unpinAllSavedData filters on.
        discoverCardImpression.installation = ParseInstallation.getCurrentInstallation()
        discoverCardImpression.viewed = false
        discoverCardImpression.discoverCard = discoverCard

        return discoverCardImpression
    }

    /**
     * Turns resource ids into one wearable section with localized data in the default language.
     * With a null context the title becomes "" and the string lists become empty lists, while
     * subtitle is always "". A null footerTextRes leaves footerTexts unassigned, and null image
     * arguments leave topImage and footerImages unassigned.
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

        val wearable = DiscoverCardContentWearable()

        val wearableLocalizedData = DiscoverCardContentWearableLocalizedData()
        // The locale is the default language code, whatever language the resources actually
        // resolved to.
        wearableLocalizedData.locale = LanguageUtils.getDefaultLanguageCode()

        wearableLocalizedData.title = context?.getStringRes(titleRes) ?: ""
        wearableLocalizedData.subtitle = ""
        wearableLocalizedData.subtitles = context?.getStringRes(subtitlesRes) ?: arrayListOf()
        wearableLocalizedData.subTexts = context?.getStringRes(subTextsRes) ?: arrayListOf()
        wearableLocalizedData.footerTitles = context?.getStringRes(footerTitleRes) ?: arrayListOf()
        footerTextRes?.let {
            wearableLocalizedData.footerTexts =
                context?.getStringRes(footerTextRes) ?: arrayListOf()
        }
        topDrawableRes?.let { wearable.topImage = it }
        footerDrawableRes?.let { wearable.footerImages = it }

        wearable.showSubIcons = showSubIcons

        // The localized data and its section point at each other: parent is set here and
        // localizedData two lines below.
        wearableLocalizedData.parent = wearable

        wearable.localizedData = wearableLocalizedData

        return wearable
    }

    /**
     * showUnlockFinePrint is the only field set here. The Minuendo, Accessories, Core and
     * Indiegogo cards pass true, and the Pulse card passes false.
     */
    private fun buildDummyAppCard(showUnlockFinePrint: Boolean): DiscoverCardContent {
        var cardSectionsApp = DiscoverCardContentApp()
        cardSectionsApp.showUnlockFinePrint = showUnlockFinePrint

        return cardSectionsApp
    }

    /**
     * A null titleRes or subtitleRes leaves that field unassigned rather than setting it to "".
     * Every caller here passes a null subtitleRes. A non-null title with a null context becomes
     * "".
     */
    private fun buildDummyVideoCard(
        context: Context?,
        drawableRes: Int?,
        titleRes: Int?,
        subtitleRes: Int?,
        videoId: String
    ): DiscoverCardContent {

        val video = DiscoverCardContentVideo()

        val videoLocalizedData = DiscoverCardContentVideoLocalizedData()
        videoLocalizedData.locale = LanguageUtils.getDefaultLanguageCode()

        titleRes?.let { videoLocalizedData.title = context?.getStringRes(it) ?: "" }
        subtitleRes?.let { videoLocalizedData.subtitle = context?.getStringRes(it) ?: "" }
        // videoId is stored exactly as given; no URL is built around it.
        videoLocalizedData.videoUrl = videoId
        if (drawableRes != null) video.localThumbnail = drawableRes

        videoLocalizedData.parent = video
        video.localizedData = videoLocalizedData

        return video
    }

    /**
     * The given voucherID becomes the card id unchanged, wrapped around one wearable section with
     * nothing set on it.
     */
    private fun buildVoucherCard(voucherID: String): DiscoverCardImpression {
        val cardSections = arrayListOf<DiscoverCardContent>()

        cardSections.add(DiscoverCardContentWearable())

        return buildDummyDiscoverCardImpression(voucherID, cardSections)
    }

    /**
     * Parses ISO dates in the form yyyy-MM-dd and compares them with today's date in the system
     * default time zone. Because && binds tighter than ||, the test reads: today equals start, or
     * today is after start and before end. The start date is included and the end date excluded:
     * for 2023-06-27 to 2023-10-30, both 2023-06-27 and 2023-10-29 give true, while 2023-10-30
     * gives false. A malformed string throws DateTimeParseException.
     */
    private fun isInValidDateRange(startDate: String, endDate: String): Boolean {
        val currentDate = LocalDate.now()
        val startLocalDate = LocalDate.parse(startDate)
        val endLocalDate = LocalDate.parse(endDate)
        return currentDate.isEqual(startLocalDate) || currentDate.isAfter(startLocalDate) && currentDate.isBefore(endLocalDate)
    }
}
