/*
 * Base screen for a firmware update flow: it binds to MainService while started, follows the view
 * model's step and state, and turns DFU hub events into state changes or error dialogs. Requests
 * to enter DFU mode or to connect to a DFU device that arrive before the service is bound are
 * parked in pending fields and replayed once the connection callback fires. subscribeToModel must
 * run before the request and event handlers, because they read the lateinit viewModel. Every step
 * change goes through navigateToStepOrShowExitConfirmationDialog, which shows a back confirmation,
 * closes to the pre-DFU screen, or swaps the fragment.
 */
package com.fendebex.pulse.ui.dfu

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fendebex.bluetooth.dfu.events.DfuEventsHub
import com.fendebex.commons.constants.SbTransactionAnimationType
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.SbDevice
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.pulse.R
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.disconnectFromDfu
import com.fendebex.pulse.services.tryChangeToDfuMode
import com.fendebex.pulse.services.tryConnectToDfu
import com.fendebex.pulse.ui.base.ManagerActivity
import com.fendebex.pulse.ui.dfu.contracts.DfuActivityContract
import com.fendebex.pulse.ui.dfu.contracts.OnDfuInteractionListener
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareCheckFragment
import com.fendebex.pulse.ui.dfu.fragments.DeviceFirmwareUpdateFragment

import kotlinx.coroutines.launch

import com.fendebex.commons.R as CommonsR

abstract class BaseDfuActivity : ManagerActivity(), DfuActivityContract, OnDfuInteractionListener {
    var mainService: MainService? = null
    var scanTimeoutHandler: Handler = Handler(Looper.getMainLooper())
    lateinit var viewModel: DfuViewModel
    /**
     * Guards the DfuEventsHub observers so that repeated subscribeToModel calls register them only
     * once.
     */
    private var dfuEventsHubObserversStarted = false

    /**
     * True only between onServiceConnected and either onStop's unbind or onServiceDisconnected.
     */
    private var isServiceBound: Boolean = false
    /**
     * Holds bindService's return value, so onStop unbinds only after a bind request that
     * succeeded.
     */
    private var isBindRequested: Boolean = false
    protected fun isMainServiceBound(): Boolean = isServiceBound
    /**
     * Each pending field holds at most one request, so a newer request overwrites an older one,
     * and it is cleared when replayed.
     */
    private var pendingDfuModeMacAddress: String? = null
    private var pendingDfuConnectionDevice: SbDevice? = null

    /**
     * Stores the previous value received from the view model regarding update percentage
     */
    private var transmissionPercentage: Int = 0

    abstract fun onSbServiceConnected()
    abstract fun startConnectionVerificationTimeout()

