/*
 * Shows the low-battery screen of the update flow, with the up arrow hidden and a fixed title. Its
 * done button sends the flow back to the keep-close step by writing currentStep on the shared view
 * model.
 */
package com.fendebex.pulse.ui.dfu.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.fendebex.commons.R
import com.fendebex.pulse.databinding.FragmentDeviceFirmwareBatteryCheckBinding
import com.fendebex.pulse.ui.dfu.enums.DfuStepEnum

class DeviceFirmwareBatteryCheckFragment : BaseDfuFragment() {

    lateinit var binding: FragmentDeviceFirmwareBatteryCheckBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is not passed, so the inflated root is not attached here and is returned
        // for the fragment to use.
        binding = FragmentDeviceFirmwareBatteryCheckBinding.inflate(layoutInflater)

        // Action bar changes apply only when the host is an AppCompatActivity; any other host
        // keeps its bar unchanged.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
            (activity as AppCompatActivity).supportActionBar?.title = (activity as AppCompatActivity).resources.getString(R.string.EMPTY_BATTERY_NAVIGATIONAL_ITEM_TITLE)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.doneButton.setOnClickListener {
            navigateToPreviousScreen()
        }
    }

    private fun navigateToPreviousScreen() {
        // This returns the flow to STEP_DFU_KEEP_CLOSE rather than advancing, so the battery is
        // checked again there.
        viewModel.currentStep.value = DfuStepEnum.STEP_DFU_KEEP_CLOSE
    }
}
