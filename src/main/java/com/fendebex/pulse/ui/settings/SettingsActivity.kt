/*
 * Hosts the settings screens and passes what their fragments ask for on to MainService. onCreate
 * works out which SbDevice the screens act on. It looks first at saved state, then at the launch
 * intent, then at DeviceRepository, and it picks the first destination from intent extras. The
 * activity binds to MainService in onStart and unbinds in onStop, so mainService is null outside
 * that window and before the connection callback; calls made then are dropped. Actions that end
 * the flow (disconnect, power off, remove, factory reset) put flags into the launching intent,
 * return it through setResult and finish, so the caller can read them.
 */
package com.fendebex.pulse.ui.settings

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.context.CommonAppContext
import com.fendebex.commons.util.context.ThemeManager
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.pulse.R
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.data.model.pojos.SBMidiObject
import com.fendebex.pulse.databinding.ActivitySettingsBinding
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.connectToMidiDevice
import com.fendebex.pulse.services.debugBleSbDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.factoryResetCoreDevice
import com.fendebex.pulse.services.factoryResetPulseDeviceWithResult
import com.fendebex.pulse.services.forgetDevice
import com.fendebex.pulse.services.powerOffDevice
import com.fendebex.pulse.services.readAppDockConfiguration
import com.fendebex.pulse.services.retrieveMidiDevices
import com.fendebex.pulse.services.sendAccentColor
import com.fendebex.pulse.services.sendAppDockConfiguration
import com.fendebex.pulse.services.sendDeviceLanguage
import com.fendebex.pulse.services.sendDeviceName
import com.fendebex.pulse.services.sendDiscreetMode
import com.fendebex.pulse.services.sendDisplayWakeSettings
import com.fendebex.pulse.services.sendHapticEffect
import com.fendebex.pulse.services.sendHapticEffectPreview
import com.fendebex.pulse.services.sendInteractionLightStatus
import com.fendebex.pulse.services.sendInteractionLock
import com.fendebex.pulse.services.sendModality
import com.fendebex.pulse.services.sendRetainPulseMetronomeSettings
import com.fendebex.pulse.services.setAbletonLinkEnabled
import com.fendebex.pulse.services.setMidiBleEnabled
import com.fendebex.pulse.services.setMidiChannelSelected
import com.fendebex.pulse.services.setMidiClockInputSyncEnabled
import com.fendebex.pulse.services.setMidiClockOutputSyncEnabled
import com.fendebex.pulse.services.setMidiEnabled
import com.fendebex.pulse.services.syncDataToCore
import com.fendebex.pulse.services.syncGoogleHealthDataToCore
import com.fendebex.pulse.services.syncWearableNotificationSettingsToCore
import com.fendebex.pulse.ui.base.BaseActivity
import com.fendebex.pulse.ui.debug.bluetooth.DeviceSettingItemActionListener
import com.fendebex.pulse.ui.settings.app.midi.MidiSettingsFragment
import com.fendebex.pulse.ui.settings.app.midi.SBMidiPortIoTypeEnum
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.utilities.CommonUtils
import com.fendebex.pulse.utilities.interfaces.OnMetronomeSettingsInteractionListener

/**
 * Implements the metronome, device-debug, device-settings and MIDI listener interfaces, so the
 * hosted fragments call back into this activity instead of holding the service themselves.
 */
