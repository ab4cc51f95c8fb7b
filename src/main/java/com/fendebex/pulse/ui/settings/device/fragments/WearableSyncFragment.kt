/*
 * Shows a Compose screen that explains what a wearable exchanges during sync, and lets the user
 * start a manual sync. The device is read from DeviceRepository in onCreate and again in onResume.
 * It is turned into Compose state (syncDescription, isSyncing), which the ComposeView reads.
 * Starting a sync sets isSyncing, asks the hosting activity's listener to run a BLE sync, and
 * posts a delayed callback on the main handler. That callback clears the flag, stamps
 * lastSyncedAt, saves and republishes the device, rebuilds the text and shows a snackbar.
 * onDestroyView removes pending callbacks so this completion never runs once the view is torn
 * down.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.fendebex.commons.R
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.snackbar_manager.SnackBarManager
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.pulse.ui.instruments.activity.AddInstrumentActivity
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.compose.WearableSyncScreen
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings
import com.fendebex.pulse.ui.tracking.util.DatePickerUtils
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WearableSyncFragment : Fragment() {

    private var device: SbDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    private var composeRootView: View? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Held in Compose state so that each assignment recomposes WearableSyncScreen with the new
     * text.
     */
    private var syncDescription by mutableStateOf("")
    /**
     * True from startSync until finishManualSync or onDestroyView; while set, further sync taps
     * are ignored.
     */
    private var isSyncing by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = DeviceRepository.device.value
        // Null when the host activity does not implement DeviceSettingsListener; startSync then
        // shows only the timed feedback and triggers no BLE sync.
        deviceSettingsListener = activity as? DeviceSettingsListener
        rebuildSyncDescription()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).also { composeView ->
            composeRootView = composeView
            // Ties disposal of the composition to the fragment's view lifecycle, so the content is
            // recreated with each new view.
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            composeView.setContent {
                WearableSyncScreen(
                    syncDescription = syncDescription,
                    isSyncing = isSyncing,
                    onBackClick = { navigateBack() },
                    onSyncClick = { startSync() },
                    onManageInstrumentsClick = { openManageInstruments() },
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // device was read in onCreate; if the repository had none, the screen leaves and no back
        // callback is registered.
        if (device == null) {
            // Fallback: navigate back to where we came from
            navigateBack()
            return
        }

        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads so that any device change made while the fragment was paused shows up in the
        // text.
        device = DeviceRepository.device.value
        rebuildSyncDescription()
    }

    override fun onDestroyView() {
        // Drops a pending finishManualSync so it cannot call getString or show a snackbar without
        // a view. isSyncing is reset because fragment fields outlive the view, and a recreated
        // view would otherwise start in the syncing state.
        mainHandler.removeCallbacksAndMessages(null)
        isSyncing = false
        composeRootView = null
        super.onDestroyView()
    }

    private fun startSync() {
        if (isSyncing) return

        isSyncing = true
        // Completion is timed: after MANUAL_SYNC_FEEDBACK_DELAY_MS, finishManualSync runs, and
        // this code waits for no BLE response.
        mainHandler.postDelayed({
            finishManualSync()
        }, MANUAL_SYNC_FEEDBACK_DELAY_MS)

        // Trigger actual BLE sync
        device?.let { currentDevice ->
            deviceSettingsListener?.triggerForDebugKind(
                SbBleDebugType.START_DEVICE_SYNC,
                currentDevice.macAddress
            )
        }
    }

    private fun finishManualSync() {
        isSyncing = false

        val currentDevice = device ?: return
        // Stamps the current time, persists it, and re-inits the repository so other readers of
        // DeviceRepository.device see the new timestamp.
        currentDevice.lastSyncedAt = Date()
        ParseSbDeviceUtilities.saveDeviceLocally(currentDevice)
        DeviceRepository.init(currentDevice)

        rebuildSyncDescription()
        showSnack()
    }

    private fun openManageInstruments() {
        AddInstrumentActivity.launch(requireActivity())
    }

    private fun rebuildSyncDescription() {
        syncDescription = buildSyncDescription()
    }

    private fun buildSyncDescription(): String {
        val sections = mutableListOf<String>()
        // The intro always comes first; every later section is separated from it by a blank line.
        sections += getString(R.string.WEARABLE_SYNC_INFO)

        // Only a CoreDevice gets the sent and received sections; any other SbDevice shows just the
        // intro and, when known, the last sync.
        val coreDevice = device as? CoreDevice
        if (coreDevice != null) {
            buildSentToWearableSection(coreDevice)?.let { sections += it }
            buildReceivedFromWearableSection(coreDevice)?.let { sections += it }
        }

        buildLastSyncedSection()?.let { sections += it }

        return sections.joinToString(separator = "\n\n")
    }

    private fun buildSentToWearableSection(coreDevice: CoreDevice): String? {
        // CORE sends only streaks, while CORE2 and SPARK also send the instrument. Any other
        // identifier returns null, so the section is omitted.
        val items = when (coreDevice.productIdentifer) {
            CoreProductIdentifier.CORE -> listOf(
                getString(R.string.PRACTICE_STREAKS_TITLE)
            )
            CoreProductIdentifier.CORE2,
            CoreProductIdentifier.SPARK -> listOf(
                getString(R.string.PRACTICE_STREAKS_TITLE),
                getString(R.string.USER_SETTINGS_MENU_ITEM_INSTRUMENT)
            )
            else -> return null
        }

        return buildBulletedSection(
            title = getString(R.string.SENT_TO_WEARABLE_IN_SYNC),
            items = items
        )
    }

    private fun buildReceivedFromWearableSection(coreDevice: CoreDevice): String? {
        return when (coreDevice.productIdentifer) {
            CoreProductIdentifier.CORE2,
            CoreProductIdentifier.SPARK -> {
                val items = mutableListOf(getString(R.string.PRACTICE_STATS_ALL_SESSIONS))
                // The steps line is added only when supportsStepCounter is set. For example, a
                // SPARK with a step counter yields the title followed by two bullet lines.
                if (coreDevice.supportsStepCounter) {
                    items += getString(R.string.SYNC_DATA_DAILY_STEPS)
                }
                buildBulletedSection(
                    title = getString(R.string.RECEIVED_FROM_WEARABLE_IN_SYNC),
                    items = items
                )
            }
            else -> null
        }
    }

    private fun buildLastSyncedSection(): String? {
        // The section stays hidden until the device has a lastSyncedAt.
        if (device?.lastSyncedAt == null) return null
        return "${getString(R.string.LAST_SUCCESSFUL_SYNC)}\n${formatDateToDisplayString()}"
    }

    /**
     * For example, title "A" with items ["x","y"] gives "A\n- x\n- y"; an empty item list gives
     * just the title.
     */
    private fun buildBulletedSection(title: String, items: List<String>): String {
        return buildString {
            append(title)
            items.forEach { item ->
                append("\n- ")
                append(item)
            }
        }
    }

    private fun showSnack() {
        // Prefers the stored ComposeView, then the fragment's view, and silently skips the
        // snackbar when neither exists.
        val rootView = composeRootView ?: view ?: return
        SnackBarManager.showSnackBarWithCustomIcon(
            com.fendebex.pulse.R.drawable.ic_snackbar_sync,
            getString(R.string.WEARABLE_SYNC_COMPLETE_MESSAGE),
            parentView = rootView
        )
    }

    /**
     * Convert Date-Object to Date String for display in UI
     *
     * @return Today, <time> in case the date is today, otherwise <weekday> <day> <month> <year> <time> in the current locale
     */
    private fun formatDateToDisplayString(): String {
        // Returns an empty string without a timestamp, although buildLastSyncedSection already
        // checks for one before calling.
        val timeStamp = device?.lastSyncedAt ?: return ""
        val timeInMillis = timeStamp.time
        // Both patterns use the default locale for weekday and month names; times use 24-hour
        // HH:mm.
        return if (DatePickerUtils().isToday(timeInMillis)) {
            SimpleDateFormat("'Today,' HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("EEE d MMM yyyy HH:mm", Locale.getDefault())
        }.format(timeInMillis)
    }

    private fun navigateBack() = navigateBackFromSettings()

    private fun setOnBackPressedCallBack() {
        // Registered against viewLifecycleOwner, so the callback is removed with the view and
        // added again on each onViewCreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        })
    }
}

/**
 * Time in milliseconds between the sync tap and the completion update and snackbar.
 */
private const val MANUAL_SYNC_FEEDBACK_DELAY_MS = 1500L
