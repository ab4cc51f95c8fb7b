/*
 * Shows the onboarding screen that lists nearby core devices and passes scan, connect and
 * disconnect requests to the host activity, which must implement OnSetupDeviceListener. setupView
 * binds the list and starts the first scan once the view exists. Between onStart and onStop the
 * fragment is on the EventBus, where events drive the spinner, replace the list with fresh scan
 * results and apply device updates. Each start after the first rechecks permissions and rescans.
 * The connecting flag, set when a row asks to connect, freezes scan results and gates the
 * connected callback.
 */
package com.fendebex.pulse.ui.onboarding.core.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.util.invisible
import com.fendebex.commons.util.visible
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.eventbus.ScanStateEvent
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.base.ManagerActivity
import com.fendebex.pulse.ui.onboarding.OnSetupDeviceListener
import com.fendebex.pulse.ui.onboarding.OnboardingConnectPulseAdapter
import com.fendebex.pulse.ui.onboarding.OnboardingConnectPulseRowInteractionListener
import com.fendebex.pulse.utilities.Utils
import com.fendebex.pulse.utilities.permissions.DefaultSbPermissionCompletionListener
import com.fendebex.pulse.utilities.permissions.SbPermissionUtils
import com.fendebex.pulse.utilities.sbpulse.eventbus.DevicesEvent
import com.fendebex.pulse.utilities.sbpulse.eventbus.ScannedDevicesEvent
import com.vmadalin.easypermissions.EasyPermissions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CoreOnboardingScanningFragment : CoreOnboardingBaseFragment(), OnboardingConnectPulseRowInteractionListener {
    /**
     * True from a row's connect request until it is connected or disconnected. While set, scan
     * results are ignored, and only then is a connection passed on to the activity.
     */
    private var connecting: Boolean = false
    var onSetupDeviceListener: OnSetupDeviceListener? = null
    var rvAdapter: OnboardingConnectPulseAdapter? = null
        private set
    internal var refreshButton: ImageButton? = null
    private var recyclerView: RecyclerView? = null
    private var progressbar: ProgressBar? = null
    /**
     * Skips the permission check and rescan on the first onStart, because setupView, run from
     * onViewCreated before onStart, has already started a scan.
     */
    private var isFirstScan = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host activity does not implement the listener, the cast fails and the failure
            // goes to Utils.throwClassCastException with this message.
            onSetupDeviceListener = context as OnSetupDeviceListener
        } catch (e: ClassCastException) {
            Utils.throwClassCastException(activity, "must implement OnSetupDeviceListener")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_core_onboarding_type_scanning, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach. Every use is a safe call, so callbacks arriving after this do
        // nothing.
        onSetupDeviceListener = null
    }

    override fun onActionButtonClicked() {

    }

    private fun setupView() {

        // Called from onViewCreated, so view is set here and the three widgets are found before
        // the adapter is attached.
        view?.let {
            recyclerView = it.findViewById(R.id.rvScannedDevices)
            progressbar = it.findViewById(R.id.progressBar)
            refreshButton = it.findViewById(R.id.refreshButton)
        }

        rvAdapter = OnboardingConnectPulseAdapter(context, this, true)
        recyclerView?.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = rvAdapter
        }

        // The list is cleared after each scan request so rows from an earlier scan do not linger.
        // The refresh button does the same through onRestartScan.
        onSetupDeviceListener?.onStartScan()
        rvAdapter?.clearDevices()
        refreshButton?.setOnClickListener {
            onSetupDeviceListener?.onRestartScan()
            rvAdapter?.clearDevices()
        }
    }

    override fun onDeviceConnecting(device: SbDevice) {
        connecting = true
        onSetupDeviceListener?.onConnectRequested(device)
    }

    override fun onDeviceConnected(device: SbDevice) {
        // A connected callback with no earlier connect request from this screen is ignored.
        // Resetting the flag stops a repeated callback from being forwarded twice.
        if (connecting) {
            connecting = false
            onSetupDeviceListener?.onDeviceConnected(device)
        }
    }

    override fun onDeviceDisconnected(device: SbDevice) {
        onSetupDeviceListener?.onDisconnectRequested(device)
        connecting = false
    }

    @Subscribe
    fun onEvent(event: ScanStateEvent) {
        if (event.isScanning) {
            progressbar.visible()
        } else {
            progressbar.invisible()
        }
    }

    /********* core *********************/
    @Subscribe
    fun onEvent(event: ScannedDevicesEvent) {
        if (!connecting) {
            // Only CoreDevice results are listed. For example, a scan with three devices where one
            // is a CoreDevice shows a single row.
            val coreDevices = event.scannedDevices.filterIsInstance<CoreDevice>()

            // Handlers use EventBus's default posting thread, so adapter changes are moved to the
            // UI thread. Clearing before setting replaces the whole list on each event.
            activity?.runOnUiThread {
                rvAdapter?.clearDevices()
                rvAdapter?.setCoreDevicesFound(coreDevices)
            }
        }
    }

    /**
     * Sticky, so the last DevicesEvent posted is delivered as soon as onStart registers, which
     * brings the rows up to date.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: DevicesEvent) {
        activity?.runOnUiThread {
            rvAdapter?.updateDevices(event.devices)
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        if (isFirstScan) {
            isFirstScan = false
        } else {
            SbPermissionUtils.checkAllPermissionsForConnectingAnSbDevice(
                activity,
                object : DefaultSbPermissionCompletionListener(activity as ManagerActivity?) {
                    override fun onError(ex: Exception) {
                        super.onError(ex)
                        // A permission failure finishes the activity, which ends onboarding.
                        activity?.finish()
                    }

                    override fun onSuccess() {
                        // On Android 12 and later, scanning also needs the runtime BLUETOOTH_SCAN
                        // and BLUETOOTH_CONNECT permissions. If either is missing, no scan starts
                        // and the list is kept.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (EasyPermissions.hasPermissions(
                                    requireActivity(),
                                    "android.permission.BLUETOOTH_SCAN",
                                    "android.permission.BLUETOOTH_CONNECT"
                                )
                            ) {
                                onSetupDeviceListener?.onStartScan()
                                rvAdapter?.clearDevices()
                            }
                        } else {
                            onSetupDeviceListener?.onStartScan()
                            rvAdapter?.clearDevices()
                        }
                    }
                }, true
            )
        }
    }

    override fun onStop() {
        super.onStop()

        // Unregisters only if registered, matching onStart, so no bus events reach the fragment
        // while it is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
    }
}
