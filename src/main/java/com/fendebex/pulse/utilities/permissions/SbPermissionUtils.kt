/*
 * Decides, per Android version, which Bluetooth, location and notification-listener prerequisites
 * still block connecting to a device. Each gap is routed to an SbPermissionCompletionListener
 * callback, a system permission request or a system settings screen. The public entry point
 * delegates to a private ordered check that stops at the first missing item. Below API 31 (S),
 * location permissions and location services count. From S on, the location helpers report them as
 * satisfied and BLUETOOTH_SCAN and BLUETOOTH_CONNECT are checked instead. The object holds no
 * state, and most lookups go through the application context.
 */
package com.fendebex.pulse.utilities.permissions

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.ActivityCompat

import com.fendebex.bluetooth.LocationUtils
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.services.SbNotificationListenerService
import com.vmadalin.easypermissions.EasyPermissions

object SbPermissionUtils {

    /**
     * Based on the current Build SDK and Bluetooth mode, check in a specific order whether we have all permissions, sufficient Bluetooth and location access to connect an SB device.
     * If anything is missing, a PermissionCompletionListener is informed about what needs to be done and if everything is ready, "onSuccess()" is called.
     * @param targetActivity activity that is used for launching permission dialogs, Bluetooth start request or Intents to system settings
     * @param completionListener called for missing permissions / prerequisites or when everything is fine and connecting to an SB device could be started
     */
    fun checkAllPermissionsForConnectingAnSbDevice(
            targetActivity: Activity?,
            completionListener: SbPermissionCompletionListener?,
            isForSureAPushNotificationsDevice: Boolean
    ) {
        // A null activity makes the whole check a no-op, so the listener gets no callback at all.
        if (targetActivity != null) {
            // Background location is only considered for push-notification devices and only below
            // S, since the version helper returns false from S on.
            checkNordicBluetoothPrerequisites(
                targetActivity = targetActivity,
                completionListener = completionListener,
                checkBackgroundLocationPermission = isForSureAPushNotificationsDevice &&
                    shouldCheckBackgroundLocationPermissionForBluetooth()
            )
        }
    }

    /**
     * Checks run in a fixed order and stop at the first missing item. The order is Bluetooth
     * permissions, then Bluetooth on, then location permission (foreground before background),
     * then location services. Exactly one listener callback, or the Bluetooth enable request,
     * results per call.
     */
    private fun checkNordicBluetoothPrerequisites(
            targetActivity: Activity,
            completionListener: SbPermissionCompletionListener?,
            checkBackgroundLocationPermission: Boolean
    ) {
        if (android.os.Build.VERSION.SDK_INT >= 31 && !hasBluetoothConnectAndBluetoothScanPermissions(targetActivity)) {
            completionListener?.onSuccess()
            return
        }

        // This path calls no listener method; the outcome reaches the activity through
        // onActivityResult with request code 3.
        if (!isPlatformBluetoothEnabled(targetActivity)) {
            showDialogForTurningOnBluetooth(targetActivity)
            return
        }

        // From S on this is false, so the check ends in onSuccess without looking at location.
        if (shouldCheckLocationRequirementsForBluetooth()) {
            // Background is only asked for once foreground is granted, so when both location
            // permissions are missing the foreground request wins.
            if (checkBackgroundLocationPermission && foregroundLocationPermissionsAreGranted(targetActivity) && !backgroundLocationPermissionIsGranted(targetActivity)) {
                completionListener?.showDialogForTurningOnBackgroundLocationPermission()
            } else if (!foregroundLocationPermissionsAreGranted(targetActivity)) {
                // Example on API 30 with fine location missing: the first branch fails because
                // foreground is not granted, so this one runs and shows either the rationale
                // dialog or the bare system request.
                showDialogForTurningOnLocationPermission(
                    targetActivity = targetActivity,
                    completionListener = completionListener,
                    shouldCheckBackgroundLocationPermission = checkBackgroundLocationPermission
                )
            } else if (!LocationUtils.isAndroidLocationServiceEnabled(targetActivity)) {
                // Below S permissions alone are not enough; the system location switch must also
                // be on before onSuccess is reached.
                showDialogForTurningOnLocationServices(completionListener)
            } else {
                completionListener?.onSuccess()
            }
        } else {
            completionListener?.onSuccess()
        }
    }

