/*
 * Drives the onboarding step that scans for a wearable of the chosen type, connects to the one the
 * user picks, and hands it back to the setup host. Four collectors on DeviceEventHub, live only
 * while the view is started, feed scan status, scanned devices, connected snapshots and
 * connection-attempt states into the list adapter and the troubleshooting panels. Connection
 * progress is held in four fields (flag, target MAC, attempt token, target device). Row callbacks
 * set and clear these fields, the reducer rewrites them, and the saved bundle carries them across
 * recreation. A 15-second timer started by scanning reveals troubleshooting if no matching device
 * turns up.
 */
package com.fendebex.pulse.ui.onboarding.common_fragments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fendebex.commons.R as CommonR
import com.fendebex.commons.util.gone
import com.fendebex.commons.util.visible
import com.fendebex.commons.util.WebUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.R
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptLifecycle
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptUiReducer
import com.fendebex.pulse.bluetooth.nordic.NordicConnectionAttemptUiState
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.databinding.FragmentOnboardingDeviceConnectionBinding
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.OnboardingActivity
import com.fendebex.pulse.ui.onboarding.OnboardingConnectPulseAdapter
import com.fendebex.pulse.ui.onboarding.OnboardingConnectPulseRowInteractionListener
import com.fendebex.pulse.utilities.onboarding.OnboardingDescriptionTextHelper
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.vmadalin.easypermissions.EasyPermissions
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bundle keys for this screen; newInstance, onCreate and onSaveInstanceState use the same strings
 * as literals, so a rename must change both places.
 */
private const val ARG_DEVICE_NAME = "onboarding_connection.device_name"
private const val STATE_CONNECTING_DEVICE = "onboarding_connection.connecting_device"
private const val STATE_CONNECTING_ADDRESS = "onboarding_connection.connecting_address"
private const val STATE_CONNECTING_ATTEMPT_TOKEN = "onboarding_connection.connecting_attempt_token"

class OnBoardingDeviceConnectionFragment : Fragment(), OnboardingConnectPulseRowInteractionListener {
    companion object {
        /**
         * The listener is stored directly on the instance rather than in the arguments, so only
         * the device name survives recreation; onAttach then falls back to the host activity.
         */
        fun newInstance(setupDeviceListener: OnSetupDeviceListener, deviceName: String): OnBoardingDeviceConnectionFragment {
            val fragment = OnBoardingDeviceConnectionFragment()
            val b = Bundle()
            b.putString("onboarding_connection.device_name", deviceName)
            fragment.arguments = b
            fragment.onSetupDeviceListener = setupDeviceListener
            return fragment
        }
    }

    lateinit var binding: FragmentOnboardingDeviceConnectionBinding
    var adapter: OnboardingConnectPulseAdapter? = null
    private lateinit var device: SbDevice
    var connectionTimeoutJob: Job? = null

