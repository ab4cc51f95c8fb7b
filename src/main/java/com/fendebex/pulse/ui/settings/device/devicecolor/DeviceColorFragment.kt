/*
 * Lets the user pick a color for each of three accents on the current device and turn the device's
 * visual output on or off. onCreate reads the device from DeviceRepository and calls one of three
 * DeviceColorRepo init methods, chosen by device kind and floating-point BPM support.
 * onViewCreated seeds the view model's accent indices and icons from the device, wires the three
 * accent switches and the visual switch, and builds the color grid. Both a switch turning on and a
 * tap on a grid cell go through selectAccentIndex, which marks the adapter and reports the chosen
 * SbDeviceColor to the hosting activity as a DeviceSettingsListener.
 */
package com.fendebex.pulse.ui.settings.device.devicecolor

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.color.MaterialColors
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.R
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.pulse.databinding.FragmentDeviceColorBinding
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

class DeviceColorFragment : Fragment() {
    private val viewModel: DeviceColorViewModel by viewModels()
    /**
     * Set in onCreateView; the observers below dereference it with !!, so they rely on the view
     * still existing when they fire.
     */
    private var binding: FragmentDeviceColorBinding? = null

    /**
     * Assigned in initRecyclerView and replaced on every colorSettingList emission;
     * selectAccentIndex uses it, so it must not run before initRecyclerView.
     */
    lateinit var deviceColorAdapter: DeviceColorAdapter

    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Null when the repository value is not an SbDevice; later lookups then fall back to sbdWhite
     * and coreWhite.
     */
    var device: SbDevice? = null

    // Component colors to show selection.
    private var selColorForComponent = 0
    /**
     * Both tints are resolved in onCreate: the selected one from a theme attribute with black as
     * fallback, the unselected one from a fixed color resource.
     */
    private var unColorForComponent = 0

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = DeviceRepository.device.value as? SbDevice
        deviceSettingsListener = activity as? DeviceSettingsListener
        // Comparing with false makes a null device count as supporting floating-point BPM, so it
        // takes the non-legacy pulse list.
        val lacksFloatingPointBpm = device?.supportsFloatingPointBPM == false

        selColorForComponent = MaterialColors.getColor(requireContext(), R.attr.selected_dots, Color.BLACK)
        unColorForComponent = resources.getColor(R.color.neutral800dark)