    private fun showDialogForTurningOnLocationServices(completionListener: SbPermissionCompletionListener?) {
        completionListener?.showDialogForTurningOnLocationServices()
    }

    /**
     * Ends in one of three outcomes: the background dialog callback, the listener's own rationale
     * dialog, or a direct system request for fine location.
     */
    fun showDialogForTurningOnLocationPermission(
        targetActivity: Activity?,
        completionListener: SbPermissionCompletionListener?,
        shouldCheckBackgroundLocationPermission: Boolean
    ) {
        if (targetActivity != null) {
            // Same foreground-before-background order as the prerequisite check. On API 31+ both
            // branches are false and nothing happens.
            if (shouldCheckBackgroundLocationPermission && shouldCheckBackgroundLocationPermissionForBluetooth() && foregroundLocationPermissionsAreGranted(targetActivity) && !backgroundLocationPermissionIsGranted(targetActivity)) {
                completionListener?.showDialogForTurningOnBackgroundLocationPermission()
            } else if (shouldCheckRuntimeLocationPermissionForBluetooth()) {
                when {
                    // The system reports a rationale as due after an earlier denial without "don't
                    // ask again", so the user sees the listener's explanation instead of the bare
                    // prompt.
                    ActivityCompat.shouldShowRequestPermissionRationale(targetActivity, "android.permission.ACCESS_FINE_LOCATION") -> {
                        completionListener?.showDialogForTurningOnForegroundLocationPermission()
                    }
                    else -> {
                        // The grant or denial arrives in the activity's onRequestPermissionsResult
                        // with request code 2.
                        ActivityCompat.requestPermissions(targetActivity, arrayOf("android.permission.ACCESS_FINE_LOCATION"), 2)
                    }
                }
            }
        }
    }

    /**
     * legacyManager is ignored; only the activity is used.
     */
    fun showDialogForTurningOnBluetooth(targetActivity: Activity?, @Suppress("UNUSED_PARAMETER") legacyManager: Any? = null) {
        if (targetActivity != null) {
            // From API 31 on, launching ACTION_REQUEST_ENABLE without BLUETOOTH_CONNECT can throw
            // SecurityException; it is caught and the call returns without any callback.
            try {
                @Suppress("DEPRECATION")
                val bluetoothOnIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                targetActivity.startActivityForResult(bluetoothOnIntent, 3)
            } catch (ex: SecurityException) {
                // ignored
            }
        }
    }

    /**
     * A null context reports Bluetooth as off; legacyManager is ignored.
     */
    fun isBluetoothEnabled(
        context: Context?,
        @Suppress("UNUSED_PARAMETER") legacyManager: Any? = null
    ): Boolean {
        return context?.let {
            isPlatformBluetoothEnabled(it)
        } ?: false
    }

