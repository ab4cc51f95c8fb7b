/*
 * Builds the app's notifications, registers the three channels they are posted to, and decides
 * whether the push-notification feature should be used. createChannels must run before any
 * notification from these builders is posted, since each builder targets one of the channel IDs in
 * the companion object. The player, promotion and background-sync builders share one tap target,
 * an activity intent wrapped in a PendingIntent. The player and promotion builders also share the
 * same large and small icon helpers. The background-sync notification is rebuilt and posted again
 * under a fixed ID when asked to update, but only while the notification services are running.
 */
package com.fendebex.pulse.utilities.messages

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.fendebex.commons.R
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.ui.splash.SbNotificationActivity
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.datastore.ParseUtilities
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils

import java.util.HashMap

class NotificationUtils {

    /**
     * Registers the player, background-service and promotion channels, all at low importance, and
     * does nothing for a null context. The system keeps settings such as importance once a channel
     * ID exists, so changes here reach only devices where the channel is new.
     */
    fun createChannels(context: Context?) {
        if (context == null) {
            return
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // create android mainService_channel
        val mBuilder =
            NotificationChannel(
                PLAYER_CHANNEL_ID,
                PLAYER_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )

        setDiscreteBehaviourToChannel(context, mBuilder)

        // create android channel
        notificationManager.createNotificationChannel(mBuilder)

        val notificationBackgroundServiceBuilder =
            NotificationChannel(
                CORE_BACKGROUND_SERVICE_CHANNEL_ID,
                NOTIFICATION_BACKGROUND_SERVICE_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )

        setDiscreteBehaviourToChannel(context, notificationBackgroundServiceBuilder)

        // This is set after the helper call, which makes every channel public on the lock screen;
        // in the reverse order this channel would stay public.
        notificationBackgroundServiceBuilder.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        notificationManager.createNotificationChannel(notificationBackgroundServiceBuilder)

        val marketingPromotionMBuilder =
            NotificationChannel(
                MARKETING_PROMOTION_CHANNEL_ID,
                MARKETING_PROMOTION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )

        setDiscreteBehaviourToChannel(context, marketingPromotionMBuilder)

        // create android channel
        notificationManager.createNotificationChannel(marketingPromotionMBuilder)
    }

    /**
     * Turns off lights, vibration and the launcher badge, and makes the channel public on the lock
     * screen; a caller that needs a different visibility must set it after this call.
     */
    private fun setDiscreteBehaviourToChannel(context: Context, channel: NotificationChannel) {
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.setShowBadge(false) // Set weather you want the badge to be shown by launcher

        channel.lightColor = ContextCompat.getColor(context, R.color.SBWhite) // Sets the color of the Led light

        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }

    companion object {

        private const val PLAYER_CHANNEL_ID = "com.fendebex.pulse.PLAYER"
        private const val CORE_BACKGROUND_SERVICE_CHANNEL_ID =
            "com.fendebex.pulse.NOTIFICATIONBACKGROUNDSERVICE"
        private const val MARKETING_PROMOTION_CHANNEL_ID =
            "com.fendebex.pulse.PROMOTION"

        private const val PLAYER_CHANNEL_NAME = "Metronome Player Control"
        private const val NOTIFICATION_BACKGROUND_SERVICE_CHANNEL_NAME = "Background Service"
        private const val MARKETING_PROMOTION_CHANNEL_NAME = "Special Promotions"

        /**
         * Builds the ongoing metronome-player notification with an Exit action and, when
         * withPlayPauseButton is true, a second play/pause action. Both actions send an Intent
         * with its own action string to MainService. Returns null only when the context has no
         * resources.
         */
        fun getMetronomePlayerControlNotification(
            context: Context,
            withPlayPauseButton: Boolean
        ): Notification? {
            // Set this intent to open an activity if clicked.
            val builder =
                NotificationCompat.Builder(context, PLAYER_CHANNEL_ID)
            val resultPendingIntent =
                getPendingActivityIntent(context, getOpenMetronomePlayerNotificationIntent(context))

            val buttonExitComplexIntent =
                Intent(context, MainService::class.java)
            buttonExitComplexIntent.action =
                "com.fendebex.pulse.ACTION_STOP_SERVICE"
            // Both service PendingIntents use request code 0, but their Intent actions differ, so
            // the system keeps them as two separate intents and neither replaces the other.
            val buttonExitComplexPIntent = PendingIntent.getService(
                context,
                0,
                buttonExitComplexIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val buttonPausePlayComplexIntent =
                Intent(context, MainService::class.java)
            buttonPausePlayComplexIntent.action =
                "com.fendebex.pulse.ACTION_METRONOME_ON_OFF"
            val buttonPausePlayComplexPIntent = PendingIntent.getService(
                context,
                0,
                buttonPausePlayComplexIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val largeIcon = getStandardLargeIcon(context)

            // A context without resources returns null before any title or action is set, so
            // callers must handle a missing notification.
            if (context.resources == null) {
                return null
            }
            builder.setContentTitle(
                context.resources.getString(R.string.THE_METRONOME_BY)
            ) // Set title for notification
                .setSmallIcon(getStandardSmallIconId())
                .setContentIntent(resultPendingIntent) // Open activity
                .setOngoing(true) // Set this flag if you would like your notification to be ongoing
                .addAction(
                    com.fendebex.pulse.R.drawable.ic_exit,
                    context.getString(R.string.NOTIFICATION_DRAWER_BUTTON_TITLE_EXIT),
                    buttonExitComplexPIntent
                )

            // The icon is scaled to 128 by 128 pixels without filtering, whatever the source size;
            // if the drawable fails to load, no large icon is set.
            if (largeIcon != null) builder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false))

            // Added after Exit, so play/pause appears second in the action row.
            if (withPlayPauseButton) builder
                .addAction(
                    com.fendebex.pulse.R.drawable.ic_play,
                    context.getString(R.string.KEY_SHORTCUT_DISCOVERABILIY_TITLE_PLAY_PAUSE),
                    buttonPausePlayComplexPIntent
                )

            val colorSBWhite =
                ContextCompat.getColor(context, R.color.SBWhite)//Set a default color for the iconImages
            builder.color = colorSBWhite

            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)

            builder.setColorized(true)

            return builder.build()
        }

        /**
         * Builds a dismissible promotion notification with the default notification sound. A null
         * body leaves the text line unset, and a tap opens the same activity as the player
         * notification.
         */
        fun getMarketingPromotionNotification(
            context: Context,
            title: String,
            body: String?
        ): Notification {
            // Set this intent to open an activity if clicked.

            val builder =
                NotificationCompat.Builder(context, MARKETING_PROMOTION_CHANNEL_ID)

            val resultPendingIntent =
                getPendingActivityIntent(context, getOpenMetronomePlayerNotificationIntent(context))

            val largeIcon = getStandardLargeIcon(context)
            val alarmSound: Uri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            if (body != null) {
                builder.setContentText(body)
            }

            builder.setContentTitle(title)
                .setSound(alarmSound)
                .setSmallIcon(getStandardSmallIconId())
                .setContentIntent(resultPendingIntent) // Open activity
                .setOngoing(false) // Set this flag if you would like your notification to be ongoing

            if (largeIcon != null) builder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false))

