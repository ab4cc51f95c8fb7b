/*
 * Listens to the system's status bar notifications, filters and converts each one into an
 * SbPushNotificationData, and forwards it either to NordicNotificationBridge or, through a local
 * broadcast, to SbNotificationBackgroundService, depending on
 * NordicServiceConnectivityPolicy.isEnabled. Posted notifications are buffered in
 * notificationsToProcess and flushed 300 ms after the last post, keeping only the newest variant
 * of each notification id and at most 20 per device address. A local receiver registered in
 * onCreate handles "refresh" and "callResponse" commands. In Nordic mode, refresh requests are
 * recorded with NordicNotificationRefreshCoordinator and a debounced replay sends each pending
 * device a fresh snapshot, retrying after 5 s when reading or delivery fails; onDestroy cancels
 * pending callbacks and sets flags so late callbacks do nothing.
 */
package com.fendebex.pulse.services

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fendebex.bluetooth.gatt.pojos.SbPushNotificationData
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.StringUtils
import com.fendebex.pulse.bluetooth.nordic.NordicNotificationBridge
import com.fendebex.pulse.bluetooth.nordic.NordicNotificationRefreshCoordinator
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.utilities.messages.NotificationUtils
import com.fendebex.pulse.utilities.messages.SbNotificationParser
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class SbNotificationListenerService : NotificationListenerService() {
    private val TAG = this.javaClass.simpleName
    /**
     * Main-looper handler shared by the delayed refresh reload, the Nordic replay and the replay
     * retry; onDestroy removes all of its callbacks at once.
     */
    private val activeNotificationsReloadHandler = Handler(Looper.getMainLooper())
    /**
     * True while a replay runnable is posted; compareAndSet in scheduleNordicNotificationReplay
     * keeps at most one pending replay, so bursts of refresh requests collapse into one pass.
     */
    private val nordicReplayScheduled = AtomicBoolean(false)
    /**
     * Same guard for the retry runnable, so at most one retry is pending at a time.
     */
    private val nordicReplayRetryScheduled = AtomicBoolean(false)
    /**
     * Set in onDestroy and checked by the posted runnables and the replaceSnapshot callback, so
     * work that arrives after destruction stops instead of rescheduling.
     */
    @Volatile private var replayServiceDestroyed = false

    private val sbNotificationListenerServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val command = intent.getStringExtra("command")
            // Even when processing is off, a Nordic refresh is still recorded so the coordinator
            // keeps it pending; the replay then keeps retrying every 5 s while anything is
            // pending.
            if (!shouldProcessNotifications()) {
                if (NordicServiceConnectivityPolicy.isEnabled && command == "refresh") {
                    requestNordicNotificationRefresh(intent.getStringExtra("macAddress"))
                }
                return
            }
            // Reload all the active notifications
            if (command == "refresh") {
                if (NordicServiceConnectivityPolicy.isEnabled) {
                    requestNordicNotificationRefresh(intent.getStringExtra("macAddress"))
                    return
                }
                val macAddress = intent.getStringExtra("macAddress")
                // Waits 500 ms, then feeds every active notification through the normal enqueue
                // path tagged with macAddress, so the reload is batched and deduplicated like live
                // posts.
                activeNotificationsReloadHandler.postDelayed({
                    for (notification in activeNotificationsOrEmpty()) {
                        enqueuePostedNotificationToBeProcessed(notification, macAddress)
                    }
                }, 500)
            }
            // Answer or decline a call through the notification's actions
            else if (command == "callResponse") {
                // A missing extra yields -1, which reaches the else branch and is only logged.
                val action: Short = intent.getShortExtra("action", -1)
                val notificationGroupId: Long = intent.getLongExtra("groupId", -1)
                SbLog.log("Received call response intent. Action: $action, Notification group Id $notificationGroupId")
                for (notification in activeNotificationsOrEmpty()) {
                    // Only notifications whose id equals the groupId extra are acted on; the id is
                    // widened to Long for the comparison.
                    if (notification.id.toLong() == notificationGroupId) {
                        val notificationObj = notification.notification
                        notificationObj ?: continue
                        // Both action indexes 0 and 1 are used below, so notifications with fewer
                        // than two actions are skipped.
                        if (NotificationCompat.getActionCount(notificationObj) < 2) {
                            continue
                        }
                        try {
                            when (action.toInt()) {
                                // Action 2 fires the second notification action and action 1 the
                                // first; a cancelled PendingIntent is caught and logged.
                                2 -> notificationObj.actions[1]?.actionIntent?.send()
                                1 -> notificationObj.actions[0]?.actionIntent?.send()
                                else -> SbLog.logw(
                                    TAG,
                                    "Unexpected action: $action"
                                )
                            }
                        } catch (e: PendingIntent.CanceledException) {
                            SbLog.log(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Batch buffer: enqueuePostedNotificationToBeProcessed appends, and notificationPostedRunnable
     * processes and then clears it, so each batch is forwarded once.
     */
    private val notificationsToProcess: MutableList<SbPushNotificationData> = ArrayList()
    /**
     * Clearing after processing means notifications added before this runs are sent in this batch
     * and not again.
     */
    private val notificationPostedRunnable: Runnable = Runnable {
        processNewestNotificationForEachStatusBarNotification()
        notificationsToProcess.clear()
    }

    /**
     * Bound to the looper of the constructing thread in init; if that thread has no looper it is
     * null, and buffered notifications are then never flushed by the runnable.
     */
    private val notificationPostedHandler: Handler?

    private fun requestNordicNotificationRefresh(macAddress: String?) {
        // A null or blank address asks the coordinator to refresh every connected eligible device
        // instead of one.
        if (macAddress.isNullOrBlank()) {
            NordicNotificationRefreshCoordinator.requestConnectedEligible()
        } else {
            NordicNotificationRefreshCoordinator.request(macAddress)
        }
        // The replay itself is debounced, so many requests in a short time lead to one snapshot
        // pass.
        scheduleNordicNotificationReplay()
    }

    override fun onCreate() {
        super.onCreate()
        replayServiceDestroyed = false
        // The receiver only hears this one action and is registered as a local receiver through
        // ContextUtils.
        val sbNotificationListenerServiceFilter = IntentFilter()
        sbNotificationListenerServiceFilter.addAction("com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE")
        ContextUtils.registerToLocalReceiver(
            this, sbNotificationListenerServiceReceiver,
            sbNotificationListenerServiceFilter
        )
    }

    override fun onDestroy() {
        // Set first so any replay callback that runs during or after teardown sees the service as
        // destroyed.
        replayServiceDestroyed = true
        ContextUtils.unregisterFromLocalReceiver(this, sbNotificationListenerServiceReceiver)
        activeNotificationsReloadHandler.removeCallbacksAndMessages(null)
        nordicReplayScheduled.set(false)
        nordicReplayRetryScheduled.set(false)
        // Drops a pending batch flush; the buffer is cleared right after so nothing stale
        // survives.
        notificationPostedHandler?.removeCallbacks(notificationPostedRunnable, null)
        notificationsToProcess.clear()
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        enqueuePostedNotificationToBeProcessed(sbn, null)
    }

    /**
     * Filtered-out notifications produce null and are ignored. Each accepted one restarts the 300
     * ms timer, so a burst is flushed once: posts at 0, 100 and 250 ms flush together at 550 ms.
     */
    private fun enqueuePostedNotificationToBeProcessed(
        sbn: StatusBarNotification,
        macAddress: String?
    ) {
        val notificationData = buildSbPushNotificationData(sbn, macAddress)
        if (notificationData != null) {
            notificationsToProcess.add(notificationData)
            notificationPostedHandler?.removeCallbacks(notificationPostedRunnable, null)
            notificationPostedHandler?.postDelayed(notificationPostedRunnable, 300)
        }
    }

    /**
     * Returns an empty array both when access is missing and when the listener is not yet
     * registered, so callers simply do nothing; compare activeNotificationsForNordicSnapshot,
     * which returns null to signal a retry.
     */
    private fun activeNotificationsOrEmpty(): Array<StatusBarNotification> {
        if (!SbPermissionUtils.notificationAccessPermissionIsGranted(applicationContext)) {
            return emptyArray()
        }
        return try {
            activeNotifications ?: emptyArray()
        } catch (exception: SecurityException) {
            SbLog.logw(TAG, "Unable to read active notifications. Listener is not registered: ${exception.message}")
            emptyArray()
        }
    }


    private fun processNewestNotificationForEachStatusBarNotification() {
        if (!shouldProcessNotifications()) {
            return
        }


        // Outside Nordic mode the background service is started before broadcasting, since the
        // posted events are delivered to it.
        if (!NordicServiceConnectivityPolicy.isEnabled) {
            SbNotificationBackgroundService.startSbNotificationService(applicationContext)
        }
        // Groups by upper-cased address, so case differences in MAC addresses join one group and
        // live posts share the null group. Within a device it keeps the newest variant per id,
        // newest first, at most 20. Example: id 7 at t=1000 and t=2000 plus id 9 at t=1500 send id
        // 7 (t=2000) then id 9.
        val newestRecentNotifications = notificationsToProcess
            .groupBy { it.macAddress?.uppercase(Locale.ROOT) }
            .values
            .flatMap { notificationsForDevice ->
                notificationsForDevice
                    .groupBy { it.statusBarNotificationId }
                    .values
                    .mapNotNull { notificationVariants -> notificationVariants.maxByOrNull { it.timestampInMillis } }
                    .sortedByDescending { it.timestampInMillis }
                    .take(20)
            }

        for (newestNotification in newestRecentNotifications) {
            broadcastSbNotificationToBackgroundService(newestNotification)
        }
    }

    /**
     * Returns null when the notification is filtered out; otherwise builds the payload with
     * local-time timestamp and ellipsized texts.
     */
    private fun buildSbPushNotificationData(
        sbn: StatusBarNotification,
        macAddress: String?
    ): SbPushNotificationData? {
        val notification = sbn.notification
        val packageName = sbn.packageName
        // These packages are exempt from the ongoing-notification filter below. Because && binds
        // tighter than ||, the filter rejects: priority below default; facebook calls with no
        // actions; ongoing notifications except map apps and calls; local-only notifications
        // except two listed packages; group summaries except calls; the listed system packages;
        // and transport-category notifications.
        val mapApps = arrayOf(
            "com.google.android.apps.maps",
            "com.google.android.apps.mapslite",
            "com.here.app.maps",
            "com.mapswithme.maps.pro",
            "com.waze",
            "com.autonavi.minimap"
        )

        // FILTER
        if (notification.priority < Notification.PRIORITY_DEFAULT
            || packageName.contains("facebook", true) && notification.category == Notification.CATEGORY_CALL
            && NotificationCompat.getActionCount(notification) == 0
            || notification.flags and Notification.FLAG_ONGOING_EVENT != 0
            && !listOf(*mapApps).contains(packageName) //other than map apps
            && notification.category != Notification.CATEGORY_CALL
            || NotificationCompat.getLocalOnly(notification)
            && !packageName.contains("com.tencent.mm")
            && !packageName.contains("com.microsoft.office.outlook")
            || NotificationCompat.isGroupSummary(notification)
            && notification.category != Notification.CATEGORY_CALL
            || packageName == "android"
            || packageName.contains("com.android.settings")
            || packageName == "com.google.android.deskclock"
            || packageName == "com.android.systemui"
            || packageName.contains("com.samsung.android.app.smartcapture")
            || notification.category == Notification.CATEGORY_TRANSPORT
            || packageName.contains("com.android.mediacenter")
            || packageName.contains("com.agilebits.onepassword")
        ) {
            // Ongoing notifications of non-map, non-call apps trigger a refresh
            if (notification.flags and Notification.FLAG_ONGOING_EVENT != 0
                && !listOf(*mapApps).contains(packageName)
                && notification.category != Notification.CATEGORY_CALL
            ) {
                // Rejected ongoing notifications are not forwarded; in Nordic mode
                // NordicMediaSessionBridge is asked to refresh, otherwise
                // ONLINE_NOTIFICATION_SERVICE_ACTION is broadcast locally to
                // SbNotificationBackgroundService.
                if (NordicServiceConnectivityPolicy.isEnabled) {
                    NordicMediaSessionBridge.requestRefresh()
                } else {
                    applicationContext?.let {
                        ContextUtils.createIntentAndBroadcastLocally(
                            it,
                            "com.fendebex.pulse.ONLINE_NOTIFICATION_SERVICE_ACTION",
                            null,
                            SbNotificationBackgroundService::class.java
                        )
                    }
                }
            }
            // Null tells both the batch enqueue and the Nordic snapshot (via mapNotNull) to drop
            // this notification.
            return null
        }
        val notificationParser = SbNotificationParser(notification, packageName)
        var title = notificationParser.title
        val subtitle = notificationParser.subtitle
        var message = notificationParser.body
        val type = notificationParser.type
        // A null category becomes an empty string so the payload always carries a non-null
        // category.
        val category = notification.category ?: ""
        if (title == null) {
            title = ""
        }
        // Trimming with it <= ' ' strips spaces and ASCII control characters from both ends, not
        // only whitespace.
        title = title.trim { it <= ' ' }
        val id = sbn.id

        // calculate date millis offset based on local timezone
        var timestamp = if (notification.`when` == 0L)
            // A when of 0 means the notification set no time, so the current time is used.
            System.currentTimeMillis() else notification.`when`
        val calendar = Calendar.getInstance(Locale.getDefault())
        // Adds zone and DST offsets to turn epoch millis into local wall-clock millis; with a
        // one-hour zone offset and one hour of DST, 7,200,000 ms are added.
        timestamp += (calendar[Calendar.ZONE_OFFSET] + calendar[Calendar.DST_OFFSET]).toLong()
        val appName: String
        // Falls back to an empty app name when the package cannot be resolved, instead of dropping
        // the notification.
        appName = try {
            val packageManager = applicationContext.packageManager
            val info = packageManager.getApplicationInfo(packageName, 0)
            packageManager.getApplicationLabel(info).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            SbLog.log(e)
            ""
        }
        message = message.trim { it <= ' ' }
        var callAction1: String? = null
        var callAction2: String? = null
        if (notification.category == Notification.CATEGORY_CALL) {
            val actions = notification.actions
            // Call action titles are only filled when the call notification has exactly two
            // actions; otherwise both stay null.
            if (actions != null && actions.size == 2) {
                callAction1 = actions[0]?.title?.toString()
                callAction2 = actions[1]?.title?.toString()
            }
        }
        // Texts are cut to fixed lengths: app name 31, title and subtitle 63, message 199, via
        // StringUtils.ellipsize.
        return SbPushNotificationData(
            id,
            StringUtils.ellipsize(appName, 31),
            StringUtils.ellipsize(title, 63),
            StringUtils.ellipsize(subtitle, 63),
            StringUtils.ellipsize(message, 199),
            type,
            category,
            timestamp,
            0,
            macAddress,
            callAction1,
            callAction2
        )
    }

    private fun broadcastSbNotificationToBackgroundService(notificationData: SbPushNotificationData) {
        // Nordic mode hands the payload straight to the bridge and skips the log and the
        // broadcast.
        if (NordicServiceConnectivityPolicy.isEnabled) {
            NordicNotificationBridge.sendPosted(notificationData)
            return
        }
        SbLog.log(TAG, "Posting Notification \uD83C\uDFC6: $notificationData")
        val broadCastBundle = Bundle()
        broadCastBundle.putString("event", "posted")
        // The receiver in SbNotificationBackgroundService is reached with event "posted" and the
        // parcelable payload under "notificationData".
        broadCastBundle.putParcelable("notificationData", notificationData)
        applicationContext?.let {
            ContextUtils.createIntentAndBroadcastLocally(
                it,
                "com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE",
                broadCastBundle,
                SbNotificationBackgroundService::class.java
            )
        }
    }

    /**
     * Removals are not batched: the id is forwarded immediately, to the bridge in Nordic mode or
     * as a "removed" broadcast otherwise.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        if (!shouldProcessNotifications()) {
            return
        }
        if (NordicServiceConnectivityPolicy.isEnabled) {
            NordicNotificationBridge.sendRemoved(sbn.id)
            return
        }
        val broadCastBundle = Bundle()
        broadCastBundle.putString("event", "removed")
        broadCastBundle.putInt("id", sbn.id)
        applicationContext?.let {
            ContextUtils.createIntentAndBroadcastLocally(
                it,
                "com.fendebex.pulse.NOTIFICATION_LISTENER_SERVICE",
                broadCastBundle,
                SbNotificationBackgroundService::class.java
            )
        }
    }

    private fun shouldProcessNotifications(): Boolean {
        // Each mode asks a different NotificationUtils helper; the Nordic check passes false as
        // its second argument.
        return if (NordicServiceConnectivityPolicy.isEnabled) {
            NotificationUtils.shouldUsePushNotificationsFeature(applicationContext, false)
        } else {
            NotificationUtils.shouldUsePushNotificationsFeatureAndBluetoothIsOn(applicationContext)
        }
    }

    /**
     * Rebinding is only requested while notification access is still granted; a RuntimeException
     * from requestRebind is logged to the cloud rather than crashing the service.
     */
    override fun onListenerDisconnected() {
        if (SbPermissionUtils.notificationAccessPermissionIsGranted(applicationContext)) {
            try {
                requestRebind(
                    ComponentName(
                        this,
                        SbNotificationListenerService::class.java
                    )
                )
            } catch (e: RuntimeException) {
                SbLog.logToCloud(e)
            }
        }
    }

    /**
     * On connect in Nordic mode, every connected eligible device is marked for refresh, a replay
     * is scheduled and the media session bridge is refreshed.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        if (NordicServiceConnectivityPolicy.isEnabled) {
            NordicNotificationRefreshCoordinator.requestConnectedEligible()
            scheduleNordicNotificationReplay()
            NordicMediaSessionBridge.requestRefresh()
        }
    }

    /**
     * The flag is cleared at the start of the 500 ms runnable so requests arriving during the pass
     * can schedule another. Ineligible addresses are marked delivered and dropped; an unreadable
     * snapshot marks the address for retry. An accepted snapshot marks it delivered and, when
     * markDelivered returns true, schedules another replay; a rejected one marks retry.
     */
    private fun scheduleNordicNotificationReplay() {
        if (replayServiceDestroyed || !nordicReplayScheduled.compareAndSet(false, true)) return
        activeNotificationsReloadHandler.postDelayed({
            nordicReplayScheduled.set(false)
            if (replayServiceDestroyed) {
                return@postDelayed
            }
            if (!shouldProcessNotifications()) {
                if (NordicNotificationRefreshCoordinator.hasPending()) {
                    scheduleNordicNotificationReplayRetry()
                }
                return@postDelayed
            }
            val pendingAddresses = NordicNotificationRefreshCoordinator.claimPending()
            for (address in pendingAddresses) {
                if (!NordicNotificationRefreshCoordinator.isCurrentlyEligible(address)) {
                    NordicNotificationRefreshCoordinator.markDelivered(address)
                    continue
                }
                val notificationsForDevice = activeNordicNotificationSnapshot(address)
                if (notificationsForDevice == null) {
                    NordicNotificationRefreshCoordinator.markRetry(address)
                    scheduleNordicNotificationReplayRetry()
                    continue
                }
                // The callback holds only a weak reference, so a pending bridge response does not
                // keep the service alive, and it skips rescheduling once the service is destroyed.
                val serviceReference = WeakReference(this)
                NordicNotificationBridge.replaceSnapshot(address, notificationsForDevice) { accepted ->
                    if (accepted) {
                        if (NordicNotificationRefreshCoordinator.markDelivered(address)) {
                            serviceReference.get()?.takeIf { !it.replayServiceDestroyed }?.scheduleNordicNotificationReplay()
                        }
                    } else {
                        NordicNotificationRefreshCoordinator.markRetry(address)
                        serviceReference.get()?.takeIf { !it.replayServiceDestroyed }?.scheduleNordicNotificationReplayRetry()
                    }
                }
            }
        }, 500)
    }

    /**
     * The retry waits 5000 ms and then schedules a normal replay, which adds its own 500 ms, so a
     * failed pass is retried about 5.5 s later.
     */
    private fun scheduleNordicNotificationReplayRetry() {
        if (replayServiceDestroyed || !nordicReplayRetryScheduled.compareAndSet(false, true)) return
        activeNotificationsReloadHandler.postDelayed({
            nordicReplayRetryScheduled.set(false)
            scheduleNordicNotificationReplay()
        }, NORDIC_REPLAY_RETRY_DELAY_MILLIS)
    }

    /**
     * Null from the read propagates so the caller retries; otherwise it applies the same
     * newest-per-id, newest-first, top-20 rule as a live batch, for one device. An empty list is
     * still returned and sent as a snapshot.
     */
    private fun activeNordicNotificationSnapshot(macAddress: String): List<SbPushNotificationData>? {
        val activeNotifications = activeNotificationsForNordicSnapshot() ?: return null
        val notifications = activeNotifications.mapNotNull { statusBarNotification ->
            buildSbPushNotificationData(statusBarNotification, macAddress)
        }
        return notifications
            .groupBy { it.statusBarNotificationId }
            .values
            .mapNotNull { variants -> variants.maxByOrNull { it.timestampInMillis } }
            .sortedByDescending { it.timestampInMillis }
            .take(20)
    }

    /**
     * Null means the notifications could not be read (no access or listener not registered) and
     * triggers a retry, while an empty array means none are active.
     */
    private fun activeNotificationsForNordicSnapshot(): Array<StatusBarNotification>? {
        if (!SbPermissionUtils.notificationAccessPermissionIsGranted(applicationContext)) {
            return null
        }
        return try {
            activeNotifications ?: emptyArray()
        } catch (exception: SecurityException) {
            SbLog.logw(TAG, "Unable to read active notifications for Nordic replay: ${exception.message}")
            null
        }
    }

    companion object {
        /**
         * Whether notification listener access is granted to this app
         * @param context
         */
        fun isEnabled(context: Context): Boolean {
            // True only when this app's package name is in the system's list of enabled
            // notification listener packages.
            return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
        }

        /**
         * Delay before a failed or deferred Nordic replay is attempted again.
         */
        private const val NORDIC_REPLAY_RETRY_DELAY_MILLIS = 5000L
    }

    init {
        // Captures the constructing thread's looper; notificationPostedHandler stays null when
        // that thread has none.
        val looper = Looper.myLooper()
        notificationPostedHandler = looper?.let { Handler(it) }
    }
}
