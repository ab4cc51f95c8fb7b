/*
 * Runs a foreground service whose work here is to keep a background-sync notification on screen.
 * Callers start and stop it through the companion functions. Every entry point checks
 * NordicServiceConnectivityPolicy.isEnabled, and while that flag is set the service is stopped
 * instead of started. It also stops itself if it is created or started anyway. A start is skipped
 * when the service is already running, and a stop is skipped when it is not.
 */
package com.fendebex.pulse.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.fendebex.commons.util.ContextUtils
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.utilities.messages.NotificationUtils
import com.fendebex.pulse.utilities.messages.SbNotificationConstants

class SbNotificationBackgroundService : Service() {

    companion object {
        private const val TAG = "SbNotificationBackgroundService"

        @JvmStatic
        fun startSbNotificationServiceIfNeeded(applicationContext: Context, skipCheck: Boolean) {
            // The policy check comes before the feature check, so an enabled policy stops the
            // service even when push notifications are wanted.
            if (NordicServiceConnectivityPolicy.isEnabled) {
                stopSbNotificationService(applicationContext)
                return
            }
            if (NotificationUtils.shouldUsePushNotificationsFeature(applicationContext, skipCheck)) {
                startSbNotificationService(applicationContext)
            }
        }

        @JvmStatic
        fun startSbNotificationService(applicationContext: Context) {
            if (NordicServiceConnectivityPolicy.isEnabled) {
                stopSbNotificationService(applicationContext)
                return
            }

            // Avoids sending a second start request to a service that is already running.
            val isRunning = ContextUtils.isServiceRunning(applicationContext, SbNotificationBackgroundService::class.java)
            if (!isRunning) {
                ContextUtils.startServiceCompat(
                    applicationContext,
                    Intent(applicationContext, SbNotificationBackgroundService::class.java),
                )
            }
        }

        @JvmStatic
        fun stopSbNotificationService(applicationContext: Context) {
            val isRunning = ContextUtils.isServiceRunning(applicationContext, SbNotificationBackgroundService::class.java)
            if (isRunning) {
                applicationContext.stopService(
                    Intent(applicationContext, SbNotificationBackgroundService::class.java),
                )
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The service enters the foreground before the policy check, so even an instance that
        // stops itself at once has first posted its notification.
        makeServiceForeground()

        if (NordicServiceConnectivityPolicy.isEnabled) {
            ContextUtils.stopServiceCompat(this)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (NordicServiceConnectivityPolicy.isEnabled) {
            ContextUtils.stopServiceCompat(this)
        }
        // With START_NOT_STICKY, Android does not recreate the service after the process is
        // killed; it runs again only when a start function is called.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun makeServiceForeground() {
        val textBody = NotificationUtils.getBackgroundSyncServiceRunningBodyString(
            applicationContext,
            hashMapOf(),
        )
        val notification = NotificationUtils.getBackgroundSyncServiceRunningNotification(
            applicationContext,
            textBody,
        )

        try {
            // If startForeground fails, for example because the platform refuses a foreground
            // start, a warning is logged and the service keeps going without the notification.
            startForeground(SbNotificationConstants.NotificationId.CORE_BACKGROUND_SERVICE, notification)
        } catch (throwable: RuntimeException) {
            Log.w(TAG, "Unable to show compatibility notification: ${throwable.message}")
        }
    }
}