class SettingsActivity :
    BaseActivity(),
    OnMetronomeSettingsInteractionListener,
    DeviceSettingItemActionListener,
    DeviceSettingsListener,
    MidiSettingsFragment.MidiInteractionListener {

    /**
     * Holds the return value of bindService and is set again on connection; onStop clears it after
     * unbinding, so unbindService is not called twice.
     */
    private var isServiceBound = false
    /**
     * Set in onServiceConnected and cleared in onStop and onServiceDisconnected. Handlers reach it
     * through ?. so calls made while it is null are skipped.
     */
    var mainService: MainService? = null
    /**
     * The device these screens act on. It stays null when saved state, the intent and
     * DeviceRepository all lack one, and several handlers reload it from DeviceRepository.
     */
    var device: SbDevice? = null
    private lateinit var settingsBinding: ActivitySettingsBinding
    private lateinit var navController: NavController

    /**
     * The theme is applied before super.onCreate so the views inflated afterwards use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.applyTheme(CommonAppContext.context)
        setTheme(com.fendebex.commons.R.style.AppTheme)
        // After recreation, the device written by onSaveInstanceState takes priority.
        device = if (savedInstanceState != null) {
            CommonUtils.getParcelableCompat(savedInstanceState, "DEVICE", SbDevice::class.java)
        } else {
            null
        }
        // On a fresh launch, or when saved state held no device, the intent extra "DEVICE" is
        // used. If DeviceRepository holds a device with the same MAC address, that instance is
        // kept instead of the extra. Example: both report the same MAC, so the repository's object
        // is used; with different MACs the extra wins.
        if (savedInstanceState == null || device == null) {
            val extras = intent.extras
            val extra = extras?.let { CommonUtils.getParcelableCompat(it, "DEVICE", SbDevice::class.java) }
            if (extras != null && extra != null) {
                val repoDevice = DeviceRepository.device.value
                device = if (repoDevice != null && repoDevice.macAddress == extra.macAddress) {
                    repoDevice
                } else {
                    extra
                }
            } else {
                // With no usable extra, the repository value is used, which may be null.
                device = DeviceRepository.device.value
            }
        }
        // Runs before super.onCreate, which is where the fragment manager recreates saved
        // fragments. The repository is left untouched when no device was found.
        device?.let { DeviceRepository.init(it) }
        super.onCreate(savedInstanceState)
        settingsBinding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(settingsBinding.root)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.navController
        SystembarUtils.applyThemeAwareSystemBars(this, false)
        // Navigation only starts on a first launch; after recreation the NavController restores
        // its own back stack.
        if (savedInstanceState == null) {
            navigateToFragment()
        }
    }


    /**
     * Stores the resolved device under the same "DEVICE" key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("DEVICE", device)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, MainService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. The binding lives from
        // onStart to onStop, so the screens only talk to the service while the activity is
        // started.
        isServiceBound = bindService(intent, sbServiceConnection, BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Only unbinds when bindService succeeded, because unbinding a connection that was never
        // bound throws.
        if (isServiceBound) {
            unbindService(sbServiceConnection)
            isServiceBound = false
            mainService = null
        }
    }

    // Defines callbacks for service binding, passed to bindService()
    private val sbServiceConnection = object : ServiceConnection {
        // The cast to MainService.LocalBinder works only for a service bound in the same process.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MainService.LocalBinder
            mainService = binder.getService()
            isServiceBound = true
            // Brings the service's count-in flag in line with the stored preference, since changes
            // may have been saved while no service was bound.
            syncCountInEnabledFromPrefsIfNeeded()
            // Read the dock configuration if the dock settings are already shown
            navController.currentDestination?.let { dest ->
                if (dest.id == R.id.fragmentWearableAppDock) {
                    device?.macAddress?.let { mac -> mainService?.let { it.readAppDockConfiguration(mac) } }
                }
            }
        }

        // This is called when the service is lost unexpectedly. isServiceBound stays true, so
        // onStop still unbinds the connection.
        override fun onServiceDisconnected(name: ComponentName) {
            mainService = null
        }
    }

    /**
     * Reads "metronome_count_in_enabled" (false if unset) and calls the setter only when the
     * service reports a different value.
     */
    private fun syncCountInEnabledFromPrefsIfNeeded() {
        val service = mainService ?: return
        val enabled = SharedPreferencesUtils.getBoolean(
            this,
            "metronome_count_in_enabled",
            false
        )
        if (service.onCountInEnabledAsked() != enabled) {
            service.setCountInEnabled(enabled)
        }
    }

    /**
     * Chooses the first screen from the int extra "fragment_to_open". A missing extra (-1) closes
     * the activity at once. Values 26, 2, 3 and 5 open device settings, user settings, an app
     * settings screen or the onboarding permission checker; any other value leaves the graph's
     * start destination in place.
     */
    private fun navigateToFragment() {
        val fragmentToOpen = intent.getIntExtra(
            "fragment_to_open",
            -1
        )

        if (fragmentToOpen == -1) {
            finish()
            return
        }
        when (fragmentToOpen) {
            26 -> {
                navigateToDeviceSettings()
            }
            2 -> {
                val defaultDestination = R.id.fragmentUserProfile
                navigateToUserSettings(
                    intent.getIntExtra("fragment_destination_to_open", defaultDestination)
                )
            }
            3 -> {
                // For an app settings request, the destination comes from
                // "fragment_destination_to_open". When that extra is missing, the fallback is the
                // app icon screen if EXTRA_OPEN_APP_ICON_SETTINGS_DIRECTLY is true, and -1
                // otherwise. Example: flag true and no destination, so fragmentAppIconSettings
                // opens as root; flag false and no destination, so the activity finishes.
                val openAppIconDirectly = intent.getBooleanExtra(EXTRA_OPEN_APP_ICON_SETTINGS_DIRECTLY, false)
                val defaultDestination = if (openAppIconDirectly) {
                    R.id.fragmentAppIconSettings
                } else {
                    -1
                }
                val destinationToOpen = intent.getIntExtra(
                    "fragment_destination_to_open",
                    defaultDestination
                )

                if (destinationToOpen == -1) {
                    finish()
                    return
                }
                navigateAsRoot(destinationToOpen)
            }
            5 -> {
                navController.navigate(R.id.fragmentOnboardingPermissionChecker)
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Reloads device from DeviceRepository, because the intent may not have carried one.
     */
    private fun navigateToDeviceSettings() {
        val defaultDestination = R.id.fragmentDeviceSettings
        device = DeviceRepository.device.value
        val destinationToOpen = intent.getIntExtra(
            "fragment_destination_to_open",
            defaultDestination
        )
        // The main device settings screen is pushed on top of the existing stack, while any deeper
        // destination replaces the stack through navigateAsRoot.
        if (destinationToOpen == defaultDestination) {
            navController.navigate(destinationToOpen)
        } else {
            navigateAsRoot(destinationToOpen)
        }
    }

    /**
     * Up pops one destination. When nothing can be popped, or the pop lands on fragmentBlank, the
     * activity finishes, so the blank placeholder is never shown to the user.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (!navController.popBackStack()) {
                finish()
            } else {
                if (navController.currentDestination?.id == R.id.fragmentBlank) {
                    finish()
                }
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The profile screen gets a bundle with "isFromEmailVerificationAlert" (false if the extra is
     * absent). Streak, instrument and subscription screens open as root without arguments. Any
     * other destination opens the profile as root and then pushes the target with slide
     * animations, so Up returns to the profile.
     */
    private fun navigateToUserSettings(
        userSettingsDestination: Int = R.id.fragmentUserProfile
    ) {
        val isFromEmailVerificationAlert = intent.getBooleanExtra(
            "isFromEmailVerificationAlert",
            false
        )
        val bundle = bundleOf(
            "isFromEmailVerificationAlert" to isFromEmailVerificationAlert
        )

        when (userSettingsDestination) {
            R.id.fragmentUserProfile -> {
                navigateAsRoot(R.id.fragmentUserProfile, bundle)
            }
            R.id.fragmentUserStreak,
            R.id.fragmentInstrumentMainScreen,
            R.id.fragmentUserSubscription -> {
                navigateAsRoot(userSettingsDestination)
            }
            else -> {
                navigateAsRoot(R.id.fragmentUserProfile, bundle)
                navController.navigate(
                    userSettingsDestination,
                    null,
                    userSettingsSlideNavOptions()
                )
            }
        }
    }

    /**
     * popUpTo fragmentBlank with inclusive removes the blank placeholder and everything above it
     * before opening the destination. The destination therefore sits at the bottom of the stack,
     * and Up from it finishes the activity.
     */
    private fun navigateAsRoot(
        destinationId: Int,
        args: Bundle? = null
    ) {
        val options = NavOptions.Builder()
            .setPopUpTo(R.id.fragmentBlank, inclusive = true)
            .build()
        navController.navigate(destinationId, args, options)
    }

    /**
     * Slides in from the right when moving forward and reverses the slide on pop.
     */
    private fun userSettingsSlideNavOptions(): NavOptions {
        return NavOptions.Builder()
            .setEnterAnim(com.fendebex.commons.R.anim.slide_in_right)
            .setExitAnim(com.fendebex.commons.R.anim.slide_out_left)
            .setPopEnterAnim(com.fendebex.commons.R.anim.slide_in_left)
            .setPopExitAnim(com.fendebex.commons.R.anim.slide_out_right)
            .build()
    }

    /**
     * The preference is written even without a bound service, and
     * syncCountInEnabledFromPrefsIfNeeded applies it on the next connection. RESULT_OK without
     * data tells the caller a setting changed.
     */
    override fun onMetronomeCountInEnabled(enabled: Boolean) {
        SharedPreferencesUtils.setBoolean(
            this,
            "metronome_count_in_enabled",
            enabled
        )
        mainService?.setCountInEnabled(enabled)
        setResult(RESULT_OK)
    }

    /**
     * Persists the bar count and forwards it. Unlike the enabled flag, it is not pushed again on
     * reconnection.
     */
    override fun onMetronomeCountInBarsChanged(bars: Int) {
        SharedPreferencesUtils.setInt(
            this,
            "metronome_count_in_num_bars",
            bars
        )
        mainService?.setCountInNumBars(bars)
    }

    /**
     * Persists the voice flag and forwards it when a service is bound.
     */
    override fun onMetronomeCountInVoiceEnabled(enabled: Boolean) {
        SharedPreferencesUtils.setBoolean(
            this,
            "metronome_count_in_voice_enabled",
            enabled
        )
        mainService?.setCountInVoiceEnabled(enabled)
    }

    override fun onAccentVolChanged(accentId: Int, volumeParam: Float) {
        mainService?.setAccentVolume(accentId, volumeParam)
    }

    override fun onMetronomeToneSet(set: Boolean, accent: Int, toneId: Int) {
        mainService?.setMetronomeTone(set, accent, toneId)
    }

    override fun onMetronomeMute(mute: Boolean) {
        mainService?.setMetronomeMute(mute)
    }

    override fun onLatencyAdjustment(latencyAdjustment: Int) {
        mainService?.adjustLatency(latencyAdjustment)
    }

    override fun onLatencyTest(start: Boolean) {
        mainService?.testLatency(start)
    }

    /**
     * Returns 0 while no service is bound, so the snackbar in
     * onAbletonLinkInAppNotificationsEnabled then reports zero peers.
     */
    override fun abletonLinkNumPeersConnected(): Int {
        return if (mainService != null) mainService?.getAbletonLinkNumPeersConnected()!! else 0
    }

    override fun isMidiClockInputSyncEnabled(): Boolean {
        // Counts as false while no service is bound.
        return mainService?.isMidiClockInputSyncEnabled() == true
    }

    /**
     * When Link is switched on, the stored notification preference (true if unset) is loaded into
     * isAbletonLinkInAppNotificationsEnabled. The result intent carries "abletonLinkEnabled". Each
     * setResult call replaces the previous result, so a later toggle overrides it.
     */
    override fun onAbletonLinkEnabled(enabled: Boolean) {
        SharedPreferencesUtils.setBoolean(
            this,
            "ableton_link_enabled",
            enabled
        )
        if (enabled) {
            val notificationsEnabled = SharedPreferencesUtils.getBoolean(
                this,
                "ableton_link_in_app_notifications_enabled",
                true
            )
            isAbletonLinkInAppNotificationsEnabled = notificationsEnabled
        }
        mainService?.let { service ->
            service.setAbletonLinkEnabled(
                enabled
            )
        }

        val returnIntent = Intent()
        returnIntent.putExtra("abletonLinkEnabled", enabled)
        setResult(Activity.RESULT_OK, returnIntent)
    }

    /**
     * The snackbar showing the current peer count appears only when notifications are being
     * switched on. The result intent carries only "abletonLinkNotificationEnabled" and replaces
     * any earlier result.
     */
    override fun onAbletonLinkInAppNotificationsEnabled(abletonInAppNotificationsEnabled: Boolean) {
        SharedPreferencesUtils.setBoolean(
            this,
            "ableton_link_in_app_notifications_enabled",
            abletonInAppNotificationsEnabled
        )
        isAbletonLinkInAppNotificationsEnabled = abletonInAppNotificationsEnabled

        val numPeersConnected = abletonLinkNumPeersConnected()
        if (isAbletonLinkInAppNotificationsEnabled) {
            SnackBarManager.abletonLinksConnected(
                parentLayout,
                numPeersConnected,
                resources
            )
        }

        val returnIntent = Intent()
        returnIntent.putExtra(
            "abletonLinkNotificationEnabled",
            abletonInAppNotificationsEnabled
        )
        setResult(Activity.RESULT_OK, returnIntent)
    }

    override fun onMidiClockInputSyncEnabled(enabled: Boolean) {
        mainService?.setMidiClockInputSyncEnabled(enabled)
    }

    // MidiSettingsFragment (nav_settings) hands its switches to the service, as in MainActivity.
    override fun onMidiEnabled(enabled: Boolean) { mainService?.setMidiEnabled(enabled) }
    override fun onMidiClockOutputSyncEnabled(enabled: Boolean) { mainService?.setMidiClockOutputSyncEnabled(enabled) }
    override fun onMidiChannelSelected(channel: Int) { mainService?.setMidiChannelSelected(channel) }
    override fun onMidiBleEnabled(enabled: Boolean) { mainService?.setMidiBleEnabled(enabled) }
    override fun onConnectToMidiDevice(connect: Boolean, sbMidiObject: SBMidiObject?, portIoType: SBMidiPortIoTypeEnum) {
        mainService?.connectToMidiDevice(connect, sbMidiObject, portIoType)
    }
    override fun onRetrieveMidiDevices() { mainService?.retrieveMidiDevices() }

    /**
     * Maps each debug toggle to a service call. Most cases need device's MAC address and a bound
     * service, and some end the activity with a result flag.
     */
    override fun setValueForDebugKind(sbBleDebugType: SbBleDebugType, isChecked: Boolean) {
        when (sbBleDebugType) {
            SbBleDebugType.PRESERVE_RYTHAM -> mainService?.let {
                it.sendRetainPulseMetronomeSettings(isChecked)
            }

            SbBleDebugType.UNLOCK_DEVICE -> {
                device?.macAddress?.let { mac ->
                    mainService?.let {
                        // The same isChecked value is passed for both lock arguments.
                        it.sendInteractionLock(mac, isChecked, isChecked)
                    }
                }
            }
            // Reuses the launching intent as result data, so the caller gets back its original
            // extras plus the new flag.
            SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT -> {

                device?.macAddress?.let { mac -> mainService?.let { it.disconnectDevice(mac) } }
                intent.putExtra("ENABLE_VOLUNTARY_DISCONNECT", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            SbBleDebugType.POWER_OFF -> {
                // Sends the power-off request, then flags "POWER_OFF" on the launching intent
                // returned as the result, and finishes even when no service is bound.
                mainService?.let { it.powerOffDevice(device?.macAddress) }
                intent.putExtra("POWER_OFF", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // Drops the device from the authorized list and returns it in the result. An explicit
            // disconnect is sent only when NordicServiceConnectivityPolicy is off; forgetDevice is
            // called either way.
            SbBleDebugType.REMOVE_FROM_APP -> {
                device?.let {
                    SharedPreferencesUtils.removeDeviceFromAuthorizedList(this, it.macAddress)
                    intent.putExtra("DEVICE", it)
                }
                if (!NordicServiceConnectivityPolicy.isEnabled) {
                    device?.macAddress?.let { mac -> mainService?.let { it.disconnectDevice(mac) } }
                }
                mainService?.let { it.forgetDevice(device?.macAddress) }
                intent.putExtra("REMOVE_FROM_APP", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // Does nothing without a MAC address or a bound service. The release reason
            // "Device_Factory_Resetting" is stored before the request, so it is already in place
            // if the connection drops during the reset. CoreDevice and other devices use different
            // reset calls, and both report back through the same callback.
            SbBleDebugType.FACTORY_RESET -> {
                device?.let { device ->
                    val mac = device.macAddress
                    val service = mainService
                    if (mac == null || service == null) return@let

                    SharedPreferencesUtils.setString(
                        this,
                        "device_connection_released_reason",
                        "Device_Factory_Resetting"
                    )
                    val onFactoryResetCompleted: (Boolean) -> Unit = { factoryResetAccepted ->
                        completeFactoryResetRequest(factoryResetAccepted)
                    }

                    if (device is CoreDevice) {
                        service.factoryResetCoreDevice(mac, onFactoryResetCompleted)
                    } else {
                        service.factoryResetPulseDeviceWithResult(mac, onFactoryResetCompleted)
                    }
                }
            }
            SbBleDebugType.LIGHTS_SETTINGS -> {
                mainService?.let { it.sendInteractionLightStatus(device?.macAddress, isChecked) }
            }
            SbBleDebugType.ALARM_SETTINGS -> {
                mainService?.let { it.debugBleSbDevice(device?.macAddress, sbBleDebugType, isChecked) }
            }
            // For a CoreDevice with a non-blank MAC, the flag is set on the in-memory device
            // object and the whole wearable notification settings are synced. Other devices get
            // the generic debug command.
            SbBleDebugType.PUSH_NOTIFICATIONS -> {
                val core = device as? CoreDevice
                val mac = device?.macAddress
                if (core != null && !mac.isNullOrBlank()) {
                    core.notificationControl =
                        if (isChecked) SbDeviceControl.on else SbDeviceControl.off
                    postSyncWearableNotificationSettings(mac, core)
                } else {
                    mainService?.let { it.debugBleSbDevice(mac, sbBleDebugType, isChecked) }
                }
            }

            else -> {
                mainService?.let { it.debugBleSbDevice(device?.macAddress, sbBleDebugType, isChecked) }
            }
        }
    }

    /**
     * If the reset is rejected, the stored release reason is cleared, RESULT_CANCELED is set and
     * the screen stays open. If it is accepted, the device and a "FACTORY_RESET" flag are added to
     * the launching intent, returned with RESULT_OK, and the activity finishes.
     */
    private fun completeFactoryResetRequest(factoryResetAccepted: Boolean) {
        if (!factoryResetAccepted) {
            SharedPreferencesUtils.setString(
                this,
                "device_connection_released_reason",
                ""
            )
            setResult(Activity.RESULT_CANCELED)
            return
        }

        val bundle = Bundle().apply {
            putParcelable("DEVICE", device)
            putBoolean("FACTORY_RESET", true)
        }
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Only applies to a CoreDevice with a non-blank MAC; otherwise it returns without doing
     * anything.
     */
    override fun syncWearableNotificationSettingsToCore() {
        val core = device as? CoreDevice ?: return
        val mac = core.macAddress
        if (mac.isNullOrBlank()) return
        postSyncWearableNotificationSettings(mac, core)
    }

    override fun sendPulseInteractionLock(macAddress: String, capSenseAccessSet: Int, wheelAccessSet: Int) {
        // Refreshes device from DeviceRepository before sending, so later handlers work on the
        // current copy. The lock is sent to the macAddress argument, not to device.
        device = DeviceRepository.device.value
        mainService?.let {
            it.sendInteractionLock(
                macAddress,
                capSenseAccessSet,
                wheelAccessSet
            )
        }
    }

    override fun sendPulseInteractionLock(
        macAddress: String,
        capSenseAccessSet: Int,
        wheelAccessSet: Int,
        lockActive: Boolean,
        lockTapTempo: Boolean,
        lockPlayPause: Boolean,
        lockChangeBpm: Boolean
    ) {
        // Same refresh as the shorter overload, with the individual lock flags added.
        device = DeviceRepository.device.value
        mainService?.let {
            it.sendInteractionLock(
                macAddress,
                capSenseAccessSet,
                wheelAccessSet,
                lockActive,
                lockTapTempo,
                lockPlayPause,
                lockChangeBpm
            )
        }
    }

    /**
     * Both the PUSH_NOTIFICATIONS toggle and syncWearableNotificationSettingsToCore sync through
     * this method.
     */
    private fun postSyncWearableNotificationSettings(mac: String, core: CoreDevice) {
        mainService?.let { it.syncWearableNotificationSettingsToCore(mac, core) }
    }

    /**
     * How value is used depends on the kind: it is the new name for NAME_CHANGE, is passed on for
     * SELECT_LANGUAGE and is ignored by the sync kinds. Any other kind does nothing.
     */
    override fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String) {
        when (sbBleDebugType) {
            SbBleDebugType.START_DEVICE_SYNC ->
                mainService?.let { it.syncDataToCore(device, true) }

            SbBleDebugType.NAME_CHANGE -> {
                device?.let { device ->
                    device.macAddress?.let { mac ->
                        mainService?.let { it.sendDeviceName(mac, value) }
                    }
                }
            }

            SbBleDebugType.SELECT_LANGUAGE -> {
                mainService?.let { it.debugBleSbDevice(device?.macAddress, sbBleDebugType, value) }
            }

            SbBleDebugType.START_SYNC_GOOGLE_HEALTH -> {
                mainService?.let { it.syncGoogleHealthDataToCore(device) }
            }

            else -> {
            }
        }
    }

    /**
     * Kinds other than NAME_CHANGE run through the two-argument version and report true straight
     * away, without waiting for any result. A rename reports false when there is no MAC address or
     * no bound service; otherwise the service calls onResult.
     */
    override fun triggerForDebugKind(
        sbBleDebugType: SbBleDebugType,
        value: String,
        onResult: (Boolean) -> Unit
    ) {
        if (sbBleDebugType != SbBleDebugType.NAME_CHANGE) {
            triggerForDebugKind(sbBleDebugType, value)
            onResult(true)
            return
        }

        val mac = device?.macAddress
        val service = mainService
        if (mac == null || service == null) {
            onResult(false)
            return
        }
        service.sendDeviceName(mac, value, onResult)
    }

    /**
     * Dropped when device has no MAC address or no service is bound.
     */
    override fun setDeviceLanguage(languagePosition: Int, useSystemLanguage: Boolean) {
        device?.macAddress?.let {
            mainService?.let { s ->
                s.sendDeviceLanguage(it, languagePosition, useSystemLanguage)
            }
        }
    }

    /**
     * Sends all four wake flags together to device's MAC address, and only while a service is
     * bound.
     */
    override fun setDisplayWakeSettings(
        raiseToWake: Boolean,
        extendedSleepTimeout: Boolean,
        metronomeExtendedSleepTimeout: Boolean,
        metronomeNoSleep: Boolean
    ) {
        device?.macAddress?.let {
            mainService?.let { s ->
                s.sendDisplayWakeSettings(
                    it,
                    raiseToWake,
                    extendedSleepTimeout,
                    metronomeExtendedSleepTimeout,
                    metronomeNoSleep
                )
            }
        }
    }

    /**
     * Uses the MAC address passed by the fragment rather than device.
     */
    override fun readAppDockConfiguration(macAddress: String) {
        mainService?.let { it.readAppDockConfiguration(macAddress) }
    }

    /**
     * Forwards the encoded dock layout bytes unchanged, to the given MAC address.
     */
    override fun sendAppDockConfiguration(macAddress: String, array: ByteArray) {
        mainService?.let { it.sendAppDockConfiguration(macAddress, array) }
    }

    /**
     * A null address or modality ends the call without sending anything.
     */
    override fun onModalitySet(macAddress: String?, modality: SbDeviceModality?) {
        if (macAddress == null || modality == null) {
            return
        }

        mainService?.let { it.sendModality(macAddress, modality) }
    }

    /**
     * The haptic pattern is sent only when both the address and the effect array are present,
     * together with the selected accent index.
     */
    override fun onHapticEffectSet(macAddress: String?, hapticEffects: IntArray?, selectedAccentIndex: Int) {
        if (macAddress == null || hapticEffects == null) {
            return
        }
        mainService?.let { it.sendHapticEffect(macAddress, hapticEffects, selectedAccentIndex) }
    }

    /**
     * A preview needs both the address and a waveform; otherwise nothing is sent.
     */
    override fun onHapticEffectPreview(macAddress: String?, waveFormId: SbHapticEffect?) {
        if (macAddress == null || waveFormId == null) {
            return
        }
        mainService?.let { it.sendHapticEffectPreview(macAddress, waveFormId) }
    }

    /**
     * Returns without sending when no address is given.
     */
    override fun onDiscreetModeSet(macAddress: String?, value: Boolean) {
        if (macAddress == null) {
            return
        }
        mainService?.let { it.sendDiscreetMode(macAddress, value) }
    }

    /**
     * The color for the given accent is sent only when an address is given.
     */
    override fun onAccentColorSet(macAddress: String?, accent: Int, color: SbDeviceColor) {
        if (macAddress == null) {
            return
        }
        mainService?.let { it.sendAccentColor(macAddress, accent, color) }
    }

    companion object {
        /**
         * Boolean intent extra read in navigateToFragment for app settings when no explicit
         * destination is given.
         */
        const val EXTRA_OPEN_APP_ICON_SETTINGS_DIRECTLY = "extra_open_app_icon_settings_directly"
    }
}
