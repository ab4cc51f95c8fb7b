/*
 * Tracks which marketing campaign is active and which source set it: seasonal, personal or
 * deeplink. Refreshes fetch the personal campaign first and fall back to seasonal. Each callback
 * compares the audience key and identity generation captured at request time with the current
 * ones, and drops its result if they differ. A deeplink push saves the current campaign onto a
 * stack of frames and clears it, and a pop restores it. Seasonal and personal refreshes are
 * skipped while any frame exists. Writes to MarketingCampaign.activeCampaign, its discount flag
 * and currentSource all happen under lock.
 */
package com.fendebex.commons.campaigns.utils

import android.content.Context
import android.util.Log
import com.parse.ParseUser
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUserListener
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object CampaignManager {

    /**
     * Each source has a rank in precedenceOf, and the rank only matters when an apply is not a
     * validated refresh.
     */
    enum class Source { NONE, SEASONAL, PERSONAL, DEEPLINK }

    /**
     * Guards the frame stack, currentSource and the shared MarketingCampaign fields so that they
     * change together.
     */
    private val lock = Any()
    /**
     * Incremented when a refresh starts, and decremented once on each callback path in this object
     * through finishCampaignRefresh.
     */
    private val campaignRefreshesInFlight = AtomicInteger(0)
    // Bumped on user change so that in-flight requests for the previous user are discarded
    private val campaignIdentityGeneration = AtomicLong(0)
    /**
     * Gives each pushed frame a unique id starting at 1, so a frame can be found after other
     * frames have been pushed or popped.
     */
    private val deeplinkFrameGeneration = AtomicLong(0)

    @Volatile
    private var currentSource: Source = Source.NONE

    /**
     * True while at least one counted refresh has not reached finishCampaignRefresh.
     */
    fun isCampaignRefreshInProgress(): Boolean = campaignRefreshesInFlight.get() > 0

    /**
     * A rank of 3 for DEEPLINK means a deeplink apply is never blocked, because the test in
     * setIfHigher is greater-or-equal.
     */
    private fun precedenceOf(s: Source): Int = when (s) {
        Source.NONE -> 0
        Source.SEASONAL -> 1
        Source.PERSONAL -> 2
        Source.DEEPLINK -> 3
    }

    fun refreshSeasonalAndPersonalCampaigns(
        context: Context,
        listener: MarketingCampaignListener?
    ) {
        // Returns before incrementing the counter, so a skipped refresh never shows as in
        // progress.
        if (hasDeeplinkActiveOrPending()) {
            Log.d("MC_", "refreshSeasonalAndPersonalCampaigns: skipping because deeplink is active or pending")
            return
        }

        campaignRefreshesInFlight.incrementAndGet()
        // Both values are captured before the fetch so that the callbacks can tell whether a user
        // change happened in between.
        val requestGeneration = campaignIdentityGeneration.get()
        val requestedAudience = campaignAudienceKey()

        Log.d(
            "MC_",
            "refreshSeasonalAndPersonalCampaigns: start (deeplinkPending=false, user=${ParseUser.getCurrentUser()?.objectId ?: "anonymous"})"
        )
        MarketingCampaignForUser.fetchMarketingCampaignForUser(object : MarketingCampaignForUserListener {
            override fun gotCampaignForUser(
                title: String?,
                message: String?,
                positiveButtonTitle: String?,
                negativeButtonTitle: String?,
                showAlert: Boolean,
                campaignName: String?,
                campaignForUser: MarketingCampaignForUser?
            ) {
                // The stale check runs first, so a response for an old identity never reaches the
                // deeplink check or the shared state.
                if (!isCurrentCampaignRequest(requestedAudience, requestGeneration)) {
                    discardStaleCampaignRefresh(requestedAudience, requestGeneration)
                    return
                }
                if (hasDeeplinkActiveOrPending()) {
                    Log.d("MC_", "refreshSeasonalAndPersonalCampaigns: skipping personal apply because deeplink is active")
                    finishCampaignRefresh()
                    return
                }

                Log.d("MC_", "got personal campaign for user...")
                // If there is a personal result but no campaign, applyAndNotify still sets the
                // source to PERSONAL with a null campaign and calls noCampaignAvailable.
                val personalCampaign = campaignForUser?.marketingCampaign

                // Finishing before the apply means listener callbacks inside applyAndNotify
                // already see this refresh as done.
                finishCampaignRefresh()
                applyAndNotify(
                    personalCampaign,
                    Source.PERSONAL,
                    listener,
                    notifyAvailable = true,
                    personalCampaignForUser = campaignForUser,
                    replaceValidatedRefreshState = true
                )
            }

            override fun noPersonalCampaignAvailable() {
                if (!isCurrentCampaignRequest(requestedAudience, requestGeneration)) {
                    discardStaleCampaignRefresh(requestedAudience, requestGeneration)
                    return
                }

                Log.d("MC_", "noPersonalCampaignAvailable → fetching seasonal (user=${ParseUser.getCurrentUser()?.objectId ?: "anonymous"})")

                if (hasDeeplinkActiveOrPending()) {
                    Log.d("MC_", "refreshSeasonalAndPersonalCampaigns: skipping seasonal fetch because deeplink appeared")
                    finishCampaignRefresh()
                    return
                }

                // The counter is left alone here; fetchSeasonalForRequest decrements it once for
                // this same refresh on each of its paths.
                fetchSeasonalForRequest(requestedAudience, requestGeneration, listener)
            }
        }, context)
    }

    /**
     * Only the seasonal fetch runs, and it follows the same skip and counter rules as the combined
     * refresh.
     */
    fun refreshSeasonalCampaign(listener: MarketingCampaignListener?) {
        if (hasDeeplinkActiveOrPending()) return

        campaignRefreshesInFlight.incrementAndGet()
        val requestGeneration = campaignIdentityGeneration.get()
        fetchSeasonalForRequest(campaignAudienceKey(), requestGeneration, listener)
    }

    private fun fetchSeasonalForRequest(
        requestedAudience: String,
        requestGeneration: Long,
        listener: MarketingCampaignListener?
    ) {
        MarketingCampaign.fetchMarketingCampaign { seasonal ->
            if (!isCurrentCampaignRequest(requestedAudience, requestGeneration)) {
                discardStaleCampaignRefresh(requestedAudience, requestGeneration)
                return@fetchMarketingCampaign
            }
            if (hasDeeplinkActiveOrPending()) {
                finishCampaignRefresh()
                return@fetchMarketingCampaign
            }

            // A null seasonal result becomes NONE. Because of the replace flag it still overwrites
            // a PERSONAL state; for example, PERSONAL followed by a null seasonal result ends as
            // NONE with no campaign.
            val source = if (seasonal != null) Source.SEASONAL else Source.NONE
            finishCampaignRefresh()
            applyAndNotify(
                seasonal,
                source,
                listener,
                notifyAvailable = true,
                replaceValidatedRefreshState = true
            )
        }
    }

    private fun finishCampaignRefresh() {
        // Clamped at zero, so an extra decrement cannot make the counter negative.
        campaignRefreshesInFlight.updateAndGet { (it - 1).coerceAtLeast(0) }
    }

    private fun campaignAudienceKey(): String = ParseUser.getCurrentUser()?.objectId ?: "anonymous"

    /**
     * Both must match. The audience alone misses a reset for the same account, and the generation
     * alone misses a user change with no reset.
     */
    private fun isCurrentCampaignRequest(requestedAudience: String, requestGeneration: Long): Boolean =
        requestedAudience == campaignAudienceKey() && requestGeneration == campaignIdentityGeneration.get()

    private fun discardStaleCampaignRefresh(requestedAudience: String, requestGeneration: Long) {
        finishCampaignRefresh()
        Log.d(
            "MC_9837",
            "campaign_refresh_discarded requestedAudience=$requestedAudience currentAudience=${campaignAudienceKey()} " +
                "requestGeneration=$requestGeneration currentGeneration=${campaignIdentityGeneration.get()}"
        )
    }

    /**
     * The caller's listener gets gotPlusOfferDeepLinkCampaign on success, or noCampaignAvailable
     * and then onNotFound when nothing is found.
     */
    fun pushDeeplink(
        identifier: String,
        listener: MarketingCampaignListener,
        onReady: () -> Unit,
        onNotFound: (() -> Unit)? = null
    ) {
        val requestedAudience = campaignAudienceKey()
        val requestGeneration = campaignIdentityGeneration.get()
        val frameId = deeplinkFrameGeneration.incrementAndGet()
        // Save the current campaign state so it can be restored when the deeplink is popped
        val state = synchronized(lock) {
            // Pushing the frame makes hasDeeplinkActiveOrPending true at once, so refreshes
            // started during the fetch are skipped.
            State(MarketingCampaign.activeCampaign, currentSource, frameId).also {
                stack.addLast(it)
                MarketingCampaign.activeCampaign = null
                MarketingCampaign.anyDiscountCampaignAvailable = false
                currentSource = Source.NONE
            }
        }

        Log.d("MC_", "fetching marketing campaign with deeplink id = $identifier")
        MarketingCampaign.fetchMarketingCampaignWithDeepLink(object : MarketingCampaignListener {
            override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {
                if (!isCurrentCampaignRequest(requestedAudience, requestGeneration)) {
                    discardStaleDeeplinkFrame(state, requestedAudience, requestGeneration)
                    return
                }
                Log.d("MC_", "@PUSHDEEPLINK: ${marketingCampaign?.name}")
                // notifyAvailable is false because the next line sends the deeplink-specific
                // callback. The frame stays on the stack until popDeeplink, even when the campaign
                // is null.
                applyAndNotify(marketingCampaign, Source.DEEPLINK, listener, notifyAvailable = false)
                listener.gotPlusOfferDeepLinkCampaign(marketingCampaign)
                onReady()
            }

            override fun noCampaignAvailable() {
                if (!isCurrentCampaignRequest(requestedAudience, requestGeneration)) {
                    discardStaleDeeplinkFrame(state, requestedAudience, requestGeneration)
                    return
                }
                // On no result, the frame is dropped and its pre-push snapshot is put back, or
                // handed to a later frame, so seasonal and personal refreshes are no longer blocked.
                dropDeeplinkFrame(state)
                listener.noCampaignAvailable()
                onNotFound?.invoke()
            }

            override fun gotAllAvailableCampaigns() {
                if (!isCurrentCampaignRequest(requestedAudience, requestGeneration)) {
                    discardStaleDeeplinkFrame(state, requestedAudience, requestGeneration)
                    return
                }
                dropDeeplinkFrame(state)
                listener.noCampaignAvailable()
                onNotFound?.invoke()
            }
        }, identifier)
    }

    /**
     * Removes a frame by id and moves its snapshot to where it still matters. For example, with
     * frames [f1, f2], dropping f1 removes index 0, and f2 then takes f1's snapshot, so popping f2
     * restores the pre-f1 state and not the cleared state f1 left behind. If the dropped frame was
     * the top one, the snapshot is restored directly.
     */
    private fun dropDeeplinkFrame(savedState: State) {
        synchronized(lock) {
            val index = stack.indexOfFirst { it.frameId == savedState.frameId }
            // The frame may already be gone after resetForUserChange or a stale discard; in that
            // case nothing changes.
            if (index < 0) return
            stack.removeAt(index)
            if (index < stack.size) {
                stack[index] = stack[index].copy(campaign = savedState.campaign, source = savedState.source)
            } else {
                MarketingCampaign.activeCampaign = savedState.campaign
                MarketingCampaign.anyDiscountCampaignAvailable = savedState.campaign?.isActive == true
                currentSource = savedState.source
            }
        }
    }

    /**
     * Removes the frame without restoring its snapshot, because that snapshot belongs to the
     * previous identity, whose state resetForUserChange already cleared.
     */
    private fun discardStaleDeeplinkFrame(
        savedState: State,
        requestedAudience: String,
        requestGeneration: Long
    ) {
        synchronized(lock) {
            stack.removeAll { it.frameId == savedState.frameId }
        }
        Log.d(
            "MC_9837",
            "deeplink_campaign_discarded requestedAudience=$requestedAudience currentAudience=${campaignAudienceKey()} " +
                "requestGeneration=$requestGeneration currentGeneration=${campaignIdentityGeneration.get()}"
        )
    }


    /**
     * Removes the newest frame and makes its saved campaign and source current again.
     */
    fun popDeeplink(listener: MarketingCampaignListener? = null) {
        Log.d("MC_", "popping up a deeplink from stack...")
        val savedState = synchronized(lock) { stack.removeLastOrNull() }

        // With no frame left, only a leftover DEEPLINK source is cleared, and the listener is told
        // only when something was cleared.
        if (savedState == null) {
            val restored = synchronized(lock) {
                if (currentSource == Source.DEEPLINK) {
                    MarketingCampaign.activeCampaign = null
                    MarketingCampaign.anyDiscountCampaignAvailable = false
                    currentSource = Source.NONE
                    true
                } else {
                    false
                }
            }
            Log.d(
                "MC_",
                if (restored) {
                    "popDeeplink: cleared dangling deeplink state with empty stack"
                } else {
                    "popDeeplink: nothing to restore"
                }
            )
            if (restored && listener != null) {
                listener.noCampaignAvailable()
            }
            return
        }

        synchronized(lock) {
            MarketingCampaign.activeCampaign = savedState.campaign
            // The discount flag is worked out again from the restored campaign, so a null or
            // inactive campaign gives false.
            MarketingCampaign.anyDiscountCampaignAvailable = savedState.campaign?.isActive == true
            currentSource = savedState.source
        }

        Log.d("MC_", "restored source=${currentSource} name=${savedState.campaign?.name}")

        if (listener != null) {
            // Called after any restore, even when the restored campaign is null.
            listener.gotAllAvailableCampaigns()
        }
    }

    /**
     * Returns the snapshot in the newest frame, that is, whatever was active just before the
     * latest push.
     */
    fun getPreviousCampaign(): MarketingCampaign? = synchronized(lock) { stack.lastOrNull()?.campaign }

    fun hasDeeplinkActiveOrPending(): Boolean = synchronized(lock) {
        stack.isNotEmpty() || currentSource == Source.DEEPLINK
    }

    fun logAvailableCampaignsInsideStack() {
        Log.d("MC_", "available campaigns inside stack = $stack")
    }

    /**
     * Whether the listener is notified depends on notifyAvailable and on whether campaign is null,
     * not on whether setIfHigher applied the change.
     */
    internal fun applyAndNotify(
        campaign: MarketingCampaign?,
        source: Source,
        listener: MarketingCampaignListener?,
        notifyAvailable: Boolean,
        personalCampaignForUser: MarketingCampaignForUser? = null,
        replaceValidatedRefreshState: Boolean = false
    ) {
        val applied = setIfHigher(campaign, source, replaceValidatedRefreshState)

        // A DEEPLINK apply leaves MarketingCampaignForUser.activeCampaign untouched, while an
        // applied SEASONAL or NONE result clears it.
        if (applied && source == Source.PERSONAL) {
            MarketingCampaignForUser.activeCampaign = personalCampaignForUser
        } else if (applied && source != Source.DEEPLINK) {
            MarketingCampaignForUser.activeCampaign = null
        }

        if (notifyAvailable) {
            if (campaign != null) {
                listener?.gotAllAvailableCampaigns()
            } else {
                listener?.noCampaignAvailable()
            }
        }

        Log.d("MC_", "notifyAvailable=$notifyAvailable applied=$applied from=$source")
        Log.d("MC_9837", "campaign_refresh_applied source=$source campaign=${campaign?.name} applied=$applied")
    }

    // A validated refresh may replace anything except an active deeplink; otherwise precedence decides
    private fun setIfHigher(
        campaign: MarketingCampaign?,
        source: Source,
        replaceValidatedRefreshState: Boolean
    ): Boolean = synchronized(lock) {
        val sourceRank = precedenceOf(source)
        val currentRank = precedenceOf(currentSource)
        // For example, when the current source is PERSONAL (rank 2), a seasonal refresh (rank 1)
        // replaces it through this branch, although ranks alone would block it. A current DEEPLINK
        // still blocks any refresh.
        val allow = if (replaceValidatedRefreshState) {
            currentSource != Source.DEEPLINK || source == Source.DEEPLINK
        } else {
            sourceRank >= currentRank
        }
        if (allow) {
            MarketingCampaign.activeCampaign = campaign
            MarketingCampaign.anyDiscountCampaignAvailable = campaign?.isActive == true
            currentSource = source
            Log.d("MC_", "apply OK: source=$source name=${campaign?.name}")
            true
        } else {
            Log.d("MC_", "apply BLOCKED by precedence: incoming=$source current=${currentSource}")
            false
        }
    }

    fun resetForUserChange() {
        // Bumping the generation makes every callback still waiting for the old identity fail
        // isCurrentCampaignRequest and discard itself.
        campaignIdentityGeneration.incrementAndGet()
        synchronized(lock) {
            stack.clear()
            MarketingCampaign.activeCampaign = null
            MarketingCampaignForUser.activeCampaign = null
            MarketingCampaign.anyDiscountCampaignAvailable = false
            // The discount badge values are cleared along with the campaigns so the previous
            // user's values are not shown.
            MarketingCampaign.discountBadgePercentage = null
            MarketingCampaign.discountBadgePercentageForVoucher = null
            currentSource = Source.NONE
        }
        Log.d("MC_9837", "campaign_state_reset_for_user_change")
    }

    /**
     * Only this fixed set of keys returns true; any other value, negative ones included, returns
     * false.
     */
    fun isDeeplinkFromKey(fromKey: Int): Boolean = when (fromKey) {
        7, 8, 16, 17,
        19, 20, 21, 22, 23 -> true
        else -> false
    }

    /**
     * A snapshot of the campaign and source taken at push time, tagged with the frame's id;
     * pushDeeplink always sets an id of 1 or more.
     */
    data class State(
        val campaign: MarketingCampaign?,
        val source: Source,
        val frameId: Long = 0,
    )

    /**
     * Deeplink frames, newest last; it is changed only inside synchronized(lock).
     */
    private val stack = ArrayDeque<State>()
}
