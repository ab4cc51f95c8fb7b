/*
 * Shows the lights settings for the device returned by selectedSettingsDevice() and writes changes
 * back to it. A ComposeView renders DeviceLightsSettingsScreen from Compose-observed fields, and
 * each UI callback routes to a handler. The handlers mutate the SbDevice, refresh
 * DeviceRepository, update those fields and notify the DeviceSettingsListener.
 * DeviceColorRepo.DeviceColorList is shared by the color options, the marker icons and the
 * selected index, so it must be initialised for the current device before any of them are derived.
 * That is why initialiseDeviceColorOptions always runs before rebuildLightsState.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.fendebex.analytics.SbAnalytics
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerItem
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerType
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.SemanticVersion
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.constants.SbDeviceColorConstants
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DeviceLightsColorOption
import com.fendebex.pulse.ui.settings.device.compose.DeviceLightsSettingsScreen
import com.fendebex.pulse.ui.settings.device.compose.DeviceLightsSettingsUiState
import com.fendebex.pulse.ui.settings.device.devicecolor.ColorSettingsItem
import com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorRepo
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

/**
 * Every UI-facing field below is backed by mutableStateOf, so assigning it from a handler
 * recomposes the screen with a fresh DeviceLightsSettingsUiState.
 */
class DeviceLightsSettingsFragment : Fragment() {
    private var device: SbDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    private var isLightsEnabled by mutableStateOf(false)
    /**
     * Built at construction with no device, so every marker starts with its fallback color until
     * rebuildLightsState replaces the list.
     */
    private var accentMarkers by mutableStateOf(defaultAccentMarkerItems())
    private var selectedAccentMarkerKey by mutableStateOf(ACCENT_MARKER_ONE_KEY)
    private var colorOptions by mutableStateOf<List<DeviceLightsColorOption>>(emptyList())
    /**
     * Index into DeviceColorList, and also into colorOptions, because colorOptions is mapped
     * one-to-one from that list.
     */
    private var selectedColorIndex by mutableStateOf(0)
    private var matchSectionColor by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The device must be set before the color list is chosen, and the list must be ready
        // before rebuildLightsState matches accent colors against it.
        device = selectedSettingsDevice()
        deviceSettingsListener = deviceSettingsActions()
        initialiseDeviceColorOptions(device)
        rebuildLightsState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            DeviceLightsSettingsScreen(
                state = DeviceLightsSettingsUiState(
                    lightsEnabled = isLightsEnabled,
                    accentMarkers = accentMarkers,
                    selectedAccentMarkerKey = selectedAccentMarkerKey,
                    colorOptions = colorOptions,
                    selectedColorIndex = selectedColorIndex,
                    matchSectionColor = matchSectionColor,
                ),
                onBackClick = ::navigateBack,
                onLightsChanged = ::handleLightsChanged,
                onAccentMarkerSelected = ::handleAccentMarkerSelected,
                onColorSelected = ::handleColorSelected,
                onMatchSectionColorChanged = ::handleMatchSectionColorChanged,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no selected device there is nothing to edit, so the screen pops itself. The custom
        // back callback is registered only when a device exists.
        if (device == null) {
            navigateBack()
            return
        }

        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()

        // Re-reads the selected device on every resume, so changes made elsewhere while this
        // screen was paused are shown again.
        device = selectedSettingsDevice()
        initialiseDeviceColorOptions(device)
        rebuildLightsState()
    }

    private fun handleLightsChanged(isChecked: Boolean) {
        // With a null device, even the switch state stays unchanged.
        device?.let { currentDevice ->
            isLightsEnabled = isChecked
            currentDevice.isVisualEnabled = isChecked
            // Re-initialised with the mutated device so the repository sees the new visual flag.
            DeviceRepository.init(currentDevice)

            val lightsConfig = if (isChecked) {
                "Enabled"
            } else {
                "Disabled"
            }
            SbAnalytics.setUserLightSwitch(lightsConfig)

            // Devices that support metronome modality are sent their current modality rather than
            // the switch value. Other devices get discreet mode as the inverse of the switch:
            // lights on sends false, lights off sends true.
            if (currentDevice.supportsMetronomeModality) {
                deviceSettingsListener?.onModalitySet(
                    currentDevice.macAddress,
                    currentDevice.metronomeModality,
                )
            } else {
                deviceSettingsListener?.onDiscreetModeSet(
                    currentDevice.macAddress,
                    !isChecked,
                )
            }
        }
    }

    private fun handleAccentMarkerSelected(key: String) {
        // Reselecting the active marker does nothing, so the device is not sent the same color
        // again.
        if (selectedAccentMarkerKey == key) return

        // Set first, because selectedAccentIndex and colorIndexForSelectedAccent both read this
        // key.
        selectedAccentMarkerKey = key
        device?.let { currentDevice ->
            val accentListCode = selectedAccentIndex()
            selectedColorIndex = colorIndexForSelectedAccent(currentDevice)

            // Sends the accent's existing stored color, so switching markers re-sends that accent
            // without changing it.
            sendAccentColorAndPreview(
                currentDevice = currentDevice,
                accentListCode = accentListCode,
                sbDeviceColor = accentColorFor(currentDevice, accentListCode),
            )
        }
    }

