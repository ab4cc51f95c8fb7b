/*
 * Reads the standard library's setlists, songs and sections from the Parse local datastore and
 * works out song and setlist quotas from subscription state, registration and per-user overrides.
 * It also keeps the current user and installation in step with the device: locale, the Android
 * flag, the push token and targeting properties, which are added only once the user save has
 * finished. The current user's profile image is loaded into image views, and the decoded bitmap is
 * kept in the shared userImage cache so later calls can skip the download. Global settings rows
 * are fetched through listener callbacks, and promotion campaign impression counters are raised
 * and saved in the background.
 */
package com.fendebex.pulse.utilities.datastore

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.fendebex.analytics.constants.PromotionCampaignCounters
import com.fendebex.commons.parse.OneParseObjectQueryResultListener
import com.fendebex.commons.parse.ParseErrorHandler
import com.fendebex.commons.parse.sendErrorToFireBase
import com.fendebex.commons.util.BitmapUtils
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.data.model.parseobjects.PromotionCampaign
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.utilities.Utils
import com.fendebex.user.utils.ParseUserUtils
import java.util.NoSuchElementException

object ParseUtilities : ParseUserUtils() {

    override val TAG: String = "ParseUtilities"

    /**
     * The JvmName annotations give the property accessors new JVM names, so they don't clash with
     * the explicit getUserImage/setUserImage methods below. Only the two-argument loadParseImage
     * fills this cache, and it checks the cache before downloading anything.
     */
    @get:JvmName("userImageValue") @set:JvmName("setUserImageValue")
    var userImage: Bitmap? = null

    fun getUserImage(): Bitmap? = userImage

    fun setUserImage(image: Bitmap?) {
        userImage = image
    }

    /** The flag SBAnalyticsUtils.trackUserFinishedCoreOnboarding sets on the current user. */
    fun isCoreOnboardingFinished(): Boolean = getCurrentUser()?.getBoolean("isCoreOnboardingFinished") == true

    /**
     * Each read runs a new blocking find() against the local datastore only. It skips rows flagged
     * deletedLocally and keeps only the standard library, ordered by position, with the songs'
     * sections pointers filled in. A ParseException gives the same empty list as having no
     * setlists.
     */
    val parseSetlists: List<Setlist>
        get() {
            var result: List<Setlist> = emptyList()

            val query = ParseQuery.getQuery(Setlist::class.java)
            if (query != null) {
                query.orderByAscending("position")
                query.fromLocalDatastore()
                query.whereEqualTo("deletedLocally", false)
                query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                query.include("Song.sections")
                try {
                    result = query.find()
                } catch (e: ParseException) {
                    // allow the default of empty list
                }
            }

            return result
        }

    val parseSongs: List<Song>
        get() {
            var result: List<Song> = emptyList()

            val query = ParseQuery.getQuery(Song::class.java)
            if (query != null) {
                query.fromLocalDatastore()
                query.whereEqualTo("deletedLocally", false)
                query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                query.include("sections")
                try {
                    result = query.find()
                } catch (e: ParseException) {
                    // allow the default of empty list
                }
            }

            return result
        }

    /**
     * The query has no ordering, and setLimit caps it at 1000 rows. If a library has more sections
     * than that, the extra ones are left out without any error, and which ones are left out is not
     * defined.
     */
    val parseSongSections: List<SongSection>
        get() {
            var result: List<SongSection> = emptyList()

            val query = ParseQuery.getQuery(SongSection::class.java)
            if (query != null) {
                query.fromLocalDatastore()
                query.whereEqualTo("deletedLocally", false)
                query.whereEqualTo("libraryId", Library().standardLibrary.uniqueId)
                query.setLimit(1000)
                try {
                    result = query.find()
                } catch (e: ParseException) {
                    // allow the default of empty list
                }

            }

            return result
        }

    /**
     * Returns 0 when there is no current user or the field was never set. The setter writes only
     * if a user exists and then queues the save with saveEventually, so the value lands on the
     * server once the device is online.
     */
    var customSongLimit: Int
        get() {
            val user = getCurrentUser()
            user?.let {
                return it.getInt("customSongLimit")
            }
            return 0
        }
        set(value) {
            val user = getCurrentUser()
            user?.let {
                it.put("customSongLimit", value)

            }
            getCurrentUser()?.saveEventually()
        }

    var customSetlistLimit: Int
        get() {
            val user = getCurrentUser()
            user?.let {
                return it.getInt("customSetlistLimit")
            }
            return 0
        }
        set(value) {
            val user = getCurrentUser()
            user?.let {
                it.put("customSetlistLimit", value)

            }
            getCurrentUser()?.saveEventually()
        }

