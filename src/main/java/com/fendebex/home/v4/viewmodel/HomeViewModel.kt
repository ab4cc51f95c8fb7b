/*
 * Drives the home screen: it keeps the user's card layout (included and excluded section types
 * plus app shortcuts) in `_customization` and turns it into the `rows` list the UI observes. Every
 * change to the layout, and every bump of `_refreshToken`, rebuilds all possible rows and orders
 * them by `includedCards`. Construction applies a cached layout at once, then
 * `reloadCustomization` replaces it with the server or local copy. After that load, newsletter
 * verification and subscription checks run, with per-user cooldowns kept in shared preferences.
 * Card moves go through `updateCustomization`, which sets the state on the caller's thread and
 * writes the store and cache on the IO dispatcher. Campaign and promotion actions set preference
 * flags and then call `refreshRows` so the promotions row picks them up.
 */
package com.fendebex.home.v4.viewmodel

import android.content.Context
import android.content.res.Configuration
import android.content.pm.ApplicationInfo
import android.os.LocaleList
import android.os.Trace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignUtil
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.commons.util.HomeBannerStorage
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.WelcomeHelper
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.model.HomeCustomizationState
import com.fendebex.home.v4.model.HomeRowModel
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.model.apps.AppShortcutType
import com.fendebex.home.v4.model.discount.DiscountRowModel
import com.fendebex.home.v4.model.discount.VoucherModel
import com.fendebex.home.v4.model.newsletter.NewsletterRowModel
import com.fendebex.home.v4.model.practice.PracticeCalendarRowModel
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.home.v4.model.practice.PracticeLevelProvider
import com.fendebex.home.v4.model.practice.PracticeLevelRowModel
import com.fendebex.home.v4.model.practice.PracticeReminderRowModel
import com.fendebex.home.v4.model.practice.RecentPracticeRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeSessionsRowModel
import com.fendebex.home.v4.model.practice.TotalPracticeTimeRowModel
import com.fendebex.home.v4.model.practice.toPracticeStreakSnapshot
import com.fendebex.home.v4.model.product.ProductCardModel
import com.fendebex.home.v4.model.product.ProductCarouselRowModel
import com.fendebex.home.v4.model.scores.HighScoreModel
import com.fendebex.home.v4.model.scores.HighScoresData
import com.fendebex.home.v4.model.scores.HighScoresRowModel
import com.fendebex.home.v4.model.songs.MostPlayedSongsRowModel
import com.fendebex.home.v4.model.top.TopAreaRowModel
import com.fendebex.home.v4.persistence.HomeCustomizationStore
import com.fendebex.home.v4.policy.FeaturedProductsContext
import com.fendebex.home.v4.policy.FeaturedProductsPolicy
import com.fendebex.home.v4.practice.PracticeStreakCloudRefreshState
import com.fendebex.home.v4.price.HomeFeaturedPriceManager
import com.fendebex.home.v4.promotions.HomePromotionsResolver
import com.fendebex.home.v4.promotions.SubscriptionPromoContent
import com.fendebex.home.v4.utils.isPlusUserForHomeV4

import java.time.LocalDate
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds home layout state for one screen lifetime. Without an explicit `appContext`, construction
 * throws when `CommonAppContext.context` is null. A null `highScoresProvider` or
 * `practiceLevelProvider` makes the matching row show default values. A provider that returns null
 * removes that row altogether.
 */
