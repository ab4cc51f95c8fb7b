/*
 * Lists the dial styles as enum entries whose selection, lock and icon fields are mutable and
 * therefore shared wherever the entries are used. The chosen style is stored by its name under one
 * shared-preferences key: set and resetWheelPreference write it, and get reads it back.
 * getWheelPreferences resets every entry's flags, marks the stored choice selected and fills in
 * icons before returning the list.
 */
package com.fendebex.pulse.ui.settings.app.wheel

import android.content.Context
import androidx.annotation.StringRes
import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.utilities.Utils

enum class MetronomeWheelPreference(
    @StringRes val displayLabelRes: Int,
    var iconDrawableRes: Int? = null,
    var isSelected: Boolean = false,
    var isLocked: Boolean = true
) {
    Randomize(displayLabelRes = R.string.METRONOME_BPM_DIAL_RANDOMIZE_TITLE),
    Default(displayLabelRes = R.string.GENERIC_DEFAULT_OPTION),
    Pulse(displayLabelRes = R.string.METRONOME_BPM_DIAL_PULSE_TITLE),
    Core(displayLabelRes = R.string.METRONOME_BPM_DIAL_CORE_TITLE);

    companion object {

        private val defaultPreference = Default

        fun get(context: Context): MetronomeWheelPreference {
            return try {
                var json: String = SharedPreferencesUtils.getString(
                    context,
                    "metronome_wheel_preference"
                )
                //default value for the first use
                if (json.isEmpty()) {
                    json = Default.name
                }

                // A stored name that matches no entry makes valueOf throw
                // IllegalArgumentException, which falls back to Default.
                valueOf(json)
            } catch (_: IllegalArgumentException) {
                defaultPreference
            }
        }

        fun set(context: Context, preference: MetronomeWheelPreference) {
            SharedPreferencesUtils.setString(
                context,
                "metronome_wheel_preference",
                preference.name
            )
        }

        fun getWheelPreferences(context: Context): List<MetronomeWheelPreference> {
            // Resetting first clears flags left by an earlier call; every entry leaves this method
            // locked, which the adapter treats as not selectable.
            MetronomeWheelPreference.values().forEach {
                it.isSelected = false
                it.isLocked = true
            }
            when (get(context)) {
                Randomize -> Randomize.isSelected = true
                Default -> Default.isSelected = true
                Pulse -> Pulse.isSelected = true
                Core -> Core.isSelected = true
            }

            // Icons are looked up from theme attributes of the given context on every call.
            Randomize.iconDrawableRes =
                Utils.findDrawableFromAttribute(context, R.attr.img_wheel_random)
            Default.iconDrawableRes =
                Utils.findDrawableFromAttribute(context, R.attr.img_wheel_default)
            Pulse.iconDrawableRes =
                Utils.findDrawableFromAttribute(context, R.attr.img_wheel_pulse)
            Core.iconDrawableRes =
                Utils.findDrawableFromAttribute(context, R.attr.img_wheel_core)

            return listOf(
                Randomize,
                Default,
                Pulse,
                Core
            )
        }

        fun resetWheelPreference(context: Context){
            SharedPreferencesUtils.setString(
                context,
                "metronome_wheel_preference",
                defaultPreference.name
            )
        }
    }
}
