/*
 * Decides which promotional overlay prompt, if any, to load for the current Parse installation and
 * loads its localized text, all through asynchronous Parse queries. fetchAllPromotionalContent is
 * the main entry. It may first save a dirty installation, then asks getPromotionTypeToBeFetched
 * for an active campaign; that method answers through PromotionTypeToFetchListener with either
 * campaign data or a request for the installation's newest impression. Each route ends by calling
 * retrieveRequiredData on an overlay prompt or by passing null to LoadPromotionListener.
 * loadMarketingPromotionData loads a prompt for a payload naming a Promotion, and
 * retrieveLocalizedDataUsingCurrentLocaleWithFallback queries text for the device language, then
 * for "en".
 */
package com.fendebex.pulse.utilities.marketing

import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.fendebex.analytics.constants.SbAudience
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.parseobjects.Promotion
import com.fendebex.pulse.data.model.parseobjects.PromotionCampaign
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPrompt
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPromptImpression
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPromptLocalizedData
import com.fendebex.pulse.data.model.pojos.PromotionOverlayPromptLoadedData
import com.fendebex.pulse.data.model.pojos.PromotionPayload
import com.fendebex.pulse.data.model.pojos.PromotionType
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import java.util.Date
import java.util.Locale
import java.util.NoSuchElementException

object PromotionManager {
    private val TAG = javaClass.simpleName
    /**
     * Model versions accepted by loadMarketingPromotionData; a payload whose modelVersion is
     * "1.0.0" is queried, while any other value, such as "2.0.0", gets a null result at once.
     */
    internal val supportedModelVersionsForPromotions =
        listOf("1.0.0")

    /**
     * saveIfDirtyInstallation lets a dirty installation be saved before fetching, and
     * lastShownPromotionCampaign is the objectId of a campaign that must not be offered again.
     */
    fun fetchAllPromotionalContent(
        isNetworkConnected: Boolean,
        wasAppUpdatedOrIsANewInstallation: Boolean,
        promotionListener: LoadPromotionListener?,
        saveIfDirtyInstallation: Boolean,
        lastShownPromotionCampaign: String
    ) {
        val installation = ParseInstallation.getCurrentInstallation()
        // Without an installation neither the campaign query nor the impression query can run, so
        // the listener gets null.
        if (installation == null) {
            SbLog.loge(TAG, "Current Installation is null")
            promotionListener?.onPromotionLoaded(null)
            return
        }
        // When the save succeeds, the retry passes false for saveIfDirtyInstallation, so the
        // second call never saves again even if the installation is still dirty, and it cannot
        // recurse further.
        if (installation.isDirty && saveIfDirtyInstallation) {
            SbLog.loge(TAG, "Saving dirty installation before fetching")
            SbLog.logBreadCrumb(TAG, "fetchAllPromotionalContent (dirty installation) -> saveCurrentInstallation", null)
            ParseUtilities.saveCurrentInstallationInBackground(object : CompletionListener {
                override fun onSuccess() {
                    fetchAllPromotionalContent(
                        isNetworkConnected, wasAppUpdatedOrIsANewInstallation, promotionListener, false, lastShownPromotionCampaign
                    )
                }

                // A failed save stops the fetch entirely; no promotion query is started.
                override fun onError(ex: Exception) {
                    SbLog.log(ex)
                    promotionListener?.onPromotionLoaded(null)
                }
            })
        } else if (shouldTryToFetch(isNetworkConnected, wasAppUpdatedOrIsANewInstallation)) {
            getPromotionTypeToBeFetched(object : PromotionTypeToFetchListener {
                // Campaign type, id and name are copied onto the prompt before
                // retrieveRequiredData, so they travel with the prompt to the listener; missing
                // loaded data or a missing prompt both give null.
                override fun showPromotionCampaign(promotionOverlayPromptLoadedData: PromotionOverlayPromptLoadedData?) {
                    if (promotionOverlayPromptLoadedData != null) {
                        val promotionOverlayPrompt = promotionOverlayPromptLoadedData.promotionOverlayPrompt
                        if (promotionOverlayPrompt != null) {
                            promotionOverlayPrompt.setPromotionTypeAndCampaignData(promotionOverlayPromptLoadedData.promotionType,
                                    promotionOverlayPromptLoadedData.promotionCampaignId,
                                    promotionOverlayPromptLoadedData.promotionCampaignName)
                            promotionOverlayPrompt.retrieveRequiredData(promotionListener)
                        } else {
                            promotionListener?.onPromotionLoaded(null)
                        }
                    } else {
                        promotionListener?.onPromotionLoaded(null)
                    }
                }

                // Used when no suitable campaign exists, so the per-installation impression is
                // tried instead.
                override fun showInstallationPromotionOverlay() {
                    fetchNewestPromotionOverlayPromptImpressionForInstallation(promotionListener)
                }

            }, lastShownPromotionCampaign)
            retrieveAdvertisementBanner()
        } else {
            promotionListener?.onPromotionLoaded(null)
            SbLog.loge(TAG, "Conditions not met for fetching: isNetworkConnected: $isNetworkConnected, wasAppUpdatedOrIsANewInstallation: $wasAppUpdatedOrIsANewInstallation")
        }
    }