@Suppress("TooManyFunctions")
class HomeViewModel(
    internal val customizationStore: HomeCustomizationStore,
    appContext: Context = CommonAppContext.context
        ?: throw IllegalStateException("App context is not available"),
    private val highScoresProvider: (() -> HighScoresData?)? = null,
    private val practiceLevelProvider: PracticeLevelProvider? = null
) : ViewModel() {
    /**
     * Used for preferences, Parse calls and price lookups. All user-visible strings come from
     * `resourceContext` instead, so they follow the in-app language choice.
     */
    internal val appContext: Context = appContext
    /**
     * A copy of the app context set to the language saved in preferences. `updateResourceContext`
     * replaces it.
     */
    private var resourceContext: Context = appContext.homeLocalizedResourceContext()
    /**
     * Built from `resourceContext`, so it has to be rebuilt when the locale changes, or promotion
     * text stays in the old language.
     */
    private var promotionsResolver = HomePromotionsResolver(resourceContext)
    private val featuredProductsPolicy = FeaturedProductsPolicy()
    /**
     * Its value is ignored by the `rows` combine. Only the change matters, so each increment
     * forces one rebuild with unchanged customization.
     */
    internal val _refreshToken = MutableStateFlow(0)
    /**
     * Supplies the price, title and CTA text of the "subscription" product card. A null title
     * falls back to the text chosen in `buildProductCard`.
     */
    private val _subscriptionProductCardContent =
        MutableStateFlow(SubscriptionProductCardContent())
    /**
     * Declared after `resourceContext`, `featuredProductsPolicy` and
     * `_subscriptionProductCardContent` because `buildDummyRows` reads them during construction.
     * Moving this above them would read them before they are set.
     */
    private val _rows = MutableStateFlow<List<HomeRowModel>>(buildDummyRows())
    /**
     * Starts from the default layout for the current plus status. `init` or `reloadCustomization`
     * replaces it once a stored layout is available.
     */
    private val _customization = MutableStateFlow(
        HomeCustomizationState.default(currentIsPlusUser())
    )
    val customization: StateFlow<HomeCustomizationState> = _customization
    /**
     * Becomes true once a cached or freshly loaded layout has been applied. Before that,
     * `customization` holds only the default layout.
     */
    private val _isCustomizationLoaded = MutableStateFlow(false)
    val isCustomizationLoaded: StateFlow<Boolean> = _isCustomizationLoaded
    /**
     * Set only after the unlock flag has been written to the store. Its value is also copied into
     * every cache write in `updateCustomization`.
     */
    internal val _bannerUnlockClicked = MutableStateFlow(false)
    val bannerUnlockClicked = _bannerUnlockClicked.asStateFlow()
    /**
     * Default promo texts are resolved once, in the locale active at construction. Only
     * `updateSubscriptionPromoContent` replaces them.
     */
    private val _subscriptionPromoContent = MutableStateFlow(
        SubscriptionPromoContent(
            title = resourceContext.getString(
                com.fendebex.commons.R.string.UPGRADE_YOUR_PRACTICE_TITLE
            ),
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES
            ),
            primaryButton = resourceContext.getString(com.fendebex.commons.R.string.SUBSCRIBE_TITLE),
            secondaryButton = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_CARD_LEARN_MORE
            )
        )
    )
    /**
     * Banner storage reports updates by object id. Rows are rebuilt only when that id matches the
     * signed-in user, so updates for any other id are ignored.
     */
    private val bannerUpdateListener: (String) -> Unit = { updatedObjectId ->
        val currentUser = ParseUser.getCurrentUser()
        if (currentUser?.objectId == updatedObjectId) {
            refreshRows()
        }
    }
    /**
     * Tracks the token bump launched by `refreshRows`, so a call made while one is still active is
     * dropped.
     */
    private var rowRefreshJob: Job? = null
    /**
     * The current load. Starting a new `reloadCustomization` cancels it, so two loads never both
     * apply results.
     */
    private var customizationReloadJob: Job? = null
    private var campaignExpiryJob: Job? = null
    /**
     * The campaign id and end time the expiry timer was last scheduled for. Scheduling again with
     * an equal pair keeps the running timer.
     */
    private var scheduledCampaignExpiry: Pair<String?, Long>? = null
    /**
     * The server-read verification result is valid only while this id equals the current user's
     * object id. A different signed-in user falls back to local fields.
     */
    private var newsletterVerificationUserId: String? = null
    private var newsletterVerificationFromServer: Boolean? = null
    /**
     * Stops overlapping cloud checks. It is set before the cloud call and cleared at the start of
     * its callback, whatever the outcome.
     */
    private var isNewsletterStatusRefreshInFlight = false
    /**
     * Receives campaign refresh results from `CampaignManager` and acts on this view model.
     */
    internal val marketingCampaignListener = HomeViewModelMarketingCampaignListener(this)
    /**
     * `combine` emits whenever either flow changes. `Eagerly` starts collecting at construction,
     * so `rows` holds `emptyList()` only until the first build finishes. Each build reads live
     * user, campaign and price data, not just `state`.
     */
    val rows: StateFlow<List<HomeRowModel>> =
        combine(_customization, _refreshToken) { state, _ ->
            Trace.beginSection("Home.buildRows")
            // The `finally` block closes the trace section even if a row builder throws, keeping
            // begin and end calls paired on this thread.
            try {
                buildRowsFromCustomization(state)
            } finally {
                Trace.endSection()
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            emptyList()
        )

    /**
     * The listener added here is removed in `onCleared`.
     */
    init {
        HomeBannerStorage.addBannerUpdateListener(bannerUpdateListener)
        // A cached layout is applied synchronously, so the first frame shows the user's saved
        // order instead of the default.
        val cached = customizationStore.getCachedStateFor(currentIsPlusUser())
        if (cached != null) {
            // The cached state still goes through the newsletter rules, so the newsletter card
            // matches the current user, verification and cooldown rather than whatever was cached.
            _customization.value = applyNewsletterVisibility(cached.state)
            _bannerUnlockClicked.value = cached.unlockClicked
            _isCustomizationLoaded.value = true
        }
        // Runs after the cache is applied. A cache miss leaves `isCustomizationLoaded` false until
        // this load finishes.
        reloadCustomization()
        refreshPracticeLevelAnalytics()
    }

    /**
     * Compares only the first locale of each configuration. For example, switching "en-US" to
     * "de-DE" rebuilds the resolver and the rows. An unchanged tag still swaps the context but
     * triggers no rebuild.
     */
    fun updateResourceContext(context: Context) {
        val nextContext = context.homeLocalizedResourceContext()
        val localeChanged =
            nextContext.resources.configuration.homeLocaleTag() !=
                resourceContext.resources.configuration.homeLocaleTag()
        resourceContext = nextContext
        if (localeChanged) {
            promotionsResolver = HomePromotionsResolver(resourceContext)
            refreshRows()
        }
    }

    /**
     * Placeholder rows with fixed sample content: a greeting, one sample voucher, a calendar
     * marking the three days before today and the featured products. They are followed by high
     * scores when that row is available.
     */
    private fun buildDummyRows(): List<HomeRowModel> {
        val baseRows = listOf(
            TopAreaRowModel(greeting = buildGreetingText()),
            DiscountRowModel(
                title = "Holiday deals",
                description = "Exclusive vouchers just for you",
                vouchers = listOf(
                    VoucherModel(
                        id = "voucher_1",
                        code = "SAVE20",
                        expiresAt = "2025-12-31",
                        isUsed = false
                    )
                )
            ),
            buildPracticeCalendarRowModel(setOf(
                LocalDate.now().minusDays(1),
                LocalDate.now().minusDays(2),
                LocalDate.now().minusDays(3)
            )),
            ProductCarouselRowModel(
                id = "products_featured",
                title = resourceContext.getString(
                    com.fendebex.commons.R.string.HOME_CARD_FEATURED_PRODUCTS
                ),
                products = buildFeaturedProductsList()
            )
        )
        // `listOfNotNull` drops the high scores row when its provider returned no data.
        return baseRows + listOfNotNull(buildHighScoresRowModel())
    }

    /**
     * Filters the local list, then finds the row's section type in `rows.value` and moves that
     * type to the excluded cards. `rows.value` still contains the row here, because that flow only
     * rebuilds after `moveCardToExcluded` changes `_customization`. Rows without a section type,
     * such as the top area, are never excluded.
     */
    fun removeRow(rowId: String) {
        _rows.update { currentRows ->
            currentRows.filterNot { it.id == rowId }
        }
        rows.value.firstOrNull { it.id == rowId }?.getSectionType()?.let { moveCardToExcluded(it) }
    }

    /**
     * Takes the same path as `removeRow`: filter the local list, then exclude the row's section
     * type through `moveCardToExcluded`.
     */
    fun dismissRow(rowId: String) {
        _rows.update { currentRows ->
            currentRows.filterNot { it.id == rowId }
        }
        rows.value.firstOrNull { it.id == rowId }?.getSectionType()?.let { moveCardToExcluded(it) }
    }

    /**
     * The flag is written to the store on the IO dispatcher first. `_bannerUnlockClicked` is then
     * set back on the view model's scope, so later cache writes copy the saved value.
     */
    fun onBannerUnlockClicked() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                customizationStore.setUnlockClicked()
            }
            _bannerUnlockClicked.value = true
        }
    }

    /**
     * The swap is computed on the rows the UI shows. `applyShownRowOrder` then turns that row
     * order into a new `includedCards` order.
     */
    fun moveRowUp(rowId: String) {
        _rows.update { currentRows -> currentRows.swapWithPrevious(rowId) }
        applyShownRowOrder(rows.value.swapWithPrevious(rowId))
    }

    /**
     * Mirrors `moveRowUp`. The swapped shown rows decide the new position of each shown card type
     * in `includedCards`.
     */
    fun moveRowDown(rowId: String) {
        _rows.update { currentRows -> currentRows.swapWithNext(rowId) }
        applyShownRowOrder(rows.value.swapWithNext(rowId))
    }

    // Included cards without a shown row keep their slots; shown ones follow the given order.
    private fun applyShownRowOrder(reordered: List<HomeRowModel>) {
        // Example: `includedCards` [A, X, B], where X has no shown row, and shown rows [top, A,
        // B]. Moving A down gives the order [B, A]. A's slot takes B, X stays, and B's slot takes
        // A, giving [B, X, A]. The top row has no section type, so `mapNotNull` drops it from
        // `order`.
        val order = reordered.mapNotNull { it.getSectionType() }
        val included = _customization.value.includedCards
        val iter = order.iterator()
        // Each slot whose type appears in the shown order takes the next type from the iterator.
        // The `hasNext` check keeps the old entry if the iterator runs out first.
        val next = included.map { if (it in order && iter.hasNext()) iter.next() else it }
        // Skipping equal lists avoids a store save and a row rebuild when the move changed
        // nothing, such as moving the first movable row up.
        if (next != included) updateCustomization(includedCards = next)
    }


    /**
     * Moves one included card from one index to another. An out-of-range index, or equal indices,
     * leaves the layout untouched. Example: [A, B, C] moving 0 to 2: `removeAt(0)` gives [B, C],
     * then `add(2, A)` gives [B, C, A].
     */
    @Suppress("UNUSED")
    fun reorderCards(fromIndex: Int, toIndex: Int) {
        val included = _customization.value.includedCards.toMutableList()
        if (fromIndex !in included.indices || toIndex !in included.indices || fromIndex == toIndex) return
        included.add(toIndex, included.removeAt(fromIndex))
        updateCustomization(includedCards = included)
    }

    /**
     * Same index rules as `reorderCards`, applied to the excluded list only. Included cards are
     * passed through unchanged.
     */
    @Suppress("UNUSED")
    fun reorderExcludedCards(fromIndex: Int, toIndex: Int) {
        val excluded = _customization.value.excludedCards.toMutableList()
        if (fromIndex !in excluded.indices || toIndex !in excluded.indices || fromIndex == toIndex) return
        excluded.add(toIndex, excluded.removeAt(fromIndex))
        updateCustomization(excludedCards = excluded)
    }

    /**
     * Hiding the newsletter starts its dismissal cooldown. Hiding promotions resets the campaign's
     * unveiled flag and the coupon flag, and records a dismissal time for non-plus users. The type
     * is then removed from the included cards and appended to the excluded cards.
     */
    @Suppress("UNUSED")
    fun moveCardToExcluded(type: HomeSectionType) {
        if (type == HomeSectionType.NEWSLETTER) {
            markNewsletterDismissedByUser()
        }
        if (type == HomeSectionType.PROMOTIONS) {
            // A null or blank key means there is no campaign-specific flag to reset. The generic
            // coupon flag below is cleared in every case.
            val campaignKey = MarketingCampaign.activeCampaign?.getDiscountUnveiledPreferenceKey()
                ?.takeIf { it.isNotBlank() }
            if (campaignKey != null) {
                SharedPreferencesUtils.setBoolean(appContext, campaignKey, false)
                MarketingCampaignUtil.saveDiscountTitle(appContext, campaignKey)
            }
            SharedPreferencesUtils.setBoolean(appContext, "marketing_campaign_coupon_unlocked", false)
            if (!currentIsPlusUser()) {
                // The dismissal time is stored per user, keyed by the signed-in object id, and has
                // no id suffix when nobody is signed in.
                val key = "home_v4_promotions_dismissed_at_ms-" +
                    (ParseUser.getCurrentUser()?.objectId ?: "")
                SharedPreferencesUtils.setLong(appContext, key, System.currentTimeMillis())
            }
        }
        val included = _customization.value.includedCards - type
        val excluded = _customization.value.excludedCards + type
        updateCustomization(includedCards = included, excludedCards = excluded)
    }

    /**
     * For drag-and-drop into the excluded list at a drop index. The side effects match
     * `moveCardToExcluded`, except the campaign key is obtained through
     * `getDiscountUnVeiledTitle(appContext)`.
     */
    fun moveCardToExcludedAt(type: HomeSectionType, index: Int) {
        if (type == HomeSectionType.NEWSLETTER) {
            markNewsletterDismissedByUser()
        }
        if (type == HomeSectionType.PROMOTIONS) {
            val key = MarketingCampaign.activeCampaign?.getDiscountUnVeiledTitle(appContext)
                ?.takeIf { it.isNotBlank() }
            if (key != null) {
                SharedPreferencesUtils.setBoolean(appContext, key, false)
                MarketingCampaignUtil.saveDiscountTitle(appContext, key)
            }
            SharedPreferencesUtils.setBoolean(appContext, "marketing_campaign_coupon_unlocked", false)
            if (!currentIsPlusUser()) {
                val key = "home_v4_promotions_dismissed_at_ms-" +
                    (ParseUser.getCurrentUser()?.objectId ?: "")
                SharedPreferencesUtils.setLong(appContext, key, System.currentTimeMillis())
            }
        }
        val included = _customization.value.includedCards - type
        // Removing the type from the excluded list before inserting keeps one entry when a card is
        // dragged within the excluded list.
        val excluded = _customization.value.excludedCards - type
        val mutableExcluded = excluded.toMutableList()
        // Clamping keeps the insert valid for any drop index. Example: excluded [A, B] with index
        // 5 clamps to 2, giving [A, B, T]. Index -1 clamps to 0, giving [T, A, B].
        val clampedIndex = index.coerceIn(0, mutableExcluded.size)
        mutableExcluded.add(clampedIndex, type)
        updateCustomization(includedCards = included, excludedCards = mutableExcluded)
    }

    /**
     * Re-including the newsletter sets the manually-included flag, which overrides the
     * subscription and cooldown rules in `applyNewsletterVisibility`. Re-including promotions
     * writes 0, which means no dismissal is recorded.
     */
    @Suppress("UNUSED")
    fun moveCardToIncluded(type: HomeSectionType) {
        if (type == HomeSectionType.NEWSLETTER) {
            markNewsletterManuallyIncluded()
        }
        if (type == HomeSectionType.PROMOTIONS) {
            // Re-adding the promotions card resets its dismissal timestamp
            val key = "home_v4_promotions_dismissed_at_ms-" +
                (ParseUser.getCurrentUser()?.objectId ?: "")
            SharedPreferencesUtils.setLong(appContext, key, 0L)
        }
        val included = _customization.value.includedCards + type
        val excluded = _customization.value.excludedCards - type
        updateCustomization(includedCards = included, excludedCards = excluded)
    }

    /**
     * Inserts at a drop index within the included cards, after removing the type from both lists
     * so it ends up in exactly one place. Example: included [A, B, C] with T dropped at 1 gives
     * [A, T, B, C].
     */
    fun moveCardToIncludedAt(type: HomeSectionType, index: Int) {
        if (type == HomeSectionType.NEWSLETTER) {
            markNewsletterManuallyIncluded()
        }
        if (type == HomeSectionType.PROMOTIONS) {
            // Reset dismissal timestamp when the promotions card is dragged back
            val key = "home_v4_promotions_dismissed_at_ms-" +
                (ParseUser.getCurrentUser()?.objectId ?: "")
            SharedPreferencesUtils.setLong(appContext, key, 0L)
        }
        val included = _customization.value.includedCards - type
        val excluded = _customization.value.excludedCards - type
        val mutableIncluded = included.toMutableList()
        val clampedIndex = index.coerceIn(0, mutableIncluded.size)
        mutableIncluded.add(clampedIndex, type)
        updateCustomization(
            includedCards = mutableIncluded,
            excludedCards = excluded
        )
    }

    /**
     * Dismisses the newsletter card and starts its cooldown.
     */
    fun dismissNewsletterCard() {
        // Stamps the dismissal time, which starts the newsletter cooldown checked in
        // `applyNewsletterVisibility`, and clears the manual-include flag.
        markNewsletterDismissedByUser()
        val included = _customization.value.includedCards - HomeSectionType.NEWSLETTER
        val excluded = _customization.value.excludedCards + HomeSectionType.NEWSLETTER
        // `persist = false` updates memory and the local cache but skips
        // `customizationStore.save`. `distinct` keeps a single NEWSLETTER entry if it was already
        // excluded.
        updateCustomization(includedCards = included,
            excludedCards = excluded.distinct(),
            persist = false
        )
    }

    /**
     * Each parameter defaults to the current value, so callers pass only the lists that change.
     * The new state is set at once, which rebuilds `rows`. The store writes run afterwards on the
     * IO dispatcher, and the cache is written even when `persist` is false.
     */
    private fun updateCustomization(
        includedApps: List<AppShortcutType> = _customization.value.includedApps,
        excludedApps: List<AppShortcutType> = _customization.value.excludedApps,
        includedCards: List<HomeSectionType> = _customization.value.includedCards,
        excludedCards: List<HomeSectionType> = _customization.value.excludedCards,
        persist: Boolean = true
    ) {
        val updatedState = HomeCustomizationState(
            includedApps = includedApps,
            excludedApps = excludedApps,
            includedCards = includedCards,
            excludedCards = excludedCards
        )
        _customization.value = updatedState
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                if (persist) {
                    customizationStore.save(updatedState)
                }
                // The plus status and unlock flag are read when this IO block runs, not when the
                // update was requested.
                customizationStore.setCachedState(
                    currentIsPlusUser(),
                    updatedState,
                    _bannerUnlockClicked.value
                )
            }
        }
    }

    /**
     * Reports false at once when the user is not registered, is missing, or has no verified email.
     * Otherwise it sets `newsletterSignup` locally and saves it in the background. On success it
     * records the subscription, hides the card and persists the layout. On failure it restores the
     * old value.
     */
    fun signUpToNewsletter(onComplete: (Boolean) -> Unit) {
        val user = ParseUser.getCurrentUser()
        if (!com.fendebex.user.utils.ParseUserUtils().isRegistered() ||
            user == null ||
            !isEmailVerifiedForNewsletter(user)
        ) {
            onComplete(false)
            return
        }
        // Captured before the optimistic write so a failed save can restore exactly the earlier
        // value.
        val previousValue = user.getBoolean("newsletterSignup")
        user.put("newsletterSignup", true)
        user.saveInBackground { error ->
            if (error == null) {
                // Clears the manual-include flag and the dismissal time, and stamps the
                // last-checked time, so the next server re-check waits a full interval.
                markNewsletterSubscribedNow()
                val updated = excludeNewsletter(_customization.value)
                updateCustomization(
                    updated.includedApps,
                    updated.excludedApps,
                    updated.includedCards,
                    updated.excludedCards
                )
                onComplete(true)
            } else {
                user.put("newsletterSignup", previousValue)
                onComplete(false)
            }
        }
    }

    /**
     * Asks the cloud function whether the user's email is subscribed, at most once per interval.
     * Preconditions are the same as for sign-up. Without an email from either the `email` property
     * or the `email` field, it does nothing.
     */
    fun refreshNewsletterSubscriptionStatusIfNeeded() {
        if (isNewsletterStatusRefreshInFlight) return
        val user = ParseUser.getCurrentUser()
        if (!com.fendebex.user.utils.ParseUserUtils().isRegistered() ||
            user == null ||
            !isEmailVerifiedForNewsletter(user)
        ) return
        val email = user.email?.takeIf { it.isNotBlank() }
            ?: user.getString("email")?.takeIf { it.isNotBlank() }
            ?: return

        val now = System.currentTimeMillis()
        val lastCheckedKey = newsletterScopedPreferenceKey("home_v4_newsletter_last_checked_at_ms")
        val lastChecked = SharedPreferencesUtils.getLong(appContext, lastCheckedKey, 0L)
        // The first time, the user's creation time becomes the baseline and is saved. Example: an
        // account created 70 days ago is checked at once, while one created 10 days ago waits 50
        // more days. Without a creation time, the baseline is now.
        val effectiveLastChecked = if (lastChecked > 0L) {
            lastChecked
        } else {
            val fallback = user.createdAt?.time ?: now
            SharedPreferencesUtils.setLong(appContext, lastCheckedKey, fallback)
            fallback
        }
        // Re-check at most once every 60 days
        if (now - effectiveLastChecked < 5_184_000_000L) return

        isNewsletterStatusRefreshInFlight = true
        ParseCloud.callFunctionInBackground(
            "isSubscribedToNewsletter",
            hashMapOf("email" to email),
            FunctionCallback<HashMap<String, Any>> { result, e ->
                isNewsletterStatusRefreshInFlight = false
                // On an error, an empty result or a missing `isSubscribed` flag, the last-checked
                // time is left unchanged, so the next call tries again.
                if (e != null || result == null) return@FunctionCallback
                val isSubscribed = result["isSubscribed"] as? Boolean ?: return@FunctionCallback
                SharedPreferencesUtils.setLong(
                    appContext,
                    lastCheckedKey,
                    System.currentTimeMillis()
                )
                // The server answer wins. The local user field is updated and saved only when it
                // differs from the server value.
                if (user.getBoolean("newsletterSignup") != isSubscribed) {
                    user.put("newsletterSignup", isSubscribed)
                    user.saveInBackground()
                }
                // The newsletter card is re-evaluated with the new subscription flag. A change
                // updates memory and the local cache only, not `customizationStore.save`.
                val updated = applyNewsletterVisibility(_customization.value)
                if (updated != _customization.value) {
                    _customization.value = updated
                    customizationStore.setCachedState(
                        currentIsPlusUser(),
                        updated,
                        _bannerUnlockClicked.value
                    )
                }
            }
        )
    }

    /**
     * Reads only the two verification fields of the current user from the server, keeps the result
     * against that user id, and re-applies the newsletter rules. Both paths end by running the
     * subscription status check.
     */
    private fun refreshNewsletterVerificationState() {
        val user = ParseUser.getCurrentUser()
        val userId = user?.objectId
        if (!com.fendebex.user.utils.ParseUserUtils().isRegistered() ||
            user == null ||
            userId.isNullOrBlank()
        ) return
        val query = ParseUser.getQuery().apply {
            selectKeys(listOf("emailVerified", "customEmailVerified"))
        }
        query.getInBackground(userId) { fetchedUser, e: ParseException? ->
            if (e != null || fetchedUser == null) {
                refreshNewsletterSubscriptionStatusIfNeeded()
                return@getInBackground
            }
            val currentUser = ParseUser.getCurrentUser()
            // The user changed while the fetch was running. The result belongs to someone else, so
            // it is dropped and no status check follows.
            if (currentUser?.objectId != userId) return@getInBackground
            newsletterVerificationUserId = userId
            newsletterVerificationFromServer =
                fetchedUser.getBoolean("emailVerified") ||
                    fetchedUser.getBoolean("customEmailVerified")
            val updated = applyNewsletterVisibility(_customization.value)
            if (updated != _customization.value) {
                _customization.value = updated
                customizationStore.setCachedState(
                    currentIsPlusUser(),
                    updated,
                    _bannerUnlockClicked.value
                )
            }
            refreshNewsletterSubscriptionStatusIfNeeded()
        }
    }

    /**
     * Rules apply in this order. Not registered or no object id: hide. Email not verified: hide.
     * Manually included: show in place. Already subscribed: hide. Dismissed within the cooldown:
     * hide. Otherwise show first. Example: verified, not subscribed, dismissed 61 days ago gives
     * the card at the front.
     */
    private fun applyNewsletterVisibility(
        state: HomeCustomizationState
    ): HomeCustomizationState {
        val user = ParseUser.getCurrentUser()
        if (!com.fendebex.user.utils.ParseUserUtils().isRegistered() ||
            user == null ||
            user.objectId.isNullOrBlank()
        ) {
            return excludeNewsletter(state)
        }
            if (!isEmailVerifiedForNewsletter(user)) {
                return excludeNewsletter(state)
            }
            val wasManuallyIncluded = SharedPreferencesUtils.getBoolean(
                appContext,
                newsletterScopedPreferenceKey("home_v4_newsletter_manually_included"),
                false
            )
            if (wasManuallyIncluded) {
                return includeNewsletter(state, moveToFront = false)
            }
            if (user.getBoolean("newsletterSignup")) {
                return excludeNewsletter(state)
            }
            val dismissedAt = SharedPreferencesUtils.getLong(
                appContext,
                newsletterScopedPreferenceKey("home_v4_newsletter_dismissed_at_ms"),
                0L
            )
            // A dismissal hides the card for 60 days
            if (dismissedAt > 0L && (System.currentTimeMillis() - dismissedAt) < 5_184_000_000L) {
                return excludeNewsletter(state)
            }
            return includeNewsletter(state, moveToFront = true)
    }

    /**
     * Example: included [A, NEWSLETTER, B]. With `moveToFront` false, the newsletter stays at
     * index 1, giving [A, NEWSLETTER, B]. With true, the result is [NEWSLETTER, A, B]. When the
     * newsletter is absent, it always goes to the front. In every case it is removed from the
     * excluded list.
     */
    private fun includeNewsletter(
        state: HomeCustomizationState,
        moveToFront: Boolean
    ): HomeCustomizationState {
        val currentIndex = state.includedCards.indexOf(HomeSectionType.NEWSLETTER)
        val filteredIncluded = state.includedCards.filterNot { it == HomeSectionType.NEWSLETTER }
        val nextIncluded = if (moveToFront || currentIndex < 0) {
            listOf(HomeSectionType.NEWSLETTER) + filteredIncluded
        } else {
            filteredIncluded.toMutableList().apply {
                add(currentIndex.coerceIn(0, size), HomeSectionType.NEWSLETTER)
            }
        }
        return state.copy(
            includedCards = nextIncluded,
            excludedCards = state.excludedCards.filterNot { it == HomeSectionType.NEWSLETTER }
        )
    }

    /**
     * `distinct` keeps repeated calls from adding NEWSLETTER to the excluded list more than once.
     */
    private fun excludeNewsletter(state: HomeCustomizationState): HomeCustomizationState =
        state.copy(
            includedCards = state.includedCards.filterNot { it == HomeSectionType.NEWSLETTER },
            excludedCards = (state.excludedCards + HomeSectionType.NEWSLETTER).distinct()
        )

    /**
     * A server-read value is used only when it was fetched for this same user. Otherwise either of
     * the local `emailVerified` or `customEmailVerified` flags counts as verified.
     */
    private fun isEmailVerifiedForNewsletter(user: ParseUser): Boolean {
        if (newsletterVerificationUserId == user.objectId) {
            newsletterVerificationFromServer?.let { return it }
        }
        return user.getBoolean("emailVerified") || user.getBoolean("customEmailVerified")
    }

    /**
     * After this, the newsletter stays hidden until the cooldown runs out or the user adds it back
     * manually.
     */
    private fun markNewsletterDismissedByUser() {
        SharedPreferencesUtils.setBoolean(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_manually_included"),
            false
        )
        SharedPreferencesUtils.setLong(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_dismissed_at_ms"),
            System.currentTimeMillis()
        )
    }

    /**
     * The manual flag makes `applyNewsletterVisibility` keep the card even for subscribed users.
     * The dismissal time is cleared together with it.
     */
    private fun markNewsletterManuallyIncluded() {
        SharedPreferencesUtils.setBoolean(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_manually_included"),
            true
        )
        SharedPreferencesUtils.setLong(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_dismissed_at_ms"),
            0L
        )
    }

    private fun markNewsletterSubscribedNow() {
        SharedPreferencesUtils.setBoolean(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_manually_included"),
            false
        )
        SharedPreferencesUtils.setLong(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_dismissed_at_ms"),
            0L
        )
        SharedPreferencesUtils.setLong(
            appContext,
            newsletterScopedPreferenceKey("home_v4_newsletter_last_checked_at_ms"),
            System.currentTimeMillis()
        )
    }

    /**
     * Appends the signed-in user's object id to the base key, or "anonymous" when there is none.
     * Flags set by one account therefore never apply to another.
     */
    private fun newsletterScopedPreferenceKey(base: String): String {
        val userId = ParseUser.getCurrentUser()?.objectId
        return "$base-${if (userId.isNullOrBlank()) "anonymous" else userId}"
    }

    /**
     * Rows without a section type are pinned at the top in build order. Typed rows follow in
     * `includedCards` order, and any type not listed there is left out. If two built rows share a
     * type, the later one replaces the earlier in the map.
     */
    private fun buildRowsFromCustomization(state: HomeCustomizationState): List<HomeRowModel> {
        val possibleRows = buildPossibleRows(currentIsPlusUser())
        val pinned = mutableListOf<HomeRowModel>()
        val rowsByType = LinkedHashMap<HomeSectionType, HomeRowModel>()
        possibleRows.forEach { row ->
            val type = row.getSectionType()
            if (type == null) {
                pinned.add(row)
            } else if (!state.excludedCards.contains(type)) {
                rowsByType[type] = row
            }
        }
        val orderedRows = state.includedCards.mapNotNull { rowsByType[it] }
        return pinned + orderedRows
    }

    /**
     * Rows are built in a fixed order, with practice level inserted at index 2 and then promotions
     * at index 2, ahead of it. Only rows without a section type keep this order in the output,
     * since typed rows are re-sorted by `includedCards`. The three plus-only stat rows are added
     * only for plus users.
     */
    private fun buildPossibleRows(isPlus: Boolean): List<HomeRowModel> {
        // Built once per rebuild and shared by the product list and the promotions resolver, so
        // both see the same user flags.
        val featuredProductsContext = this.appContext.buildFeaturedProductsContext()
        val baseRows = mutableListOf<HomeRowModel>(
            TopAreaRowModel(
                greeting = buildGreetingText(),
                bannerImageUrl = buildBannerImagePath(),
                bannerImageVersion = buildBannerImageVersion()
            ),
            buildPracticeCalendarRowModel(),
            RecentPracticeRowModel(),
            PracticeReminderRowModel(textAsReminder = "Lets set reminder!"),
            ProductCarouselRowModel(
                id = "products_featured",
                title = resourceContext.getString(
                    com.fendebex.commons.R.string.HOME_CARD_FEATURED_PRODUCTS
                ),
                products = buildFeaturedProductsList(featuredProductsContext)
            ),
            NewsletterRowModel(
                title = resourceContext.getString(
                    com.fendebex.commons.R.string.JOIN_OUR_NEWSLETTER_TITLE
                ),
                description = resourceContext.getString(
                    com.fendebex.commons.R.string.JOIN_NEWSLETTER_DESCRIPTION
                ),
                actionText = resourceContext.getString(
                    com.fendebex.commons.R.string.GET_EMAILS_ACTION
                )
            )
        )
        // Example: starting from [top, calendar, recent, reminder, products, newsletter], this
        // gives [top, calendar, level, recent, ...]. Promotions is then inserted in front of the
        // level row.
        buildPracticeLevelRowModel()?.let { baseRows.add(2, it) }
        buildHighScoresRowModel()?.let { baseRows.add(it) }
        promotionsResolver.resolve(
            featuredProductsContext,
            _subscriptionPromoContent.value
        )
            ?.let { baseRows.add(2, it) }
        if (isPlus) {
            baseRows.addAll(
                listOf(
                    TotalPracticeTimeRowModel(),
                    TotalPracticeSessionsRowModel(),
                    MostPlayedSongsRowModel()
                )
            )
        }
        return baseRows
    }

    /**
     * Without a provider, the row shows default values. A provider that returns null removes the
     * row. Any null or blank value is replaced by a localized zero, "0", the "none" song text or a
     * dash.
     */
    private fun buildHighScoresRowModel(): HighScoresRowModel? {
        val data = highScoresProvider?.invoke()
        if (highScoresProvider != null && data == null) return null
        val noneSong = resourceContext.getString(
            com.fendebex.commons.R.string.NONE_MOST_PLAYED_SONG
        )
        val rows = listOf(
            HighScoreModel(
                id = "streak",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .PERSONAL_HIGH_SCORE_LONGEST_PRACTICE_STREAK
                ),
                value = data?.longestPracticeStreakValue.valueOrDefault(
                    "0 ${resourceContext.getString(
                        com.fendebex.commons.R.string.PRACTICE_STREAK_TYPE_DAILY_PLURAL
                    )}"
                )
            ),
            HighScoreModel(
                id = "session",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .PERSONAL_HIGH_SCORE_LONGEST_PRACTICE_SESSION
                ),
                value = data?.longestPracticeSessionValue.valueOrDefault(
                    "0 ${resourceContext.getString(
                        com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_MINUTES
                    )}"
                )
            ),
            HighScoreModel(
                id = "time",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .WIDGET_PRACTICE_TIME_TITLE
                ),
                value = data?.practiceTimeValue.valueOrDefault(
                    "0 ${resourceContext.getString(
                        com.fendebex.commons.R.string.PRACTICE_TRACKING_TOTAL_MINUTES
                    )}"
                )
            ),
            HighScoreModel(
                id = "sessions",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .PRACTICE_STATS_ALL_SESSIONS
                ),
                value = data?.practiceSessionsValue.valueOrDefault(
                    "0 ${resourceContext.getString(
                        com.fendebex.commons.R.string.LOCK_SCREEN_WIDGET_SESSIONS
                    )}"
                )
            ),
            HighScoreModel(
                id = "videos",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .PERSONAL_HIGH_SCORE_LEARN_VIDEOS_WATCHED
                ),
                value = data?.learnVideosWatchedValue.valueOrDefault("0")
            ),
            HighScoreModel(
                id = "song",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .PERSONAL_HIGH_SCORE_MOST_PLAYED_SONG
                ),
                value = data?.mostPlayedSongValue.valueOrDefault(noneSong),
                subtitle = if (
                    data == null ||
                    data.mostPlayedSongPlayCount == null
                ) {
                    null
                } else {
                    resourceContext.getString(
                        com.fendebex
                            .commons
                            .R
                            .string
                            .PERSONAL_HIGH_SCORE_PLAYED_TIMES,
                        data.mostPlayedSongPlayCount
                    )
                }
            ),
            HighScoreModel(
                id = "install",
                title = resourceContext.getString(
                    com.fendebex
                        .commons
                        .R
                        .string
                        .PERSONAL_HIGH_SCORE_FIRST_APP_INSTALL
                ),
                value = data?.firstAppInstallValue.valueOrDefault("—")
            )
        )

        return HighScoresRowModel(
            title = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_CARD_HIGH_SCORES
            ),
            scores = rows
        )
    }

    /**
     * Blank strings count as missing too, so "  " is replaced by the default as well.
     */
    private fun String?.valueOrDefault(default: String): String = if (isNullOrBlank()) default else this

    /**
     * Used while building placeholder rows. It returns an empty list when the shared app context
     * is not set yet.
     */
    private fun buildFeaturedProductsList(): List<ProductCardModel> {
        val context = CommonAppContext.context ?: return emptyList()
        val visibilityContext = context.buildFeaturedProductsContext()
        return buildFeaturedProductsList(visibilityContext)
    }

    private fun buildFeaturedProductsList(
        visibilityContext: FeaturedProductsContext
    ): List<ProductCardModel> {
        // A new price manager is created on every build. Whenever it invokes its callback,
        // `refreshRows` runs and the rows are rebuilt.
        val priceManager = HomeFeaturedPriceManager(appContext) {
            refreshRows()
        }
        // The policy decides which ids are visible and in what order. Ids that `buildProductCard`
        // does not know are dropped by `mapNotNull`.
        return featuredProductsPolicy
            .resolveVisibleProductIds(visibilityContext)
            .mapNotNull { productId ->
                buildProductCard(productId, priceManager, visibilityContext)
            }
    }

    /**
     * In debuggable builds, plus and auto-renewal come from debug-menu preferences, with plus also
     * requiring a registered user. `isWearableUser` can be true only in those builds, and only
     * when both flags are true. Release builds use the live plus check and the renewal flag from
     * `Utils`.
     */
    private fun Context.buildFeaturedProductsContext(): FeaturedProductsContext {
        val parseUserUtils = com.fendebex.user.utils.ParseUserUtils()
        val isDebugBuild = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val isPlusUserDebug = SharedPreferencesUtils.getBoolean(
            this,
            "is_plus_user_on_debug_menu",
            false
        )
        val isAutoRenewalDebug = SharedPreferencesUtils.getBoolean(
            this,
            "is_auto_renewal_on_debug_menu",
            true
        )
        val isPlusUser: Boolean = if (isDebugBuild) {
            parseUserUtils.isRegistered() && isPlusUserDebug
        } else {
            currentIsPlusUser()
        }
        val isAutoRenewal: Boolean = if (!isDebugBuild) {
            com.fendebex.home.utils.Utils.isAutoRenewalOn
        } else {
            isAutoRenewalDebug
        }

        return FeaturedProductsContext(
            isPlusUser = isPlusUser,
            isAutoRenewalOn = isAutoRenewal,
            isWearableUser = isDebugBuild && isPlusUser && isAutoRenewal,
            isCoreUser = parseUserUtils.isAnyCoreUserFlag(),
            isPulseUser = parseUserUtils.isPulseUserFlag(),
            hasThreeMonthsSinceFirstCoreConnection = ParseUtils().is3MonthPassedFromFirstCoreConnection(),
            hasThreeMonthsSinceFirstPulseConnection = ParseUtils().is3MonthPassedFromFirstPulseConnection()
        )
    }

    /**
     * Maps each known product id to a card with localized texts, an image and a price from the
     * price manager. The subscription card takes its price, title and CTA from
     * `_subscriptionProductCardContent`. Unknown ids give null.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    private fun buildProductCard(
        productId: String,
        priceManager: HomeFeaturedPriceManager,
        visibilityContext: FeaturedProductsContext
    ): ProductCardModel? = when (productId) {
        "wave_in_ear" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(com.fendebex.commons.R.string.WAVE_NAVTITLE_TITLE),
            subtitle = resourceContext.getString(com.fendebex.commons.R.string.WAVE_TITLE_CARD),
            displayPrice = priceManager.getDisplayPrice(productId),
            imageUrl = com.fendebex.home.R.drawable.img_bg_wave_card,
            productTitle = resourceContext.getString(com.fendebex.commons.R.string.WAVE_TITLE_CARD)
        )
        "wave_pro" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(
                com.fendebex.commons.R.string.SHOP_COLLECTION_WAVE_PRO_TITLE
            ),
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.SHOP_COLLECTION_WAVE_PRO_SUBTITLE
            ),
            displayPrice = priceManager.getDisplayPrice(productId),
            imageUrl = com.fendebex.home.R.drawable.img_wave_pro_home,
            productTitle = resourceContext.getString(
                com.fendebex.commons.R.string.SHOP_COLLECTION_WAVE_PRO_SUBTITLE
            )
        )
        "core_2" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(com.fendebex.commons.R.string.HOME_CARD_PRODUCT_CORE_TWO_TITLE),
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_PRODUCT_CORE_VIBRATING_METRONOME
            ),
            displayPrice = priceManager.getDisplayPrice(productId),
            imageUrl = com.fendebex.home.R.drawable.sb_core_watch,
            productTitle = resourceContext.getString(
                com.fendebex.commons.R.string.FIRST_STEPS_TITLE_1
            )
        )
        "pulse" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(
                com.fendebex.commons.R.string.METRONOME_BPM_DIAL_PULSE_TITLE
            ),
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_PULSE_PRODUCT_DESCRIPTION
            ),
            displayPrice = priceManager.getDisplayPrice(productId),
            imageUrl = com.fendebex.home.R.drawable.img_bg_pulse_card,
            productTitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_PULSE_PRODUCT_DESCRIPTION
            )
        )
        "accessories" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_CARD_WEARABLE_ACCESSORIES
            ),
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_WEARABLE_PRODUCT_DESCRIPTION
            ),
            displayPrice = priceManager.getDisplayPrice(productId),
            imageUrl = com.fendebex.home.R.drawable.img_bg_accessories,
            productTitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_WEARABLE_PRODUCT_DESCRIPTION
            )
        )
        "minuendo" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_PRODUCT_CARD_MINUENDO_EARPLUGS
            ),
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_CARD_PRODUCT_MINUENDO_SUBTITLE
            ),
            displayPrice = priceManager.getDisplayPrice(productId),
            imageUrl = com.fendebex.home.R.drawable.img_bg_minuendo_card,
            productTitle = resourceContext.getString(
                com.fendebex.commons.R.string.HOME_CARD_PRODUCT_MINUENDO_SUBTITLE
            )
        )
        "subscription" -> ProductCardModel(
            id = productId,
            name = resourceContext.getString(
                com.fendebex.commons.R.string.GENERAL_SUBSCRIPTION_TITLE
            ),
            nameColorAttr = com.fendebex.commons.R.attr.plusHighlightColor,
            imageUrl = com.fendebex.home.R.drawable.img_bg_sub_card,
            subtitle = resourceContext.getString(
                com.fendebex.commons.R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE
            ),
            displayPrice = _subscriptionProductCardContent.value.displayPrice,
            productTitle = _subscriptionProductCardContent.value.productTitle
                ?: when {
                    // Example: a plus user with auto-renewal off sees the renew subtitle. Wearable
                    // users need auto-renewal on, so they never reach this branch and get the
                    // wearable header instead. Everyone else gets the upgrade text.
                    visibilityContext.isPlusUser && !visibilityContext.isAutoRenewalOn ->
                        resourceContext.getString(
                            com.fendebex.commons.R.string.RENEW_YOUR_SUBSCRIPTION_SUBTITLE
                        )
                    visibilityContext.isWearableUser ->
                        resourceContext.getString(
                            com.fendebex.commons.R.string.PAYWALL_HEADER_TITLE_WEARABLE
                        )
                    else ->
                        resourceContext.getString(
                            com.fendebex.commons.R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE
                        )
                },
            ctaText =
                _subscriptionProductCardContent.value.ctaText
        )
        else -> null
    }

    /**
     * Rows mapped to null, such as `TopAreaRowModel`, are pinned: they cannot be excluded,
     * reordered or removed through the customization lists.
     */
    private fun HomeRowModel.getSectionType(): HomeSectionType? = when (this) {
        is DiscountRowModel -> HomeSectionType.PROMOTIONS
        is PracticeLevelRowModel -> HomeSectionType.PRACTICE_LEVEL
        is PracticeCalendarRowModel -> HomeSectionType.PRACTICE_CALENDAR
        is ProductCarouselRowModel -> HomeSectionType.FEATURED_PRODUCTS
        is HighScoresRowModel -> HomeSectionType.HIGH_SCORES
        is TotalPracticeTimeRowModel -> HomeSectionType.TOTAL_PRACTICE_TIME
        is TotalPracticeSessionsRowModel -> HomeSectionType.TOTAL_PRACTICE_SESSIONS
        is MostPlayedSongsRowModel -> HomeSectionType.MOST_PLAYED_SONGS
        is RecentPracticeRowModel -> HomeSectionType.RECENT_PRACTICE
        is NewsletterRowModel -> HomeSectionType.NEWSLETTER
        is PracticeReminderRowModel -> HomeSectionType.PRACTICE_REMINDER
        else -> null
    }

    /**
     * Loads the layout for the current user and plus status, and cancels any earlier load. The
     * cache is shown first. When signed in, the server copy is tried next, otherwise the local
     * store is used. Before applying the result, it checks that neither the user nor the plus
     * status changed meanwhile.
     */
    @Suppress("LongMethod")
    fun reloadCustomization() {
        customizationReloadJob?.cancel()
        customizationReloadJob = viewModelScope.launch {
            val requestedParseUserId = ParseUser.getCurrentUser()?.objectId
            val requestedIsPlusUser = currentIsPlusUser()
            val cached = customizationStore.getCachedStateFor(requestedIsPlusUser)
            if (cached != null) {
                _customization.value = applyNewsletterVisibility(cached.state)
                _bannerUnlockClicked.value = cached.unlockClicked
            }
            val load = withContext(Dispatchers.IO) {
                val isPlus = requestedIsPlusUser
                if (ParseUser.getCurrentUser()?.objectId?.isNotBlank() == true) {
                    val serverState = customizationStore.fetchCustomizationState()
                    if (serverState != null) {
                        customizationStore.setCachedState(isPlus, serverState, false)
                        // Server state always resets the unlock flag to false, both in the cache
                        // and in the returned pair.
                        return@withContext Pair(serverState, false)
                    }
                }
                // Reached when signed out or when the server returns nothing. The local layout and
                // unlock flag are re-cached for this plus status.
                val localState = customizationStore.load(isPlus)
                val localUnlock = customizationStore.getUnlockClicked()
                customizationStore.setCachedState(isPlus, localState, localUnlock)
                Pair(localState, localUnlock)
            }
            val currentParseUserId = ParseUser.getCurrentUser()?.objectId
            // The nested call cancels this job, since it is still `customizationReloadJob`, and
            // starts a load for the new identity. Returning right after keeps the stale result
            // from being applied.
            if (requestedParseUserId != currentParseUserId || requestedIsPlusUser != currentIsPlusUser()) {
                reloadCustomization()
                return@launch
            }
            _bannerUnlockClicked.value = load.second
            _customization.value = applyNewsletterVisibility(load.first)
            _isCustomizationLoaded.value = true
            // Runs after the layout is applied, so the verification result can immediately show or
            // hide the newsletter card in the loaded layout.
            refreshNewsletterVerificationState()
        }
    }

    /**
     * Calls that arrive while an earlier token bump is still active are dropped, so a burst of
     * requests costs at most one extra rebuild each time.
     */
    fun refreshRows() {
        viewModelScope.launch {
            if (rowRefreshJob?.isActive == true) return@launch
            rowRefreshJob = viewModelScope.launch {
                // Bumping the token makes the combined rows flow rebuild.
                _refreshToken.update { it + 1 }
            }
        }
    }

    /**
     * Rebuilds rows when the active campaign ends. If the campaign id and end time equal the ones
     * already scheduled, the running timer is kept. A missing end time cancels the timer and
     * records null. An end time already past fires at once.
     */
    internal fun scheduleCampaignExpiryRefresh() {
        val campaign = MarketingCampaign.activeCampaign
        val endTimeForCampaign = campaign?.getEndTimeForCampaign()
        val expiry = endTimeForCampaign?.let { campaign?.objectId to it }
        if (expiry == scheduledCampaignExpiry) return

        campaignExpiryJob?.cancel()
        scheduledCampaignExpiry = expiry
        if (endTimeForCampaign == null) return

        campaignExpiryJob = viewModelScope.launch {
            // Example: an end time 5000 ms from now waits 5000 ms. A negative delay skips waiting.
            val delayMs = endTimeForCampaign - System.currentTimeMillis()
            if (delayMs > 0L) {
                kotlinx.coroutines.delay(delayMs)
            }
            syncCampaignUnveiledKey()
            refreshRows()
        }
    }

    /**
     * Without this, the banner storage would keep calling a listener bound to a cleared view
     * model.
     */
    override fun onCleared() {
        HomeBannerStorage.removeBannerUpdateListener(bannerUpdateListener)
        super.onCleared()
    }

    /**
     * When the calculator finishes, it calls back and the rows are rebuilt on the view model's
     * scope, so the practice level row shows the new data.
     */
    private fun refreshPracticeLevelAnalytics() {
        PracticeLevelCalculator.refreshAnalytics(appContext) {
            viewModelScope.launch {
                refreshRows()
            }
        }
    }

    fun updateSubscriptionPromoContent(content: SubscriptionPromoContent) {
        // Equal content is ignored, so repeated pushes of the same texts trigger no rebuild.
        if (_subscriptionPromoContent.value == content) return
        _subscriptionPromoContent.value = content
        refreshRows()
    }

    fun updateSubscriptionProductCardContent(
        content: SubscriptionProductCardContent
    ) {
        // Equal content is ignored here too, which avoids rebuilding rows for unchanged card
        // texts.
        if (_subscriptionProductCardContent.value == content) return
        _subscriptionProductCardContent.value = content
        refreshRows()
    }

    /**
     * Loads the Shopify country info, then refreshes seasonal and personal campaigns.
     * Skipped while a deeplink campaign is active or pending.
     */
    fun refreshPromotionsCampaign() {
        if (CampaignManager.hasDeeplinkActiveOrPending()) return
        val query = ParseQuery.getQuery(ShopifyCountryInfo::class.java)
        query.whereEqualTo(
            "countryCode",
            CountryCode.getCountryCode(appContext)
        )
        // The query error is ignored. The stored country info is replaced only when a record came
        // back, and campaigns are refreshed in both cases.
        query.getFirstInBackground { shopifyCountryInfo, _ ->
            if (shopifyCountryInfo != null) {
                ShopifyCountryInfo.shopifyCountryInfo = shopifyCountryInfo
            }
            CampaignManager.refreshSeasonalAndPersonalCampaigns(
                appContext,
                marketingCampaignListener
            )
        }
    }

    /**
     * Handle discount unveil in-app. Sets preference and refreshes the promotions row.
     */
    fun onPromotionUnveilClicked() {
        val campaign = MarketingCampaign.activeCampaign ?: return
        val discountUnveiledKey = campaign.getDiscountUnveiledPreferenceKey()
        // Without a campaign key there is no flag to set, so the click does nothing.
        if (discountUnveiledKey.isNullOrBlank()) return
        // In debuggable builds, this also turns on the debug unveil preference.
        if ((appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SharedPreferencesUtils.setBoolean(
                appContext,
                "debug_marketing_campaign_unveil_enabled",
                true
            )
        }
        SharedPreferencesUtils.setBoolean(appContext, discountUnveiledKey, true)
        SharedPreferencesUtils.setBoolean(appContext, "marketing_campaign_coupon_unlocked", true)
        MarketingCampaignUtil.saveDiscountTitle(appContext, discountUnveiledKey)
        refreshRows()
    }

    /**
     * If this campaign's key does not match the previously active campaign, its unveiled flag and
     * the coupon flag are cleared, so a new campaign starts hidden. `saveDiscountTitle` is then
     * called with this key either way.
     */
    internal fun syncCampaignUnveiledKey() {
        val campaign = MarketingCampaign.activeCampaign ?: return
        val unveiledKey = campaign.getDiscountUnveiledPreferenceKey() ?: return
        if (!MarketingCampaignUtil.isPreviousActiveMarketingCampaign(appContext, unveiledKey)) {
            SharedPreferencesUtils.setBoolean(appContext, unveiledKey, false)
            SharedPreferencesUtils.setBoolean(
                appContext,
                "marketing_campaign_coupon_unlocked",
                false
            )
        }
        MarketingCampaignUtil.saveDiscountTitle(appContext, unveiledKey)
    }

    /**
     * Evaluated on every call, so each row build and layout load sees the current subscription
     * status.
     */
    internal fun currentIsPlusUser(): Boolean =
        isPlusUserForHomeV4(CommonAppContext.context)

    /**
     * Returns null when there is no signed-in user or the user is not registered. The top area
     * then has no custom banner.
     */
    private fun buildBannerImagePath(): String? {
        val context = CommonAppContext.context
        val userId = ParseUser.getCurrentUser()?.objectId ?: return null
        if (!com.fendebex.user.utils.ParseUserUtils().isRegistered()) return null
        return HomeBannerStorage.getBannerFile(context, userId)?.absolutePath
    }

    /**
     * Returns 0 in the same cases as the path. The version is part of `TopAreaRowModel`, so a new
     * banner version yields a different model even when the path is the same.
     */
    private fun buildBannerImageVersion(): Long {
        val context = CommonAppContext.context
        val userId = ParseUser.getCurrentUser()?.objectId ?: return 0L
        if (!com.fendebex.user.utils.ParseUserUtils().isRegistered()) return 0L
        return HomeBannerStorage.getBannerVersion(context, userId)
    }

    /**
     * The greeting is built from registration, full name, whether the user practiced today,
     * birthday and account creation date. It counts as not practiced when no streak object exists.
     */
    private fun buildGreetingText(): String {
        val parseUtils = com.fendebex.user.utils.ParseUserUtils()

        // The greeting is localized with the ViewModel's resourceContext
        return WelcomeHelper().getHomeGreetingText(
            context = resourceContext,
            isRegistered = parseUtils.isRegistered(),
            userName = parseUtils.getUserCompleteName(),
            hasPracticedToday = PracticeTrackingStreak.streakUserObject?.hasPracticedToday()
                ?: false,
            userBirthday = ParseUser.getCurrentUser()?.getDate("birthday"),
            userCreatedAt = ParseUser.getCurrentUser()?.createdAt
        )
    }
    /**
     * Negative or missing streak day counts become 0. Practiced days default to empty for real
     * rows.
     */
    private fun buildPracticeCalendarRowModel(
        practicedDays: Set<LocalDate> = emptySet()
    ): PracticeCalendarRowModel {
        val streak = PracticeTrackingStreak.streakUserObject
        val daysStreak = streak?.streakDays?.takeIf { it >= 0 } ?: 0
        return PracticeCalendarRowModel(
            currentStreak = daysStreak,
            practicedDays = practicedDays,
            streak = streak?.toPracticeStreakSnapshot(),
            isStreakCloudRefreshInProgress = PracticeStreakCloudRefreshState.inProgress
        )
    }

    /**
     * Same provider rules as high scores: without a provider the row is built from 0 minutes, and
     * a null result removes the row.
     */
    private fun buildPracticeLevelRowModel(): PracticeLevelRowModel? {
        val practiceLevelData = practiceLevelProvider?.invoke()
        if (practiceLevelProvider != null && practiceLevelData == null) return null
        return PracticeLevelCalculator.buildRowModel(
            resourceContext,
            practiceLevelData?.totalPracticeMinutes ?: 0
        )
    }
}