    /**
     * After storing the service and letting the subclass react, it replays the pending mode change
     * before the pending connection, so when both were queued the mode change is issued first.
     */
    private val sbServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder: MainService.LocalBinder = service as MainService.LocalBinder
            mainService = binder.getService()
            isServiceBound = true
            onSbServiceConnected()
            consumePendingDfuModeChangeRequest()
            consumePendingDfuConnectionRequest()
        }

        // Pending fields are left untouched here, so requests queued earlier wait for the next
        // connection.
        override fun onServiceDisconnected(name: ComponentName) {
            isServiceBound = false
            mainService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set keep screen on flag based on user preference
        val keepScreenOn = SharedPreferencesUtils.getBoolean(
            applicationContext,
            "screen_on",
            false
        )
        // The "screen_on" preference defaults to false when unset, which clears the flag.
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Set status bar color based on theme
        SystembarUtils.applyThemeAwareSystemBars(this, false)
        setContentView(R.layout.activity_setup)

        // The toolbar is optional, and failures while setting the action bar or cutout padding are
        // logged rather than thrown.
        findViewById<Toolbar>(R.id.toolbar)?.let {
            try {
                setSupportActionBar(it)
                SystembarUtils.setStatusBarCameraCutPadding(this, it)
            } catch (ex: Exception) {
                SbLog.log(ex)
            }
        }

        // repeatOnLifecycle collects only while the activity is at least STARTED: collection is
        // cancelled on stop and restarted on start, so disconnections while stopped never reach
        // onDeviceDisconnected.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                DeviceEventHub.disconnectionEvents.collect { payload ->
                    onDeviceDisconnected(payload)
                }
            }
        }
    }

    protected open fun onDeviceDisconnected(payload: DeviceEventHub.DisconnectionPayload) {
        // Base implementation - can be overridden by subclasses
    }

    override fun onStart() {
        super.onStart()
        val intent: Intent = Intent(this, MainService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running, and each bind is paired with
        // the unbind in onStop.
        isBindRequested = bindService(intent, sbServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // unbindService does not trigger onServiceDisconnected, so the bound flag is cleared here.
        // The request handlers check this flag, which queues requests made after stop.
        if (isBindRequested) {
            unbindService(sbServiceConnection)
            isBindRequested = false
            isServiceBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun subscribeToModel(viewModel: DfuViewModel) {
        this.viewModel = viewModel
        // The device type and MAC are copied only when a device is already set; a null device
        // leaves them unchanged.
        this.viewModel.deviceToUpgrade.value?.let { sbDevice ->
            this.viewModel.sbDeviceType = sbDevice.sbDeviceType()
            this.viewModel.deviceMacAddress = sbDevice.macAddress
        }

        // Equal steps are ignored, which lets the dialog branch below write currentStep back into
        // the LiveData without navigating again.
        this.viewModel.currentStep.observe(this, { newDfuStep ->
            if (newDfuStep == currentStep) return@observe
            navigateToStepOrShowExitConfirmationDialog(
                when { // This selects the navigation's transaction type
                    // The animation comes from comparing enum ordinals: going from a
                    // later-declared step to an earlier one animates BACKWARD, the reverse
                    // animates FORWARD.
                    currentStep.ordinal > newDfuStep.ordinal -> SbTransactionAnimationType.BACKWARD
                    currentStep.ordinal < newDfuStep.ordinal -> SbTransactionAnimationType.FORWARD
                    currentStep.ordinal == newDfuStep.ordinal -> SbTransactionAnimationType.NONE
                    else -> SbTransactionAnimationType.NONE
                },
                newDfuStep
            )
        })

        // Seeded from the current value, or 0 when there is none, before the observer starts
        // updating it.
        transmissionPercentage = this.viewModel.transmissionPercentage.value ?: 0
        this.viewModel.transmissionPercentage.observe(this, { value ->
            val prev: Int = transmissionPercentage
            transmissionPercentage = value
        })

        this.viewModel.dfuState.observe(this, { state ->
            when (state) {
                DfuStateEnum.DONE_FAILED -> {
                }
                DfuStateEnum.DONE_SUCCEEDED -> {
                }
                else -> { // Nothing to do here...
                }
            }
        })

        if (!dfuEventsHubObserversStarted) {
            dfuEventsHubObserversStarted = true
            // The replay cache is cleared before handling, so a later observer is not handed this
            // same error again.
            DfuEventsHub.observeDfuError(this) { event ->
                DfuEventsHub.clearDfuErrorReplayCache()
                handleDfuErrorEvent(event)
            }
            DfuEventsHub.observeDfuEnterBootloader(this) { event ->
                DfuEventsHub.clearDfuEnterBootloaderReplayCache()
                onDfuEnterBootloaderEvent(event)
            }
        }
    }

    private fun navigateToStepOrShowExitConfirmationDialog(
        type: SbTransactionAnimationType,
        newDfuStep: DfuStepEnum
    ) {
        // On certain circumstances we should display a dialog
        if (currentStep === DfuStepEnum.STEP_DFU_UPDATING && (newDfuStep == DfuStepEnum.STEP_DFU_KEEP_CLOSE || newDfuStep == DfuStepEnum.STEP_DFU_LOW_BATTERY)) {
            // Leaving STEP_DFU_UPDATING for KEEP_CLOSE or LOW_BATTERY is intercepted: the current
            // fragment's back handling runs instead, and currentStep stays unchanged.
            showExitConfirmationDialog()
            viewModel.currentStep.value =
                currentStep // This consumes the event (avoid this being called twice)
            return  // Don't navigate (just show dialog above)
        }
        // currentStep is updated even for CLOSE_ACTIVITY and when no fragment comes back.
        currentStep = newDfuStep

        // On certain circumstances, we skip the fragment navigation
        if (newDfuStep == DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY) {
            navigateToPreDfuScreen()
            return
        }
        viewModel.newCurrentFragment()?.let { navigateToFragment(it, type) } ?: run {
            SbLog.loge(TAG, "Can't navigate to a null fragment for step: $newDfuStep")
        }
    }

    /**
     * Delegates to onBack of whichever update or check fragment sits in setupFragmentHolder; any
     * other fragment, or an empty holder, shows nothing.
     */
    private fun showExitConfirmationDialog() {
        val frag: Fragment? =
            supportFragmentManager.findFragmentById(R.id.setupFragmentHolder)
        if (frag is DeviceFirmwareUpdateFragment) {
            frag.onBack()
        } else if (frag is DeviceFirmwareCheckFragment) {
            frag.onBack()
        }
    }

    /**
     * The state becomes CHANGING_TO_DFU_MODE even for a null MAC, which then stops here. A queued
     * request re-enters this method on replay and sets the state again.
     */
    override fun onChangeToDfuMode(macAddress: String?) {
        viewModel.dfuState.value =
            DfuStateEnum.CHANGING_TO_DFU_MODE
        if (macAddress == null) {
            return
        }

        val connectedService = mainService
        if (!isServiceBound || connectedService == null) {
            pendingDfuModeMacAddress = macAddress
            return
        }

        pendingDfuModeMacAddress = null
        // A false return from tryChangeToDfuMode ends the flow as DONE_FAILED.
        if (!connectedService.tryChangeToDfuMode(macAddress)) {
            viewModel.dfuState.value =
                DfuStateEnum.DONE_FAILED
        }
    }

    /**
     * The device falls back to the view model's deviceToUpgrade; with neither, nothing happens.
     * Unlike onChangeToDfuMode, the state moves to CONNECTING_OR_BONDING only once the service is
     * bound. After a successful call, the subclass's verification timeout starts.
     */
    override fun onConnectToDfuMode(selectedDevice: SbDevice?) {
        val device = selectedDevice
            ?: (viewModel.deviceToUpgrade.value as SbDevice?)
            ?: return

        val connectedService = mainService
        if (!isServiceBound || connectedService == null) {
            pendingDfuConnectionDevice = device
            return
        }

        pendingDfuConnectionDevice = null
        viewModel.dfuState.value = DfuStateEnum.CONNECTING_OR_BONDING
        if (!connectedService.tryConnectToDfu(device, null)) {
            viewModel.dfuState.value =
                DfuStateEnum.DONE_FAILED
            return
        }
        startConnectionVerificationTimeout()
    }

    /**
     * Acts only while the state's ordinal is below CONNECTING_OR_BONDING, and a null state counts
     * as 0. If the state already is CONNECTING_OR_BONDING or any later-declared value, the event
     * is ignored, so it cannot overwrite progress or a result.
     */
    protected open fun onDfuEnterBootloaderEvent(event: DfuEventsHub.DfuEnterBootloaderEvent) {
        SbLog.log(TAG, "DfuEnterBootloaderEvent received. wasSuccess: ${event.wasSuccess}")
        // Only change state if we haven't already moved beyond CONNECTING_OR_BONDING
        if ((viewModel.dfuState.value?.ordinal ?: 0) < DfuStateEnum.CONNECTING_OR_BONDING.ordinal) {
            if (event.wasSuccess) {
                viewModel.dfuState.value =
                    DfuStateEnum.CONNECTING_OR_BONDING
            }else{
                viewModel.dfuState.value =
                    DfuStateEnum.DONE_FAILED
            }
        }
    }

    override fun onDisconnectFromDfu(macAddress: String?) {
        // Does nothing when the MAC or the service reference is null.
        macAddress?.let { address -> mainService?.let { it.disconnectFromDfu(address) } }
    }

    private fun consumePendingDfuConnectionRequest() {
        val pendingDevice = pendingDfuConnectionDevice ?: return
        // The field is cleared before the call because the handler may queue the request again if
        // the service is not bound.
        pendingDfuConnectionDevice = null
        onConnectToDfuMode(pendingDevice)
    }

    private fun consumePendingDfuModeChangeRequest() {
        val pendingMac = pendingDfuModeMacAddress ?: return
        pendingDfuModeMacAddress = null
        onChangeToDfuMode(pendingMac)
    }

    /**
     * A percentage of 100 or more means the update had finished, so the error is only logged; a
     * null percentage counts as 0. Missing title or message ids fall back to general FOTA strings.
     * The dialog is built on the UI thread.
     */
    private fun handleDfuErrorEvent(event: DfuEventsHub.DfuErrorEvent) {
        if ((viewModel.transmissionPercentage.value ?: 0) < 100) {
            val dialogTitle: Int =
                event.errorTitleId ?: CommonsR.string.BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE
            val dialogMessage: Int =
                event.errorMessageId
                    ?: CommonsR.string.BLUETOOTH_ERROR_FOTA_SERVICE_NOT_FOUND_MESSAGE_PART_1
            SbLog.logToCloudException(TAG, "message: $dialogMessage; title: $dialogTitle")
            runOnUiThread {
                val dialog: BasicMaterialDialog =
                    BasicMaterialDialog.getInstance(
                        getString(dialogTitle),
                        getString(dialogMessage),
                        null,
                        getString(CommonsR.string.GENERAL_ACKNOWLEDGE),
                        getString(CommonsR.string.PERIPHERAL_BATTERY_LOW_ACKNOWLEDGE),
                        null
                    )
                // Marks the run as failed and requests STEP_DFU_CLOSE_ACTIVITY, which the step
                // observer routes to navigateToPreDfuScreen.
                dialog.setAction1ClickListener {
                    viewModel.dfuState.value = DfuStateEnum.DONE_FAILED
                    viewModel.currentStep.value =
                        DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
                }
                dialog.show(supportFragmentManager, "runOnUiThread")
            }
        } else {
            SbLog.log(TAG, "Disconnection once the update had already finished. All good.")
        }
    }

    /**
     * A null id does nothing. Otherwise the error goes through the hub with the transmission
     * title, so the dialog appears through the observer registered in subscribeToModel and is
     * subject to the same percentage check.
     */
    fun showDfuErrorMessage(messageId: Int?) {
        if (messageId == null) return

        DfuEventsHub.emitDfuError(
            CommonsR.string.BLUETOOTH_ERROR_FOTA_TRANSMISSION_TITLE,
            messageId,
        )
        SbLog.log(TAG, "Upload failed: $messageId")
    }
}