    /**
     * Fetching needs a connection and must not happen right after an update or a new install; for
     * example (true, false) gives true, while (true, true) or (false, false) give false.
     */
    private fun shouldTryToFetch(isNetworkConnected: Boolean, wasAppUpdatedOrIsANewInstallation: Boolean)
            : Boolean = isNetworkConnected && !wasAppUpdatedOrIsANewInstallation

    private fun retrieveAdvertisementBanner() {
    }

    fun getSupportedModelVersionsForPromotions(): List<String> {
        return supportedModelVersionsForPromotions
    }

    /**
     * Takes the first result of the impression query for this installation. It reports null when
     * there is no impression, the impression has no overlayPrompt, or it was already viewed.
     * Otherwise it marks the impression viewed and saves it before loading the prompt.
     */
    internal fun fetchNewestPromotionOverlayPromptImpressionForInstallation(
            listener: LoadPromotionListener?
    ) {
        val currentInstallation = ParseInstallation.getCurrentInstallation()
        if (currentInstallation != null) {
            val queryForSingleNewestImpression = PromotionOverlayPromptImpression().buildQuery(currentInstallation)
            queryForSingleNewestImpression.findInBackground { foundObjectList, e ->
                if (e == null) {
                    var promotionOverlayPromptImpression: PromotionOverlayPromptImpression? = null
                    try {
                        // firstOrNull on an empty or null list yields null without throwing; only
                        // a first element of another type raises the ClassCastException handled
                        // below.
                        promotionOverlayPromptImpression = foundObjectList?.firstOrNull() as PromotionOverlayPromptImpression?
                    } catch (ex: ClassCastException) {
                        listener?.onPromotionLoaded(null)
                        SbLog.log(ClassCastException("Advertisement Prompt Impression object has an unknown format."))
                        return@findInBackground
                    }
                    if (promotionOverlayPromptImpression?.overlayPrompt == null) {
                        listener?.onPromotionLoaded(null)
                        SbLog.log(NoSuchElementException("Advertisement Prompt Impression object has no advertisement prompt value."))
                    } else {
                        // The check compares against false, so a null viewed value takes the
                        // already-viewed branch and nothing is shown.
                        if (foundObjectList?.firstOrNull()?.viewed == false) {
                            foundObjectList.firstOrNull()?.viewed = true
                            // The viewed flag is saved before the prompt is loaded; data loading
                            // starts only after a successful save, and a failed save is sent to
                            // Firebase and ends with null.
                            foundObjectList.firstOrNull()?.saveInBackground { saveError ->
                                if (saveError != null) {
                                    saveError.sendErrorToFireBase(App.instance().applicationContext)
                                }
                                if (saveError == null) {
                                    foundObjectList.firstOrNull()?.overlayPrompt?.retrieveRequiredData(listener)
                                } else {
                                    listener?.onPromotionLoaded(null)
                                    SbLog.log(saveError)
                                }
                            }
                        } else {
                            listener?.onPromotionLoaded(null)
                            SbLog.log(TAG, "Promotion already viewed")
                        }
                    }
                } else {
                    // Query errors are not logged here; the listener just gets null.
                    listener?.onPromotionLoaded(null)
                }
            }
        } else {
            listener?.onPromotionLoaded(null)
            SbLog.log(ParseException(Throwable("Unable to retrieve Installation object for fetching advertisement prompt")))
        }
    }

