/*
 * Shows and edits the selected device's vibration settings in a Compose screen hosted by this
 * fragment: a master switch, three accent markers, and a catalog of haptic effects grouped into
 * titled sections. Screen state lives in Compose mutable-state fields, which are rebuilt from the
 * device in onCreate and onResume and read by the ComposeView on each recomposition. User
 * callbacks write each choice onto the SbDevice, re-init DeviceRepository and forward the effects
 * to the DeviceSettingsListener; haptic choices are also saved locally. The catalog in
 * DeviceVibrationsRepo has to be loaded before stored ordinals are checked against it, so
 * rebuildHapticCatalog always runs before rebuildVibrationsState.
 */
package com.fendebex.pulse.ui.settings.device.devicehaptic

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.fendebex.commons.R
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerItem
import com.fendebex.commons.ui.settingsaccentmarker.SettingsAccentMarkerType
import com.fendebex.commons.util.material_dialogs.BasicMaterialDialog
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.pulse.ui.settings.device.DeviceRepository
import com.fendebex.pulse.ui.settings.device.deviceSettingsActions
import com.fendebex.pulse.ui.settings.device.selectedSettingsDevice
import com.fendebex.pulse.ui.settings.device.compose.DeviceVibrationOption
import com.fendebex.pulse.ui.settings.device.compose.DeviceVibrationSection
import com.fendebex.pulse.ui.settings.device.compose.DeviceVibrationsScreen
import com.fendebex.pulse.ui.settings.device.compose.DeviceVibrationsUiState
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities

class DeviceVibrationsFragment : Fragment() {

    /**
     * Null when no device is selected; onViewCreated then leaves the screen, and every handler
     * that needs the device returns early.
     */
    private var device: SbDevice? = null
    private var deviceSettingsListener: DeviceSettingsListener? = null
    /**
     * Runs the delayed follow-up dialog on the main thread; pending callbacks are dropped in
     * onDestroyView.
     */
    private val delayedDialogHandler = Handler(Looper.getMainLooper())

