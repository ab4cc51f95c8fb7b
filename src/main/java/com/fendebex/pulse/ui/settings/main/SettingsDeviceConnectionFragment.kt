/*
 * Runs a settings screen that lists scanned devices and lets the user connect one. It then sends
 * the connected device into product onboarding or closes the screen. While the view is started,
 * device events from DeviceEventHub reach the handle* methods, and these only rewrite one Compose
 * state object; row clicks arrive through onDeviceConnecting, which hands the device to the host
 * activity's setup listener. A pending connection lives in three fields (address, device and
 * Nordic attempt token); these survive recreation through the saved-instance bundle and are
 * cleared together by resetConnectionAttemptState. Bluetooth, permission and location readiness is
 * recomputed on view creation, resume, permission results and adapter broadcasts. Losing readiness
 * cancels the pending connection and empties the list.
 */
package com.fendebex.pulse.ui.settings.main

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.parse.ParseUser
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEvent
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptLifecycle
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptUiReducer
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptUiState
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.ui.onboarding.OnboardingConnectPulseRowInteractionListener
import com.fendebex.pulse.ui.onboarding.core.Core1OnboardingActivity
import com.fendebex.pulse.ui.onboarding.pulse.PulseOnboardingActivity
import com.fendebex.pulse.ui.onboarding.spark.SparkOnboardingActivity
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceConnectionItem
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceConnectionScreen
import com.fendebex.pulse.ui.settings.compose.SettingsDeviceConnectionUiState
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.fendebex.user.utils.ParseUserUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

private const val CORE_TROUBLESHOOTING_URL = "https://support.vendor.example/hc/en-us/articles/14659487836313"
/**
 * Delay between the pending row reaching state 4 and completion. Repeated connected-devices events
 * inside this window collapse into one completion run, because scheduleConnectionCompletion
 * returns while a job is active.
 */
private const val DEVICE_CONNECTION_SETTLE_MILLIS = 200L
private const val DEVICE_SEARCH_TIMEOUT_MILLIS = 15_000L
private const val PULSE_TROUBLESHOOTING_URL = "https://support.vendor.example/hc/en-us/articles/14731226935833"
private const val STATE_CONNECTING_ADDRESS = "settings_connection.connecting_address"
private const val STATE_CONNECTING_ATTEMPT_TOKEN = "settings_connection.connecting_attempt_token"
private const val STATE_CONNECTING_DEVICE = "settings_connection.connecting_device"

/**
 * Settings screen for device discovery and connect requests.
 * Key signals: Nordic connection attempts, bond failures, and post-connect onboarding.
 */
class SettingsDeviceConnectionFragment : Fragment(), OnboardingConnectPulseRowInteractionListener {
    // Compose state drives every row; event handlers only update this small model.
    private var uiState by mutableStateOf(SettingsDeviceConnectionUiState(false, false, false))
    // Pending connection; the Nordic attempt token identifies the current attempt.
    private var connectingDevice: SbDevice? = null
    /**
     * A non-null value means a connection is in progress. onDeviceConnecting refuses new clicks
     * while it is set, and every comparison against it goes through normalizeMacAddress.
     */
    private var connectingDeviceMacAddress: String? = null
    /**
     * Stays null until captureNordicAttemptAfterDelegation reads the hub's attempt.
     * handleDeviceDisconnection compares it with the hub's current token, so a null token never
     * matches.
     */
    private var connectingAttemptToken: Long? = null
    /**
     * Set only by onDeviceConnected, after the pending fields are cleared. It is read by
     * checkUnlockStatus and, as a fallback address, by handleDeviceUnlocked.
     */
    private var connectedDevice: SbDevice? = null
    private var connectionCompletionJob: Job? = null
    /**
     * Chooses between onboarding and the user-level or close path in checkUnlockStatus. It is
     * cleared by every resetConnectionAttemptState.
     */
    private var deviceWasJustUnlocked = false
    /**
     * Makes checkUnlockStatus act at most once until resetConnectionAttemptState clears it.
     */
    private var didCheckUnlockStatus = false
    /**
     * Stays false until the first permission dialog returns. After that,
     * requestBluetoothPermission may send the user to app settings instead of asking again.
     */
    private var hasRequestedBluetoothPermission = false
    /**
     * Ensures one scan request until a scan failure or a loss of readiness clears it. requestScan
     * returns early while it is true.
     */
    private var hasRequestedScan = false
    /**
     * Pairs the registration in onStart with the unregistration in onStop, so neither runs twice.
     */
    private var isBluetoothReceiverRegistered = false
    /**
     * Only ever increments. Each rebuilt or touched row gets a fresh value, so the new item
     * differs from the old one even when its device and state are equal.
     */
    private var renderToken = 0
    private var searchTimeoutJob: Job? = null