    /**
     * Loads the overlay prompt of the Promotion whose objectId the payload carries, but only for a
     * supported model version.
     */
    fun loadMarketingPromotionData(listener: LoadPromotionListener?, payload: PromotionPayload) {
        if (supportedModelVersionsForPromotions.contains(payload.modelVersion)) {
            val promotionQuery: ParseQuery<ParseObject> = ParseQuery.getQuery("Promotion")
            // Including the overlayPrompt pointer fetches the prompt together with the promotion,
            // so it can be read directly in the callback.
            promotionQuery.include("overlayPrompt")
            promotionQuery.orderByDescending("createdAt")
            promotionQuery.whereEqualTo("objectId", payload.objectId)
            try {
                promotionQuery.findInBackground { possiblePromotionsFound, e ->
                    if (e == null) {
                        if (possiblePromotionsFound?.isNotEmpty() == true) {
                            // The safe cast gives null for a first object that is not a Promotion,
                            // which then leads to a null result through the missing-prompt branch.
                            val possiblePromotion = try {
                                possiblePromotionsFound.firstOrNull() as? Promotion
                            } catch (ex: Throwable) {
                                SbLog.logToCloudNonFatalIssue("Exception casting Promotion")
                                listener?.onPromotionLoaded(null)
                                return@findInBackground
                            }
                            val promotionOverlayPrompt = possiblePromotion?.overlayPrompt
                            if (promotionOverlayPrompt != null) {
                                promotionOverlayPrompt.retrieveRequiredData(listener)
                            } else {
                                listener?.onPromotionLoaded(null)
                            }
                        } else {
                            SbLog.log(TAG, "promotionQuery returned a null object")
                            listener?.onPromotionLoaded(null)
                        }
                    } else {
                        // The cloud log is written only when the error has a message; the listener
                        // gets null either way.
                        e.message?.let { SbLog.logToCloudNonFatalIssue("loadMarketingPromotionData query error: ", it) }
                        listener?.onPromotionLoaded(null)
                    }
                }
            } catch (ex: ParseException) {
                ex.message?.let { SbLog.logToCloudNonFatalIssue("loadMarketingPromotionData query error: ", it) }
                listener?.onPromotionLoaded(null)
            }
        } else {
            listener?.onPromotionLoaded(null)
        }
    }

    /**
     * A negative mask is always rejected. Otherwise the user's level picks which audience bit is
     * tested: 0 (also used when there is no current user) tests the not-registered bit, 1 tests
     * the registered bit, 2 to 4 test the owner bit, and any other level is rejected. For example,
     * the -1 used for a campaign without a mask returns false.
     */
    private fun isPromotionCampaignSuitableForUser(audienceBitMask: Int): Boolean {
        var shouldPresentPromotionCampaign = false
        if (audienceBitMask >= 0) {
            val currentUser: ParseUser? = ParseUtilities.getCurrentUser()
            val userLevel = currentUser?.let { ParseUtilities.getUserLevel(it) } ?: 0
            shouldPresentPromotionCampaign = when (userLevel) {
                0 -> {
                    SbAudience.isNotRegisteredUserBitmask(audienceBitMask)
                }
                1 -> {
                    SbAudience.isRegisteredUserBitmask(audienceBitMask)
                }
                2, 3, 4 -> {
                    SbAudience.isPulseOwnerBitmask(audienceBitMask)
                }
                else -> false
            }
            SbLog.logi(TAG, "Should present promotion campaign: $shouldPresentPromotionCampaign. userLevel: $userLevel & audience: $audienceBitMask")
        } else {
            SbLog.loge(TAG, "Not valid audienceBitmask: $audienceBitMask")
        }
        return shouldPresentPromotionCampaign
    }