            builder.setCategory(NotificationCompat.CATEGORY_PROMO)

            return builder.build()
        }

        /**
         * Builds the ongoing background-sync notification; its body normally comes from
         * getBackgroundSyncServiceRunningBodyString. Unlike the other two builders, it uses the
         * logo small icon and high priority.
         */
        fun getBackgroundSyncServiceRunningNotification(context: Context, body: String): Notification {
            // Set this intent to open an activity if clicked.
            val builder =
                NotificationCompat.Builder(context, CORE_BACKGROUND_SERVICE_CHANNEL_ID)
            val resultPendingIntent =
                getPendingActivityIntent(context, getOpenMetronomePlayerNotificationIntent(context))
            val title = ContextUtils.getStringRes(context, R.string.ONGOING_CORE_SYNC_NOTIFICATION_TITLE)

            builder.setOngoing(true) // Set this flag if you would like your notification to be ongoing
                .setContentTitle(title) // Set title for notification
                .setContentText(body) // Set body for notification
                .setSmallIcon(com.fendebex.pulse.R.drawable.ic_fendebex_logo_notification)
                .setContentIntent(resultPendingIntent) // Open activity
            builder.priority = NotificationCompat.PRIORITY_HIGH  //this will show up at the top of the notification caret

            builder.setCategory(NotificationCompat.CATEGORY_SERVICE)

            return builder.build()
        }

        /**
         * Loads the launcher mipmap and converts it with Utils.drawableToBitmap; returns null when
         * the drawable cannot be loaded.
         */
        private fun getStandardLargeIcon(context: Context) : Bitmap? {
            val largeIconDrawable =
                ContextCompat.getDrawable(context, com.fendebex.pulse.R.mipmap.ic_launcher_classic_2)

            return (largeIconDrawable)?.let { Utils.drawableToBitmap(it) }
        }

        private fun getStandardSmallIconId(): Int {
            return com.fendebex.pulse.R.drawable.ic_player
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is set because the activity is started through a PendingIntent
         * from a notification, outside any existing activity.
         */
        private fun getOpenMetronomePlayerNotificationIntent(mContext: Context): Intent {
            val mainActivityIntent = Intent(mContext, SbNotificationActivity::class.java)
            mainActivityIntent.action = "com.fendebex.pulse.ACTION_ENTER_ACTIVITY"
            mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return mainActivityIntent
        }

        /**
         * All three builders pass request code 0 and an intent with the same target and action, so
         * they share one PendingIntent.
         */
        private fun getPendingActivityIntent(context: Context, actionIntent: Intent): PendingIntent {
            return PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_MUTABLE)
        }

        /**
         * Checks run in this order: Bluetooth location requirements, all Bluetooth permissions,
         * registration, a core user flag, authorized push devices, then notification access. The
         * first failing check returns false, and true needs every check to pass. Passing true for
         * skipAuthorizedPushNotificationDevicesCheck skips only the authorized-devices check.
         */
        fun shouldUsePushNotificationsFeature(
            applicationContext: Context,
            skipAuthorizedPushNotificationDevicesCheck: Boolean
        ): Boolean {
            if (true == !SbPermissionUtils.locationRequirementsForBluetoothAreGranted(
                    applicationContext
                )
            ) {
                return false
            }

            if (true == !SbPermissionUtils.allPermissionsForBluetoothAreGranted(
                    applicationContext
                )
            ) {
                return false
            }

            if (true == !ParseUtilities.isRegistered()) {
                return false
            }

            if (true == !ParseUtilities.isAnyCoreUserFlag()) {
                return false
            }

            if (!skipAuthorizedPushNotificationDevicesCheck) {
                if (true == !SharedPreferencesUtils.areThereAuthorizedPushNotificationDevices(
                        applicationContext
                    )
                ) {
                    return false
                }
            }

            if (true == !SbPermissionUtils.notificationAccessPermissionIsGranted(
                    applicationContext
                )
            ) {
                return false
            }

            return true
        }

        /**
         * Adds a Bluetooth-on check first and always runs the authorized-devices check, by passing
         * false.
         */
        fun shouldUsePushNotificationsFeatureAndBluetoothIsOn(applicationContext: Context): Boolean {
            if (!isBluetoothEnabled(applicationContext)) {
                return false
            }
            return shouldUsePushNotificationsFeature(applicationContext, false)
        }

        /**
         * A missing BluetoothManager or adapter gives false. A SecurityException thrown while
         * reading the adapter state, such as when a Bluetooth permission is not granted, is also
         * treated as disabled.
         */
        private fun isBluetoothEnabled(context: Context): Boolean {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            try {
                return bluetoothManager?.adapter?.isEnabled ?: false
            } catch (se: SecurityException) {
                return false
            }
        }

        /**
         * Asks ContextUtils.areServicesRunning about the class names from
         * SbNotificationConstants.getNotificationServicesList.
         */
        fun areAllNotificationServicesRunning(applicationContext: Context): Boolean {
            return ContextUtils.areServicesRunning(
                applicationContext,
                SbNotificationConstants.getNotificationServicesList()
            )
        }

        /**
         * Posts the background-sync notification again with a body built from connectedDevices.
         * Nothing is posted when the context is null or the notification services are not all
         * running.
         */
        fun updateBackgroundSyncServiceRunningNotificationIfNeeded(
            applicationContext: Context?,
            connectedDevices: HashMap<String, SbDevice>?
        ) {
            if (applicationContext != null) {
                if (areAllNotificationServicesRunning(applicationContext)) {
                    val body = getBackgroundSyncServiceRunningBodyString(
                        applicationContext,
                        connectedDevices
                    )
                    updateBackgroundSyncServiceRunningNotification(applicationContext, body)
                }
            }
        }

        /**
         * Picks the text by device count. A null or empty map gives the disconnected text, and
         * exactly one device gives the connected text followed by its battery text. Two or more
         * devices give only the multiple-devices text.
         */
        fun getBackgroundSyncServiceRunningBodyString(
            applicationContext: Context,
            connectedDevices: HashMap<String, SbDevice>?
        ): String {
            var batteryPercentage = 0
            // A null map counts as zero devices.
            val deviceCount = connectedDevices?.values?.size ?: 0

            var body = when (deviceCount) {
                0 -> {
                    R.string.DEVICE_STATUS_DISCONNECTED
                }
                1 -> {
                    val firstDevice = connectedDevices?.values?.first()
                    // Falls back to 0 when the device or its battery value is missing.
                    batteryPercentage = firstDevice?.batteryPercentage ?: 0
                    R.string.DEVICE_STATUS_CONNECTED
                }
                else -> {
                    R.string.ONGOING_CORE_SYNC_NOTIFICATION_BODY_MULTIPLE
                }
            }

            val bodyString = ContextUtils.getStringRes(applicationContext, body)
            // Worked example: one device at 80 percent gives the connected text, then the first
            // battery string formatted with 80, then the second battery string, joined with no
            // separators. With three devices, only the multiple-devices text is returned.
            if (deviceCount == 1) {
                body = R.string.ONGOING_CORE_SYNC_NOTIFICATION_BODY_BATTERY_1
                val batteryBodyString1 = applicationContext.getString(body)
                // The first battery string must hold a format specifier that accepts an Int, or
                // format throws at runtime.
                val batteryInsertedBodyString = java.lang.String.format(batteryBodyString1, batteryPercentage)
                val body2 = R.string.ONGOING_CORE_SYNC_NOTIFICATION_BODY_BATTERY_2
                val batteryBodyString2 = ContextUtils.getStringRes(applicationContext, body2)
                return "$bodyString$batteryInsertedBodyString$batteryBodyString2"
            } else {
                return bodyString
            }
        }

        /**
         * Posts under the fixed CORE_BACKGROUND_SERVICE ID, so each call replaces the previous
         * background-sync notification instead of adding a new one.
         */
        private fun updateBackgroundSyncServiceRunningNotification(
            context: Context,
            body: String
        ) {
            val notification = getBackgroundSyncServiceRunningNotification(context, body)

            NotificationManagerCompat.from(context)
                .notify(SbNotificationConstants.NotificationId.CORE_BACKGROUND_SERVICE, notification)
        }
    }
}
