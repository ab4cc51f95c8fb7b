/*
 * Gives every subclassed screen a shared reaction to device events, plus a set of permission and
 * settings prompts. In onCreate it starts four collectors on DeviceEventHub flows, and they run
 * only while the activity is at least STARTED. Each event goes to an overridable handler, which
 * shows a dialog through the support fragment manager or shows a toast. The permission prompts
 * send the user to system screens. The notification-access prompt also reports the user's choice
 * for one device to the concrete screen's main service. Permission results go first to
 * RuntimePermissionHandler and then to AppUpdateUtilsChina.
 */
package com.fendebex.pulse.ui.base

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fendebex.commons.R
import com.fendebex.commons.util.ActivityUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.commons.util.material_dialogs.StackMaterialDialog
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.devices.events.DeviceEventHub.DeviceNotDiscoveredInTimePayload
import com.fendebex.devices.events.DeviceEventHub.GattToastPayload
import com.fendebex.pulse.services.syncWearableNotificationControlToCore
import com.fendebex.pulse.ui.dfu.BaseDfuActivity
import com.fendebex.pulse.ui.library.SetlistOrSongActivity
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.utilities.AppUpdateUtilsChina
import com.fendebex.pulse.utilities.CommonUtils
import com.fendebex.pulse.utilities.permissions.RuntimePermissionHandler
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.fendebex.pulse.utilities.permissions.events.PermissionEventHub
import com.fendebex.pulse.utilities.support.CustomerSupportUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Base activity that reacts to device events and shows permission dialogs
 */
abstract class ManagerActivity : AppCompatActivity() {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name rather than
     * ManagerActivity.
     */
    var TAG: String = javaClass.simpleName

    /**
     * Runs once for each item on appUpdateRequiredEvents; subclasses may override it to react
     * differently.
     */
    protected open fun onAppUpdateRequired() {
        val appUpdateDialog = BasicMaterialDialog.getInstance(
            getString(R.string.DEVICE_ALERT_TITLE_APP_UPDATE_NECESSARY),
            getString(R.string.DEVICE_ALERT_MESSAGE_APP_UPDATE_NECESSARY),
            null,
            getString(R.string.GENERAL_ACKNOWLEDGE),
            getString(R.string.GENERAL_DECLINE)
        )
        appUpdateDialog.setAction1ClickListener {
            // The server-side update check runs only when updateAppThroughGooglePlay returns
            // false.
            if (!CommonUtils.updateAppThroughGooglePlay(this)) {
                AppUpdateUtilsChina.instance.checkForUpdateOnSbServer(this, true)
            }
        }
        appUpdateDialog.show(supportFragmentManager, "onEvent")
    }

    fun showDialogForTurningOnLocationServices() {
        // Skip when location isn't required for Bluetooth
        if (!SbPermissionUtils.shouldCheckLocationRequirementsForBluetooth()) {
            return
        }

        val locationPermissionDialog =
            BasicMaterialDialog.getInstance(
                getString(R.string.ENABLE_LOCATION_SERVICES_TITLE_NEW),
                getString(R.string.ENABLE_LOCATION_BODY),
                null,
                getString(R.string.ENABLE_LOCATION_SERVICES_POSITIVE),
                getString(R.string.GENERAL_DECLINE)
            )
        // Only the positive button gets a listener, and it hands off to SbPermissionUtils; no
        // listener is set for the decline button.
        locationPermissionDialog.setAction1ClickListener {
            SbPermissionUtils.turnOnLocationWithIntent(this)
        }
        locationPermissionDialog.show(
            supportFragmentManager,
            "showDialogForTurningOnLocationServices"
        )
    }

    fun showDialogForTurningOnForegroundLocationPermission() {
        // Skip when location isn't required for Bluetooth
        if (!SbPermissionUtils.shouldCheckLocationRequirementsForBluetooth()) {
            return
        }

        val locationPermissionDialog =
            BasicMaterialDialog.getInstance(
                getString(R.string.LOCATION_PERMISSION_MISSING),
                getString(R.string.LOCATION_PERMISSION_ALERT),
                null,
                getString(R.string.ENABLE_LOCATION_PERMISSION_POSITIVE),
                getString(R.string.GENERAL_DECLINE)
            )
        // Unlike the location-services prompt, the positive action opens the app's own settings
        // page, where the permission is granted by hand.
        locationPermissionDialog.setAction1ClickListener {
            ActivityUtils.navigateToAppSettingsInOs(this)
        }
        locationPermissionDialog.show(
            supportFragmentManager,
            "showDialogForTurningOnLocationServices"
        )
    }

    /**
     * Shows no dialog of its own: it raises the background-location request flag through
     * PermissionEventHub and then opens the app settings page. The positive action in
     * showDialogForEnablingNotificationAccess later emits false to clear the flag.
     */
    fun showDialogForTurningOnBackgroundLocationPermission() {
        PermissionEventHub.emitRequestBackgroundLocationPermission(true)
        ActivityUtils.navigateToAppSettingsInOs(this)
    }