    /**
     * Looks for an active campaign and tells the listener to show it, or to fall back to the
     * installation overlay. The fallback is used on a query error, a null list, an empty list, a
     * campaign without a promotion, a campaign already shown, a fetch error or an unsuitable
     * audience.
     */
    private fun getPromotionTypeToBeFetched(listener: PromotionTypeToFetchListener?, lastShownPromotionCampaign: String?) {
        // First, we need to find if there is an active Promotion Campaign that we should show:
        val promotionQuery = PromotionCampaign.buildQuery(Date())

        try {
            promotionQuery.findInBackground { promotionQueryFindList, e ->
                var promotion: Promotion? = null

                // With error code 101 the list is still examined, so a missing campaign is handled
                // the same way as an empty result.
                if (e == null || e.code == 101) { // Parse's object-not-found error is not treated as a failure
                    if (promotionQueryFindList == null) {
                        SbLog.log(TAG, "promotionQuery returned a null object")
                    } else {
                        try {
                            val promotionCampaignFound = promotionQueryFindList.firstOrNull() as PromotionCampaign?
                            if (promotionCampaignFound?.promotion == null) {
                                SbLog.log(NoSuchElementException("Promotion Campaign object has no promotion value."))
                            } else if (promotionCampaignFound?.objectId != lastShownPromotionCampaign) {
                                promotion = promotionCampaignFound?.promotion
                            } else {
                                SbLog.log(TAG, "Not showing active promotion campaign since it was already shown")
                            }
                        } catch (ex: ClassCastException) {
                            SbLog.log(ClassCastException("Promotion Campaign object has an unknown format."))
                        }
                    }
                } else {
                    SbLog.loge(TAG, e)
                }

                if (promotion != null) {
                    // The promotion is fetched in full so its overlayPrompt is available before it
                    // is handed on.
                    promotion.fetchInBackground<Promotion> { fetchedPromotion, fetchError ->
                        if (fetchError == null) {
                            if (fetchedPromotion != null) {
                                // The audience mask is read again from the first campaign in the
                                // list; a missing value becomes -1, which the suitability check
                                // rejects.
                                val audienceBitmask = (promotionQueryFindList?.firstOrNull() as PromotionCampaign?)?.audienceBitmask
                                        ?: -1
                                if (isPromotionCampaignSuitableForUser(audienceBitmask)) { // Show active Promotion Campaign
                                    // The campaign's objectId and name are sent along with the
                                    // prompt and the CAMPAIGN type.
                                    listener?.showPromotionCampaign(
                                        PromotionOverlayPromptLoadedData(
                                            fetchedPromotion.overlayPrompt,
                                            PromotionType.CAMPAIGN,
                                            (promotionQueryFindList!!.firstOrNull() as PromotionCampaign?)?.objectId,
                                            (promotionQueryFindList.firstOrNull() as PromotionCampaign?)?.name
                                        )
                                    )
                                } else { // Show installation-based prompt when not suitable
                                    listener?.showInstallationPromotionOverlay()
                                }
                            }
                        } else {
                            SbLog.loge(TAG, fetchError)
                            listener?.showInstallationPromotionOverlay()
                        }
                    }
                } else {
                    listener?.showInstallationPromotionOverlay()
                }
            }
        } catch (ex: ParseException) {
            ex.message?.let { SbLog.loge("Promotion Campaign try query error: ", it) }
            listener?.showInstallationPromotionOverlay()
        }
    }

