package com.fendebex.home.v4.persistence

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.parse.ParseUser
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.v4.model.HomeCustomizationState
import com.fendebex.home.v4.model.HomeSectionType
import com.fendebex.home.v4.model.apps.AppShortcutType
import com.fendebex.user.utils.ParseUserUtils
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.first

// In-memory cache for quick access, keyed by the user that produced the cache.
private var cachedUserScopeId: String? = null
/**
 * Top-level state shared by every store instance in the process. It is valid only together with
 * the matching plan flag and user scope.
 */
private var cachedState: HomeCustomizationState? = null
private var cachedIsPlusUser: Boolean? = null
private var cachedUnlockClicked: Boolean? = null

class HomeCustomizationStore(
    private val context: Context
) {

    private val INCLUDED_APPS_BASE = "included_apps"
    private val EXCLUDED_APPS_BASE = "excluded_apps"
    private val INCLUDED_CARDS_BASE = "included_cards_ordered"
    private val EXCLUDED_CARDS_BASE = "excluded_cards"
    private val SAVED_FOR_PLUS_USER_BASE = "saved_for_plus_user"
    private val BANNER_UNLOCK_CLICKED_BASE = "banner_unlock_clicked"

    data class CachedCustomization(
        val state: HomeCustomizationState,
        val unlockClicked: Boolean
    )

    fun getCachedStateFor(isPlusUser: Boolean): CachedCustomization? {
        // Don't hand out cache built for a different plan or a different user —
        // otherwise a user's saved customization leaks into another user's UI
        // (or into a default state when the real one should be a custom save).
        if (cachedIsPlusUser != isPlusUser) return null
        /**
         * The scope is recomputed on each call, so a login or logout makes the cache miss.
         */
        if (cachedUserScopeId != currentUserScopeId()) return null
        val state = cachedState ?: return null
        /**
         * Both state and unlock flag must have been set for a hit.
         */
        val unlockClicked = cachedUnlockClicked ?: return null
        return CachedCustomization(state = state, unlockClicked = unlockClicked)
    }

    suspend fun getUnlockClicked(): Boolean {
        val userScopeId = currentUserScopeId()
        return getDataStore(context).data.first()[bannerUnlockClickedKey(userScopeId)] ?: false
    }

    suspend fun setUnlockClicked() {
        val userScopeId = currentUserScopeId()
        getDataStore(context).edit { prefs ->
            prefs[bannerUnlockClickedKey(userScopeId)] = true
        }
    }

    suspend fun load(isPlusUser: Boolean): HomeCustomizationState {
        val prefs = getDataStore(context).data.first()
        val userScopeId = currentUserScopeId()
        val includedAppsKey = includedAppsKey(userScopeId)
        val excludedAppsKey = excludedAppsKey(userScopeId)
        val includedCardsKey = includedCardsKey(userScopeId)
        val excludedCardsKey = excludedCardsKey(userScopeId)
        val savedForPlusUserKey = savedForPlusUserKey(userScopeId)
        val bannerUnlockClickedKey = bannerUnlockClickedKey(userScopeId)

        val unlockClicked = prefs[bannerUnlockClickedKey] ?: false
        val includedAppsString = prefs[includedAppsKey]
        val excludedAppsStrings = prefs[excludedAppsKey]
        val includedCardsString = prefs[includedCardsKey]
        val excludedCardsStrings = prefs[excludedCardsKey]
        // Default false: if never written, treat as "data from non-Plus user" which is safe (reset on first Plus load)
        val isSavedForPlusUser = prefs[savedForPlusUserKey] ?: false

        if (isPlusUser || unlockClicked) {
            // Plus user OR user clicked unlock - load saved customization data

            // Scenario 1: First-time Plus user (just upgraded) - reset to default
            // If Plus user flag has changed, reset to default
            if (isPlusUser != isSavedForPlusUser && !includedCardsString.isNullOrEmpty()) {
                val default = syncPromotionsDismissIntoListsForPlus(
                    applyLoggedOutHighScoresRule(userScopeId, HomeCustomizationState.default(isPlusUser)),
                    isPlusUser
                )
                save(default, isPlusUser)
                val defaultResult = applyTemporaryPromotionsDismissForNonPlus(default, isPlusUser)
                setCache(isPlusUser, defaultResult, unlockClicked)
                return defaultResult
            }

            // Scenario 2: Plus user - load and validate saved customization
            val allApps = AppShortcutType.entries
            val allCards = HomeSectionType.entries

            val excludedApps =
                excludedAppsStrings?.mapNotNull { s -> allApps.find { it.name == s } }
                    ?: emptyList()

            // Parse included apps in saved order from includedAppsString
            val includedAppsInOrder = if (!includedAppsString.isNullOrEmpty()) {
                // Names that no longer match an entry are dropped, so renamed or removed apps
                // disappear quietly.
                includedAppsString.split(",").mapNotNull { name -> allApps.find { it.name == name } }
            } else {
                emptyList()
            }

            // Get included apps (valid apps that are in saved order and not excluded)
            // If no saved order exists, use default order
            val includedApps = if (!includedAppsString.isNullOrEmpty()) {
                // Preserve saved order, but filter out any excluded items
                includedAppsInOrder.filter { it !in excludedApps }
            } else if (excludedAppsStrings != null && excludedAppsStrings.isNotEmpty()) {
                // Excluded items exist but no included order was saved
                emptyList() // Don't auto-add items that were excluded
            } else {
                // No saved order and no excluded items - use default included all
                listOf(AppShortcutType.LEARN, AppShortcutType.STATS, AppShortcutType.SHOP)
            }

            // Apps missing from both saved lists are new; they are put in front of the included apps
            val excludedAppsSet = (includedAppsInOrder + excludedApps).toSet()
            // New apps are detected only when an app order string was saved, so a first load never
            // shows every app as new.
            val newExcludedApps =
                if (!includedAppsString.isNullOrEmpty() && (includedAppsInOrder.isNotEmpty() || excludedApps.isNotEmpty())) {
                    allApps.filter { it !in excludedAppsSet }
                } else {
                    emptyList()
                }
            val excludedAppsFinal =
                if (newExcludedApps.isNotEmpty()) {
                    // New apps go before the user's ordered apps.
                    newExcludedApps + includedApps
                } else {
                    includedApps
                }

            val excludedCards =
                excludedCardsStrings?.mapNotNull { s -> allCards.find { it.name == s } }
                    ?: emptyList()

            // Parse included cards in saved order from includedCardsString
            // Preserve the exact order from DataStore - no sorting needed
            val includedCardsInOrder = if (!includedCardsString.isNullOrEmpty()) {
                includedCardsString.split(",").mapNotNull { name ->
                    allCards.find { it.name == name }
                }
            } else {
                emptyList()
            }

            // Get included cards (cards that are in saved order and not excluded)
            // If no saved order exists, use default order
            val includedCardsFiltered = (if (!includedCardsString.isNullOrEmpty()) {
                includedCardsInOrder
            } else {
                // Default cards are still filtered against the saved excluded set.
                HomeCustomizationState.default(isPlusUser).includedCards
            }).filter { it !in excludedCards }
            // If nothing is left, fall back to the default order unless cards were explicitly excluded
            val includedCards = if (includedCardsFiltered.isNotEmpty()) {
                includedCardsFiltered
            } else if (excludedCardsStrings != null && excludedCardsStrings.isNotEmpty()) {
                emptyList()
            } else {
                HomeCustomizationState.default(isPlusUser).includedCards
            }

            // Cards missing from both saved lists (except NEWSLETTER) are new;
            // they are put in front of the included cards
            val excludedCardsSet = (includedCardsInOrder + excludedCards).toSet()
            // Cards named in neither saved list, apart from NEWSLETTER, are treated as new and
            // placed before the user's order. This only runs when a card order was saved. For
            // example, with saved order "A" and excluded {B}, a new C gives [C, A].
            val newExcludedCards =
                if (!includedCardsString.isNullOrEmpty() && (includedCardsInOrder.isNotEmpty() || excludedCards.isNotEmpty() || includedCardsString.isNullOrEmpty())) {
                    allCards.filter { !excludedCardsSet.contains(it) && it != HomeSectionType.NEWSLETTER }
                } else {
                    emptyList()
                }
            val excludedCardsFinal =
                if (newExcludedCards.isNotEmpty()) newExcludedCards + includedCards else includedCards

            val shouldSave = newExcludedCards.isNotEmpty() || newExcludedApps.isNotEmpty()

            // Create state with filtered lists
            val initialState = HomeCustomizationState(
                includedApps = excludedAppsFinal, // contains all new apps sorted by the user
                excludedApps = excludedApps, // contains all apps excluded by the user
                includedCards = excludedCardsFinal, // contains all include cards sored by the user,
                excludedCards = excludedCards,
            )

            // Hide logged-out sections and sync today's promotions dismiss for Plus users.
            val base = applyLoggedOutHighScoresRule(userScopeId, initialState)
            val syncedPromotions = syncPromotionsDismissIntoListsForPlus(base, isPlusUser)
            // Saves when the plan flag differs, no card order was stored yet, new items were
            // merged, or the logged-out or Plus-promotions rules changed the lists. Otherwise the
            // stored data already matches and the write is skipped.
            if (isSavedForPlusUser != isPlusUser ||
                includedCardsString.isNullOrEmpty() ||
                shouldSave ||
                syncedPromotions != initialState
            ) {
                save(syncedPromotions, isPlusUser)
            }
            // Applied after saving, so a non-Plus user's same-day promotions dismissal is never
            // written to DataStore.
            val result = applyTemporaryPromotionsDismissForNonPlus(syncedPromotions, isPlusUser)
            setCache(isPlusUser, result, unlockClicked)

            return result
        } else {
            // Scenario 3: Non-Plus user - reset to default
            val default = applyTemporaryPromotionsDismissForNonPlus(
                applyLoggedOutHighScoresRule(userScopeId, HomeCustomizationState.default(isPlusUser)),
                isPlusUser
            )
            // Saved customization is neither read nor overwritten here. It reappears if the user
            // later gets Plus or clicks unlock.
            setCache(isPlusUser, default, unlockClicked)
            return default
        }
    }

    fun setCachedState(
        isPlusUser: Boolean,
        state: HomeCustomizationState,
        unlockClicked: Boolean
    ) {
        cachedIsPlusUser = isPlusUser
        cachedUserScopeId = currentUserScopeId()
        cachedState = state
        cachedUnlockClicked = unlockClicked
    }

    private fun setCache(isPlusUser: Boolean, state: HomeCustomizationState, unlockClicked: Boolean) {
        setCachedState(isPlusUser, state, unlockClicked)
    }

    suspend fun save(state: HomeCustomizationState, isPlusUser: Boolean) {
        // Guard: Free users must have clicked unlock to save.
        val unlockClicked = getUnlockClicked()
        if (!isPlusUser && !unlockClicked) {
            return
        }
        val userScopeId = currentUserScopeId()
        val includedAppsKey = includedAppsKey(userScopeId)
        val excludedAppsKey = excludedAppsKey(userScopeId)
        val includedCardsKey = includedCardsKey(userScopeId)
        val excludedCardsKey = excludedCardsKey(userScopeId)
        val savedForPlusUserKey = savedForPlusUserKey(userScopeId)

        getDataStore(context).edit { prefs ->
            // Save included apps in order (comma-separated)
            prefs[includedAppsKey] = state.includedApps.joinToString(",") { it.name }
            // Excluded lists are stored as sets and lose their order. Included lists are
            // comma-joined strings to keep their order, which relies on entry names having no
            // commas.
            prefs[excludedAppsKey] = state.excludedApps.map { it.name }.toSet()
            // Save included cards in order (comma-separated)
            // The order from state.includedCards is preserved exactly as provided by the user
            prefs[includedCardsKey] =
                state.includedCards.joinToString(",") { it.name }
            prefs[excludedCardsKey] =
                state.excludedCards.map { it.name }.toSet()
            // Track that this data was saved for a Plus user
            prefs[savedForPlusUserKey] = isPlusUser
        }
    }

    suspend fun save(state: HomeCustomizationState) {
        val isPlusUser = SharedPreferencesUtils.getBoolean(
            context, "is_plus_user", false
        )
        // The plan comes from SharedPreferences and defaults to false. A user without the flag and
        // without an unlock click therefore saves nothing.
        save(state, isPlusUser)
    }

    /**
     * The customization kept on the server for the signed-in user. save writes only the local
     * store, so no server copy exists and there is none to fetch.
     */
    suspend fun fetchCustomizationState(): HomeCustomizationState? = null

    suspend fun clear() {
        // Removes keys for every user scope, not only the current one.
        getDataStore(context).edit { it.clear() }
        cachedState = null
        cachedUnlockClicked = null
    }

    private fun currentUserScopeId(): String {
        val objectId = if (ParseUserUtils().isRegistered()) {
            ParseUser.getCurrentUser()?.objectId?.takeIf { it.isNotBlank() }
        } else {
            null
        }
        // Unregistered users and blank ids share one "anonymous" scope. Keys then look like
        // "included_apps-anonymous".
        return objectId ?: "anonymous"
    }

    private fun includedAppsKey(userScopeId: String): Preferences.Key<String> {
        return stringPreferencesKey("$INCLUDED_APPS_BASE-$userScopeId")
    }

    private fun excludedAppsKey(userScopeId: String): Preferences.Key<Set<String>> {
        return stringSetPreferencesKey("$EXCLUDED_APPS_BASE-$userScopeId")
    }

    private fun includedCardsKey(userScopeId: String): Preferences.Key<String> {
        return stringPreferencesKey("$INCLUDED_CARDS_BASE-$userScopeId")
    }

    private fun excludedCardsKey(userScopeId: String): Preferences.Key<Set<String>> {
        return stringSetPreferencesKey("$EXCLUDED_CARDS_BASE-$userScopeId")
    }

    private fun savedForPlusUserKey(userScopeId: String): Preferences.Key<Boolean> {
        return booleanPreferencesKey("$SAVED_FOR_PLUS_USER_BASE-$userScopeId")
    }

    /**
     * All keys are suffixed with the user scope, so each account keeps separate customization.
     */
    private fun bannerUnlockClickedKey(userScopeId: String): Preferences.Key<Boolean> {
        return booleanPreferencesKey("$BANNER_UNLOCK_CLICKED_BASE-$userScopeId")
    }

    private fun applyTemporaryPromotionsDismissForNonPlus(
        state: HomeCustomizationState,
        isPlusUser: Boolean,
    ): HomeCustomizationState {
        if (isPlusUser) return state
        if (!isPromotionsDismissedToday()) return state

        val promo = HomeSectionType.PROMOTIONS
        return state.copy(
            includedCards = state.includedCards.filter { it != promo },
            excludedCards = (state.excludedCards + promo).distinct()
        )
    }

    /**
     * For Plus users who dismissed promotions today, moves PROMOTIONS from the
     * included cards to the excluded cards.
     */
    private fun syncPromotionsDismissIntoListsForPlus(
        state: HomeCustomizationState,
        isPlusUser: Boolean,
    ): HomeCustomizationState {
        if (!isPlusUser || !isPromotionsDismissedToday()) return state
        val promo = HomeSectionType.PROMOTIONS
        // Leaving an already-synced state unchanged keeps it equal to initialState, so load does
        // not save again for this alone.
        if (promo in state.excludedCards && promo !in state.includedCards) return state
        return state.copy(
            includedCards = state.includedCards.filter { it != promo },
            excludedCards = (state.excludedCards + promo).distinct()
        )
    }

    private fun isPromotionsDismissedToday(): Boolean {
        val promotionsDismissKey =
            "home_v4_promotions_dismissed_at_ms-${ParseUser.getCurrentUser()?.objectId.orEmpty()}"
        val dismissedAtMs = SharedPreferencesUtils.getLong(context, promotionsDismissKey, 0L)
        // 0 means never dismissed or already expired.
        if (dismissedAtMs <= 0L) return false
        val zoneId = ZoneId.systemDefault()
        val dismissedDate = Instant.ofEpochMilli(dismissedAtMs).atZone(zoneId).toLocalDate()
        val todayDate = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zoneId).toLocalDate()
        // The dismissal lasts until local midnight in the system zone. For example, dismissed at
        // 23:50, it reads false at 00:05 the next day. This read also resets the stored value to
        // 0.
        if (todayDate.isAfter(dismissedDate)) {
            SharedPreferencesUtils.setLong(context, promotionsDismissKey, 0L)
            return false
        }
        return true
    }

    private fun applyLoggedOutHighScoresRule(
        userScopeId: String,
        state: HomeCustomizationState,
    ): HomeCustomizationState {
        // Only the anonymous scope hides these sections, and they are added to excludedCards
        // without duplicates.
        if (userScopeId != "anonymous") return state

        val forcedHiddenSections = setOf(
            HomeSectionType.HIGH_SCORES,
            HomeSectionType.PRACTICE_LEVEL
        )

        return state.copy(
            includedCards = state.includedCards.filterNot { it in forcedHiddenSections },
            excludedCards = (state.excludedCards + forcedHiddenSections).distinct()
        )
    }
}
