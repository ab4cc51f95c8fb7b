/*
 * Supplies the haptic-effect settings screen with per-device resources: drawable arrays for plain,
 * top and selected option icons, row and container view ids, option counts, and the mapping from a
 * stored effect ordinal to its option slot. Each getter picks its answer from the wrapped device,
 * either by runtime class (PulseDevice or CoreDevice) or by sbDeviceType(), and gives an empty
 * array, 0 or false when nothing matches. Slot numbers from getLayoutIdForHapticEffect index the
 * drawable arrays in the same order. Building the class around a PulseDevice rewrites that
 * device's three accent fields before any getter can be called.
 */
package com.fendebex.pulse.ui.settings.device.fragments.utils

import android.view.View
import android.widget.LinearLayout
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.devices.constants.WaveForms
import com.fendebex.pulse.R

/**
 * device may be null; every getter then falls through to its empty array, 0 or false case.
 */
class DeviceHapticsFragmentUtils(val device: SbDevice?) {

    companion object {
        /**
         * Equals the twelve entries in each Pulse drawable array and the twelve slots filled by
         * fillOptionsArrayWithViews for four rows of three.
         */
        const val PULSE_HAPTIC_OPTIONS = 12
        /**
         * Equals the six Core drawables and the six slots, 0 to 5, that getLayoutIdForHapticEffect
         * returns for Core-like types.
         */
        const val CORE_HAPTIC_OPTIONS = 6
    }

    /**
     * Runs during construction, so the caller's device object already holds converted accent
     * values once the constructor returns.
     */
    init {
        if (device is PulseDevice) {
            ensureLegacyPulseHapticEffectUiCompatibility(device);
        }
    }

    /**
     * A field is rewritten only when getLayoutIdForHapticEffect returns -1, which happens only in
     * its PULSE_DEVICE branch, so this relies on sbDeviceType() reporting that type.
     */
    private fun ensureLegacyPulseHapticEffectUiCompatibility(pulseDevice: PulseDevice) {
        val possibleHapticEffects = WaveForms.getPossibleHapticEffects(SbDeviceType.PULSE_DEVICE);

        // Legacy values may be haptic effect indexes instead of enum values.
        // These statements convert them to compatible enum values and ignore already valid ones.
        if (getLayoutIdForHapticEffect(pulseDevice.hapticEffectAccent1) == -1) {
            // If the stored value, say 2, matches none of the twelve Pulse ordinals, it is treated
            // as a position and replaced by possibleHapticEffects[2]; values that already map to a
            // slot are left unchanged.
            pulseDevice.hapticEffectAccent1 = possibleHapticEffects[pulseDevice.hapticEffectAccent1];
        }
        if (getLayoutIdForHapticEffect(pulseDevice.hapticEffectAccent2) == -1) {
            pulseDevice.hapticEffectAccent2 = possibleHapticEffects[pulseDevice.hapticEffectAccent2];
        }
        if (getLayoutIdForHapticEffect(pulseDevice.hapticEffectAccent3) == -1) {
            pulseDevice.hapticEffectAccent3 = possibleHapticEffects[pulseDevice.hapticEffectAccent3];
        }
    }

    /**
     * Order follows the slots from getLayoutIdForHapticEffect, so a Pulse effect mapped to slot 7
     * shows ic_haptic_eight.
     */
    fun getDrawableIds(): IntArray {
        return when {
            device is PulseDevice -> intArrayOf(
                R.drawable.ic_haptic_one, R.drawable.ic_haptic_two, R.drawable.ic_haptic_three, R.drawable.ic_haptic_four,
                R.drawable.ic_haptic_five, R.drawable.ic_haptic_six, R.drawable.ic_haptic_seven, R.drawable.ic_haptic_eight,
                R.drawable.ic_haptic_nine, R.drawable.ic_haptic_ten, R.drawable.ic_haptic_eleven, R.drawable.ic_haptic_twelve
            )
            device is CoreDevice -> intArrayOf(
                R.drawable.ic_haptic_weak, R.drawable.ic_haptic_gentle, R.drawable.ic_haptic_regular, R.drawable.ic_haptic_strong,
                R.drawable.ic_haptic_powerful, R.drawable.ic_haptic_triple
            )
            else -> intArrayOf()
        }
    }