    /**
     * Picks a language code from the default locale and queries the prompt's newest localized data
     * for that code. If that query fails or finds nothing, it queries "en" instead. The listener
     * receives whatever was found, which may be null.
     */
    fun retrieveLocalizedDataUsingCurrentLocaleWithFallback(
        listener: LoadPromotionOverlayPromptLocalizedDataListener?,
        overlayPrompt: PromotionOverlayPrompt
    ) {
        // Written by the first callback and read by the fallback callback, so the fallback can
        // tell whether the first query produced a result.
        var localizedData: PromotionOverlayPromptLocalizedData? = null
        var languageCode: String = Locale.getDefault().getLanguage()
        SbLog.log(TAG, "languageCode standard language is: $languageCode")
        // Chinese needs a script suffix: zh_TW becomes "zh-Hant", while zh_CN or any other
        // country, such as zh_HK, becomes "zh-Hans".
        if (languageCode == Locale("zh").getLanguage()) {
            languageCode = languageCode + when (Locale.getDefault().country) {
                "CN" -> "-Hans"
                "TW" -> "-Hant"
                else -> "-Hans"
            }
        }
        val localizedDataQuery: ParseQuery<ParseObject> = ParseQuery.getQuery("PromotionOverlayPromptLocalizedData")
        localizedDataQuery.orderByDescending("createdAt")
        localizedDataQuery.whereEqualTo("overlayPrompt", overlayPrompt)
        localizedDataQuery.whereEqualTo("locale", languageCode)// Query for current language code
        localizedDataQuery.findInBackground { possibleLocalizedDataFound, e ->
            if (e == null) {
                try {
                    if (possibleLocalizedDataFound?.isNotEmpty() == true) {
                        localizedData = possibleLocalizedDataFound.firstOrNull() as? PromotionOverlayPromptLocalizedData
                    }
                } catch (ex: Throwable) {
                    SbLog.logToCloudNonFatalIssue("Exception casting PromotionOverlayPromptLocalizedData")
                }
            }
            // The fallback runs when the first query failed or returned no usable object,
            // including an object of the wrong type.
            if (localizedData == null || e != null) {
                // Query for the English version instead
                val fallbackLanguageCode = "en"
                val localizedDataQueryFallback: ParseQuery<ParseObject> =
                    ParseQuery.getQuery("PromotionOverlayPromptLocalizedData")
                localizedDataQueryFallback.orderByDescending("createdAt")
                localizedDataQueryFallback.whereEqualTo("overlayPrompt", overlayPrompt)
                localizedDataQueryFallback.whereEqualTo("locale", fallbackLanguageCode)
                localizedDataQueryFallback.findInBackground { possibleFallbackLocalizedDataFound, queryError ->
                    if (queryError == null) {
                        try {
                            if (possibleFallbackLocalizedDataFound?.isNotEmpty() == true) {
                                localizedData = possibleFallbackLocalizedDataFound.firstOrNull() as? PromotionOverlayPromptLocalizedData
                            } else {
                                // Logs the original language code along with the first query's
                                // error message when there is one; an empty English result leaves
                                // localizedData null.
                                SbLog.logToCloudNonFatalIssue(TAG, "error getting PromotionOverlayPromptLocalizedData for $languageCode; "
                                        + if (e != null) e.message else "")
                            }
                        } catch (ex: Throwable) {
                            SbLog.logToCloudNonFatalIssue("Exception casting PromotionOverlayPromptLocalizedData")
                        }
                    }
                    // The listener is called even when the fallback query fails, and then it
                    // receives null.
                    listener?.onPromotionLocalizedDataLoaded(localizedData)
                }
            } else {
                listener?.onPromotionLocalizedDataLoaded(localizedData)
            }
        }
    }

    /**
     * Result of the campaign lookup: either campaign data to load, or a request to try the
     * installation's impression instead.
     */
    interface PromotionTypeToFetchListener {
        fun showPromotionCampaign(promotionOverlayPromptLoadedData: PromotionOverlayPromptLoadedData?)
        fun showInstallationPromotionOverlay()
    }

    /**
     * Final result of a promotion load; null means there is nothing to show.
     */
    interface LoadPromotionListener {
        fun onPromotionLoaded(promotionOverlayPromptData: PromotionOverlayPromptLoadedData?)
    }

    /**
     * Receives localized text for a prompt, or null when neither the device language nor English
     * was found.
     */
    interface LoadPromotionOverlayPromptLocalizedDataListener {
        fun onPromotionLocalizedDataLoaded(localizedData: PromotionOverlayPromptLocalizedData?)
    }

}
