package com.fendebex.pulse.ui.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.android.job.JobManager
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseUser
import com.revenuecat.purchases.Offering
import com.shopify.sample.ShopifyApplication
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.campaigns.country_info.ShopifyCountryInfo
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign_for_user.MarketingCampaignForUser
import com.fendebex.commons.util.ContextUtils
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentImageLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentText
import com.fendebex.home.repository.model.DiscoverCardContentTextLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentVideoLocalizedData
import com.fendebex.home.repository.model.DiscoverCardContentWeb
import com.fendebex.home.repository.model.DiscoverCardImpression
import com.fendebex.home.repository.model.PlusDeal
import com.fendebex.home.repository.model.PlusDealImage
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.data.model.deeplink.Deeplink
import com.fendebex.pulse.data.model.parseobjects.LoadedParseSetlist
import com.fendebex.pulse.data.model.parseobjects.ParseSection
import com.fendebex.pulse.data.model.parseobjects.ParseSetlist
import com.fendebex.pulse.data.model.parseobjects.ParseSong
import com.fendebex.pulse.data.model.parseobjects.Promotion
import com.fendebex.pulse.data.model.parseobjects.PromotionCampaign
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPrompt
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPromptImpression
import com.fendebex.pulse.data.model.parseobjects.PromotionOverlayPromptLocalizedData
import com.fendebex.pulse.data.model.parseobjects.Setlist
import com.fendebex.pulse.data.model.parseobjects.Song
import com.fendebex.pulse.data.model.parseobjects.SongSection
import com.fendebex.pulse.data.model.parseobjects.SubscriptionDiscount
import com.fendebex.pulse.data.model.parseobjects.SubscriptionDiscountGroup
import com.fendebex.pulse.data.model.parseobjects.learn.ContentAuthor
import com.fendebex.pulse.data.model.parseobjects.learn.ContentCategory
import com.fendebex.pulse.data.model.parseobjects.learn.ContentFavorite
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItem
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemReview
import com.fendebex.pulse.data.model.parseobjects.learn.ContentItemUserViewProgressVideo
import com.fendebex.pulse.data.model.parseobjects.learn.ContentTag
import com.fendebex.pulse.data.model.parseobjects.libraryshare.SharedSetlist
import com.fendebex.pulse.data.model.parseobjects.libraryshare.SharedSong
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentDefaultParseModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentFamilyParseModel
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.library.data.Library
import com.fendebex.pulse.ui.library.data.LibraryRecord
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.ui.subscriptions.PaywallPriceMap
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.initialize
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import com.fendebex.pulse.utilities.JobCreatorUtils
import com.fendebex.pulse.utilities.analytics.SBAnalyticsUtils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.messages.NotificationUtils

/**
 * The application: registers the Parse classes and starts Parse (server from the debug override in
 * "MY_PREFS", else the system properties `parse.server.url` / `parse.app.id`), Firebase, billing,
 * analytics, the anonymous user of a new install, notification channels and jobs, and keeps track
 * of the activities for the services (MainService hears when the app goes to the background and
 * comes back).
 */
class App : ShopifyApplication(), Application.ActivityLifecycleCallbacks {

    /** The last resumed activity, cleared when it is destroyed. */
    var currentActivity: Activity? = null
        private set
    private var startedActivities = 0

    /** The Parse server this process talks to. */
    lateinit var activeParseServerUrl: String
        private set

