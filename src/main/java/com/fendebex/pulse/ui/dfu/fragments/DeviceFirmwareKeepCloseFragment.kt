/*
 * Shows the step that asks the user to keep the device close, then checks the battery before the
 * update starts. It uses deviceToUpgrade from the base fragment to choose an image for core
 * devices and to decide where the done button leads. A critically low battery shows an alert
 * dialog and leaves currentStep unchanged. Otherwise currentStep advances to STEP_DFU_UPDATING.
 */
package com.fendebex.pulse.ui.dfu.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.R
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.pulse.databinding.FragmentDeviceFirmwareKeepCloseBinding
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum

class DeviceFirmwareKeepCloseFragment : BaseDfuFragment() {

    lateinit var binding: FragmentDeviceFirmwareKeepCloseBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDeviceFirmwareKeepCloseBinding.inflate(layoutInflater)

        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.title = (activity as AppCompatActivity).resources.getString(R.string.ONBOARDING_SET_UP_COMPLETE_ALTERNATIVE_BUTTON_TITLE)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Other device types, or a null device, keep whatever image the layout sets.
        if (deviceToUpgrade?.sbDeviceType() == SbDeviceType.CORE_DEVICE) {
            binding.imageView.setImageResource(com.fendebex.pulse.R.drawable.dfu_keep_close)
        }

        binding.doneButton.setOnClickListener {
            checkBatteryLevelAndPermissions()
        }
    }

    private fun checkBatteryLevelAndPermissions() {
        // The check is == true, so a null device counts as not low and the flow proceeds to
        // updating.
        if (deviceToUpgrade?.isBatteryCriticallyLow == true) {
            navigateToLowBattery()
        } else {
            navigateToNextScreen()
        }
    }

    fun navigateToNextScreen() {
        viewModel.currentStep.value = DfuStepEnum.STEP_DFU_UPDATING
    }

    /**
     * Shows a dialog telling the user the battery is too low for the update.
     */
    private fun navigateToLowBattery() {
        // This method only shows the dialog; it does not write currentStep, so the flow stays on
        // this step.
        val dialog = BasicMaterialDialog.getInstance(
            getString(R.string.BATTERY_TOO_LOW_ALERT_TITLE),
            getString(R.string.UPDATE_FIRMWARE_ERROR_LOW_BATTERY),
            com.fendebex.pulse.R.drawable.ic_battery_low_dialog_alert_icon,
            getString(R.string.GENERAL_ACKNOWLEDGE)
        )

        requireActivity().supportFragmentManager.let {
            dialog.show(it, "onLowBattery")
        }
    }
}