    /**
     * The tier gives a base value, and the custom limit can only raise it. Example: registered
     * without Plus and customSetlistLimit 5 gives max(5, 2) = 5. With no custom value it gives
     * max(0, 2) = 2.
     */
    val setlistLimit: Int
        get() {
            val limit: Int = if (PaywallSubscriptionManager.hasPlusEntitlement)
                500
            else if (isRegistered())
                2
            else
                1
            return Math.max(customSetlistLimit, limit)
        }

    /**
     * Works like setlistLimit with the song tiers. Example: an unregistered user with
     * customSongLimit 3 still gets max(3, 5) = 5.
     */
    val songLimit: Int
        get() {
            val limit: Int = if (PaywallSubscriptionManager.hasPlusEntitlement)
                1000
            else if (isRegistered())
                10
            else
                5
            return Math.max(customSongLimit, limit)
        }

    /**
     * A failed save is first reported to Firebase, then handled and passed to onError. A null
     * installation reports NoSuchElementException at once, without any network call.
     */
    fun saveCurrentInstallationInBackground(completionListener: CompletionListener) {
        val installation = ParseInstallation.getCurrentInstallation()
        if (installation != null) {
            installation.saveInBackground { e ->
                if (e != null) {
                    e.sendErrorToFireBase(App.instance().applicationContext)
                }
                if (e != null) {
                    ParseErrorHandler.handleParseError(e)
                    completionListener.onError(e)
                } else {
                    SbLog.log(TAG, "Parse Installation saved")
                    completionListener.onSuccess()
                }

            }
        } else {
            completionListener.onError(NoSuchElementException("Current Parse Installation is null"))
        }
    }

    /**
     * The stored value is compared with Locale.toString(), for example "en_US". The user is saved
     * only when the two differ, and unregistered users are skipped.
     */
    fun updateParseUserLanguageIfChanged(mContext: Context) {
        if (isRegistered()) {
            val currentLanguage = mContext.resources.configuration.locale

            val user = getCurrentUser()
            user?.let {
                val languageOnServer = it.get("locale")

                if (languageOnServer != currentLanguage.toString()) {
                    it.put("locale", currentLanguage.toString())
                    it.saveEventually()
                }
            }
        }
    }

    /**
     * Only registered users get their locale written. Any current user, registered or not, is
     * marked isAndroidUser, and a single saveEventually saves both fields. Targeting properties go
     * onto the installation only in that save's callback, after the user save.
     */
    fun updateParseUserInformation(mContext: Context) {
        if (isRegistered()) {
            val currentLanguage = mContext.resources.configuration.locale

            val user = getCurrentUser()
            user?.let {
                it.put("locale", currentLanguage.toString())
            }
        }

        val user = getCurrentUser()
        user?.let {
            it.put("isAndroidUser", true)
            it.saveEventually {
                addTargetingPropertiesToInstallation() // add all targeting properties to installation after user save
            }
        }
    }

    /**
     * Null or empty tokens are logged and dropped, so the stored token is never cleared this way.
     * A save is queued only when the token differs from the one on the installation.
     */
    fun updateParseInstallationToken(token: String?) {
        if (token.isNullOrEmpty()) {
            SbLog.loge(TAG, "Firebase Token is null or empty")
            return
        }

        val installation = ParseInstallation.getCurrentInstallation()
        if (installation != null) {
            // If the token has changed, update the installation
            if (installation.deviceToken != token) {
                SbLog.log(TAG, "Updating Firebase Token — from: " + installation.deviceToken + " to: " + token)
                installation.deviceToken = token
                installation.saveEventually()
            } else {
                SbLog.log(TAG, "Firebase Token is still valid: $token")
            }
        }
    }

    /**
     * If the user has no imageFile, the view is left as it is; no placeholder or tint is applied
     * here.
     */
    fun setUserImageToView(imageView: ImageView) {
        val currentUser = getCurrentUser()
        currentUser?.let {
            val imageFile = it.getParseFile("imageFile")
            if (imageFile != null) {
                loadParseImage(imageFile, imageView)
            }
        }
    }

    /**
     * A cached bitmap is shown at once and thumbnail is never read. Otherwise the file is
     * downloaded and decoded, shown in the view and cached in userImage. A failed download is only
     * logged, and the view keeps whatever it showed before.
     */
    private fun loadParseImage(
        thumbnail: ParseFile?,
        imageView: ImageView
    ) {
        if (userImage != null) {
            imageView.setImageBitmap(userImage)
            imageView.clearColorFilter()
            return
        }
        if (thumbnail != null) {
            thumbnail.getDataInBackground { bytes, e ->
                if (e == null) {
                    val bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(bytes)
                    imageView.setImageBitmap(bitmap)
                    imageView.clearColorFilter()

                    userImage = bitmap
                } else {
                    SbLog.logToCloud(e)
                }
            }
        }
    }

