/*
 * Builds the settings writes sent to a Nordic wearable on first connection: a fixed set of on/off
 * flags plus a language value, filtered down to the fields the support matrix reports as writable
 * by owner S_9740 for the given product and firmware. The clock flag and the language are read
 * from the Android context on every mutationsFor call. Both readers are constructor lambdas, so
 * callers can swap out the system time-format check and the stored-language lookup.
 */
package com.fendebex.pulse.bluetooth.nordic

import android.content.Context
import android.text.format.DateFormat
import com.fendebex.bluetooth.wearable.profile.ProfileVersion
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsField
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsFieldOwner
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsProduct
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsSupportMatrix
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.arch.enums.SbLanguage

class AndroidNordicFirstConnectionSettingsDefaults(
    context: Context,
    private val is24HourFormat: (Context) -> Boolean = DateFormat::is24HourFormat,
    private val selectedLanguageCode: (Context) -> String = { resolvedContext ->
        SharedPreferencesUtils.getString(resolvedContext, "Locale.Helper.Selected.Language", "")
    },
) : NordicFirstConnectionSettingsDefaults {
    // Only the application context is kept, so the Context passed to the constructor is not held
    // after construction.
    private val appContext = context.applicationContext

    // The full default list is built first and then filtered. Fields this product and firmware
    // cannot write are dropped rather than sent, so the result may be empty.
    override fun mutationsFor(
        product: DeviceSettingsProduct,
        firmware: ProfileVersion,
    ): List<DeviceSettingsMutation> =
        defaultMutations().filter { mutation ->
            DeviceSettingsSupportMatrix.isWritableBy(
                DeviceSettingsFieldOwner.S_9740,
                product,
                firmware,
                mutation.field,
            )
        }

    private fun defaultMutations(): List<DeviceSettingsMutation> =
        listOf(
            flag(DeviceSettingsField.WRIST_PLACEMENT, false),
            flag(DeviceSettingsField.CLOCK_DISPLAY, is24HourFormat(appContext)),
            flag(DeviceSettingsField.RAISE_TO_WAKE, true),
            flag(DeviceSettingsField.VOLUME_ALARM, true),
            flag(DeviceSettingsField.PRACTICE_TRACKING_LIGHT, true),
            flag(DeviceSettingsField.ALARM_START_STRONG, false),
            flag(DeviceSettingsField.CHARGING_LED, true),
            flag(DeviceSettingsField.EXTENDED_SLEEP_TIMEOUT, false),
            flag(DeviceSettingsField.METRONOME_EXTENDED_SLEEP_TIMEOUT, false),
            flag(DeviceSettingsField.METRONOME_NO_SLEEP, false),
            DeviceSettingsMutation.Language(resolveLanguageByte()),
        )

    private fun flag(field: DeviceSettingsField, enabled: Boolean): DeviceSettingsMutation.Flag =
        DeviceSettingsMutation.Flag(field, enabled)

    private fun resolveLanguageByte(): Int {
        // A blank or whitespace-only stored code counts as no selection.
        val languageCode = selectedLanguageCode(appContext)
        // No stored selection falls back to the device locale
        val language =
            if (languageCode.isBlank()) {
                SbLanguage.valueForCurrentLocale
            } else {
                SbLanguage.getValueForLanguageCode(languageCode)
            }
        // The mask keeps the byte's value in 0..255, so a byte of -1 becomes 255 instead of a
        // negative Int.
        return SbLanguage.getByteForLanguage(language).toInt() and UNSIGNED_BYTE_MASK
    }

    private companion object {
        const val UNSIGNED_BYTE_MASK = 0xFF
    }
}
