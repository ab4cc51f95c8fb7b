/*
 * Shows the settings screen for one selected device as a Compose UI and sends each row, banner or
 * switch action to in-graph navigation, another activity, or a command on the settings listener.
 * onCreate reads the device, its protection plan and the listener. onViewCreated then refreshes
 * the device, seeds firmware state from the cache, builds the first UI state, starts a firmware
 * query, takes over back presses and collects device events. Most changes end in rebuildUiState,
 * which replaces the observed uiState. Firmware metadata is tagged with a MAC address and Parse
 * object id so late query or download callbacks for another device or object are dropped.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.R as CommonsR
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.ColorsUtil
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.FileUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.TAG
import com.fendebex.commons.util.WebUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.PersistableDevice
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.ui.dfu.CoreDfuActivity
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.SettingsActivity
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.DeviceSettingsUiStateFactory
import com.fendebex.pulse.ui.settings.device.FirmwareUpdateCache
import com.fendebex.pulse.ui.settings.device.FirmwareUpdateSnapshot
import com.fendebex.pulse.ui.settings.device.ProtectionPlanActivity
import com.fendebex.pulse.ui.settings.device.closeNestedDeviceSettings
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsAction
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsRowUiModel
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsScreen
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsSectionUiModel
import com.fendebex.pulse.ui.settings.device.compose.DeviceSettingsUiState
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls
import com.fendebex.pulse.ui.settings.device.models.DeviceProtectionPlan
import com.fendebex.pulse.utilities.FirmwareDownloader
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import com.fendebex.pulse.utilities.support.CustomerSupportUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch

class DeviceSettingsFragment : Fragment() {

    /**
     * Current device for the whole screen. latestDeviceForFirmware, onResume and connected-device
     * snapshots replace it, and every rebuild reads it.
     */
    internal var device: SbDevice? = null
    private var protectionPlan: DeviceProtectionPlan? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null

    private lateinit var stateFactory: DeviceSettingsUiStateFactory

    /**
     * Firmware comparison result; -1 is the reset value. It is passed to the state factory and to
     * CoreDfuActivity as FIRMWARE_COMPARISON.
     */
    private var firmwareState = -1
    private var firmwareParseObject: ParseObject? = null
    /**
     * Holds only the file name that downloadFirmwareFile stored, not a full path. It is cleared
     * whenever new metadata arrives, so DFU never gets a file from an older object.
     */
    private var firmwareFilePath: String? = null
    /**
     * MAC address that the firmware fields belong to. Only resetFirmwareMetadata and
     * applyFirmwareSnapshot set it; the query callback, the download callback and the update check
     * all compare against it.
     */
    private var firmwareDeviceMacAddress: String? = null
    /**
     * Object id whose downloaded file is still accepted. It is kept in step with
     * firmwareParseObject wherever that field is assigned.
     */
    private var firmwareParseObjectId: String? = null

    /**
     * Stays null until rebuildUiState runs with a non-null device, and nothing is composed while
     * it is null. Each assignment triggers recomposition.
     */
    private var uiState: DeviceSettingsUiState? by mutableStateOf(null)


    /**
     * Not read directly by the UI; rebuildUiState copies it into the state factory input.
     */
    private var isBusy: Boolean by mutableStateOf(false)

    /**
     * Incremented before every rebuild and handed to the factory. The first rebuild in
     * onViewCreated yields 1, and the rebuild in the following onResume yields 2.
     */
    private var renderToken: Int by mutableIntStateOf(0)
    private val tag = "DeviceSettingsFragment"
    /**
     * Registered as a property initializer, so it exists before the fragment is started, as the
     * Activity Result API requires. A cancelled result keeps the old plan.
     */
    private val protectionPlanResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            refreshProtectionPlan()
        }
    }

    /**
     * Closes settings only when the result is OK and carries the flag set to true. A missing
     * intent gives null, which is not true, so settings stay open.
     */
    private val firmwareUpdateResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }

        if (result.data?.getBooleanExtra(
                "close_settings_after_dfu",
                false,
            ) == true
        ) {
            finishSettings()
        }
    }

    /**
     * Used only when the host is MainActivity. The extras, or an empty Bundle, are forwarded to
     * MainActivity, then settings close. A non-OK result does nothing.
     */
    private val isolatedDeviceSettingsResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }

        (activity as? MainActivity)?.onDeviceSettingsResult(result.data?.extras ?: Bundle())
        finishSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The protection plan and every later rebuild depend on this device. When it is null,
        // onViewCreated closes the screen.
        device = selectedSettingsDevice()
        protectionPlan = device?.let(DeviceProtectionPlan::getDeviceProtectionPlan)
        deviceSettingsListener = deviceSettingsActions()
        // Must be set here. rebuildUiState uses the lateinit factory and would throw if a device
        // were present before this ran.
        stateFactory = DeviceSettingsUiStateFactory(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, so it does
            // not outlive the view it belongs to.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )
            setContent {
                uiState?.let { state ->
                    DeviceSettingsScreen(
                        uiState = state,
                        onBackClick = ::finishSettings,
                        onBannerClick = ::handleActionClick,
                        onRowClick = ::handleActionClick,
                        onSwitchChange = ::handleSwitchChange,
                    )
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        if (device == null) {
            finishSettings()
            return
        }

        // Order matters. The device is refreshed first, so the cache lookup and the MAC tag use
        // the newest object. prepareFirmwareState sets firmwareDeviceMacAddress before the query
        // starts; without it, isCurrentFirmwareTarget would reject the query result. The first
        // render therefore already shows any cached firmware state.
        val activeDevice = latestDeviceForFirmware()
        prepareFirmwareState(activeDevice)
        rebuildUiState()
        checkFirmware(activeDevice)
        setOnBackPressedCallback()
        collectDeviceEvents()
    }

    override fun onResume() {
        super.onResume()
        // Keeps the previous device when no selected device is available, then reloads the plan so
        // changes made while paused are shown.
        selectedSettingsDevice()?.let { device = it }
        protectionPlan = device?.let(DeviceProtectionPlan::getDeviceProtectionPlan)
        rebuildUiState()
    }

    internal fun finishSettings() {
        closeNestedDeviceSettings()
    }

    /**
     * The callback is enabled and tied to the view lifecycle. It is removed with the view and,
     * while present, turns back presses into finishSettings.
     */
    private fun setOnBackPressedCallback() {
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finishSettings()
                }
            })
    }

    /**
     * Each collector runs only while the view lifecycle is at least RESUMED. It is cancelled below
     * that state and restarted on resume.
     */
    private fun collectDeviceEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                DeviceEventHub.disconnectionEvents.collect { payload ->
                    if (payload.macAddress == device?.macAddress) {
                        // A disconnect for the shown device is sent as a back press, which the
                        // callback registered in setOnBackPressedCallback handles.
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                DeviceEventHub.connectedDevicesSnapshotEvents.collect { payload ->
                    onConnectedDevicesSnapshot(payload)
                }
            }
        }
    }

    internal fun onConnectedDevicesSnapshot(payload: DeviceEventHub.ConnectedDevicesSnapshotPayload) {
        // The map lookup uses the exact MAC string, unlike the case-insensitive sameMacAddressAs
        // used elsewhere. Snapshots whose connectionState is not 4 are ignored and the current
        // device is kept.
        val latestDevice = payload.devices[device?.macAddress]
        if (latestDevice != null && latestDevice.connectionState == 4) {
            // The device is re-seeded into DeviceRepository so other settings screens see the same
            // object.
            val updatedDevice = withPersistedPulseInteractionLockState(latestDevice)
            device = updatedDevice
            DeviceRepository.init(updatedDevice)
            rebuildUiState()
        }
    }

    /**
     * Copies five lock flags from the persisted selected Pulse onto the incoming snapshot object
     * in place and returns that same instance. For example, a snapshot with isTapLocked false and
     * a persisted true returns with true. Non-Pulse devices or a different MAC are returned
     * untouched.
     */
    private fun withPersistedPulseInteractionLockState(sbDevice: SbDevice): SbDevice {
        val latestPulse = sbDevice as? PulseDevice ?: return sbDevice
        val persistedPulse = selectedSettingsDevice() as? PulseDevice ?: return sbDevice
        if (persistedPulse.macAddress != latestPulse.macAddress) {
            return sbDevice
        }

        latestPulse.apply {
            isInteractionLockActive = persistedPulse.isInteractionLockActive
            isPlayPauseLocked = persistedPulse.isPlayPauseLocked
            isTapLocked = persistedPulse.isTapLocked
            isWheelLocked = persistedPulse.isWheelLocked
            isSwitchingSongsInSetlistLocked = persistedPulse.isSwitchingSongsInSetlistLocked
        }
        return sbDevice
    }

    private fun rebuildUiState() {
        // With no device, nothing happens: uiState and renderToken stay as they were.
        val device = device ?: return

        renderToken++
        uiState = stateFactory.create(
            device = device,
            renderToken = renderToken,
            protectionPlan = protectionPlan,
            firmwareState = firmwareState,
            isBusy = isBusy,
        )
    }

    /**
     * Rebuilds at once so the busy flag reaches the screen. Callers must set it back to false on
     * every path.
     */
    private fun setScreenBusy(value: Boolean) {
        isBusy = value
        rebuildUiState()
    }

    internal fun handleActionClick(action: DeviceSettingsAction) {
        // Each action maps to one handler. Actions not listed, such as switch-only ones, fall to
        // else and are ignored.
        when (action) {
            DeviceSettingsAction.Notifications -> {
                navigate(R.id.action_fragmentDeviceSettings_to_fragmentDeviceNotifications)
            }

            DeviceSettingsAction.ProtectionPlan -> startProtectionPlan()
            DeviceSettingsAction.FirmwareUpdate -> startFirmwareUpdate()
            DeviceSettingsAction.MetronomeVibrations -> {
                navigate(R.id.action_fragmentDeviceSettings_to_fragmentDeviceVibrations)
            }

            DeviceSettingsAction.MetronomeLights -> {
                navigate(R.id.action_fragmentDeviceSettings_to_fragmentDeviceColor)
            }

            DeviceSettingsAction.InteractionLock -> {
                navigate(R.id.action_fragmentDeviceSettings_to_fragmentInteractionLock)
            }

            DeviceSettingsAction.VolumeAlarm -> navigate(R.id.action_fragmentDeviceSettings_to_fragmentDbAlarm)
            // StepCounter, AppDock, SyncData and GuestMode go through openIsolatedDeviceSettings,
            // where the route depends on the host activity.
            DeviceSettingsAction.StepCounter -> openIsolatedDeviceSettings(R.id.fragmentStepCounter)
            DeviceSettingsAction.Alarm -> navigate(R.id.action_fragmentDeviceSettings_to_fragmentAlarmSettings)
            DeviceSettingsAction.WristOrientation -> {
                navigate(R.id.action_fragmentDeviceSettings_to_fragmentWristPlacement)
            }

            DeviceSettingsAction.DeviceName -> navigate(R.id.action_fragmentDeviceSettings_to_fragmentDeviceName)
            DeviceSettingsAction.DeviceLanguage -> {
                navigateToDeviceLanguage()
            }

            DeviceSettingsAction.DisplayWake -> navigate(R.id.action_fragmentDeviceSettings_to_fragmentDeviceWakeLock)
            DeviceSettingsAction.AppDock -> openIsolatedDeviceSettings(R.id.fragmentWearableAppDock)
            DeviceSettingsAction.SyncData -> openIsolatedDeviceSettings(R.id.fragmentWearableSync)
            DeviceSettingsAction.Manual -> openManual()
            DeviceSettingsAction.SuggestFeature -> openSuggestFeature()
            DeviceSettingsAction.EmailSupport -> {
                CustomerSupportUtils.sendEmail(requireContext())
            }

            DeviceSettingsAction.FindMyDevice -> findMyDevice()
            DeviceSettingsAction.RemoveFromApp -> removeFromApp()
            DeviceSettingsAction.FactoryReset -> showResetConfirmationDialog()
            DeviceSettingsAction.DisconnectDevice -> {
                disconnectPulseDevice()
            }

            DeviceSettingsAction.PowerOffDevice -> {
                powerOffPulseDevice()
            }

            DeviceSettingsAction.MusicControlsDisabled -> {
                navigateToNotificationAccessPermission()
            }

            DeviceSettingsAction.GuestMode -> openIsolatedDeviceSettings(R.id.fragmentGuestMode)
            else -> Unit
        }
    }

    internal fun handleSwitchChange(
        action: DeviceSettingsAction,
        checked: Boolean,
    ) {
        // Only these four switches have handlers; other actions are ignored.
        when (action) {
            DeviceSettingsAction.TwentyFourHourTime -> updateTwentyFourHourTime(checked)
            DeviceSettingsAction.ChargingLight -> updateChargingLight(checked)
            DeviceSettingsAction.PulseStatusLight -> updatePulseStatusLight(checked)
            DeviceSettingsAction.PreserveRhythm -> updatePreserveRhythm(checked)
            else -> Unit
        }
    }

    private fun navigate(actionId: Int) {
        // Navigation is skipped when the fragment is not attached, because findNavController
        // throws without a NavController.
        if (isAdded) {
            findNavController().navigate(actionId)
        }
    }

    private fun navigateToNotificationAccessPermission() {
        openIsolatedDeviceSettings(R.id.fragmentNotificationAccessPermission)
    }

    /**
     * Outside MainActivity, navigation stays in the current graph. The four known ids use their
     * actions, and any other id, such as the notification access screen, is opened directly with
     * bottom-slide animations. Inside MainActivity, SettingsActivity is launched instead, and only
     * when a selected device exists.
     */
    private fun openIsolatedDeviceSettings(destinationId: Int) {
        if (!isAdded) {
            return
        }

        if (activity !is MainActivity) {
            val navDirectionId = when (destinationId) {
                R.id.fragmentGuestMode -> R.id.action_fragmentDeviceSettings_to_fragmentGuestMode
                R.id.fragmentStepCounter -> R.id.action_fragmentDeviceSettings_to_fragmentStepCounter
                R.id.fragmentWearableAppDock -> R.id.action_fragmentDeviceSettings_to_fragmentWearableAppDock
                R.id.fragmentWearableSync -> R.id.action_fragmentDeviceSettings_to_fragmentWearableSync
                else -> null
            }
            if (navDirectionId != null) {
                findNavController().navigate(navDirectionId)
            } else {
                    findNavController().navigate(
                    destinationId,
                    null,
                        NavOptions.Builder()
                            .setEnterAnim(R.anim.slide_in_bottom)
                            .setExitAnim(R.anim.hold)
                            .setPopEnterAnim(R.anim.hold)
                            .setPopExitAnim(R.anim.slide_out_bottom)
                            .build(),
                    )
            }
            return
        }

        selectedSettingsDevice()?.let { settingsDevice ->
            val intent = Intent(requireContext(), SettingsActivity::class.java).apply {
                putExtra("fragment_to_open", 26)
                putExtra("fragment_destination_to_open", destinationId)
                // The Parcelable cast throws ClassCastException if the device type does not
                // implement Parcelable.
                putExtra("DEVICE", settingsDevice as Parcelable)
            }
            isolatedDeviceSettingsResult.launch(intent)
        }
    }

    private fun navigateToDeviceLanguage() {
        if (!isAdded) {
            return
        }
        val navController = findNavController()
        // The destination is found by fragment class name instead of a fixed action. If the graph
        // has no such fragment, the method returns without navigating.
        val destinationId = findFragmentDestinationId(
            navController.graph,
            DeviceLanguageFragment::class.java.name,
        ) ?: return
        val options = NavOptions.Builder()
            .setEnterAnim(CommonsR.anim.slide_in_right)
            .setExitAnim(CommonsR.anim.slide_out_left)
            .setPopEnterAnim(CommonsR.anim.slide_in_left)
            .setPopExitAnim(CommonsR.anim.slide_out_right)
            .build()
        navController.navigate(destinationId, null, options)
    }

    /**
     * Depth-first search that returns the first match in graph iteration order. The return inside
     * forEach is non-local, so it exits the whole function as soon as a child matches.
     */
    private fun findFragmentDestinationId(
        destination: NavDestination,
        className: String,
    ): Int? {
        if (destination is FragmentNavigator.Destination && destination.className == className) {
            return destination.id
        }
        (destination as? NavGraph)?.forEach { child ->
            findFragmentDestinationId(child, className)?.let { return it }
        }
        return null
    }

    private fun startProtectionPlan() {
        val sbDevice = device ?: return
        // The result is handled by protectionPlanResult, which reloads the plan on OK.
        protectionPlanResult.launch(ProtectionPlanActivity.getInstance(requireContext(), sbDevice))
    }

    private fun refreshProtectionPlan() {
        protectionPlan = device?.let(DeviceProtectionPlan::getDeviceProtectionPlan)
        rebuildUiState()
    }

    private fun startFirmwareUpdate() {
        val updateDevice = latestDeviceForFirmware()
        // Only Core devices get firmware updates. The device is refreshed first, so the MAC check
        // below uses the newest object.
        if (updateDevice !is CoreDevice) {
            return
        }

        val currentFirmwareParseObject = firmwareParseObject
        val currentFirmwareFilePath = firmwareFilePath
        // An update is blocked only when one is reported available but the stored metadata no
        // longer matches this device. When the state is -1 or 0, the activity still starts, with
        // whatever object and file path are held.
        if (isCoreFirmwareUpdateAvailable(firmwareState) &&
            !hasCurrentFirmwareMetadata(
                updateDevice,
                currentFirmwareParseObject,
            )
        ) {
            return
        }

        activity?.let { currentActivity ->
            val intent = Intent(currentActivity, CoreDfuActivity::class.java).apply {
                putExtra("DEVICE_TO_UPGRADE", updateDevice as Parcelable)
                putExtra("FIRMWARE_COMPARISON", firmwareState)
                currentFirmwareParseObject?.let { putExtra("PARSE_OBJECT", it) }
                currentFirmwareFilePath?.let { putExtra("file_path", it) }
            }
            firmwareUpdateResult.launch(intent)
        }
    }

    /**
     * Prefers the connected-devices cache, then the selected settings device with the same MAC,
     * then the current object. It also overwrites device and re-seeds DeviceRepository. A blank
     * MAC never matches, so the current object is kept.
     */
    private fun latestDeviceForFirmware(): SbDevice? {
        val current = device ?: return null
        val cachedDevice = ConnectedDevicesLiveData.get().value.orEmpty()
            .firstOrNull { it.macAddress.sameMacAddressAs(current.macAddress) }
        val activeSettingsDevice = selectedSettingsDevice()
            ?.takeIf { it.macAddress.sameMacAddressAs(current.macAddress) }
        val latestDevice = cachedDevice ?: activeSettingsDevice ?: current
        device = latestDevice
        DeviceRepository.init(latestDevice)
        return latestDevice
    }

    private fun openManual() {
        val url = if (device is CoreDevice) {
            SettingsUrls.MANUAL_CORE
        } else {
            SettingsUrls.MANUAL_PULSE
        }
        WebUtils.loadInChromeCustomTab(requireContext(), url)
    }

    private fun openSuggestFeature() {
        WebUtils.loadInChromeCustomTab(
            requireContext(),
            SettingsUrls.suggestAFeatureUrlForCurrentUser(),
        )
    }

    private fun findMyDevice() {
        // Sends a long haptic buzz through the listener. The MAC may be null when no device is
        // set; the dialog is shown either way.
        deviceSettingsListener?.onHapticEffectPreview(
            device?.macAddress,
            SbHapticEffect
                .sbHapticEffectLongBuzzforProgrammaticToppingAt100,
        )
        BasicMaterialDialog
            .getInstance(
                getString(CommonsR.string.FIND_MY_WEARABLE_ALERT_TITLE),
                getString(CommonsR.string.FIND_MY_WEARABLE_ALERT_DESCRIPTION),
                action1Title = getString(CommonsR.string.GENERAL_ACKNOWLEDGE),
            ).show(parentFragmentManager, FIND_MY_DEVICE_DIALOG_TAG)
    }

    private fun updateTwentyFourHourTime(checked: Boolean) {
        // On non-Core devices the switch UI is not patched and no command is sent. The row then
        // keeps whatever checked value the UI state holds.
        if (device is CoreDevice) {
            updateSwitchUi(DeviceSettingsAction.TwentyFourHourTime, checked)
            deviceSettingsListener?.setValueForDebugKind(
                SbBleDebugType.CLOCK_DISPLAY_12_24_HRS,
                checked,
            )
        }
    }

    private fun updateChargingLight(checked: Boolean) {
        if (device is CoreDevice) {
            updateSwitchUi(DeviceSettingsAction.ChargingLight, checked)
            deviceSettingsListener?.setValueForDebugKind(
                SbBleDebugType.CHARGING_LIGHT_SETTINGS,
                checked,
            )
        }
    }

    private fun updatePulseStatusLight(checked: Boolean) {
        if (device is PulseDevice) {
            updateSwitchUi(DeviceSettingsAction.PulseStatusLight, checked)
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.LIGHTS_SETTINGS, checked)
        }
    }

    private fun updateSwitchUi(
        action: DeviceSettingsAction,
        checked: Boolean,
    ) {
        // Changes only the checked flag of matching switch rows without a full rebuild, so
        // renderToken does not change. Nothing happens while uiState is null.
        val current = uiState ?: return
        uiState = current.copy(
            sections = current.sections.map { section ->
                section.copy(
                    rows = section.rows.map { row ->
                        if (row is DeviceSettingsRowUiModel.Switch && row.action == action) {
                            row.copy(checked = checked)
                        } else {
                            row
                        }
                    },
                )
            },
        )
    }

    private fun updatePreserveRhythm(checked: Boolean) {
        val sbDevice = device
        // A null device or a device without support reads as not-true and is skipped. The setting
        // is saved locally before the command is sent, and then the UI is rebuilt from the device
        // rather than patched.
        if (sbDevice?.supportsRetainMetronomeSettings == true) {
            sbDevice.retainPulseMetronomeSettings = checked
            ParseSbDeviceUtilities.saveDeviceLocally(sbDevice as PersistableDevice)
            deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.PRESERVE_RYTHAM, checked)
            rebuildUiState()
        }
    }

    private fun removeFromApp() {
        // The release reason is recorded before unpinning. With a null context the call receives
        // null.
        SharedPreferencesUtils.setString(
            context,
            "device_connection_released_reason",
            "Device_Removed",
        )
        unpinDeviceFromParse()
    }

    private fun unpinDeviceFromParse() {
        // The busy flag is set before the null check, so a missing device sets it and clears it
        // again at once.
        setScreenBusy(true)
        val sbDevice = device ?: run {
            setScreenBusy(false)
            return
        }

        ParseSbDeviceUtilities.unpinSbDevice(
            sbDevice,
            object : CompletionListener {
                // On success the REMOVE_FROM_APP command is sent, then busy is cleared. On error
                // the exception is logged and busy is cleared too.
                override fun onSuccess() {
                    deviceSettingsListener?.setValueForDebugKind(
                        SbBleDebugType.REMOVE_FROM_APP,
                        true,
                    )
                    setScreenBusy(false)
                }

                override fun onError(ex: Exception) {
                    SbLog.loge(tag, ex)
                    setScreenBusy(false)
                }
            },
        )
    }

    private fun showResetConfirmationDialog() {
        BasicMaterialDialog
            .getInstance(
                getString(CommonsR.string.DEVICE_SETTINGS_TROUBLESHOOTING_MENU_ITEM_TITLE_RESET_TO_FACTORY_SETTINGS),
                getString(CommonsR.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_MESSAGE),
                R.drawable.ic_factory_reset,
                getString(CommonsR.string.LIBRARY_ACTIONSHEET_BUTTON_DELETE),
                getString(CommonsR.string.DEVICE_SETTINGS_RESET_TO_DEFAULT_SETTINGS_ALERT_DECLINE),
                ColorsUtil.resolveColorInt(requireContext(), CommonsR.attr.redThemed),
            ).apply {
                // Confirming sends FACTORY_RESET. Outside MainActivity the screen is also left
                // through a back press.
                setAction1ClickListener {
                    deviceSettingsListener?.setValueForDebugKind(
                        SbBleDebugType.FACTORY_RESET,
                        true,
                    )

                    val hostActivity = this@DeviceSettingsFragment.activity
                    if (hostActivity !is MainActivity) {
                        hostActivity?.onBackPressedDispatcher?.onBackPressed()
                    }
                }
            }.also { dialog ->
                activity?.supportFragmentManager?.let { dialog.show(it, "showResetConfirmationDialog") }
            }
    }

    /**
     * The release reason is recorded before the command. This screen does not close here; the
     * disconnection collector closes it if the hub reports a disconnect for this MAC.
     */
    private fun disconnectPulseDevice() {
        SharedPreferencesUtils.setString(
            context,
            "device_connection_released_reason",
            "Device_Disconnected",
        )
        deviceSettingsListener?.setValueForDebugKind(
            SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT,
            true,
        )
    }

    private fun powerOffPulseDevice() {
        SharedPreferencesUtils.setString(
            context,
            "device_connection_released_reason",
            "Device_Power_Off",
        )
        deviceSettingsListener?.setValueForDebugKind(SbBleDebugType.POWER_OFF, true)
        // Only outside MainActivity is the screen left after powering off.
        if (activity !is MainActivity) {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun checkFirmware(targetDevice: SbDevice?) {
        // Each call uses a new downloader with its own listener, and the listener captures
        // targetDevice.
        val firmwareDownloader = FirmwareDownloader()

        firmwareDownloader.setQueryListener(
            object : FirmwareDownloader.FirmwareQueryListener {
                override fun onFirmwareQueried(
                    parseObject: ParseObject?,
                    firmwareComparison: Int,
                ) {
                    // Results for a device that is no longer shown, whose MAC tag changed, or
                    // whose firmware revision differs are dropped. A revision change since the
                    // query makes the result stale.
                    if (!isCurrentFirmwareTarget(targetDevice)) {
                        return
                    }

                    // The result is cached before the fields are replaced, so a later screen for
                    // this device can start from it through prepareFirmwareState.
                    targetDevice?.let { safeTargetDevice ->
                        FirmwareUpdateCache.put(
                            safeTargetDevice,
                            parseObject,
                            firmwareComparison,
                        )
                    }
                    firmwareState = firmwareComparison
                    firmwareParseObject = parseObject
                    firmwareParseObjectId = parseObject?.objectId
                    // The file path is cleared; only the download below can set it again, and only
                    // for this object id.
                    firmwareFilePath = null

                    if (targetDevice is CoreDevice && parseObject != null) {
                        val latestFirmwareVersion = parseObject.getString("firmwareRevision")
                        val fileParseObject = parseObject.getParseFile("file")

                        val sbDevice = targetDevice
                        val macAddress = sbDevice.macAddress

                        SbLog.log(TAG, "We got the Firmware: $latestFirmwareVersion")
                        downloadFirmwareFile(fileParseObject, macAddress, parseObject.objectId)
                    }

                    rebuildUiState()
                }

                override fun onInternetError(e: Exception) {
                    // A network error is only logged. firmwareState keeps its cached or reset
                    // value.
                    e?.let { SbLog.log(e) }
                }
            },
        )

        firmwareDownloader.query(targetDevice)
    }

    private fun downloadFirmwareFile(
        fileParseObject: ParseFile?,
        targetMacAddress: String?,
        targetParseObjectId: String?,
    ) {
        // A null ParseFile does nothing. The second lambda ignores progress updates.
        fileParseObject?.getFileInBackground(
            { file: File?, e: ParseException? ->
                // Ignore results that no longer belong to the current device or firmware
                if (!targetMacAddress.sameMacAddressAs(firmwareDeviceMacAddress) ||
                    targetParseObjectId != firmwareParseObjectId
                ) {
                    return@getFileInBackground
                }

                // The file is stored under its own name and only that name is kept. An IOException
                // is logged and leaves the path null.
                if (e == null && file != null) {
                    val fileName = file.name
                    try {
                        FileUtils.storeFileInInternalStorage(
                            activity,
                            file,
                            fileName,
                        )
                        SbLog.log(TAG, "We downloaded an available Firmware")
                        firmwareFilePath = fileName
                        rebuildUiState()
                    } catch (e1: IOException) {
                        SbLog.loge(TAG, "IO exception while saving file $e1")
                    }
                } else {
                    e?.let { SbLog.log(e) }
                }
            },
            { _ -> },
        )
    }

    private fun resetFirmwareMetadata(targetDevice: SbDevice?) {
        firmwareState = -1
        firmwareParseObject = null
        firmwareFilePath = null
        // The MAC tag is kept even when everything else is cleared, so the pending query callback
        // can still match it.
        firmwareDeviceMacAddress = targetDevice?.macAddress
        firmwareParseObjectId = null
    }

    private fun prepareFirmwareState(targetDevice: SbDevice?) {
        // A cached snapshot restores the last comparison at once; otherwise the fields start from
        // the reset values.
        val cachedSnapshot = FirmwareUpdateCache.get(targetDevice)
        if (cachedSnapshot != null) {
            applyFirmwareSnapshot(targetDevice, cachedSnapshot)
        } else {
            resetFirmwareMetadata(targetDevice)
        }
    }

    private fun applyFirmwareSnapshot(
        targetDevice: SbDevice?,
        snapshot: FirmwareUpdateSnapshot,
    ) {
        firmwareState = snapshot.firmwareComparison
        firmwareParseObject = snapshot.parseObject
        // Snapshots carry no file, so a file path appears only after a new query finishes its
        // download.
        firmwareFilePath = null
        firmwareDeviceMacAddress = targetDevice?.macAddress
        firmwareParseObjectId = snapshot.parseObject?.objectId
    }

    /**
     * True only when the target has a MAC that matches both the shown device and the firmware tag,
     * and the firmware revisions are equal. A null target or device gives false.
     */
    private fun isCurrentFirmwareTarget(target: SbDevice?): Boolean {
        val targetMacAddress = target?.macAddress ?: return false
        val currentDevice = device ?: return false
        return targetMacAddress.sameMacAddressAs(currentDevice.macAddress) &&
            targetMacAddress.sameMacAddressAs(firmwareDeviceMacAddress) &&
            target.firmwareRevision == currentDevice.firmwareRevision
    }

    private fun hasCurrentFirmwareMetadata(
        device: CoreDevice,
        parseObject: ParseObject?,
    ): Boolean {
        // The parameter shadows the device field. The MAC comparison decides the result, since the
        // object id and the stored id are assigned together.
        return device.macAddress.sameMacAddressAs(firmwareDeviceMacAddress) &&
            parseObject?.objectId == firmwareParseObjectId
    }

    /**
     * A null or blank receiver never matches, even against another null. Upper-case and lower-case
     * forms of the same MAC match.
     */
    private fun String?.sameMacAddressAs(other: String?): Boolean {
        return !isNullOrBlank() && equals(other, ignoreCase = true)
    }

    // -1 and 0 mean no update is offered
    private fun isCoreFirmwareUpdateAvailable(firmwareComparison: Int): Boolean {
        return firmwareComparison != -1 && firmwareComparison != 0
    }
}

/**
 * Tag under which the find-my-device dialog is added to parentFragmentManager.
 */
private const val FIND_MY_DEVICE_DIALOG_TAG = "findMyDeviceDialog"