    fun getDrawableTopIds(): IntArray {
        return when {
            device is PulseDevice -> intArrayOf(
                R.drawable.ic_haptic_top_one, R.drawable.ic_haptic_top_two, R.drawable.ic_haptic_top_three, R.drawable.ic_haptic_top_four,
                R.drawable.ic_haptic_top_five, R.drawable.ic_haptic_top_six, R.drawable.ic_haptic_top_seven, R.drawable.ic_haptic_top_eight,
                R.drawable.ic_haptic_top_nine, R.drawable.ic_haptic_top_ten, R.drawable.ic_haptic_top_eleven, R.drawable.ic_haptic_top_twelve

            )
            // Core devices have no separate top icons and reuse the plain set.
            device is CoreDevice -> getDrawableIds()
            else -> intArrayOf()
        }
    }

    fun getRowIds(): IntArray {
        // This when has no else branch, so it lists every SbDeviceType constant; a new device type
        // will not compile until this and the other type switches handle it.
        return when (device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE) {
            SbDeviceType.PULSE_DEVICE -> intArrayOf(R.id.row1, R.id.row2, R.id.row3, R.id.row4)
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> intArrayOf(R.id.coreRow1, R.id.coreRow2)
            SbDeviceType.UNKNOWN_DEVICE -> intArrayOf()
        }
    }

    fun getOptionsViewId(): Int {
        return when (device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE) {
            SbDeviceType.PULSE_DEVICE -> R.id.pulseOptions
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> R.id.coreOptions
            // 0 stands for no view id when the device is missing or unknown.
            SbDeviceType.UNKNOWN_DEVICE -> 0
        }
    }

    fun getNumHapticEffectOptions(): Int {
        return when (device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE) {
            SbDeviceType.PULSE_DEVICE -> PULSE_HAPTIC_OPTIONS
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> CORE_HAPTIC_OPTIONS
            SbDeviceType.UNKNOWN_DEVICE -> 0
        }
    }

    /**
     * options must hold at least three entries per row for Pulse and five per row for Core-like
     * types, or indexing past its end throws; a null row stores nulls in its slots.
     */
    fun fillOptionsArrayWithViews(options: Array<View?>, rows: Array<LinearLayout?>) {
        val type = device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE
        if (type == SbDeviceType.PULSE_DEVICE) {

            // With four rows, j takes 0, 3, 6 and 9, filling indices 0 to 11 in row order.
            var j = 0
            for (row in rows) {
                options[j] = row?.findViewById(R.id.option1)
                options[j + 1] = row?.findViewById(R.id.option2)
                options[j + 2] = row?.findViewById(R.id.option3)

                j += 3
            }
        } else if (type == SbDeviceType.CORE_DEVICE || type == SbDeviceType.CORE2_DEVICE || type == SbDeviceType.SPARK_DEVICE) {
            // Each Core-like row contributes five views, so j advances by five per row: two rows
            // fill indices 0 to 9.
            var j = 0
            for (row in rows) {
                options[j] = row?.findViewById(R.id.option1)
                options[j + 1] = row?.findViewById(R.id.option2)
                options[j + 2] = row?.findViewById(R.id.option3)
                options[j + 3] = row?.findViewById(R.id.option4)
                options[j + 4] = row?.findViewById(R.id.option5)

                j += 5
            }
        }
    }

    /**
     * Selected variants in the same order as getDrawableIds, so one slot number picks both the
     * plain and the ticked icon.
     */
    fun getTickedDrawableIds(): IntArray {
        return when {
            device is PulseDevice -> intArrayOf(
                R.drawable.ic_haptic_one_sel, R.drawable.ic_haptic_two_sel, R.drawable.ic_haptic_three_sel, R.drawable.ic_haptic_four_sel,
                R.drawable.ic_haptic_five_sel, R.drawable.ic_haptic_six_sel, R.drawable.ic_haptic_seven_sel, R.drawable.ic_haptic_eight_sel,
                R.drawable.ic_haptic_nine_sel, R.drawable.ic_haptic_ten_sel, R.drawable.ic_haptic_eleven_sel, R.drawable.ic_haptic_twelve_sel
            )
            device is CoreDevice -> intArrayOf(
                R.drawable.ic_haptic_weak_sel, R.drawable.ic_haptic_gentle_sel, R.drawable.ic_haptic_regular_sel, R.drawable.ic_haptic_strong_sel,
                R.drawable.ic_haptic_powerful_sel, R.drawable.ic_haptic_triple_sel
            )
            else -> intArrayOf()
        }
    }