    override fun onCreate() {
        super.onCreate()
        app = this
        com.fendebex.commons.util.context.CommonAppContext.init(this)
        registerActivityLifecycleCallbacks(this)
        initParse()
        // The wearable fleet's production dependencies, which MainService's device controller needs
        NordicWearableRuntime.initialize(this)
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setProjectId("pulse-local")
                    .setApiKey("local")
                    .build()
            )
        }
        PaywallSubscriptionManager.initialize(this, ParseUser.getCurrentUser()?.objectId)
        // FacebookInitProvider starts the SDK before this on a device; a host that runs no providers starts it here
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(this)
        SBAnalyticsUtils.init(this)
        SBAnalyticsUtils.initToneVibrationLightValue(this)
        // A new install has no user: an anonymous one is logged in and saved (MainActivity hears it from ParseAuthEventHub)
        ParseUtilities.loginAnonymousUserIfNeeded(this, SbAnalytics)
        NotificationUtils().createChannels(this)
        JobManager.create(this).addJobCreator(JobCreatorUtils())
    }

    private fun initParse() {
        listOf(
            ContentAuthor::class.java, ContentCategory::class.java, ContentFavorite::class.java,
            ContentItem::class.java, ContentItemReview::class.java,
            ContentItemUserViewProgressVideo::class.java, ContentTag::class.java, Deeplink::class.java,
            DeviceProtectionPlan::class.java, DiscoverCard::class.java, DiscoverCardContentHeader::class.java,
            DiscoverCardContentHeader2::class.java, DiscoverCardContentImage::class.java,
            DiscoverCardContentImageLocalizedData::class.java, DiscoverCardContentText::class.java,
            DiscoverCardContentTextLocalizedData::class.java, DiscoverCardContentVideo::class.java,
            DiscoverCardContentVideoLocalizedData::class.java, DiscoverCardContentWeb::class.java,
            DiscoverCardImpression::class.java, InstrumentDefaultParseModel::class.java,
            InstrumentFamilyParseModel::class.java, InstrumentForUser::class.java, Library::class.java,
            LibraryRecord::class.java, LoadedParseSetlist::class.java, MarketingCampaign::class.java,
            MarketingCampaignForUser::class.java, ParseSection::class.java, ParseSetlist::class.java,
            ParseSong::class.java, PaywallPriceMap::class.java, PlusDeal::class.java,
            PlusDealImage::class.java, PracticeTrackingSession::class.java,
            PracticeTrackingStreak::class.java, Promotion::class.java, PromotionCampaign::class.java,
            PromotionOverlayPrompt::class.java, PromotionOverlayPromptImpression::class.java,
            PromotionOverlayPromptLocalizedData::class.java, Setlist::class.java, SharedSetlist::class.java,
            SharedSong::class.java, ShopifyCountryInfo::class.java, Song::class.java,
            SongSection::class.java, SubscriptionDiscount::class.java, SubscriptionDiscountGroup::class.java
        ).forEach { ParseObject.registerSubclass(it) }

        val prefs = getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)
        val server = prefs.getString("PARSE_OVERRIDE_SERVER", null)?.takeIf { it.isNotBlank() }
            ?: System.getProperty("parse.server.url", "http://127.0.0.1:1337/parse/")
        val appId = prefs.getString("PARSE_OVERRIDE_APP_ID", null)?.takeIf { it.isNotBlank() }
            ?: System.getProperty("parse.app.id", "pulse")
        activeParseServerUrl = server
        // The configuration sets the local datastore (Parse.enableLocalDatastore before it would be overridden)
        Parse.initialize(Parse.Configuration.Builder(this).applicationId(appId).server(server).enableLocalDataStore().build())
    }

    fun hasForegroundActivities(): Boolean = startedActivities > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        // The first started activity brings the app to the foreground: MainService cancels its background timer
        if (startedActivities++ == 0) tellMainService("com.fendebex.pulse.APP_VISIBLE")
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // The last stopped activity sends the app to the background: MainService stops or starts its background timer
        if (--startedActivities == 0) tellMainService("com.fendebex.pulse.ACTION_TRACK_SESSIONS")
    }

    private fun tellMainService(action: String) =
        ContextUtils.startServiceCompat(this, Intent(this, MainService::class.java).setAction(action))

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    companion object {
        private lateinit var app: App

        @JvmStatic
        fun instance(): App = app

        /** The RevenueCat offerings by id, once loaded. */
        @JvmStatic
        var offeringsMap: Map<String, Offering>? = null

        /** Whether the forced paywall was shown in this process. */
        @JvmStatic
        var sessionForcedPaywallShown = false
    }
}