    /**
     * Unregistered users always get the tinted placeholder. A registered user with no current user
     * object leaves the view untouched.
     */
    fun setUserImageOrTintPlaceholder(imageView: ImageView, tintColor: Int) {
        if (isRegistered()) {
            val currentUser = getCurrentUser()
            currentUser?.let {
                val imageFile = it.getParseFile("imageFile")
                loadParseImage(imageFile, imageView, tintColor)
            }
        } else {
            imageView.setColorFilter(tintColor)
        }
    }

    /**
     * This overload neither reads nor fills the userImage cache, so it downloads on every call. A
     * null file gives the tinted placeholder.
     */
    private fun loadParseImage(
        thumbnail: ParseFile?,
        imageView: ImageView,
        tintColor: Int
    ) {
        if (thumbnail != null) {
            thumbnail.getDataInBackground { bytes, e ->
                if (e == null) {
                    val bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(bytes)
                    imageView.setImageBitmap(bitmap)
                    imageView.clearColorFilter()
                } else {
                    SbLog.logToCloud(e)
                }
            }
        } else {
            imageView.setColorFilter(tintColor)
        }
    }

    /**
     * Retrieves the global settings for the current app version
     * @param oneParseObjectQueryResultListener
     */
    fun getAppGlobalSettings(oneParseObjectQueryResultListener: OneParseObjectQueryResultListener) {
        val query = ParseQuery.getQuery<ParseObject>("GlobalAppSettingAndroid")
        // Only the row for the running version name is used; if several match, the first one returned wins.
        query.whereEqualTo("appVersion", Utils.appVersionName)
        // onSuccess is called only when there is no error and a row came back. Every other outcome
        // goes to onError with e passed through unchanged.
        query.getFirstInBackground { `object`, e ->
            if (e == null && `object` != null) {
                oneParseObjectQueryResultListener.onSuccess(`object`)
            } else {
                oneParseObjectQueryResultListener.onError(e)
            }
        }
    }

    /**
     * Retrieves the global settings of the most recent app version
     * @param oneParseObjectQueryResultListener
     */
    fun getMostRecentAppVersionsGlobalSettings(
        oneParseObjectQueryResultListener: OneParseObjectQueryResultListener
    ) {
        val query = ParseQuery.getQuery<ParseObject>("GlobalAppSettingAndroid")
        // Rows are sorted by appVersionCode, highest first, so the first row is the newest
        // version's settings whatever version is running.
        query.orderByDescending("appVersionCode")
        query.getFirstInBackground { `object`, e ->
            if (e == null && `object` != null) {
                oneParseObjectQueryResultListener.onSuccess(`object`)
            } else {
                oneParseObjectQueryResultListener.onError(e)
            }
        }

    }

    /**
     * A null or empty id does nothing. Only the first matching campaign is used, and the checks
     * run in order: query error, no result, wrong type, then the counter update.
     */
    fun trackPromotionCampaignImpression(promotionCampaignId: String?, counterType: PromotionCampaignCounters) {
        if (promotionCampaignId != null && promotionCampaignId.isNotEmpty()) {
            val promotionQuery = PromotionCampaign.buildQuery(promotionCampaignId)
            try {
                promotionQuery.findInBackground { foundObjects, promotionParseException ->
                    val foundObject = foundObjects?.firstOrNull()
                    if (promotionParseException != null) {
                        SbLog.loge(TAG, promotionParseException)
                    } else if (foundObject == null) {
                        SbLog.log(TAG, "promotionQuery returned a null object")
                    } else if (foundObject !is PromotionCampaign) {
                        SbLog.log(ClassCastException("Promotion Campaign object has an unknown format."))
                    } else {
                        when (counterType) {
                            PromotionCampaignCounters.UNKNOWN -> {
                                SbLog.logw(TAG, "Trying to increment an unknown campaign counter type")
                                // This returns from the callback only, so an UNKNOWN counter never
                                // triggers a save.
                                return@findInBackground
                            }
                            PromotionCampaignCounters.OVERLAY_PROMPT -> {
                                // Parse's increment is applied on the server as an atomic add, so
                                // impressions recorded from several devices at once are not lost.
                                foundObject.increment("promptImpressionCount")
                            }
                            PromotionCampaignCounters.SETTINGS_BANNER -> {
                                foundObject.increment("settingsBannerImpressionCount")
                            }
                            PromotionCampaignCounters.DISCOVER_CARD -> {
                                foundObject.increment("discoverCardImpressionCount")
                            }
                        }
                        // A failed save is only sent to Firebase; no retry is made, and that
                        // impression is not counted.
                        foundObject.saveInBackground { e ->
                            if (e != null) {
                                e.sendErrorToFireBase(App.instance().applicationContext)
                            }
                        }
                    }
                }
            } catch (pe: ParseException) {
                pe.message?.let {
                    SbLog.logToCloudNonFatalIssue("Promotion Campaign try query error: ", it)
                }
            }
        }
    }
}