    private fun isPlatformBluetoothEnabled(context: Context): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= 31 && !hasBluetoothConnectAndBluetoothScanPermissions(context)) {
            true
        } else {
            // A missing manager or adapter yields false, as does a SecurityException thrown while
            // reading isEnabled.
            val bluetoothManager = context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            try {
                bluetoothManager?.adapter?.isEnabled == true
            } catch (ex: SecurityException) {
                false
            }
        }
    }

    /**
     * An injected PowerManager takes precedence over the system service. A null context or missing
     * service returns false, so optimizations are treated as active.
     */
    fun isIgnoringBatteryOptimizations(
        context: Context?,
        powerManager: PowerManager? = null
    ): Boolean {
        if (context != null) {
            val pWakeLockManager = powerManager
                ?: context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            if (pWakeLockManager != null) {
                return pWakeLockManager.isIgnoringBatteryOptimizations(context.packageName)
            }
        }

        return false
    }

    /**
     * Returns the granted status of runtime permissions at the time of the request
     */
    fun checkIfPermissionGranted(context: Context, permission: String): Boolean {

        // checkCallingOrSelfPermission also succeeds when an IPC caller holds the permission; for
        // calls made inside the app it reflects the app's own grant.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Below S only ACCESS_FINE_LOCATION counts, so coarse location alone reads as not granted.
     * From S on it returns true without a lookup. A null context gives false.
     */
    private fun foregroundLocationPermissionsAreGranted(context: Context?): Boolean {
        if (!shouldCheckRuntimeLocationPermissionForBluetooth()) {
            return true
        }

        return context?.applicationContext?.let {
            SbPermissionUtils.checkIfPermissionGranted(it, Manifest.permission.ACCESS_FINE_LOCATION)
        } ?: false
    }

    /**
     * From S on both helpers return true, so the result is true for any non-null context with an
     * application context.
     */
    fun foregroundAndBackgroundLocationPermissionsAreGranted(context: Context?): Boolean {
        return context?.applicationContext?.let { // system app context
            foregroundLocationPermissionsAreGranted(it) && backgroundLocationPermissionIsGranted(it)
        } ?: false
    }

    fun allPermissionsForBluetoothAreGranted(context: Context?): Boolean {
        // The inner return leaves the function directly with the version-specific answer; the
        // elvis false is reached only when the context or its application context is null.
        return context?.applicationContext?.let { systemContext ->
            return if (android.os.Build.VERSION.SDK_INT >= 31) {
                val scanPermissionGranted = checkIfPermissionGranted(systemContext, "android.permission.BLUETOOTH_SCAN") == true
                val connectPermissionGranted = checkIfPermissionGranted(systemContext, "android.permission.BLUETOOTH_CONNECT") == true
                scanPermissionGranted && connectPermissionGranted
            } else {
                // Below S the legacy BLUETOOTH permission is not enough on its own: location
                // services must be on and fine and background location granted. A user who
                // declined background location therefore fails here.
                val bluetoothPermissionGranted = checkIfPermissionGranted(systemContext, "android.permission.BLUETOOTH") == true
                bluetoothPermissionGranted && locationRequirementsForBluetoothAreGranted(systemContext)
            }
        } ?: false
    }

    fun notificationAccessPermissionIsGranted(context: Context?): Boolean {
        return context?.applicationContext?.let { systemContext ->
            val componentName = ComponentName(systemContext, SbNotificationListenerService::class.java)
            // The secure setting holds a list of flattened component names. A substring match on
            // this service's flattened name means the user enabled it, and an unset value gives
            // false.
            val flat = Settings.Secure.getString(systemContext.contentResolver, "enabled_notification_listeners")
            flat != null && flat.contains(componentName.flattenToString())
        } ?: false
    }

    /**
     * Returns true when the access dialog was requested, so the caller should wait. Returns false
     * when access is already on or no activity is given.
     */
    fun requestNotificationAccessIfNeeded(
        targetActivity: Activity?,
        completionListener: SbPermissionCompletionListener?,
        macAddress: String
    ): Boolean {
        val systemContext = targetActivity?.applicationContext ?: return false
        if (!notificationAccessPermissionIsGranted(systemContext)) {
            completionListener?.showDialogForEnablingNotificationAccess(macAddress)
            return true
        }
        return false;
    }

    fun navigateToNotificationAccessPermissionScreen(activity: Activity?) {
        // The Intent is built even for a null activity; then nothing is launched. Otherwise the
        // result returns via onActivityResult with request code 10.
        val enableNotificationListenerAlertDialog = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        activity?.startActivityForResult(enableNotificationListenerAlertDialog, 10)
    }

    fun backgroundLocationPermissionIsGranted(context: Context?): Boolean {
        // From S on background location is treated as granted; below S a null context gives false.
        if (!shouldCheckBackgroundLocationPermissionForBluetooth()) {
            return true
        }

        return context?.applicationContext?.let {
            checkIfPermissionGranted(it, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } ?: false
    }

    /**
     * Orders the steps as notification access first, background location second. It is true only
     * below S, when the listener service is enabled and background location is still missing.
     */
    fun shouldRequestBackgroundLocationPermission(context: Context?): Boolean {
        if (!shouldCheckBackgroundLocationPermissionForBluetooth()) {
            return false
        }

        return context?.applicationContext?.let { systemContext ->
            notificationAccessPermissionIsGranted(systemContext) && !backgroundLocationPermissionIsGranted(systemContext)
        } ?: false
    }

    fun requestBackgroundLocationPermissionIfNeeded(
        activity: Activity?,
        listener: SbPermissionCompletionListener?
    ) {
        // Example on API 30: with notification access on and background location missing the
        // dialog is requested; with notification access off nothing happens.
        if (activity != null && shouldRequestBackgroundLocationPermission(activity)) {
            listener?.showDialogForTurningOnBackgroundLocationPermission()
        }
    }

    fun turnOnLocationWithIntent(activity: Activity?) {
        if (shouldCheckLocationRequirementsForBluetooth() && activity != null) { // not needed anymore from Build.VERSION_CODES.S
            // Uses startActivity, so no result code comes back; the caller must re-check state
            // afterwards.
            val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(locationSettingsIntent)
        }
    }

    /**
     * Single version gate for every location rule: S is API 31, so API 30 returns true and API 31
     * returns false.
     */
    fun shouldCheckLocationRequirementsForBluetooth(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    }

    fun isLocationServiceEnabledForBluetooth(context: Context?): Boolean {
        if (!shouldCheckLocationRequirementsForBluetooth()) {
            return true;
        }

        return context?.applicationContext?.let {
            // With the policy enabled only the Android location switch matters; otherwise the
            // LocationUtils BLE-scanning variant decides.
            if (NordicServiceConnectivityPolicy.isEnabled) {
                LocationUtils.isAndroidLocationServiceEnabled(it)
            } else {
                LocationUtils.isLocationServiceEnabledForBleScanning(it)
            }
        } ?: false
    }

    /**
     * Below S, location services must be on first, and a device with services off fails before any
     * permission lookup. Fine and background location must both be granted.
     */
    fun locationRequirementsForBluetoothAreGranted(context: Context?): Boolean {
        if (!shouldCheckLocationRequirementsForBluetooth()) {
            return true;
        }

        return context?.applicationContext?.let { systemContext ->
            if (isLocationServiceEnabledForBluetooth(systemContext)) {
                foregroundAndBackgroundLocationPermissionsAreGranted(systemContext)
            } else {
                false
            }
        } ?: false
    }

    /**
     * Same version gate as the general location check, so the foreground and background rules
     * switch off together at S.
     */
    private fun shouldCheckRuntimeLocationPermissionForBluetooth(): Boolean {
        return shouldCheckLocationRequirementsForBluetooth()
    }

    private fun shouldCheckBackgroundLocationPermissionForBluetooth(): Boolean {
        return shouldCheckLocationRequirementsForBluetooth()
    }

    /**
     * Below API 31 these permissions do not exist and the check returns true. From 31 on both must
     * be held, checked through EasyPermissions with the given context.
     */
    fun hasBluetoothConnectAndBluetoothScanPermissions(context: Context?): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= 31) {
            val newBluetoothPermissionRequestMustBeUsed: Boolean = EasyPermissions.hasPermissions(
                context,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            );
            newBluetoothPermissionRequestMustBeUsed
        } else {
            true
        }
    }
}