    /**
     * Only a device reporting PULSE_DEVICE gets tinted accent icons.
     */
    fun shouldTintAccentIcons(): Boolean {
        return when (device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE) {
            SbDeviceType.PULSE_DEVICE -> true
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> false
            SbDeviceType.UNKNOWN_DEVICE -> false
        }
    }
    /**
     * Maps a stored effect ordinal to its option slot, which indexes the drawable arrays and
     * options.
     */
    fun getLayoutIdForHapticEffect(hapticEffect: Int): Int {
        val type = device?.sbDeviceType() ?: SbDeviceType.UNKNOWN_DEVICE
        if (type == SbDeviceType.PULSE_DEVICE) {
            return when {
                // Branches are checked top to bottom and the first equal ordinal wins; an
                // unmatched Pulse value gives -1, which
                // ensureLegacyPulseHapticEffectUiCompatibility treats as a legacy index.
                hapticEffect == SbHapticEffect.sbHapticEffectMediumClick3at60.ordinal -> 0
                hapticEffect == SbHapticEffect.sbHapticEffectMediumClick2at80.ordinal -> 1
                hapticEffect == SbHapticEffect.sbHapticEffectMediumClick1at100.ordinal -> 2
                hapticEffect == SbHapticEffect.sbHapticEffectStrongClickAt30.ordinal -> 3
                hapticEffect == SbHapticEffect.sbHapticEffectStrongClickAt60.ordinal -> 4
                hapticEffect == SbHapticEffect.sbHapticEffectStrongClickAt100.ordinal -> 5
                hapticEffect == SbHapticEffect.sbHapticEffectSoftBumpAt30.ordinal -> 6
                hapticEffect == SbHapticEffect.sbHapticEffectSoftBumpAt60.ordinal -> 7
                hapticEffect == SbHapticEffect.sbHapticEffectSoftBumpAt100.ordinal -> 8
                hapticEffect == SbHapticEffect.sbHapticEffectSharpTick1at100.ordinal -> 9
                hapticEffect == SbHapticEffect.sbHapticEffectPulsingStrong1at100.ordinal -> 10
                hapticEffect == SbHapticEffect.sbHapticEffectStrongBuzzAt100.ordinal -> 11
                else -> -1
            }
        } else if (type == SbDeviceType.CORE_DEVICE || type == SbDeviceType.CORE2_DEVICE || type == SbDeviceType.SPARK_DEVICE) {
            return when {
                hapticEffect == SbHapticEffect.sbHapticEffectMediumClick3at60.ordinal -> 0
                hapticEffect == SbHapticEffect.sbHapticEffectMediumClick1at100.ordinal -> 1
                // The WaveForms defaults are compared by ordinal; if one equals an effect tested
                // above, the earlier slot is returned instead.
                hapticEffect == WaveForms.defaultCoreHapticEffectAccent1.ordinal  -> 2
                hapticEffect == WaveForms.defaultHapticEffectAccent2.ordinal  -> 3
                hapticEffect == WaveForms.defaultHapticEffectAccent3.ordinal  -> 4
                hapticEffect == SbHapticEffect.sbHapticEffectTripleClickAt100.ordinal -> 5
                else -> {
                    // Unmatched Core-like values are logged and shown as slot 0 rather than -1, so
                    // this return exits the whole method.
                    SbLog.logToCloud("Can't getLayoutIdForHapticEffect for: $hapticEffect")
                    return 0
                }
            }
        }
        // A null or unknown device lands here and gets slot 0, never -1.
        return 0
    }
}