    /**
     * macAddress names the wearable whose notification control is synced. Both buttons report the
     * choice: true from the positive button, false from the alternative one.
     */
    fun showDialogForEnablingNotificationAccess(macAddress: String) {
        val notificationAccessPermissionDialog =
            StackMaterialDialog.getInstance(
                getString(R.string.GENERAL_PERMISSION_OVERLAY_PROMPT_NAVIGATION_TITLE),
                getString(R.string.NOTIFICATION_PERMISSION_ALERT),
                null,
                getString(R.string.ONBOARDING_STATUS_NOTIFICATIONS_NEXT_BUTTON_TITLE),
                getString(R.string.ONBOARDING_STATUS_NOTIFICATIONS_ALTERNATIVE_BUTTON_TITLE)
            )
        notificationAccessPermissionDialog.setAction1ClickListener {
            // The sync is sent before navigating away, so the choice is reported even if the user
            // never comes back from the access screen.
            syncNotificationControl(macAddress = macAddress, enabled = true)

            SbPermissionUtils.navigateToNotificationAccessPermissionScreen(this)

            // reset
            PermissionEventHub.emitRequestBackgroundLocationPermission(false)
        }
        notificationAccessPermissionDialog.setAction2ClickListener {
            syncNotificationControl(macAddress = macAddress, enabled = false)
        }
        notificationAccessPermissionDialog.show(
            supportFragmentManager,
            "showDialogForTurningOnLocationServices"
        )
    }

    /**
     * Only MainActivity, SetlistOrSongActivity and BaseDfuActivity are matched. For any other
     * subclass, no branch applies and nothing is sent. A null mainService also skips the sync
     * silently.
     */
    private fun syncNotificationControl(
        macAddress: String,
        enabled: Boolean
    ) {
        when (this) {
            is MainActivity -> {
                mainService?.let {
                    it.syncWearableNotificationControlToCore(macAddress, enabled)
                }
            }
            is SetlistOrSongActivity -> {
                mainService?.let {
                    it.syncWearableNotificationControlToCore(macAddress, enabled)
                }
            }
            is BaseDfuActivity -> {
                mainService?.let {
                    it.syncWearableNotificationControlToCore(macAddress, enabled)
                }
            }
        }
    }

    /**
     * Runs once for each deviceNotRecognizedAsAuthenticEvents item; the positive action opens a
     * support email through CustomerSupportUtils.
     */
    protected open fun onDeviceNotRecognizedAsAuthentic() {
        val deviceNotRecognizedAsAuthenticDialog = StackMaterialDialog.getInstance(
            getString(R.string.BLUETOOTH_ERROR_DIS_AUTH_TITLE),
            getString(R.string.BLUETOOTH_ERROR_DIS_AUTH_BODY),
            null,
            getString(R.string.APP_REVIEW_PROMPT_CONTACT_US),
            getString(R.string.GENERAL_DECLINE)
        )
        deviceNotRecognizedAsAuthenticDialog.setAction1ClickListener {
            CustomerSupportUtils.sendEmail(this)
        }
        deviceNotRecognizedAsAuthenticDialog.show(
            supportFragmentManager,
            "showDialogForTurningOnLocationServices"
        )
    }

    /**
     * The default version does not read the payload and offers a single acknowledge button;
     * overrides receive the payload from deviceNotDiscoveredInTimeEvents.
     */
    protected open fun onDeviceNotDiscoveredInTime(temp: DeviceNotDiscoveredInTimePayload) {
        val appUpdateDialog = BasicMaterialDialog.getInstance(
            getString(R.string.ALERT_TITLE_COULD_NOT_CONNECT),
            getString(R.string.WEARABLE_CONNECTION_ERROR_MESSAGE),
            null,
            getString(R.string.GENERAL_ACKNOWLEDGE)
        )
        appUpdateDialog.show(supportFragmentManager, "onEvent")
    }

    protected open fun onGattToast(payload: GattToastPayload) {
        // Debug-text payloads are dropped here; only resource-based payloads become toasts.
        when (payload) {
            is GattToastPayload.FromDebugText -> {
//                no-op
            }

            is GattToastPayload.FromResource -> {
                // The lifecycleScope collector already runs on the main dispatcher, so
                // runOnUiThread runs the block at once in that case.
                runOnUiThread {
                    Toast.makeText(this, getString(payload.messageId), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The ViewModel is scoped to the activity passed in, not necessarily this one. Repeated calls
     * with the same class and activity return the same instance while that activity's ViewModel
     * store lives.
     */
    open fun <T : ViewModel> obtainViewModel(activity: FragmentActivity, modelClass: Class<T>): T {
        return ViewModelProviders.of(activity).get(modelClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // repeatOnLifecycle cancels the collectors when the activity falls below STARTED and
            // relaunches them on the next start. Dialogs from these events are therefore not shown
            // to a stopped activity.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collect suspends until its flow ends, so each one needs its own launch.
                // coroutineScope keeps all four as children that are cancelled together.
                coroutineScope {
                    launch {
                        DeviceEventHub.deviceNotRecognizedAsAuthenticEvents.collect {
                            onDeviceNotRecognizedAsAuthentic()
                        }
                    }
                    launch {
                        DeviceEventHub.deviceNotDiscoveredInTimeEvents.collect {
                            onDeviceNotDiscoveredInTime(it)
                        }
                    }
                    launch {
                        DeviceEventHub.appUpdateRequiredEvents.collect {
                            onAppUpdateRequired()
                        }
                    }
                    launch {
                        DeviceEventHub.gattToastEvents.collect {
                            onGattToast(it)
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // super runs first. RuntimePermissionHandler then gets the full result, and
        // AppUpdateUtilsChina gets only requestCode and grantResults.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RuntimePermissionHandler.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
        AppUpdateUtilsChina.instance.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    companion object {
        private fun onGattToastDebug(
            activity: ManagerActivity,
            payload: DeviceEventHub.GattToastPayload
        ) {
            // The unchecked cast means any payload other than FromDebugText throws
            // ClassCastException here. The message is shown with a "Debug: " prefix.
            val debugToast = Toast.makeText(
                activity,
                "Debug: ${(payload as GattToastPayload.FromDebugText).message}",
                Toast.LENGTH_SHORT
            )
            debugToast.setMargin(0.0f, 300.0f)
            debugToast.show()
        }
    }
}