    /**
     * Re-checks the connection requirements once the permission dialog returns.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Set before the refresh so the next requestBluetoothPermission call can see that a
            // dialog has already been shown.
            hasRequestedBluetoothPermission = true
            refreshConnectionRequirements(startScanWhenReady = true)
        }

    /**
     * Adapter on/off changes rerun the readiness check. Turning Bluetooth off therefore clears the
     * list and any pending connection, and turning it on starts a scan.
     */
    private val bluetoothStateReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    refreshConnectionRequirements(startScanWhenReady = true)
                }
            }
        }

    /**
     * Null when the host activity does not implement the listener. Every delegation uses a safe
     * call, so scanning and connect requests then do nothing.
     */
    private val setupDeviceListener: OnSetupDeviceListener?
        get() = activity as? OnSetupDeviceListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending connection after recreation. Each key is absent when its field was
        // null at save time.
        connectingDeviceMacAddress = savedInstanceState?.getString(STATE_CONNECTING_DEVICE_MAC_ADDRESS)
        // Checks for the key first because Bundle.getLong returns 0 for a missing key, which would
        // look like a real token.
        connectingAttemptToken =
            if (savedInstanceState?.containsKey(STATE_CONNECTING_ATTEMPT_TOKEN) == true) {
                savedInstanceState.getLong(STATE_CONNECTING_ATTEMPT_TOKEN)
            } else {
                null
            }
        connectingDevice = savedInstanceState?.getParcelable(STATE_CONNECTING_DEVICE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only non-null fields are written, so a missing key on restore means there was no pending
        // value.
        connectingDeviceMacAddress?.let {
            outState.putString(STATE_CONNECTING_DEVICE_MAC_ADDRESS, it)
        }
        connectingAttemptToken?.let {
            outState.putLong(STATE_CONNECTING_ATTEMPT_TOKEN, it)
        }
        connectingDevice?.let {
            outState.putParcelable(STATE_CONNECTING_DEVICE, it)
        }
    }

    /**
     * Compose renders the screen while scanning and connecting are delegated
     * to the setup listener.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Readiness is computed before the first composition so the initial rows match the real
        // Bluetooth and permission state. No scan starts here; onResume asks for one.
        refreshConnectionRequirements(startScanWhenReady = false)
        return ComposeView(requireContext()).apply {
            // The composition is disposed with the view tree's lifecycle, matching the view-scoped
            // jobs that onDestroyView cancels.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )
            setContent {
                // uiState is snapshot state, so each assignment in the handlers below recomposes
                // this screen. The callbacks go straight to the fragment's private methods.
                SettingsDeviceConnectionScreen(
                    uiState = uiState,
                    onPairBluetoothDevice = ::openBluetoothSettings,
                    onRequestBluetoothPermission = ::requestBluetoothPermission,
                    onRequestLocationPermission = ::resolveLocationRequirement,
                    onDeviceConnecting = ::onDeviceConnecting,
                    onGoToWearablesStore = ::openWearablesStore,
                    onNeedHelp = ::openCustomerSupport,
                    onPrivacyPolicy = {
                        openUrl("https://support.example/hc/en-us/articles/14731226935833")
                    },
                    onTermsOfService = {
                        openUrl("https://support.example/hc/en-us/articles/14659487836313")
                    },
                    onDone = ::closeScreen,
                )
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // On API 34 and above, the close animation is registered once here. Older versions apply
        // it in closeScreen after finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            requireActivity().overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                0,
                com.fendebex.commons.R.anim.slide_out_bottom,
            )
        }
        // Event collection is bound to the view lifecycle, so it ends with the view and restarts
        // with a new view.
        observeDeviceEvents()
        // Back is routed through closeScreen so any pending connection is cancelled before the
        // activity finishes.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    closeScreen()
                }
            },
        )
    }

    override fun onStart() {
        super.onStart()
        // Guards against registering twice if onStart runs again without a matching onStop.
        if (!isBluetoothReceiverRegistered) {
            ContextCompat.registerReceiver(
                requireContext(),
                bluetoothStateReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED,
            )
            isBluetoothReceiverRegistered = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the navigation bar while the screen is visible; onPause shows it again.
        SystembarUtils.applyThemeAwareSystemBars(requireActivity(), shouldHideNavigationBar = true)
        // Returning from system settings or permission screens lands here, so a newly met
        // requirement starts a scan.
        refreshConnectionRequirements(startScanWhenReady = true)
    }

    override fun onPause() {
        activity?.let {
            SystembarUtils.showNavigationBar(it)
            SystembarUtils.applyThemeAwareSystemBars(it, shouldHideNavigationBar = false)
        }
        super.onPause()
    }

    override fun onStop() {
        // Unregisters only what onStart registered.
        if (isBluetoothReceiverRegistered) {
            requireContext().unregisterReceiver(bluetoothStateReceiver)
            isBluetoothReceiverRegistered = false
        }
        super.onStop()
    }

    override fun onDestroyView() {
        // Both delays would also end with the view scope. Nulling the references lets the isActive
        // checks schedule them again for a new view.
        searchTimeoutJob?.cancel()
        searchTimeoutJob = null
        connectionCompletionJob?.cancel()
        connectionCompletionJob = null
        super.onDestroyView()
    }

    private fun observeDeviceEvents() {
        // repeatOnLifecycle stops collecting when the view drops below STARTED and begins a new
        // collection each time it is started again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.events
                    .collect { event ->
                        when (event) {
                            is DeviceEvent.ScanState ->
                                handleScanState(event.isScanning, event.didFail)

                            is DeviceEvent.ConnectedDevices ->
                                handleConnectedDevices(event.activeDevices)

                            is DeviceEvent.ScanResult ->
                                handleScannedDevices(event.scannedDevices)

                            is DeviceEvent.Disconnection ->
                                handleDeviceDisconnection(event.payload)

                            is DeviceEvent.ConnectionAttemptState ->
                                handleConnectionAttemptState(event.payload)

                            is DeviceEvent.ConnectionAttemptFailure ->
                                handleConnectionAttemptFailure(event.payload)

                            is DeviceEvent.DeviceUnlocked ->
                                handleDeviceUnlocked(event.isUnlocked, event.macAddress)

                            else -> Unit
                        }
                    }
            }
        }
    }

    /**
     * Rebuilds the whole row list from a scan result. Addresses are deduplicated
     * case-insensitively, keeping the first entry. A row already in state 4 is carried over
     * unchanged, and the scanned device matching the pending address is marked 2. Example: scan
     * [aa:bb, AA:BB, cc:dd] with pending "AA:BB" gives two rows, with the first aa:bb device set
     * to 2.
     */
    private fun handleScannedDevices(scannedDevices: List<SbDevice>) {
        val pendingMacAddress = connectingDeviceMacAddress
        val rows =
            scannedDevices
                .distinctBy { it.macAddress.normalizeMacAddress() }
                .map { device ->
                    // A connected row stays as it is: the service publishes its scan list again
                    // after the connection, and completion reads the row's state 4.
                    uiState.devices.firstOrNull {
                        it.connectionState == 4 && it.device.macAddress.normalizeMacAddress() == device.macAddress.normalizeMacAddress()
                    }?.let { return@map it }
                    if (pendingMacAddress != null &&
                        device.macAddress.normalizeMacAddress() == pendingMacAddress.normalizeMacAddress()
                    ) {
                        // Mutates the scanned device itself, so toConnectionItem reads 2.
                        // connectingDevice then points at this newest instance, which
                        // cancelPendingConnectionBeforeLeaving uses.
                        device.connectionState = 2
                        connectingDevice = device
                    }
                    device.toConnectionItem()
                }
        // The search timeout only matters while the list is empty. Any row cancels it, and an
        // empty result during a scan arms it.
        if (rows.isNotEmpty()) {
            searchTimeoutJob?.cancel()
            searchTimeoutJob = null
        } else if (uiState.isScanning) {
            scheduleSearchTimeout()
        }
        // A non-empty list clears the timed-out flag. An empty list keeps whatever flag was
        // already set.
        uiState =
            uiState.copy(
                hasSearchTimedOut = if (rows.isNotEmpty()) false else uiState.hasSearchTimedOut,
                devices = rows,
            )
    }

    /**
     * Merges the connected-device map into the current rows. An active address is rebuilt from the
     * active device. An inactive address other than the pending one is reset to 0. The inactive
     * pending row is left unchanged, so it keeps its 2. Example: rows [A(2, pending), B(4)],
     * active {} gives A unchanged and B reset to 0.
     */
    private fun handleConnectedDevices(activeDevices: Map<String, SbDevice>) {
        val pendingMacAddress = connectingDeviceMacAddress
        val activeDevicesByAddress =
            activeDevices.values.associateBy { it.macAddress.normalizeMacAddress() }
        // This local shadows the connectingDevice field. It is the active device for the pending
        // address, or null if that address is not connected.
        val connectingDevice = pendingMacAddress?.let { activeDevicesByAddress[it.normalizeMacAddress()] }
        val items =
            uiState.devices
                .map { item ->
                    val address = item.device.macAddress.normalizeMacAddress()
                    val activeDevice = activeDevicesByAddress[address]
                    when {
                        activeDevice != null -> activeDevice.toConnectionItem()
                        pendingMacAddress == null || address != pendingMacAddress.normalizeMacAddress() ->
                            item.copy(
                                connectionState = 0,
                                renderToken = nextRenderToken(),
                            )
                        else -> item
                    }
                }.let { rows ->
                    if (connectingDevice != null && rows.none {
                            it.device.macAddress.normalizeMacAddress() ==
                                connectingDevice.macAddress.normalizeMacAddress()
                        }
                    ) {
                        rows + connectingDevice.toConnectionItem()
                    } else {
                        rows
                    }
                }
        uiState =
            uiState.copy(
                hasSearchTimedOut = if (items.isNotEmpty()) false else uiState.hasSearchTimedOut,
                devices = items,
            )
        // Only the pending device reporting 4 starts completion. Other connected devices just
        // update their rows.
        if (connectingDevice?.connectionState == 4) {
            scheduleConnectionCompletion()
        }
    }

    /**
     * Clears the pending row once the reducer reports that the tracked
     * connection attempt changed.
     */
    private fun handleConnectionAttemptState(
        attempt: DeviceEventHub.ConnectionAttemptStatePayload,
    ) {
        // Rebuilds the reducer's input from the pending fields, with isConnecting true exactly
        // when an address is pending.
        val previousState =
            NordicConnectionAttemptUiState(
                targetAddress = connectingDeviceMacAddress,
                isConnecting = connectingDeviceMacAddress != null,
                attemptToken = connectingAttemptToken,
            )
        val nextState =
            NordicConnectionAttemptUiReducer.reduce(
                state = previousState,
                attempt = attempt,
            )
        // An equal result means nothing to do. Any other result clears the row for the payload's
        // address and every pending field.
        if (nextState == previousState) {
            return
        }
        // The row reverts only if it is still in state 2; a row already at 4 is left as it is.
        resetConnectingDevice(macAddress = attempt.macAddress)
        resetConnectionAttemptState()
    }

    private fun handleConnectionAttemptFailure(
        failure: DeviceEventHub.ConnectionAttemptFailurePayload,
    ) {
        // Only failures that leave an Android bond behind are handled here. Other failures leave
        // the pending row to later events.
        if (!failure.androidBondStillPresent) {
            return
        }
        val pendingMacAddress = connectingDeviceMacAddress ?: return
        if (pendingMacAddress.normalizeMacAddress() != failure.macAddress.normalizeMacAddress()) {
            return
        }
        resetConnectingDevice(macAddress = failure.macAddress)
        resetConnectionAttemptState()
    }

    /**
     * Ignores disconnections for addresses other than the pending one. Otherwise it clears the
     * pending row and state, except in the Nordic case below.
     */
    private fun handleDeviceDisconnection(payload: DeviceEventHub.DisconnectionPayload) {
        val pendingMacAddress = connectingDeviceMacAddress ?: return
        if (pendingMacAddress.normalizeMacAddress() != payload.macAddress.normalizeMacAddress()) {
            return
        }
        if (payload.transport == DeviceConnectionTransport.NORDIC) {
            val currentAttempt =
                DeviceEventHub.connectionAttemptState(
                    macAddress = pendingMacAddress,
                    transport = DeviceConnectionTransport.NORDIC,
                )
            // A Nordic disconnect is ignored while the hub still shows this screen's attempt token
            // in CONNECTING. Example: if the hub attempt has token 7 in CONNECTING and the stored
            // token is 7, the method returns. If the stored token is null or 6, the row is reset.
            if (currentAttempt != null &&
                currentAttempt.attemptToken == connectingAttemptToken &&
                currentAttempt.phase == DeviceEventHub.ConnectionAttemptPhase.CONNECTING
            ) {
                return
            }
        }
        resetConnectingDevice(macAddress = pendingMacAddress)
        resetConnectionAttemptState()
    }

    private fun handleScanState(
        isScanning: Boolean,
        didFail: Boolean,
    ) {
        // isScanning is recorded first, so the branches below and any timeout check see the new
        // value.
        uiState = uiState.copy(isScanning = isScanning)
        if (didFail) {
            // Clearing this lets the next readiness refresh with startScanWhenReady call
            // requestScan again.
            hasRequestedScan = false
            searchTimeoutJob?.cancel()
            searchTimeoutJob = null
            // A failed scan shows the timed-out state at once instead of waiting for the timer.
            uiState = uiState.copy(hasSearchTimedOut = true)
        } else if (isScanning && uiState.devices.isEmpty()) {
            scheduleSearchTimeout()
        } else if (!isScanning) {
            searchTimeoutJob?.cancel()
            searchTimeoutJob = null
        }
    }

    /**
     * Once the pending or connected device reports that it is unlocked, mark it
     * as just unlocked, re-render the rows and reset the unlock event.
     */
    private fun handleDeviceUnlocked(
        isUnlocked: Boolean,
        macAddress: String?,
    ) {
        // Events reporting false, including the one this method emits itself, are ignored.
        if (!isUnlocked) return

        // Falls back to connectedDevice because onDeviceConnected clears the pending address
        // before the unlock may arrive.
        val pendingMacAddress = connectingDeviceMacAddress ?: connectedDevice?.macAddress ?: return
        if (macAddress == null || pendingMacAddress.normalizeMacAddress() != macAddress.normalizeMacAddress()) {
            return
        }

        // This only sets the flag; checkUnlockStatus reads it, and it has no effect once that
        // method has already acted.
        deviceWasJustUnlocked = true
        uiState =
            uiState.copy(
                devices =
                    uiState.devices.map {
                        // Every row gets a new token, so all rows re-render even though their
                        // device and state are unchanged.
                        it.copy(renderToken = nextRenderToken())
                    },
            )
        DeviceEventHub.emitDeviceUnlocked(false, macAddress)
    }

    /**
     * Allows only one waiting job. After the settle delay, it re-reads the current state:
     * completion happens only if an address is still pending and its row is still in state 4.
     */
    private fun scheduleConnectionCompletion() {
        if (connectionCompletionJob?.isActive == true) {
            return
        }
        connectionCompletionJob =
            viewLifecycleOwner.lifecycleScope.launch {
                delay(DEVICE_CONNECTION_SETTLE_MILLIS)
                // Cleared before the checks, so a later state-4 event can schedule a new job even
                // if this one finds nothing.
                connectionCompletionJob = null
                val pendingMacAddress = connectingDeviceMacAddress ?: return@launch
                val device =
                    uiState.devices
                        .firstOrNull {
                            it.device.macAddress.normalizeMacAddress() == pendingMacAddress.normalizeMacAddress() &&
                                it.connectionState == 4
                        }?.device
                device?.let(::onDeviceConnected)
            }
    }

    /**
     * The item takes the device's own connectionState at call time. Code that wants a new state on
     * the row must set it on the device first, as onDeviceConnecting and resetConnectingDevice do.
     */
    private fun SbDevice.toConnectionItem(): SettingsDeviceConnectionItem =
        SettingsDeviceConnectionItem(
            device = this,
            renderToken = nextRenderToken(),
            connectionState = connectionState,
        )

    private fun nextRenderToken(): Int = ++renderToken

    /**
     * Addresses are compared in upper case with Locale.ROOT, so the result does not depend on the
     * device locale.
     */
    private fun String.normalizeMacAddress(): String = uppercase(Locale.ROOT)

    /**
     * Folds the Bluetooth, permission and location state into the UI state,
     * then either starts a scan or clears the pending connection and the list.
     */
    private fun refreshConnectionRequirements(startScanWhenReady: Boolean) {
        // The receiver and the permission callback can fire while the fragment is detached, and
        // requireContext would throw then.
        if (!isAdded) return

        val hasBluetoothPermissions =
            SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(
                requireContext(),
            )
        val isBluetoothEnabled = SbPermissionUtils.isBluetoothEnabled(requireContext())
        val hasLocationPermissions =
            SbPermissionUtils.locationRequirementsForBluetoothAreGranted(
                requireContext(),
            )
        // Read before the state update, so the branch below can tell when readiness has just been
        // regained.
        val wasAbleToSearch = uiState.canSearch
        val canSearch = isBluetoothEnabled && hasBluetoothPermissions && hasLocationPermissions
        uiState =
            uiState.copy(
                isBluetoothEnabled = isBluetoothEnabled,
                hasBluetoothPermission = hasBluetoothPermissions,
                hasLocationRequirements = hasLocationPermissions,
            )

        // Losing any requirement cancels the pending connection with the listener, clears all
        // attempt state and empties the list. The flags are reset so the next ready refresh scans
        // again.
        if (!canSearch) {
            cancelPendingConnectionBeforeLeaving()
            hasRequestedScan = false
            searchTimeoutJob?.cancel()
            searchTimeoutJob = null
            resetConnectionAttemptState()
            uiState =
                uiState.copy(
                    isScanning = false,
                    hasSearchTimedOut = false,
                    devices = emptyList(),
                )
        } else if (startScanWhenReady && (!wasAbleToSearch || !hasRequestedScan)) {
            requestScan()
        }
    }

    private fun requestScan() {
        // Repeats the guard because requestScan also relies on the state's own canSearch flag.
        if (!uiState.canSearch || hasRequestedScan) return

        hasRequestedScan = true
        // The list and the timed-out flag are cleared before the listener restarts the scan, so
        // stale rows never show during the new search.
        uiState =
            uiState.copy(
                isScanning = true,
                hasSearchTimedOut = false,
                devices = emptyList(),
            )
        setupDeviceListener?.onRestartScan()
    }

    /**
     * Three guards: the state is already timed out, a timer is already running, or rows exist.
     * After SEARCH_TIMEOUT_MS, the timeout is shown only if the screen can still search and the
     * list is still empty.
     */
    private fun scheduleSearchTimeout() {
        if (uiState.hasSearchTimedOut) {
            return
        }
        if (searchTimeoutJob?.isActive == true) {
            return
        }
        if (uiState.devices.isNotEmpty()) {
            return
        }

        searchTimeoutJob =
            viewLifecycleOwner.lifecycleScope.launch {
                delay(SEARCH_TIMEOUT_MS)
                // Cleared first so later calls can arm a new timer.
                searchTimeoutJob = null
                if (uiState.canSearch && uiState.devices.isEmpty()) {
                    uiState = uiState.copy(hasSearchTimedOut = true)
                }
            }
    }

    /**
     * Try Bluetooth settings first, then fall back to the general system settings.
     */
    private fun openBluetoothSettings() {
        val activity = activity ?: return
        // Without the scan and connect permissions, this goes to the permission flow instead of
        // opening settings.
        if (!SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(activity)) {
            requestBluetoothPermission()
            return
        }
        val settingsIntents =
            listOf(Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SETTINGS)
        // Each failure is logged and the next action is tried. If both fail, nothing is shown to
        // the user.
        for (action in settingsIntents) {
            try {
                activity.startActivity(Intent(action))
                return
            } catch (error: SecurityException) {
                Log.w(TAG, "Permission denied opening $action", error)
            } catch (error: ActivityNotFoundException) {
                Log.w(TAG, "No activity available for $action", error)
            }
        }
    }

    /**
     * First request runs the normal permission dialog. After a denial without
     * a rationale to show, send the user to the app's system settings.
     */
    private fun requestBluetoothPermission() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (S),
        // so older versions go to the location path instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            resolveLocationRequirement()
            return
        }

        val permissions =
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
            )
        // Example: the first call shows the dialog. After a denial where neither permission has a
        // rationale to show, app settings open; if either has a rationale, the dialog is shown
        // again.
        val shouldOfferSystemSettings =
            hasRequestedBluetoothPermission &&
                permissions.none { shouldShowRequestPermissionRationale(it) }

        if (shouldOfferSystemSettings) {
            openAppSettings()
        } else {
            bluetoothPermissionLauncher.launch(permissions)
        }
    }

    private fun resolveLocationRequirement() {
        val context = requireContext()
        // With location permissions granted, the user is asked to turn location on. Otherwise the
        // app's details page opens so the user can grant them.
        if (SbPermissionUtils.foregroundAndBackgroundLocationPermissionsAreGranted(context)) {
            SbPermissionUtils.turnOnLocationWithIntent(requireActivity())
        } else {
            openAppSettings()
        }
    }

    private fun openAppSettings() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().packageName, null),
            ),
        )
    }

    private fun openWearablesStore() {
        openUrl(getString(com.fendebex.commons.R.string.SB_SHOP_URL))
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun openCustomerSupport() {
        startActivity(
            Intent(requireContext(), OnboardingActivity::class.java).apply {
                // CLEAR_TOP reuses an existing OnboardingActivity in the task by finishing the
                // activities above it, and the action string is what that activity receives.
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                action = "com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT"
            },
        )
    }

    private fun closeScreen() {
        // Cancels first, so the listener is told to disconnect the pending device before the
        // activity finishes.
        cancelPendingConnectionBeforeLeaving()
        val activity = activity ?: return
        activity.finish()
        // Below API 34, the slide-out animation is set after finish; newer versions registered it
        // in onViewCreated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, com.fendebex.commons.R.anim.slide_out_bottom)
        }
    }

    /**
     * Accept one row click, mark that row as connecting, hand the device to the
     * setup listener and capture the Nordic attempt token.
     */
    override fun onDeviceConnecting(device: SbDevice) {
        if (connectingDeviceMacAddress != null) {
            // Only one connection attempt at a time.
            return
        }
        // Clears any leftover connected-device and unlock flags from an earlier attempt before the
        // new pending fields are set.
        resetConnectionAttemptState()
        // Mutates the clicked device itself, so later toConnectionItem calls on it keep the row at
        // 2.
        device.connectionState = 2
        connectingDeviceMacAddress = device.macAddress
        connectingAttemptToken = null
        connectingDevice = device
        uiState =
            uiState.copy(
                devices =
                    uiState.devices.map { item ->
                        if (item.device.macAddress.normalizeMacAddress() ==
                            device.macAddress.normalizeMacAddress()
                        ) {
                            item.copy(
                                device = device,
                                connectionState = 2,
                                renderToken = nextRenderToken(),
                            )
                        } else {
                            item
                        }
                    },
            )
        // The listener is called before the token capture, so the hub lookup runs after the
        // listener has had the chance to start an attempt.
        setupDeviceListener?.onConnectRequested(device)
        captureNordicAttemptAfterDelegation(device.macAddress)
    }

    private fun captureNordicAttemptAfterDelegation(macAddress: String) {
        // With the policy off, the token stays null. Nordic disconnects then always reset the
        // pending row, because the token check in handleDeviceDisconnection cannot match.
        val flagOn = NordicServiceConnectivityPolicy.isEnabled

        if (!flagOn) {
            return
        }

        val attempt =
            DeviceEventHub.connectionAttemptState(
                macAddress = macAddress,
                transport = DeviceConnectionTransport.NORDIC,
            ) ?: return

        connectingAttemptToken = attempt.attemptToken

        // An attempt already in a terminal phase goes through the reducer path at once, which can
        // clear the row that was just marked.
        if (attempt.phase.isTerminal) {
            handleConnectionAttemptState(attempt)
        }
    }

    /**
     * Ignores devices other than the pending one. The pending fields are cleared directly rather
     * than through resetConnectionAttemptState, so connectedDevice and the unlock flags survive
     * for checkUnlockStatus.
     */
    override fun onDeviceConnected(device: SbDevice) {
        val pendingMacAddress = connectingDeviceMacAddress ?: return
        if (pendingMacAddress.normalizeMacAddress() != device.macAddress.normalizeMacAddress()) return

        connectingDeviceMacAddress = null
        connectingAttemptToken = null
        connectingDevice = null
        connectedDevice = device
        uiState =
            uiState.copy(
                devices =
                    uiState.devices.map { item ->
                        if (item.device.macAddress.normalizeMacAddress() ==
                            device.macAddress.normalizeMacAddress()
                        ) {
                            device.toConnectionItem()
                        } else {
                            item
                        }
                    },
            )
        checkUnlockStatus()
    }

    /**
     * Always cancels the Nordic attempt and asks the listener to disconnect. Attempt state is
     * cleared only when nothing is pending or the pending address is this device, so disconnecting
     * another row keeps the current attempt.
     */
    override fun onDeviceDisconnected(device: SbDevice) {
        NordicConnectionAttemptLifecycle.cancelCurrent(macAddress = device.macAddress)
        setupDeviceListener?.onDisconnectRequested(device)
        val pendingMacAddress = connectingDeviceMacAddress
        if (pendingMacAddress == null ||
            pendingMacAddress.normalizeMacAddress() == device.macAddress.normalizeMacAddress()
        ) {
            resetConnectionAttemptState()
        }
        // The passed device object replaces the row's device. The boolean result is not used here.
        resetConnectingDevice(
            macAddress = device.macAddress,
            connectingState = device,
        )
    }

    private fun cancelPendingConnectionBeforeLeaving() {
        // The device comes from the field or, failing that, from the matching row. It may be null
        // when passed to the listener.
        val pendingMacAddress = connectingDeviceMacAddress ?: return
        val pendingDevice =
            connectingDevice
                ?: uiState.devices
                    .firstOrNull {
                        it.device.macAddress.normalizeMacAddress() == pendingMacAddress.normalizeMacAddress()
                    }?.device
        NordicConnectionAttemptLifecycle.cancelCurrent(macAddress = pendingMacAddress)
        setupDeviceListener?.onDisconnectRequested(pendingDevice)
        resetConnectionAttemptState()
    }

    /**
     * Reverts the row for the address only if it is in state 2, setting both the device and the
     * item to 0. The result is true when any row matched the address, even one left unchanged.
     * Example: a row at 4 returns true with no change.
     */
    private fun resetConnectingDevice(
        macAddress: String,
        connectingState: SbDevice? = null,
    ): Boolean {
        var didReset = false

        uiState =
            uiState.copy(
                devices =
                    uiState.devices.map { item ->
                        if (item.device.macAddress.normalizeMacAddress() == macAddress.normalizeMacAddress()) {
                            val nextState = connectingState ?: item.device
                            didReset = true
                            if (item.connectionState == 2) {
                                nextState.connectionState = 0
                                item.copy(
                                    device = nextState,
                                    connectionState = 0,
                                    renderToken = nextRenderToken(),
                                )
                            } else {
                                item
                            }
                        } else {
                            item
                        }
                    },
            )

        return didReset
    }

    private fun resetConnectionAttemptState() {
        // The completion job is cancelled first, so a pending settle delay cannot complete an
        // attempt that is being cleared.
        connectionCompletionJob?.cancel()
        connectionCompletionJob = null
        connectingDeviceMacAddress = null
        connectingAttemptToken = null
        connectingDevice = null
        connectedDevice = null
        deviceWasJustUnlocked = false
        didCheckUnlockStatus = false
    }

    /**
     * After a connection, continue onboarding for a just-unlocked device,
     * check the user level for a Pulse, or close the screen.
     */
    private fun checkUnlockStatus() {
        // Acts once per attempt; the flag is set after the branch below and reset only by
        // resetConnectionAttemptState.
        if (didCheckUnlockStatus) return
        val device = connectedDevice ?: return

        // Not just unlocked: a Pulse goes to the user-level check and any other device closes the
        // screen. Just unlocked: the device continues to onboarding.
        if (!deviceWasJustUnlocked) {
            if (device is PulseDevice) {
                checkUserLevel()
            } else {
                closeScreen()
            }
        } else {
            continueOnboardingAfterDeviceConnected(device)
        }
        didCheckUnlockStatus = true
    }

    private fun continueOnboardingAfterDeviceConnected(device: SbDevice) {
        // Device types other than CoreDevice and PulseDevice do nothing here.
        when (device) {
            is CoreDevice ->
                when (device.productIdentifer) {
                    // CORE2 and any unlisted identifier go back to the setup listener with true,
                    // instead of opening a product activity.
                    CoreProductIdentifier.CORE2 ->
                        setupDeviceListener?.onDeviceConnected(device, true)

                    CoreProductIdentifier.CORE ->
                        startProductOnboarding(
                            activityClass = Core1OnboardingActivity::class.java,
                            action = "start_onboarding_for_core_1_from_settings",
                            device = device,
                        )

                    CoreProductIdentifier.SPARK ->
                        startProductOnboarding(
                            activityClass = SparkOnboardingActivity::class.java,
                            action = "start_onboarding_for_spark_from_settings",
                            device = device,
                        )

                    else ->
                        setupDeviceListener?.onDeviceConnected(device, true)
                }

            is PulseDevice -> startPulseOnboarding(device)
        }
    }

    /**
     * Starts the product activity with the device under the "DEVICE" extra and the given action,
     * then finishes the host activity.
     */
    private fun <T : Activity> startProductOnboarding(
        activityClass: Class<T>,
        action: String,
        device: SbDevice,
    ) {
        startActivity(
            Intent(requireActivity(), activityClass)
                .setAction(action)
                .putExtra("DEVICE", device),
        )
        requireActivity().finish()
    }

    /**
     * Users with a level of at least 3 just close the screen; everyone else
     * goes through Pulse onboarding.
     */
    private fun checkUserLevel() {
        // A null level, or a level below 3, leads to Pulse onboarding.
        val userLevel =
            ParseUserUtils().getUserLevel(ParseUser.getCurrentUser())
        if (userLevel != null && userLevel >= 3) {
            closeScreen()
        } else {
            connectedDevice?.let(::startPulseOnboarding)
        }
    }

    private fun startPulseOnboarding(device: SbDevice) {
        startProductOnboarding(
            activityClass = PulseOnboardingActivity::class.java,
            action = "start_onboarding_for_pulse_from_settings",
            device = device,
        )
    }

    /**
     * These keys must stay the same between onSaveInstanceState and onCreate for the pending
     * connection to be restored. Inside the class they take precedence over the top-level
     * constants of the same name.
     */
    companion object {
        private const val STATE_CONNECTING_DEVICE = "settings_connection.connecting_device"
        private const val STATE_CONNECTING_DEVICE_MAC_ADDRESS =
            "settings_connection.connecting_address"
        private const val STATE_CONNECTING_ATTEMPT_TOKEN = "settings_connection.connecting_attempt_token"
        private const val TAG = "SettingsDeviceConnection"
        /**
         * Timeout used by scheduleSearchTimeout.
         */
        private const val SEARCH_TIMEOUT_MS = 15_000L

        /**
         * Creates the fragment with no arguments; all of its state comes from the saved bundle or
         * from events.
         */
        fun newInstance() = SettingsDeviceConnectionFragment()
    }
}
