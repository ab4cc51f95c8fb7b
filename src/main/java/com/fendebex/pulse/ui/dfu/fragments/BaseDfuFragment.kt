/*
 * Gives each firmware-update screen the activity's shared view model and mirrors its live values
 * into plain fields. onCreate gets the view model from the host activity, then subscribeToModel
 * fills each field from the current value and keeps it updated through observers tied to this
 * fragment. Subclasses read these fields and move the flow by writing viewModel.currentStep.
 */
package com.fendebex.pulse.ui.dfu.fragments

import android.bluetooth.BluetoothProfile
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.parse.ParseObject
import com.fendebex.bluetooth.deviceextensions.isNullOrDisconnected
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.ui.dfu.DfuViewModel
import com.fendebex.pulse.ui.dfu.contracts.DfuActivityContract
import com.fendebex.pulse.ui.dfu.enums.DfuStateEnum
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum

open class BaseDfuFragment : Fragment() {

    lateinit var viewModel: DfuViewModel
    var deviceToUpgrade: SbDevice? = null
    var firmwareParseObject: ParseObject? = null
    var firmwareComparison: Int = -1
    var fromSettings: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast and !! throw if the host is not a DfuActivityContract or returns no view model.
        viewModel = (activity as DfuActivityContract).obtainDfuViewModel()!!
        subscribeToModel(viewModel)
    }

    /**
     * An override can be used to have more subscriptions in a class
     */
    open fun subscribeToModel(viewModel: DfuViewModel) {
        // Seeding from value before observing lets subclasses read the fields right away; a
        // missing value gives false here and -1 for the comparison.
        fromSettings = viewModel.fromSettings.value ?: false
        viewModel.fromSettings.observe(this) {
            fromSettings = it
        }

        deviceToUpgrade = viewModel.deviceToUpgrade.value
        viewModel.deviceToUpgrade.observe(this) { device ->
            // Keep the last known device, but mark it disconnected when the device goes away
            if (device != null) {
                deviceToUpgrade = device
            } else {
                deviceToUpgrade?.connectionState = BluetoothProfile.STATE_DISCONNECTED
            }

            val cachedInAppDfuState = viewModel.dfuState.value
            // The flow closes on device loss only before CHANGING_TO_DFU_MODE (ordinal 4). For
            // example, NOT_STARTED (1) or a null state closes it, while TRANSFERRING_FILE (8) does
            // not.
            val isDfuStateBelowInvalidState = cachedInAppDfuState ==
                    null || cachedInAppDfuState.ordinal < DfuStateEnum.CHANGING_TO_DFU_MODE.ordinal
            if (device.isNullOrDisconnected() && isDfuStateBelowInvalidState) {
                viewModel.currentStep.value = DfuStepEnum.STEP_DFU_CLOSE_ACTIVITY
            }
        }

        firmwareParseObject = viewModel.firmwareParseObject.value
        viewModel.firmwareParseObject.observe(this) {
            firmwareParseObject = it
        }

        firmwareComparison = viewModel.firmwareComparison.value ?: -1
        viewModel.firmwareComparison.observe(this) {
            firmwareComparison = it
        }
    }
}
