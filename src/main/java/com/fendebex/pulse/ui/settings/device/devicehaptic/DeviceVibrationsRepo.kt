/*
 * Builds and holds the one process-wide list of haptic choices for the device vibration settings
 * screen. The list lives in the companion object, so every caller of getDeviceVibrationsItemList
 * sees the same mutable ArrayList. It stays empty until initVibrationsList runs with a Context.
 * That call rebuilds the list in a fixed order: a disabled entry, two DUMMY placeholders, then
 * short, medium and long groups. Each group is a HEADER followed by weak, regular and powerful
 * HAPTIC_ITEM entries, 15 entries in all, so each position is the same after every rebuild.
 */
package com.fendebex.pulse.ui.settings.device.devicehaptic

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.devices.arch.enums.SbHapticEffect

/**
 * Needs no instance; all state and behaviour sit in the companion object.
 */
class DeviceVibrationsRepo {

    companion object {

        /**
         * Shared by every caller for the life of the process; only initVibrationsList fills it, so
         * it is empty before the first call.
         */
        private val deviceVibrationsItemList = arrayListOf<HapticSettingsItem>()

        /**
         * Returns the list itself, not a copy, so a change made by one caller is seen by every
         * other caller and is wiped by the next initVibrationsList.
         */
        fun getDeviceVibrationsItemList() = deviceVibrationsItemList

        /**
         * The Context is used only to resolve string resources, so the labels are fixed in the
         * locale in force at the time of this call.
         */
        fun initVibrationsList(mContext: Context) {
            // Clearing first makes a repeated call rebuild rather than append, so the list ends
            // with 15 entries, not 30, after a second call.
            getDeviceVibrationsItemList().clear()

            // Index 0 is the disabled choice, a HAPTIC_ITEM with the off icon.
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_off,
                    hapticEffect = SbHapticEffect.notAValidValueDoNotUseThis
                )
            )
            // Indexes 1 and 2 are DUMMY rows that carry only defaults: empty text, the off icon
            // and sbHapticEffectInvalid. They put the first header at index 3.
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.DUMMY
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.DUMMY
                )
            )

            // Short group: header at index 3, items at 4 to 6.
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HEADER,
                    textToDisplay = mContext.getString(R.string.SHORT_DURATION_CATEGORY_LABEL)
                )
            )
            // The same weak, regular and powerful label strings are reused in all three groups, so
            // only the header above tells the groups apart; the icon and effect differ for each
            // entry.
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_WEAK),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_short_weak,
                    hapticEffect = SbHapticEffect.sbHapticEffectSharpClickAt30
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_REGULAR),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_short_regular,
                    hapticEffect = SbHapticEffect.sbHapticEffectSharpClickAt100
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_POWERFUL),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_short_powerful,
                    hapticEffect = SbHapticEffect.sbHapticEffectStrongClick3at60
                )
            )

            // Medium group: header at index 7, items at 8 to 10.
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HEADER,
                    textToDisplay = mContext.getString(R.string.MEDIUM_DURATION_CATEGORY_LABEL)
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_WEAK),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_weak,
                    hapticEffect = SbHapticEffect.sbHapticEffectSoftBumpAt30
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_REGULAR),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_regular,
                    hapticEffect = SbHapticEffect.sbHapticEffectSoftBumpAt60
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_POWERFUL),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_medium_powerful,
                    hapticEffect = SbHapticEffect.sbHapticEffectSoftBumpAt100
                )
            )

            // Long group: header at index 11, items at 12 to 14; the last entry is index 14.
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HEADER,
                    textToDisplay = mContext.getString(R.string.LONG_DURATION_CATEGORY_LABEL)
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_WEAK),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_long_weak,
                    hapticEffect = SbHapticEffect.sbHapticEffectBuzz5at20
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_REGULAR),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_long_regular,
                    hapticEffect = SbHapticEffect.sbHapticEffectBuzz3at60
                )
            )
            getDeviceVibrationsItemList().add(
                HapticSettingsItem(
                    elementType = HapticListType.HAPTIC_ITEM,
                    textToDisplay = mContext.getString(R.string.DEVICE_SETUP_HAPTICS_LONG_DURATION_POWERFUL),
                    vibrationResId = com.fendebex.pulse.R.drawable.ic_vibration_long_powerful,
                    hapticEffect = SbHapticEffect.sbHapticEffectStrongBuzzAt100
                )
            )
        }
    }
}