/**
 * 60 × 24 × 60 × 60 × 1000 = 5,184,000,000 ms, the same value as the 60-day literal used for the
 * newsletter checks.
 */
private const val NEWSLETTER_REFRESH_INTERVAL_MS = 60 * 24 * 60 * 60 * 1000L

// The first row keeps its position; only rows after it are reordered.
internal fun List<HomeRowModel>.swapWithPrevious(id: String): List<HomeRowModel> {
    // `index <= 1` covers a missing id (-1), the first row (0) and the second row (1), since
    // moving the second up would displace the first. Example: [top, A, B] moving B up gives [top,
    // B, A].
    val index = indexOfFirst { it.id == id }
    if (index <= 1) return this
    return toMutableList().apply {
        val tmp = this[index - 1]
        this[index - 1] = this[index]
        this[index] = tmp
    }
}

internal fun List<HomeRowModel>.swapWithNext(id: String): List<HomeRowModel> {
    val index = indexOfFirst { it.id == id }
    // Does nothing for a missing id, the first row or the last row. Example: [top, A, B] moving A
    // down gives [top, B, A].
    if (index == -1 || index >= lastIndex || index == 0) return this
    return toMutableList().apply {
        val tmp = this[index + 1]
        this[index + 1] = this[index]
        this[index] = tmp
    }
}

/**
 * Reads the saved language tag, falling back to the device default when it is missing or blank. It
 * then returns a configuration context with that locale set both as the primary locale and as the
 * locale list. The receiver's own configuration is copied, not changed.
 */
internal fun Context.homeLocalizedResourceContext(): Context {
    val selectedLanguage = SharedPreferencesUtils.getString(
        this,
        "Locale.Helper.Selected.Language",
        Locale.getDefault().toLanguageTag()
    )
    val locale = Locale.forLanguageTag(
        selectedLanguage.ifBlank { Locale.getDefault().toLanguageTag() }
    )
    val config = Configuration(resources.configuration).apply {
        setLocale(locale)
        setLocales(LocaleList(locale))
    }
    return createConfigurationContext(config)
}

/**
 * The first locale's tag, or empty when the list has none. `updateResourceContext` compares these
 * tags to detect a language change.
 */
internal fun Configuration.homeLocaleTag(): String {
    return locales.get(0)?.toLanguageTag().orEmpty()
}