    private fun handleColorSelected(index: Int) {
        val currentDevice = device ?: return
        // Guards against an index from a stale option list after DeviceColorList was
        // re-initialised for another device.
        if (index !in DeviceColorRepo.DeviceColorList.indices) return

        val accentListCode = selectedAccentIndex()
        val sbDeviceColor = getSbDeviceColorForIndex(
            selectedIndex = index,
            hardwareSemanticVersion = currentDevice.hardwareRevision,
        )

        // The order matters here. The color is written into the accent slot first, then the
        // repository and markers are refreshed so the marker icon shows the new color, and only
        // then is it sent.
        updateDeviceAccentColor(
            currentDevice = currentDevice,
            accentListCode = accentListCode,
            sbDeviceColor = sbDeviceColor,
        )
        DeviceRepository.init(currentDevice)
        accentMarkers = accentMarkerItemsFor(currentDevice)
        selectedColorIndex = index
        sendAccentColorAndPreview(currentDevice, accentListCode, sbDeviceColor)
    }

    private fun sendAccentColorAndPreview(
        currentDevice: SbDevice,
        accentListCode: Int,
        sbDeviceColor: SbDeviceColor,
    ) {
        deviceSettingsListener?.onAccentColorSet(
            currentDevice.macAddress,
            accentListCode,
            sbDeviceColor,
        )
    }

    private fun handleMatchSectionColorChanged(isChecked: Boolean) {
        // Only the UI state changes here. Nothing is written to the device or sent to the
        // listener.
        matchSectionColor = isChecked
    }

    private fun rebuildLightsState() {
        val currentDevice = device
        // The switch shows on only when the device has lights enabled.
        isLightsEnabled = currentDevice?.isVisualEnabled == true
        accentMarkers = accentMarkerItemsFor(currentDevice)

        val isSelectedAccentPresent = accentMarkers.any { it.key == selectedAccentMarkerKey }
        // accentMarkerItemsFor always returns three markers, so first() cannot throw. Any unknown
        // key falls back to the first marker.
        if (!isSelectedAccentPresent) {
            selectedAccentMarkerKey = accentMarkers.first().key
        }
        selectedColorIndex = colorIndexForSelectedAccent(currentDevice)
    }