        // A null device is not a CoreDevice and so also falls into the else branch.
        if (device is CoreDevice) {
            DeviceColorRepo.initCoreColorList(requireContext())
        } else {
            if (lacksFloatingPointBpm) {
                DeviceColorRepo.initPulseColorLegacyList(requireContext())
            } else {
                DeviceColorRepo.initPulseColorList(requireContext())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDeviceColorBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only for a non-null device.
        device?.let {
            viewModel.initialiseColorSettings(it)
        }

        binding?.let {
            it.vModel = viewModel
            it.lifecycleOwner = this
            it.amAccentSettingsOne.initAccentMarker(1, intArrayOf(0))
            it.amAccentSettingsTwo.initAccentMarker(1, intArrayOf(1))
            it.amAccentSettingsThree.initAccentMarker(1, intArrayOf(2))
            it.amAccentSettingsOne.isFixedType = true
            it.amAccentSettingsTwo.isFixedType = true
            it.amAccentSettingsThree.isFixedType = true
        }

        initRecyclerView()

        // A missing device color is replaced by sbdWhite before its index is looked up.
        viewModel.accent1ColorIndex.value = viewModel.getIndexForSbDeviceColor(device?.colorAccent1 ?: SbDeviceColorConstants.sbdWhite)
        viewModel.accent2ColorIndex.value = viewModel.getIndexForSbDeviceColor(device?.colorAccent2 ?: SbDeviceColorConstants.sbdWhite)
        viewModel.accent3ColorIndex.value = viewModel.getIndexForSbDeviceColor(device?.colorAccent3 ?: SbDeviceColorConstants.sbdWhite)

        // Uses the indices just set; if the list is null the icon drawable becomes null.
        viewModel.accent1IconDrawable.value = viewModel.colorSettingList.value?.get(viewModel.accent1ColorIndex.value!!)?.colorDrawable
        viewModel.accent2IconDrawable.value = viewModel.colorSettingList.value?.get(viewModel.accent2ColorIndex.value!!)?.colorDrawable
        viewModel.accent3IconDrawable.value = viewModel.colorSettingList.value?.get(viewModel.accent3ColorIndex.value!!)?.colorDrawable

        // Each switch observer reacts only to turning on: it selects that accent's stored index,
        // tints its own marker with the selected color and the other two with the unselected one.
        // Because selectAccentIndex reports to the listener, turning a switch on re-sends that
        // accent's current color.
        viewModel.swOneChecked.observe(viewLifecycleOwner) { checked ->
            if (checked) {
                val accentIndex = viewModel.accent1ColorIndex.value!!
                selectAccentIndex(accentIndex)
                binding!!.amAccentSettingsOne.setColorFilter(selColorForComponent)
                binding!!.amAccentSettingsTwo.setColorFilter(unColorForComponent)
                binding!!.amAccentSettingsThree.setColorFilter(unColorForComponent)
            }
        }
        viewModel.swTwoChecked.observe(viewLifecycleOwner) { checked ->
            if (checked) {
                val accentIndex = viewModel.accent2ColorIndex.value!!
                selectAccentIndex(accentIndex)
                binding!!.amAccentSettingsOne.setColorFilter(unColorForComponent)
                binding!!.amAccentSettingsTwo.setColorFilter(selColorForComponent)
                binding!!.amAccentSettingsThree.setColorFilter(unColorForComponent)
            }
        }
        viewModel.swThreeChecked.observe(viewLifecycleOwner) { checked ->
            if (checked) {
                val accentIndex = viewModel.accent3ColorIndex.value!!
                selectAccentIndex(accentIndex)
                binding!!.amAccentSettingsOne.setColorFilter(unColorForComponent)
                binding!!.amAccentSettingsTwo.setColorFilter(unColorForComponent)
                binding!!.amAccentSettingsThree.setColorFilter(selColorForComponent)
            }
        }

        /**
         * For Device Component
         */

        viewModel.visualSettingsStatus.value = device?.isVisualEnabled == true && device?.supportsMetronomeModality == true
        // Applies the starting alpha directly; the observer below repeats this and also notifies
        // analytics and the listener, and a LiveData observer receives the current value once the
        // view is started, so that happens on entry too.
        setVisualStatus()
        viewModel.visualSettingsStatus.observe(viewLifecycleOwner) { checked ->
            if (checked) {
                binding?.group1?.let { data ->
                    setAlphaForAll(data, 1.0f)
                }
                binding?.group2?.let { data ->
                    setAlphaForAll(data, 1.0f)
                }
                SbAnalytics.setUserLightSwitch("Enabled")
            } else {
                binding?.group1?.let { data ->
                    setAlphaForAll(data, 0.15f)
                }
                binding?.group2?.let { data ->
                    setAlphaForAll(data, 0.15f)
                }
                SbAnalytics.setUserLightSwitch("Disabled")
            }
            // Writes the switch state back onto the shared device object before notifying the
            // listener.
            device?.isVisualEnabled = checked
            device?.let {
                // Devices without modality support get discreet mode as the inverse of the switch,
                // e.g. switch on sends false; the rest re-send their current modality.
                if (!it.supportsMetronomeModality) {
                    deviceSettingsListener?.onDiscreetModeSet(it.macAddress, !checked)
                } else {
                    deviceSettingsListener?.onModalitySet(it.macAddress, it.metronomeModality)
                }
            }
        }
        // Returning true consumes every touch, so views under ivDisable receive none.
        binding?.ivDisable?.setOnTouchListener { _, _ ->
            true
        }

        setOnBackPressedCallBack()

        binding?.headerView?.findViewById<View>(com.fendebex.pulse.R.id.backButton)?.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Looks up sbColorCore for the grid index and maps it by device type; a null device is treated
     * as CORE_DEVICE, only pulse devices use the hardware version, and an unknown type or missing
     * entry yields coreWhite.
     */
    private fun getSbDeviceColorForIndex(selectedIndex: Int, hardwareSemanticVersion: SemanticVersion?): SbDeviceColor {
        val selectedColorCore = viewModel.colorSettingList.value?.get(selectedIndex)?.sbColorCore
        return if (selectedColorCore != null) {
            val selectedColorCoreInt = selectedColorCore.toInt()
            when (device?.sbDeviceType() ?: SbDeviceType.CORE_DEVICE) {
                SbDeviceType.PULSE_DEVICE -> DeviceColorRepo.getPulseSbDeviceColor(selectedColorCoreInt, hardwareSemanticVersion)
                SbDeviceType.CORE_DEVICE , SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> DeviceColorRepo.getCoreSbDeviceColor(selectedColorCoreInt)
                SbDeviceType.UNKNOWN_DEVICE -> SbDeviceColorConstants.coreWhite
            }
        } else {
            SbDeviceColorConstants.coreWhite
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun selectAccentIndex(accentIndex: Int) {
        // update device color adapter list
        deviceColorAdapter.selectedIndex = accentIndex
        deviceColorAdapter.notifyDataSetChanged()

        // set targetAccent type. 0 -> Accent1, 1 -> Accent2, 2 -> Accent3
        val targetAccent = if (viewModel.swOneChecked.value == true) {
            0
        } else if (viewModel.swTwoChecked.value == true) {
            1
        } else {
            2
        }
        val selectedSbDeviceColor = getSbDeviceColorForIndex(accentIndex, device?.hardwareRevision)
        // The MAC address is passed even when null, leaving that case to the listener.
        deviceSettingsListener?.onAccentColorSet(device?.macAddress, targetAccent, selectedSbDeviceColor)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView() {
        // Lays the colors out in a three-column grid.
        binding?.rvColors?.layoutManager = GridLayoutManager(requireContext(), 3)

        // This first adapter is not attached to the RecyclerView; only the observer below attaches
        // one.
        deviceColorAdapter = DeviceColorAdapter(viewModel.colorSettingList.value)

        viewModel.colorSettingList.observe(viewLifecycleOwner) {
            // Every list change re-selects the checked accent's index and sends that color to the
            // listener, for whichever target switch is checked, before the adapter is rebuilt.
            val checkedIndex = when {
                viewModel.swTwoChecked.value == true -> viewModel.accent2ColorIndex.value
                viewModel.swThreeChecked.value == true -> viewModel.accent3ColorIndex.value
                else -> viewModel.accent1ColorIndex.value
            }
            checkedIndex?.let { selectAccentIndex(it) }
            // A fresh adapter is built for each emitted list, so the click listener must be set
            // again on it below.
            deviceColorAdapter = DeviceColorAdapter(it)
            deviceColorAdapter.selectedIndex = checkedIndex!!
            binding?.rvColors?.adapter = deviceColorAdapter

            // A tap first updates the view model's selection, then marks the grid cell and sends
            // the color for the currently checked accent.
            deviceColorAdapter.onClickColorItemListener = { index ->
                viewModel.selectAccentColor(index)
                selectAccentIndex(index)
            }
        }
    }

    /**
     * Looks each referenced id up from the group's root view and sets its alpha, fading the
     * group's members without hiding them.
     */
    private fun setAlphaForAll(data: Group, floatValue: Float) {
        for (id in data.referencedIds) {
            data.rootView.findViewById<View>(id).alpha = floatValue
        }
    }

    private fun setOnBackPressedCallBack() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().popBackStack()
            }
        }
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Bound to the view lifecycle so the callback is removed when the view is destroyed;
        // system back pops the stack just like the header's back button.
        dispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * One-time sync of the two groups' alpha with the seeded status, using 1 or 0.15 as the
     * observer does, without the analytics or listener calls.
     */
    private fun setVisualStatus() {
        if (viewModel.visualSettingsStatus.value == true) {
            binding?.group1?.let { setAlphaForAll(it, 1f) }
            binding?.group2?.let { setAlphaForAll(it, 1f) }
        } else {
            binding?.group1?.let { setAlphaForAll(it, 0.15f) }
            binding?.group2?.let { setAlphaForAll(it, 0.15f) }
        }
    }
}