    /**
     * Connection-in-progress state: the target's MAC, the hub's attempt token (null until
     * captured), and the target device. onDeviceConnected, onDeviceDisconnected and
     * cancelPendingConnectionForNavigation clear all three together with connecting.
     */
    private var connectingDeviceMacAddress: String? = null
    private var connectingAttemptToken: Long? = null
    private var connectingDevice: SbDevice? = null
    private var connecting = false
    /**
     * Set to true after startScan first delegates, so the calls from onStart, onResume and the
     * permission result start at most one scan per fragment instance.
     */
    private var isFirstScan = false
    private var onSetupDeviceListener: OnSetupDeviceListener? = null
    private var deviceName = ""
    /**
     * Starts true. Each scanned batch recomputes it from the filtered devices, refresh resets it
     * to true, and the 15-second timeout reads it.
     */
    private var notFoundDevice = true
    /**
     * Request code that onActivityResult matches before re-checking battery optimization.
     */
    private val BATTERY_OPTIMIZATION_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        deviceName = arguments?.getString("onboarding_connection.device_name") ?: ""
        // On recreation the attempt is restored from the saved bundle, and connecting is derived
        // from whether a target MAC was saved; on a fresh start all three stay null and connecting
        // is false.
        connectingDeviceMacAddress = savedInstanceState?.getString(
            "onboarding_connection.connecting_address"
        )
        // containsKey is checked first because Bundle.getLong returns 0 for a missing key, which
        // would turn an absent token into a real-looking one.
        connectingAttemptToken = savedInstanceState
            ?.takeIf { it.containsKey("onboarding_connection.connecting_attempt_token") }
            ?.getLong("onboarding_connection.connecting_attempt_token")
        connectingDevice = savedInstanceState?.getParcelable<Parcelable>(
            "onboarding_connection.connecting_device"
        ) as SbDevice?
        connecting = connectingDeviceMacAddress != null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps a listener already given through newInstance; otherwise it uses the host context
        // if that implements OnSetupDeviceListener, else it stays null and every listener call is
        // skipped.
        if (onSetupDeviceListener == null) {
            onSetupDeviceListener = context as? OnSetupDeviceListener
        }
    }

    override fun onDetach() {
        onSetupDeviceListener = null
        super.onDetach()
    }

    /**
     * Only non-null values are written, so onCreate reads the absent keys back as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        connectingDeviceMacAddress?.let {
            outState.putString("onboarding_connection.connecting_address", it)
        }
        connectingAttemptToken?.let {
            outState.putLong("onboarding_connection.connecting_attempt_token", it)
        }
        connectingDevice?.let {
            outState.putParcelable("onboarding_connection.connecting_device", it as Parcelable)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_device_connection, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapterForRecyclerView()
        setRefreshButton()

        // On back, a pending connection is cancelled first. The callback then disables itself and
        // re-dispatches, so the next handler performs the actual back navigation instead of
        // re-entering this one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelPendingConnectionForNavigation()
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })

        // The header arrow goes through the dispatcher as well, so it gets the same cancellation
        // as the system back gesture.
        binding.header.findViewById<ImageView>(R.id.backButton).setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        binding.tvOnboardingTitle.text = OnboardingDescriptionTextHelper.replaceWithWearable(
            binding.tvOnboardingTitle.resources.getString(CommonR.string.ONBOARDING_CONNECT_YOUR_WEARABLE_TITLE),
            deviceName
        )
        binding.tvOnboardingTextOnBottom.text = OnboardingDescriptionTextHelper.replaceWithWearable(
            binding.tvOnboardingTextOnBottom.resources.getString(CommonR.string.WATCH_SETUP_VIDEO_WEARABLE),
            deviceName
        )

        // Use lifecycleScope to launch a coroutine tied to the Fragment's lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle will re-launch the collector when the Fragment's lifecycle
            // is in the STARTED state and cancel it when in the STOPPED state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission showing an active scan makes the progress bar visible and starts
                // the 15-second not-found timer, unless one is already running.
                DeviceEventHub.scanStateEvents.collect {
                    Log.d("MC_", "scan state from hub, isScanning? " + it.isScanning)

                    activity?.runOnUiThread {
                        if (it.isScanning) {
                            binding.deviceProgressBar.visible()
                            checkForConnectionTimeout()
                        } else {
                            binding.deviceProgressBar.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }

        // Launch another coroutine tied to the Fragment's lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle will re-launch the collector when the Fragment's lifecycle
            // is in the STARTED state and cancel it when in the STOPPED state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.scannedDevicesEvents.collect {
                    Log.d("MC_", "Scanned devices " + it.scannedDevices.size)

                    // Devices are narrowed to the chosen type before notFoundDevice is computed,
                    // so unrelated devices nearby don't stop the timeout from showing
                    // troubleshooting.
                    val filteredDevices = filterDevicesForSelectedType(it.scannedDevices)
                    notFoundDevice = filteredDevices.isEmpty()

                    activity?.runOnUiThread {
                        val devicesToShow = ArrayList(filteredDevices)
                        // While connecting, the scanned copy of the target gets connection state 2
                        // and is kept as connectingDevice, so the list rebuilt from this scan
                        // carries that state for the target; MAC matching ignores letter case.
                        if (connecting) {
                            devicesToShow.firstOrNull { scannedDevice ->
                                scannedDevice.macAddress.equals(connectingDeviceMacAddress, ignoreCase = true)
                            }?.let { scannedDevice ->
                                scannedDevice.connectionState = 2
                                connectingDevice = scannedDevice
                            }
                        }
                        // The list is replaced wholesale for each batch. A non-empty batch means a
                        // matching device was found, so the pending timeout is cancelled and both
                        // troubleshooting panels are hidden.
                        adapter?.clearDevices()
                        adapter?.setDevicesFound(devicesToShow)
                        if (devicesToShow.isNotEmpty()) {
                            connectionTimeoutJob?.cancel()
                            connectionTimeoutJob = null
                            hideTroubleShootings()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle will re-launch the collector when the Fragment's lifecycle
            // is in the STARTED state and cancel it when in the STOPPED state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Snapshots map device addresses to devices; any non-empty snapshot that gets past
                // the connecting check hides both troubleshooting panels.
                DeviceEventHub.connectedDevicesSnapshotEvents.collect {
                    Log.d("MC_", "Found devices " + it.devices)

                    activity?.runOnUiThread {
                        // While connecting, ignore snapshots that don't contain the target device
                        if (connecting && connectingDeviceMacAddress != null &&
                            it.devices.keys.none { deviceAddress ->
                                deviceAddress.equals(connectingDeviceMacAddress, ignoreCase = true)
                            }
                        ) {
                            return@runOnUiThread
                        }
                        adapter?.updateDevices(it.devices)
                        if (it.devices.isNotEmpty()) {
                            hideTroubleShootings()
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Payloads in each emission are handled in order, so a later state for the same
                // attempt is reduced against the state the earlier one produced.
                DeviceEventHub.connectionAttemptStates.collect { payloads ->
                    payloads.forEach(::handleConnectionAttemptState)
                }
            }
        }
    }

    /**
     * Rebuilds the current attempt state from the fields and lets NordicConnectionAttemptUiReducer
     * compute the next one. An equal result means nothing changed, so repeated or unrelated
     * payloads leave the screen untouched.
     */
    private fun handleConnectionAttemptState(attempt: DeviceEventHub.ConnectionAttemptStatePayload) {
        val currentState = NordicConnectionAttemptUiState(
            connectingDeviceMacAddress,
            connecting,
            connectingAttemptToken
        )
        val nextState = NordicConnectionAttemptUiReducer.reduce(currentState, attempt)
        if (nextState == currentState) return

        // On any change, the adapter's connecting row for the payload's address is reset, the
        // three fields take the reducer's values, and the troubleshooting panel is shown.
        adapter?.resetConnectingDevice(attempt.macAddress)
        connecting = nextState.isConnecting
        connectingDeviceMacAddress = nextState.targetAddress
        connectingAttemptToken = nextState.attemptToken
        showTroubleShootLayout()
    }

    /**
     * Maps deviceName to a device class and Core product identifier. For example, "Spark" keeps
     * only CoreDevice entries whose identifier is SPARK, while any name not listed, including the
     * empty default, keeps every device.
     */
    private fun filterDevicesForSelectedType(devices: List<SbDevice>): List<SbDevice> {
        return devices.filter { dev ->
            when (deviceName) {
                "Core" -> dev is CoreDevice && dev.productIdentifer == CoreProductIdentifier.CORE
                "Pulse" -> dev is PulseDevice
                "Spark" -> dev is CoreDevice && dev.productIdentifer == CoreProductIdentifier.SPARK
                "Core 2" -> dev is CoreDevice && dev.productIdentifer == CoreProductIdentifier.CORE2
                else -> true
            }
        }
    }

    /**
     * Runs once per view: the failure panel starts hidden and the bottom bar is shown.
     */
    private fun setRefreshButton() {
        binding.llOnboardingConnectionFailed.visibility = View.GONE
        binding.bottomLayout.visible()
        // Refresh asks the host to restart scanning, drops any running timeout and assumes nothing
        // is found until the next batch says otherwise; the next scanning emission then starts a
        // fresh timer.
        binding.refreshButton.setOnClickListener {
            onSetupDeviceListener?.onRestartScan()
            connectionTimeoutJob?.cancel()
            connectionTimeoutJob = null
            notFoundDevice = true
            adapter?.clearDevices() // Clear before restarting scan
        }
    }

    private fun setAdapterForRecyclerView() {
        val verticalLayout = LinearLayoutManager(context)
        with(binding.recyclerView) {
            setHasFixedSize(true)
            layoutManager = verticalLayout
            // Inside with, adapter names the RecyclerView's property; the next line copies that
            // same instance into the fragment's field, which is how the collectors and row
            // callbacks reach it.
            adapter = OnboardingConnectPulseAdapter(this@OnBoardingDeviceConnectionFragment.context, this@OnBoardingDeviceConnectionFragment, true)
            this@OnBoardingDeviceConnectionFragment.adapter = adapter as OnboardingConnectPulseAdapter
        }
    }

    /**
     * Shows the failure panel and rebinds its buttons on every call. One button opens a support
     * article in the browser; the other restarts OnboardingActivity with a setup-help action.
     */
    private fun showTroubleShootLayout() {
        binding.llOnboardingConnectionFailed.visibility = View.VISIBLE
        binding.btnWatchVideo.setOnClickListener {
            activity?.let {
                WebUtils.openWebsiteInBrowser("https://support.metronome-maker.example/hc/en-us/articles/14659487836313", it)
            }
        }

        binding.btnEmailCustomer.setOnClickListener {
            val showHelpIntent = Intent(activity, OnboardingActivity::class.java)
            showHelpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The second assignment ORs CLEAR_TOP into NEW_TASK, so both flags apply and an
            // existing OnboardingActivity has the activities above it cleared.
            showHelpIntent.flags = showHelpIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            showHelpIntent.action = "com.fendebex.pulse.ACTION_SETUP_HELP_FRAGMENT"
            startActivity(showHelpIntent)
        }
    }

    /**
     * Scans only when all three Bluetooth and location checks pass. Because startScan delegates
     * once per instance, this matters only if onStart didn't already scan.
     */
    override fun onResume() {
        super.onResume()
        // Scan only when Bluetooth permissions, Bluetooth itself and the location requirements are in place
        if (SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(requireContext()) &&
            SbPermissionUtils.isBluetoothEnabled(requireContext()) &&
            SbPermissionUtils.locationRequirementsForBluetoothAreGranted(requireContext())
        ) {
            startScan()
        }
    }

    override fun onStart() {
        super.onStart()
        // With the connect and scan permissions granted, the scan starts at once.
        if (SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(activity)) {
            Log.d("MC_", "started scanning @ onStart from Onboarding")
            startScan()
        } else {
            // Below Android 12 (S), BLUETOOTH_CONNECT and BLUETOOTH_SCAN are not runtime
            // permissions, so scanning proceeds without asking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Log.d("MC_", "started scanning @ onStart from Onboarding with lower android version")
                startScan()
            } else {
                // On Android 12 and up, both permissions are requested with code 166, which
                // onRequestPermissionsResult checks before scanning.
                this@OnBoardingDeviceConnectionFragment.getString(CommonR.string.APP_SETTINGS_NOTIFICATIONS_PERMISSION_REQUIRED_TITLE).let { message ->
                    EasyPermissions.requestPermissions(
                        this,
                        message,
                        166,
                        "android.permission.BLUETOOTH_CONNECT",
                        "android.permission.BLUETOOTH_SCAN"
                    )
                }
            }
        }
    }

    /**
     * Delegates scanning to the host and clears stale rows, but only on the first call for this
     * fragment instance.
     */
    private fun startScan() {
        if (!isFirstScan) {
            onSetupDeviceListener?.onStartScan()
            adapter?.clearDevices()
            isFirstScan = true
        }
    }

    /**
     * Reads device, so it must run after onDeviceConnected assigns it. Core devices of any product
     * identifier and Pulse devices both reach onDeviceConnected with the default
     * shouldShowFullOnboarding of false; other device types trigger no callback.
     */
    private fun continueOnBoardingAfterDeviceConnected() {
        (device as? CoreDevice)?.let {
            Log.d("MC_", "core id = ${it.productIdentifer}")

            when (it.productIdentifer) {
                CoreProductIdentifier.CORE, CoreProductIdentifier.CORE2, CoreProductIdentifier.SPARK -> {
                    onSetupDeviceListener?.onDeviceConnected(it)
                }
                else -> {
                    onSetupDeviceListener?.onDeviceConnected(it)
                }
            }
        } ?: (device as? PulseDevice)?.let {
            onSetupDeviceListener?.onDeviceConnected(it)
        }
    }

    /**
     * Records the tapped device as the connection target before asking the host to connect; the
     * token starts null and is filled in afterwards from the hub.
     */
    override fun onDeviceConnecting(device: SbDevice) {
        connecting = true
        connectingDeviceMacAddress = device.macAddress
        connectingAttemptToken = null
        connectingDevice = device
        adapter?.notifyDataSetChanged()
        onSetupDeviceListener?.onConnectRequested(device)
        // The hub is queried only after the connect request has been handed off. If the attempt it
        // reports has already reached a terminal phase, that state goes through the reducer right
        // away instead of waiting for the collector.
        captureNordicAttemptAfterDelegation(device.macAddress)
    }

    private fun captureNordicAttemptAfterDelegation(macAddress: String) {
        // With the Nordic path disabled, no attempt is looked up and connectingAttemptToken stays
        // null.
        if (!NordicServiceConnectivityPolicy.isEnabled) return
        DeviceEventHub.connectionAttemptState(
            macAddress,
            DeviceConnectionTransport.NORDIC
        )?.let { attempt ->
            connectingAttemptToken = attempt.attemptToken
            if (attempt.phase.isTerminal) {
                handleConnectionAttemptState(attempt)
            }
        }
    }

    /**
     * Clears the attempt state before storing the device; onboarding continues only while the
     * fragment is attached to an activity.
     */
    override fun onDeviceConnected(device: SbDevice) {
        connecting = false
        connectingDeviceMacAddress = null
        connectingAttemptToken = null
        connectingDevice = null
        this.device = device
        adapter?.notifyDataSetChanged()

        activity?.let {
            continueOnBoardingAfterDeviceConnected()
        }
    }

    override fun onDeviceDisconnected(device: SbDevice) {
        // Cancels the Nordic attempt for that address, clears the attempt state, asks the host to
        // disconnect and then closes the activity.
        NordicConnectionAttemptLifecycle.cancelCurrent(device.macAddress)
        connecting = false
        connectingDeviceMacAddress = null
        connectingAttemptToken = null
        connectingDevice = null
        onSetupDeviceListener?.onDisconnectRequested(device)
        activity?.finish()
    }

    /**
     * Does nothing unless a target MAC is recorded. The host receives connectingDevice, which may
     * be null, as onDisconnectRequested accepts.
     */
    private fun cancelPendingConnectionForNavigation() {
        val attemptMac = connectingDeviceMacAddress ?: return
        NordicConnectionAttemptLifecycle.cancelCurrent(attemptMac)
        onSetupDeviceListener?.onDisconnectRequested(connectingDevice)
        connecting = false
        connectingDeviceMacAddress = null
        connectingAttemptToken = null
        connectingDevice = null
    }

    private fun hideTroubleShootings() {
        binding.llOnboardingConnectionFailedWhenFromSettings.gone()
        binding.llOnboardingConnectionFailed.gone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The battery alert is hidden only when the result matches BATTERY_OPTIMIZATION_REQUEST
        // and the app is now ignoring battery optimizations.
        if (requestCode == BATTERY_OPTIMIZATION_REQUEST) {
            if (SbPermissionUtils.isIgnoringBatteryOptimizations(requireContext(), null)) {
                binding.layoutBatteryAlert?.root.gone()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Scanning starts only if the result is for code 166 and both Bluetooth permissions now
        // hold; grantResults is not inspected.
        if (requestCode == 166 && SbPermissionUtils.hasBluetoothConnectAndBluetoothScanPermissions(requireContext())
        ) {
            startScan()
        }
    }

    /**
     * Keeps at most one timer, so later scanning emissions reuse an active job. Example: scanning
     * starts at 0 ms and no matching device arrives; at 15000 ms notFoundDevice is still true and
     * the troubleshooting panel appears. A non-empty scanned batch or a refresh cancels the job
     * earlier.
     */
    private fun checkForConnectionTimeout() {
        if (connectionTimeoutJob?.isActive == true) {
            return
        }

        connectionTimeoutJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(15000L)
            Log.d("MC_", "15000 ms passed, not found device? $notFoundDevice")

            if (notFoundDevice) {
                showTroubleShootLayout()
            }
            // Clearing the reference lets the next scanning emission start a new timer.
            connectionTimeoutJob = null
        }
    }

    /**
     * Cancels the timer, which runs in the view lifecycle scope, and drops the adapter so adapter
     * calls made after the view is gone do nothing.
     */
    override fun onDestroyView() {
        connectionTimeoutJob?.cancel()
        connectionTimeoutJob = null
        adapter = null
        super.onDestroyView()
    }
}