    private fun setOnBackPressedCallBack() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }

        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // is not added twice across view recreation.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun navigateBack() {
        findNavController().popBackStack()
    }

    private fun defaultAccentMarkerItems(): List<SettingsAccentMarkerItem> = accentMarkerItemsFor(null)

    /**
     * Each marker's color is the device accent as an ARGB int, or a fallback when the device or
     * the accent is null. The icon comes from the DeviceColorList entry whose sbColorCore equals
     * that int, and is null when none matches.
     */
    private fun accentMarkerItemsFor(currentDevice: SbDevice?): List<SettingsAccentMarkerItem> {
        // -1 is opaque white as an ARGB int
        val accentOneColor = currentDevice?.colorAccent1?.displayColorInt ?: -1
        val accentTwoColor = currentDevice?.colorAccent2?.displayColorInt
            ?: DEFAULT_ACCENT_TWO_COLOR
        val accentThreeColor = currentDevice?.colorAccent3?.displayColorInt
            ?: DEFAULT_ACCENT_THREE_COLOR
        val accentOneColorOption = colorOptionFor(accentOneColor)
        val accentTwoColorOption = colorOptionFor(accentTwoColor)
        val accentThreeColorOption = colorOptionFor(accentThreeColor)

        return listOf(
            SettingsAccentMarkerItem(
                key = ACCENT_MARKER_ONE_KEY,
                markerColor = Color(accentOneColor),
                accentType = SettingsAccentMarkerType.ACCENT_ONE,
                iconResId = accentOneColorOption?.colorDrawable,
            ),
            SettingsAccentMarkerItem(
                key = ACCENT_MARKER_TWO_KEY,
                markerColor = Color(accentTwoColor),
                accentType = SettingsAccentMarkerType.ACCENT_TWO,
                iconResId = accentTwoColorOption?.colorDrawable,
            ),
            SettingsAccentMarkerItem(
                key = ACCENT_MARKER_THREE_KEY,
                markerColor = Color(accentThreeColor),
                accentType = SettingsAccentMarkerType.ACCENT_THREE,
                iconResId = accentThreeColorOption?.colorDrawable,
            ),
        )
    }

    private fun initialiseDeviceColorOptions(currentDevice: SbDevice?) {
        if (currentDevice == null) {
            colorOptions = emptyList()
            return
        }

        // The CoreDevice check comes first, so a CoreDevice always gets the core list whatever its
        // BPM flag. Other devices get the legacy Pulse list only when floating-point BPM is
        // unsupported.
        val supportsFloatingPointBPM = currentDevice.supportsFloatingPointBPM
        when {
            currentDevice is CoreDevice -> DeviceColorRepo.initCoreColorList(requireContext())
            !supportsFloatingPointBPM -> DeviceColorRepo.initPulseColorLegacyList(requireContext())
            else -> DeviceColorRepo.initPulseColorList(requireContext())
        }

        colorOptions = DeviceColorRepo.DeviceColorList.map { colorSettingsItem ->
            DeviceLightsColorOption(
                iconResId = colorSettingsItem.colorDrawable,
                label = colorSettingsItem.colorName,
            )
        }
    }

    private fun colorOptionFor(colorInt: Int): ColorSettingsItem? {
        // This is an exact int comparison, so a color that is not in the current list yields no
        // item.
        return DeviceColorRepo.DeviceColorList.find { it.sbColorCore == colorInt }
    }

    /**
     * A missing accent is treated as sbdWhite. If its display color is not in the list,
     * indexOfFirst returns -1, which is coerced to 0. For example, a color absent from the list
     * selects the first option.
     */
    private fun colorIndexForSelectedAccent(currentDevice: SbDevice?): Int {
        val selectedColor = when (selectedAccentMarkerKey) {
            ACCENT_MARKER_TWO_KEY -> currentDevice?.colorAccent2
            ACCENT_MARKER_THREE_KEY -> currentDevice?.colorAccent3
            else -> currentDevice?.colorAccent1
        } ?: SbDeviceColorConstants.sbdWhite

        return DeviceColorRepo.DeviceColorList
            .indexOfFirst { it.sbColorCore == selectedColor.displayColorInt }
            .coerceAtLeast(0)
    }

    private fun getSbDeviceColorForIndex(
        selectedIndex: Int,
        hardwareSemanticVersion: SemanticVersion,
    ): SbDeviceColor {
        // An out-of-range index yields coreWhite without consulting the device type.
        val selectedColorInt = DeviceColorRepo.DeviceColorList
            .getOrNull(selectedIndex)
            ?.sbColorCore
            ?: return SbDeviceColorConstants.coreWhite

        // The type is read from the device field, not from a parameter, and defaults to
        // CORE_DEVICE when that field is null. Only Pulse devices need the hardware revision to
        // resolve a color.
        return when (device?.sbDeviceType() ?: SbDeviceType.CORE_DEVICE) {
            SbDeviceType.PULSE_DEVICE -> DeviceColorRepo.getPulseSbDeviceColor(
                selectedColorInt,
                hardwareSemanticVersion,
            )

            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE ->
                DeviceColorRepo.getCoreSbDeviceColor(selectedColorInt)

            SbDeviceType.UNKNOWN_DEVICE -> SbDeviceColorConstants.coreWhite
        }
    }

    /**
     * The key-to-code mapping is marker one to 0, marker two to 1 and marker three to 2, and any
     * other key maps to 0. accentColorFor and updateDeviceAccentColor decode the same codes, so
     * all three must change together.
     */
    private fun selectedAccentIndex(): Int = when (selectedAccentMarkerKey) {
        ACCENT_MARKER_TWO_KEY -> 1
        ACCENT_MARKER_THREE_KEY -> 2
        else -> 0
    }

    /**
     * Codes outside 1 and 2 read accent one, which matches how selectedAccentIndex falls back.
     */
    private fun accentColorFor(currentDevice: SbDevice, accentListCode: Int): SbDeviceColor =
        when (accentListCode) {
            1 -> currentDevice.colorAccent2
            2 -> currentDevice.colorAccent3
            else -> currentDevice.colorAccent1
        }

    private fun updateDeviceAccentColor(
        currentDevice: SbDevice,
        accentListCode: Int,
        sbDeviceColor: SbDeviceColor,
    ) {
        // Mutates the device in place. Callers must call DeviceRepository.init afterwards for the
        // repository to see the change.
        when (accentListCode) {
            1 -> currentDevice.colorAccent2 = sbDeviceColor
            2 -> currentDevice.colorAccent3 = sbDeviceColor
            else -> currentDevice.colorAccent1 = sbDeviceColor
        }
    }

    private companion object {
        /**
         * Marker keys are compared by value in the handlers and in selectedAccentIndex, so each
         * must stay distinct.
         */
        const val ACCENT_MARKER_ONE_KEY = "accent_1"
        const val ACCENT_MARKER_TWO_KEY = "accent_2"
        const val ACCENT_MARKER_THREE_KEY = "accent_3"
        /**
         * ARGB fallbacks used when the device has no second or third accent color.
         */
        const val DEFAULT_ACCENT_TWO_COLOR = -0xff0100
        const val DEFAULT_ACCENT_THREE_COLOR = -0xff9b01
    }
}
