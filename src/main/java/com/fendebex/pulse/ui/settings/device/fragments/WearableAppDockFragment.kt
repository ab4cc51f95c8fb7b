/*
 * Shows and edits the app dock of the selected wearable through a Compose screen. On create and on
 * each resume it asks the hosting activity, as a DeviceSettingsListener, to read the dock. The
 * answer arrives as a local broadcast whose payload is decoded into menuBytes, and the visible
 * items and a baseline copy of them are built from it. Reorders and section toggles change only
 * the visible list; a write merges that list against the baseline back onto menuBytes before
 * handing the bytes to the listener. An unlock alert can replace both the list and the stored
 * menu, and the same merge is saved in the instance state so a recreated fragment rebuilds through
 * the read path.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.compose.WearableAppDockScreen
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter.UnlockContactTunerManager
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.compose.ContactTuningUnlockedPrompt
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.model.app_dock.AppDockModel
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.utils.AppDockItems
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.ui.settings.navigation.navigateBackFromSettings

class WearableAppDockFragment : Fragment() {
    private var device: SbDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Decoded dock menu as last read, restored or unlocked; merges and writes need exactly
     * APP_DOCK_ID_COUNT entries, so an empty or short list blocks every write.
     */
    private var menuBytes = arrayListOf<Byte>()
    /**
     * Visible items as built from menuBytes, left unchanged while the user edits so the merge has
     * the read state to compare against; empty until the first successful read or unlock.
     */
    private var baselineVisibleItems: List<AppDockModel> = emptyList()
    /**
     * Compose state: the screen recomposes when this is reassigned, so updates replace the list
     * rather than mutating it.
     */
    private var appDockItems: List<AppDockModel> by mutableStateOf(emptyList())
    /**
     * Set by the unlock callback and cleared when the prompt is dismissed.
     */
    private var showUnlockSuccessPrompt: Boolean by mutableStateOf(false)

    /**
     * Lives from onCreate to onDestroy, so a read that finishes while the view is gone still
     * updates the fields for the next view.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.fendebex.core.SB_APP_DOCK_READ_ACTION") {
                val deviceAddress = intent.getStringExtra("app_dock_device_address")
                // Reads for other devices are ignored; the address match is case-insensitive, and
                // a missing address extra drops the broadcast.
                if (deviceAddress != null && deviceAddress.equals(device?.macAddress, ignoreCase = true)) {
                    // A missing or wrongly sized payload is rejected inside rebuildAppDockItems.
                    val readData = intent.getByteArrayExtra("AppDockReadData")
                    rebuildAppDockItems(context, readData)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device must be set before restoring, because rebuilding the items needs it.
        device = DeviceRepository.device.value
        refreshCurrentDeviceProjection()
        // Null when the host activity does not implement the listener; reads and writes then do
        // nothing.
        deviceSettingsListener = activity as? DeviceSettingsListener
        // Restoring before the read request shows the saved state at once; a later read broadcast
        // replaces it with what the device reports.
        restoreAppDockConfiguration(savedInstanceState)
        registerToLocalReceiver(receiver, IntentFilter("com.fendebex.core.SB_APP_DOCK_READ_ACTION"))
        readAppDockConfiguration()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keep the current choices as bytes so they can be restored when the fragment is recreated.
        outState.putByteArray(STATE_APP_DOCK_MENU_BYTES, currentAppDockConfigurationBytes())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val appContext = requireContext()

        return ComposeView(appContext).apply {
            // The composition is disposed with the view, but the state fields belong to the
            // fragment, so a recreated view shows the same items.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Drag moves only reorder locally and the write waits until the move finishes,
                // while a section toggle writes at once.
                WearableAppDockScreen(
                    appDockItems,
                    onBackClick = ::navigateBack,
                    onMove = ::handleAppMoved,
                    onMoveFinished = ::sendAppDockConfiguration,
                    onToggleIncluded = ::handleToggleIncluded,
                    onLearnMoreClick = ::openMagneticTuner,
                    onUnlockCodeClick = ::presentUnlockCode
                )

                if (showUnlockSuccessPrompt) {
                    // Dismissing only hides the prompt; the unlocked list was already applied
                    // before it appeared.
                    ContactTuningUnlockedPrompt {
                        showUnlockSuccessPrompt = false
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (device == null) {
            // No device to configure, so leave this screen
            navigateBack()
            return
        } else {
            // Tied to the view lifecycle owner, so the callback is removed with the view and added
            // again for the next one.
            setOnBackPressedCallBack()
        }
    }

    override fun onResume() {
        super.onResume()
        // Device configuration reads are asynchronous. Re-read whenever the screen becomes
        // visible again so the app dock state is fresh after navigation or returning from bg.
        refreshCurrentDeviceProjection()
        readAppDockConfiguration()
    }

    private fun refreshCurrentDeviceProjection() {
        // Leaves device unchanged when neither the fragment nor the repository holds one.
        val currentDevice = device ?: DeviceRepository.device.value ?: return
        // Connection state 4 marks a connected device
        val liveDevice = ConnectedDevicesLiveData.get().value
            ?.firstOrNull { connectedDevice ->
                connectedDevice.connectionState == 4 &&
                    connectedDevice.macAddress.equals(currentDevice.macAddress, ignoreCase = true)
            }

        // Prefers the connected instance with the same address, then the repository device, then
        // the one already held. For example, if the repository holds an older copy and the
        // connected list has the device in state 4, the connected copy wins and is also pushed
        // into the repository.
        device = liveDevice ?: DeviceRepository.device.value ?: currentDevice
        liveDevice?.let(DeviceRepository::init)
    }

    override fun onDestroy() {
        unregisterToLocalReceiver(receiver)
        super.onDestroy()
    }

    /**
     * Only requests the read; the result comes back through receiver.
     */
    private fun readAppDockConfiguration() {
        val currentDevice = device ?: return
        deviceSettingsListener?.readAppDockConfiguration(currentDevice.macAddress)
    }
    private fun sendAppDockConfiguration() {
        val currentDevice = device ?: return
        // Nothing is sent until a read has produced a baseline and a full 16-entry menu, so an
        // edit before the first read changes only the screen.
        if (baselineVisibleItems.isEmpty() || menuBytes.size != APP_DOCK_ID_COUNT) return

        // The baseline stays the last read state, not the last sent one, so each write merges
        // every edit made since that read.
        val configurationData = AppDockItems.mergeVisibleConfiguration(
            authoritativeMenu = menuBytes,
            originalVisibleItems = baselineVisibleItems,
            updatedVisibleItems = appDockItems
        )
        deviceSettingsListener?.sendAppDockConfiguration(currentDevice.macAddress, configurationData)
    }
    /**
     * Runs repeatedly during a drag; it only updates the screen and leaves the write to
     * onMoveFinished.
     */
    private fun handleAppMoved(from: Int, to: Int) {
        val updatedItems = AppDockItems.moveItem(
            list = appDockItems,
            from = from,
            to = to
        )
        updateVisibleAppDockItems(updatedItems)
    }
    

    /**
     * The index refers to appDockItems; the item moves to the other section and the result is
     * written immediately.
     */
    private fun handleToggleIncluded(index: Int) {
        val updatedItems = AppDockItems.moveToOtherSection(
            list = appDockItems,
            from = index
        )

        updateVisibleAppDockItems(updatedItems)
        sendAppDockConfiguration()
    }

    private fun openMagneticTuner() {
        findNavController().navigate(R.id.action_fragmentWearableAppDock_to_fragmentMegnaticTuner)
    }

    private fun presentUnlockCode() {
        // Captured before the alert opens, so the callback can tell whether the view was recreated
        // while it was showing.
        val ownerAtAlertStart = viewLifecycleOwner
        // The refresh only applies while the same view owner is current and the repository
        // device still matches the device the unlock started for.
        val targetDevice = device as? CoreDevice ?: return
        // Address and serial are copied now, so the callback checks against the device the alert
        // started for even if device changes meanwhile.
        val unlockTarget = WearableAppDockUnlockTarget(
            macAddress = targetDevice.macAddress,
            serialNumber = targetDevice.serialNumber
        )
        // On success the merge compares a list freshly built from menuBytes with the unlocked
        // list, then makes the unlocked list the new baseline, so the next write starts from the
        // unlocked state. showSuccessDialog is false because this fragment shows its own prompt.
        UnlockContactTunerManager.presentUnlockAlert(
            activity = requireActivity(),
            menuBytes = menuBytes,
            showSuccessDialog = false,
            unlockSuccess = {
                if (
                    !canApplyWearableAppDockUnlockResult(
                        currentOwner = viewLifecycleOwnerLiveData.value,
                        expectedOwner = ownerAtAlertStart
                    )
                ) {
                    // A result for a destroyed or replaced view is dropped without touching any
                    // state.
                    return@presentUnlockAlert
                }
                val appContext = context ?: return@presentUnlockAlert
                val refreshSource = DeviceRepository.device.value as? CoreDevice
                val refreshDevice = refreshSource?.takeIf {
                    // A different device in the repository, or the same address with another
                    // serial number, drops the result.
                    it.macAddress.equals(unlockTarget.macAddress, ignoreCase = true) &&
                        it.serialNumber == unlockTarget.serialNumber
                } ?: return@presentUnlockAlert

                // Keep the verified device so later refreshes refer to the device this alert started from.
                device = refreshDevice
                val oldItems = AppDockItems.getItemsList(refreshDevice, appContext, menuBytes)
                val newItems = UnlockContactTunerManager.getContactTunerUnlockedList(
                    refreshDevice,
                    appContext,
                    menuBytes
                )

                // Unlocking uses its own flat list for local preview, so merge it back to the
                // fixed menu bytes before storing it for a later write.
                val mergedData = AppDockItems.mergeVisibleConfiguration(
                    authoritativeMenu = menuBytes,
                    originalVisibleItems = oldItems,
                    updatedVisibleItems = newItems
                )

                menuBytes = AppDockItems.decodeConfiguration(mergedData)
                baselineVisibleItems = newItems.toList()

                updateVisibleAppDockItems(newItems)
                showUnlockSuccessPrompt = true
            }
        )
    }

    private fun registerToLocalReceiver(receiver: BroadcastReceiver?, intentFilter: IntentFilter?) {
        if (context == null || receiver == null || intentFilter == null) return
        // The local manager delivers these broadcasts only within the app process.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, intentFilter)
    }

    private fun unregisterToLocalReceiver(receiver: BroadcastReceiver?) {
        if (context == null || receiver == null) return
        // Paired with the registration in onCreate; skipped once the fragment has no context.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    }

    private fun rebuildAppDockItems(context: Context, readData: ByteArray?) {
        // Broadcasts and restored state alike must carry exactly APP_DOCK_PAYLOAD_SIZE bytes;
        // anything else leaves the current items untouched.
        if (readData == null || readData.size != APP_DOCK_PAYLOAD_SIZE) {
            return
        }

        // The device is refreshed first because the item list is built for that device.
        refreshCurrentDeviceProjection()
        // menuBytes is replaced even when no device is held, but the items and baseline then stay
        // as they were.
        menuBytes = AppDockItems.decodeConfiguration(readData)

        device?.let { currentDevice ->
            // Decoded bytes become the raw app dock menu configuration, while the displayed
            // items are rebuilt for the current device.
            appDockItems = AppDockItems.getItemsList(currentDevice, context, menuBytes)
            // A copy, so the baseline is a separate list from the one the screen shows.
            baselineVisibleItems = appDockItems.toList()
        }
    }

    private fun restoreAppDockConfiguration(savedInstanceState: Bundle?) {
        val readData = savedInstanceState?.getByteArray(STATE_APP_DOCK_MENU_BYTES) ?: return
        // An empty array is what onSaveInstanceState stores when nothing had been read yet.
        if (readData.isEmpty()) return
        rebuildAppDockItems(requireContext(), readData)
    }

    private fun updateVisibleAppDockItems(items: List<AppDockModel>) {
        appDockItems = items
    }

    /**
     * Uses the same guards as sendAppDockConfiguration plus a non-empty visible list; if any
     * fails, the empty array returned is skipped on restore.
     */
    private fun currentAppDockConfigurationBytes(): ByteArray {
        if (
            appDockItems.isEmpty() ||
            baselineVisibleItems.isEmpty() ||
            menuBytes.size != APP_DOCK_ID_COUNT
        ) {
            return byteArrayOf()
        }

        return AppDockItems.mergeVisibleConfiguration(
            authoritativeMenu = menuBytes,
            originalVisibleItems = baselineVisibleItems,
            updatedVisibleItems = appDockItems
        )
    }

    private fun navigateBack() {
        navigateBackFromSettings()
    }

    private fun setOnBackPressedCallBack() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            })
    }

    companion object {
        /**
         * Size of the decoded menu; the raw payload size below is checked at a different stage.
         */
        private const val APP_DOCK_ID_COUNT = 16
        private const val APP_DOCK_PAYLOAD_SIZE = 8
        /**
         * Bundle key for the merged configuration bytes.
         */
        private const val STATE_APP_DOCK_MENU_BYTES = "stateAppDockMenuBytes"
    }
}