    /**
     * These fields are backed by mutableStateOf, so assigning a new value recomposes the screen
     * built in onCreateView.
     */
    private var isVibrationsEnabled by mutableStateOf(false)
    private var selectedAccentMarkerKey by mutableStateOf(ACCENT_MARKER_ONE_KEY)
    /**
     * Position 0, 1 and 2 hold the SbHapticEffect ordinals for accents one, two and three.
     */
    private var accentHapticOrdinals by mutableStateOf(defaultAccentHapticOrdinals())
    private var accentMarkers by mutableStateOf(defaultAccentMarkerItems())
    private var hapticSections by mutableStateOf<List<DeviceVibrationSection>>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        device = selectedSettingsDevice()
        deviceSettingsListener = deviceSettingsActions()
        // The catalog must be loaded first because rebuildVibrationsState validates the device's
        // stored ordinals against it.
        rebuildHapticCatalog()
        rebuildVibrationsState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the destruction of the view tree's lifecycle, so it
        // is disposed with the fragment's view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            DeviceVibrationsScreen(
                uiState = DeviceVibrationsUiState(
                    vibrationsEnabled = isVibrationsEnabled,
                    accentMarkers = accentMarkers,
                    selectedAccentMarkerKey = selectedAccentMarkerKey,
                    sections = hapticSections,
                    selectedHapticOrdinal = selectedHapticOrdinal(),
                ),
                onBackClick = ::navigateBack,
                onVibrationsChanged = ::handleVibrationsChanged,
                onAccentMarkerSelected = ::handleAccentMarkerSelected,
                onHapticSelected = ::handleHapticSelected,
                onLudicrousClick = ::showLudicrousWarning,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a device the screen pops itself and skips registering the back callback.
        if (device == null) {
            navigateBack()
            return
        }
        setOnBackPressedCallBack()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the device on resume, so the state reflects changes made while the fragment was
        // paused.
        device = selectedSettingsDevice()
        rebuildHapticCatalog()
        rebuildVibrationsState()
    }

    override fun onDestroyView() {
        // Drops a pending follow-up dialog so it never fires after the view is gone.
        delayedDialogHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun handleVibrationsChanged(isChecked: Boolean) {
        val currentDevice = device ?: return
        // A device without metronome modality support always ends up disabled; for example,
        // turning the switch on gives false, and if the state is already false the method returns
        // without touching the device.
        val enabled = isChecked && currentDevice.supportsMetronomeModality
        if (isVibrationsEnabled == enabled) return

        isVibrationsEnabled = enabled
        currentDevice.isHapticEnabled = enabled
        DeviceRepository.init(currentDevice)
        SbAnalytics.setUserVibrationSwitch(if (enabled) "Enabled" else "Disabled")
        // Passes the device's current modality on to the listener after the haptic flag has
        // changed.
        deviceSettingsListener?.onModalitySet(currentDevice.macAddress, currentDevice.metronomeModality)
    }

    private fun handleAccentMarkerSelected(key: String) {
        // Reselecting the current marker does nothing. The key is stored before the device check,
        // so the selection still moves when there is no device.
        if (selectedAccentMarkerKey == key) return
        selectedAccentMarkerKey = key
        val currentDevice = device ?: return
        // Sends all three waveforms together with the index of the newly selected accent.
        sendHapticEffectsAndPreview(currentDevice, selectedAccentIndex())
    }

    private fun handleHapticSelected(option: DeviceVibrationOption) {
        val currentDevice = device ?: return
        val accentIndex = selectedAccentIndex()
        val updatedAccentOrdinals = accentHapticOrdinals.toMutableList()

        // Keeps an out-of-range index from writing into the list; selectedAccentIndex only returns
        // 0 to 2.
        if (accentIndex !in updatedAccentOrdinals.indices) return
        updatedAccentOrdinals[accentIndex] = option.hapticOrdinal
        // Assigns a new list instead of mutating the old one, so the state holder sees a changed
        // value.
        accentHapticOrdinals = updatedAccentOrdinals
        // Writes the choice onto the matching accent field of the device, then re-inits the
        // repository with the updated device.
        updateDeviceHapticEffect(currentDevice, accentIndex, option.hapticOrdinal)
        DeviceRepository.init(currentDevice)
        // Markers are rebuilt so the edited accent shows the icon of its new effect.
        accentMarkers = accentMarkerItemsFor(updatedAccentOrdinals)

        sendHapticEffectsAndPreview(currentDevice, accentIndex)
        // The device is saved locally only after the effects have been sent to the listener.
        ParseSbDeviceUtilities.saveDeviceLocally(currentDevice)
    }

    private fun sendHapticEffectsAndPreview(currentDevice: SbDevice, selectedAccentIndex: Int) {
        deviceSettingsListener?.onHapticEffectSet(
            macAddress = currentDevice.macAddress,
            hapticEffects = latestWaveForms(),
            selectedAccentIndex = selectedAccentIndex,
        )
    }

    private fun showLudicrousWarning() {
        val dialog = BasicMaterialDialog.getInstance(
            getString(R.string.DEVICE_SETTINGS_ALERT_TITLE_HAPTICS_LUDIRCOUS),
            getString(R.string.DEVICE_SETTINGS_ALERT_MESSAGE_HAPTICS_LUDICROUS),
            action1Title = getString(R.string.DEVICE_SETTINGS_ALERT_HAPTICS_LUDICROUS_AFFIRMATIVE),
            action2Title = getString(R.string.GENERAL_DECLINE),
        )
        // Only the affirmative action plays the long buzz and schedules the follow-up dialog.
        dialog.setAction1ClickListener { feelTheLudicrousBeat() }
        dialog.show(parentFragmentManager, LUDICROUS_WARNING_DIALOG_TAG)
    }

    private fun feelTheLudicrousBeat() {
        deviceSettingsListener?.onHapticEffectPreview(
            macAddress = device?.macAddress,
            waveFormId = SbHapticEffect.sbHapticEffectLongBuzzforProgrammaticToppingAt100,
        )
        // The follow-up dialog appears LUDICROUS_TIME_MS after the preview request is sent.
        delayedDialogHandler.postDelayed(
            {
                // The fragment may have been detached during the delay, and showing a dialog then
                // would fail.
                if (!isAdded) return@postDelayed
                showLudicrousCompleteDialog()
            },
            LUDICROUS_TIME_MS,
        )
    }

    private fun showLudicrousCompleteDialog() {
        BasicMaterialDialog.getInstance(
            getString(R.string.DEVICE_SETTINGS_HAPTICS_LUDICROUS_SUBSEQUENT_ALERT_TITLE),
            getString(R.string.DEVICE_SETTINGS_HAPTICS_LUDICROUS_SUBSEQUENT_ALERT_MESSAGE),
            action1Title = getString(R.string.DEVICE_SETTINGS_ALERT_AFTER_HAPTICS_LUDICROUS_ACKNOWLEDGE),
            action2Title = null,
        ).show(parentFragmentManager, LUDICROUS_COMPLETE_DIALOG_TAG)
    }

    private fun rebuildHapticCatalog() {
        // Loads the catalog with the fragment's context; requireContext throws if the fragment is
        // not attached.
        DeviceVibrationsRepo.initVibrationsList(requireContext())
        hapticSections = toUiSections(DeviceVibrationsRepo.getDeviceVibrationsItemList())
    }

    private fun rebuildVibrationsState() {
        val currentDevice = device
        // Enabled only when the device has haptics on and also supports metronome modality; a null
        // device gives false.
        isVibrationsEnabled = currentDevice?.isHapticEnabled == true &&
            currentDevice.supportsMetronomeModality

        // Each accent's fallback is the same effect as in defaultAccentHapticOrdinals.
        accentHapticOrdinals = listOf(
            normalisedHapticOrdinal(currentDevice?.hapticEffectAccent1, SbHapticEffect.sbHapticEffectStrongClick3at60),
            normalisedHapticOrdinal(currentDevice?.hapticEffectAccent2, SbHapticEffect.sbHapticEffectSoftBumpAt100),
            normalisedHapticOrdinal(currentDevice?.hapticEffectAccent3, SbHapticEffect.sbHapticEffectStrongBuzzAt100),
        )
        accentMarkers = accentMarkerItemsFor(accentHapticOrdinals)
        // Any key that is not one of the three marker keys is reset to the first marker.
        if (accentMarkers.none { it.key == selectedAccentMarkerKey }) {
            selectedAccentMarkerKey = accentMarkers.first().key
        }
    }

    // Groups the flat catalog into sections, each started by a header item.
    private fun toUiSections(items: List<HapticSettingsItem>): List<DeviceVibrationSection> {
        // Items before the first header form a section with a null title. A header followed
        // directly by another header yields no section, so [H"A", i1, i2, H"B", H"C", i3] becomes
        // A[i1, i2] and C[i3].
        val sections = mutableListOf<DeviceVibrationSection>()
        var currentHeader: String? = null
        val currentItems = mutableListOf<DeviceVibrationOption>()

        fun flushCurrentSection() {
            if (currentItems.isEmpty()) return
            sections += DeviceVibrationSection(
                title = currentHeader,
                options = currentItems.toList(),
            )
            // The section holds the copy made by toList, so clearing the working list does not
            // empty it.
            currentItems.clear()
        }

        items.forEach { item ->
            when (item.elementType) {
                HapticListType.HEADER -> {
                    flushCurrentSection()
                    currentHeader = item.textToDisplay
                }
                HapticListType.HAPTIC_ITEM -> {
                    currentItems += DeviceVibrationOption(
                        iconResId = item.vibrationResId,
                        label = item.textToDisplay,
                        hapticOrdinal = item.hapticEffect.ordinal,
                    )
                }
                // DUMMY entries add nothing to any section.
                HapticListType.DUMMY -> Unit
            }
        }

        // Closes the last open section, which no later header would flush.
        flushCurrentSection()
        return sections
    }

    // Falls back when the stored effect is missing or not offered in the catalog.
    private fun normalisedHapticOrdinal(value: Int?, fallback: SbHapticEffect): Int {
        // A null value, or a value that no catalog item carries, resolves to the fallback's
        // ordinal; the fallback itself is not checked against the catalog.
        val candidate = value ?: fallback.ordinal
        return candidate.takeIf { isEffectInList(it) } ?: fallback.ordinal
    }

    /**
     * Matches only HAPTIC_ITEM entries, so a header or dummy entry with the same effect does not
     * count.
     */
    private fun isEffectInList(baseHapticEffect: Int): Boolean = DeviceVibrationsRepo.getDeviceVibrationsItemList().any {
        it.elementType == HapticListType.HAPTIC_ITEM && it.hapticEffect.ordinal == baseHapticEffect
    }

    /**
     * Any key other than the second or third marker maps to index 0.
     */
    private fun selectedAccentIndex(): Int = when (selectedAccentMarkerKey) {
        ACCENT_MARKER_TWO_KEY -> 1
        ACCENT_MARKER_THREE_KEY -> 2
        else -> 0
    }

    private fun selectedHapticOrdinal(): Int {
        val ordinals = accentHapticOrdinals
        val index = selectedAccentIndex()
        // Returns the invalid-value sentinel if the list has fewer entries than the index.
        return ordinals.getOrElse(index) {
            SbHapticEffect.notAValidValueDoNotUseThis.ordinal
        }
    }

    /**
     * Always produces exactly three entries, padding missing accents with the invalid-value
     * sentinel.
     */
    private fun latestWaveForms(): IntArray = IntArray(3) { index ->
        accentHapticOrdinals.getOrElse(index) {
            SbHapticEffect.notAValidValueDoNotUseThis.ordinal
        }
    }

    private fun updateDeviceHapticEffect(currentDevice: SbDevice, accentIndex: Int, hapticOrdinal: Int) {
        // Uses the same index mapping as selectedAccentIndex, so any index other than 1 or 2
        // writes accent one.
        when (accentIndex) {
            1 -> currentDevice.hapticEffectAccent2 = hapticOrdinal
            2 -> currentDevice.hapticEffectAccent3 = hapticOrdinal
            else -> currentDevice.hapticEffectAccent1 = hapticOrdinal
        }
    }

    /**
     * Always returns three markers with fixed keys and white color; only the icons depend on the
     * ordinals.
     */
    private fun accentMarkerItemsFor(
        hapticOrdinals: List<Int>,
    ): List<SettingsAccentMarkerItem> = listOf(
        SettingsAccentMarkerItem(
            key = ACCENT_MARKER_ONE_KEY,
            markerColor = Color.White,
            accentType = SettingsAccentMarkerType.ACCENT_ONE,
            iconResId = hapticIconForOrdinal(hapticOrdinals.getOrNull(0)),
        ),
        SettingsAccentMarkerItem(
            key = ACCENT_MARKER_TWO_KEY,
            markerColor = Color.White,
            accentType = SettingsAccentMarkerType.ACCENT_TWO,
            iconResId = hapticIconForOrdinal(hapticOrdinals.getOrNull(1)),
        ),
        SettingsAccentMarkerItem(
            key = ACCENT_MARKER_THREE_KEY,
            markerColor = Color.White,
            accentType = SettingsAccentMarkerType.ACCENT_THREE,
            iconResId = hapticIconForOrdinal(hapticOrdinals.getOrNull(2)),
        ),
    )

    /**
     * Takes the icon of the first catalog haptic item with that ordinal; a null ordinal or no
     * match gives the vibration-off drawable.
     */
    private fun hapticIconForOrdinal(ordinal: Int?): Int =
        DeviceVibrationsRepo.getDeviceVibrationsItemList()
            .firstOrNull { item ->
                item.elementType == HapticListType.HAPTIC_ITEM &&
                    item.hapticEffect.ordinal == ordinal
            }
            ?.vibrationResId
            ?: com.fendebex.pulse.R.drawable.ic_vibration_off

    /**
     * Used for the initial field values, before onCreate reads the device.
     */
    private fun defaultAccentMarkerItems(): List<SettingsAccentMarkerItem> = accentMarkerItemsFor(defaultAccentHapticOrdinals())

    private fun defaultAccentHapticOrdinals(): List<Int> = listOf(
        SbHapticEffect.sbHapticEffectStrongClick3at60.ordinal,
        SbHapticEffect.sbHapticEffectSoftBumpAt100.ordinal,
        SbHapticEffect.sbHapticEffectStrongBuzzAt100.ordinal,
    )

    private fun setOnBackPressedCallBack() {
        // Created enabled, so it handles every back press while the view exists.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        }
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    private fun navigateBack() {
        findNavController().popBackStack()
    }

    private companion object {
        /**
         * Delay in milliseconds between the long-buzz preview and the follow-up dialog.
         */
        private const val LUDICROUS_TIME_MS = 4000L
        private const val LUDICROUS_WARNING_DIALOG_TAG = "showHapticLudicrousDialog"
        private const val LUDICROUS_COMPLETE_DIALOG_TAG = "showHapticLudicrousCompleteDialog"
        private const val ACCENT_MARKER_ONE_KEY = "accent_1"
        private const val ACCENT_MARKER_TWO_KEY = "accent_2"
        private const val ACCENT_MARKER_THREE_KEY = "accent_3"
    }
}
