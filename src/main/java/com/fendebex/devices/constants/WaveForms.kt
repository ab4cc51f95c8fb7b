/*
 * Holds the haptic effect choices and defaults for each device family. Two fixed IntArrays of
 * SbHapticEffect ordinals are copied into ArrayLists by the init block. getPossibleHapticEffects
 * then returns one of those lists according to device type. getDefaultHapticEffect picks the
 * default effect for accent 0, 1 or 2 of a device type. Kotlin runs property initialisers and init
 * blocks in textual order, so the arrays are filled before they are copied.
 */
package com.fendebex.devices.constants

import com.fendebex.devices.arch.enums.SbHapticEffect

object WaveForms {
    const val ONE_WAVEFORM_PER_ACCENT_TYPE = 3
    /**
     * Filled once in init. getPossibleHapticEffects returns this same instance, so callers share
     * it rather than getting a copy.
     */
    private var pulseHapticEffects = ArrayList<Int>()
    private var coreHapticEffects = ArrayList<Int>()

    val defaultTapTempoActiveHapticEffect = SbHapticEffect.sbHapticEffectSharpClickAt30

    /**
     * Accent index 0 uses the device-specific default. Indices 1 and 2 use the two shared defaults
     * for every known device type.
     */
    val defaultPulseHapticEffectAccent1 = SbHapticEffect.sbHapticEffectStrongClick3at60
    val defaultCoreHapticEffectAccent1 = SbHapticEffect.sbHapticEffectStrongClick3at60
    val defaultHapticEffectAccent2 = SbHapticEffect.sbHapticEffectSoftBumpAt100
    val defaultHapticEffectAccent3 = SbHapticEffect.sbHapticEffectStrongBuzzAt100

    /**
     * Stores ordinals, not effects, so every stored value shifts if the constants in
     * SbHapticEffect are reordered.
     */
    private val pulseHapticEffectsArray: IntArray = IntArray(12).also {
        it[0] = SbHapticEffect.sbHapticEffectMediumClick3at60.ordinal
        it[1] = SbHapticEffect.sbHapticEffectMediumClick2at80.ordinal
        it[2] = SbHapticEffect.sbHapticEffectMediumClick1at100.ordinal
        it[3] = SbHapticEffect.sbHapticEffectStrongClickAt30.ordinal
        it[4] = SbHapticEffect.sbHapticEffectStrongClickAt60.ordinal
        it[5] = SbHapticEffect.sbHapticEffectStrongClickAt100.ordinal
        it[6] = SbHapticEffect.sbHapticEffectSoftBumpAt30.ordinal
        it[7] = SbHapticEffect.sbHapticEffectSoftBumpAt60.ordinal
        it[8] = SbHapticEffect.sbHapticEffectSoftBumpAt100.ordinal
        it[9] = SbHapticEffect.sbHapticEffectSharpTick1at100.ordinal
        it[10] = SbHapticEffect.sbHapticEffectPulsingStrong1at100.ordinal
        it[11] = SbHapticEffect.sbHapticEffectStrongBuzzAt100.ordinal
    }

    /**
     * Seven entries. The last is the ordinal of sbHapticEffectInvalid, so the core list offers it
     * as one of its choices.
     */
    private val coreHapticEffectsArray: IntArray = IntArray(7).also {
        it[0] = SbHapticEffect.sbHapticEffectMediumClick3at60.ordinal
        it[1] = SbHapticEffect.sbHapticEffectMediumClick1at100.ordinal
        it[2] = SbHapticEffect.sbHapticEffectStrongClick3at60.ordinal
        it[3] = SbHapticEffect.sbHapticEffectSoftBumpAt100.ordinal
        it[4] = SbHapticEffect.sbHapticEffectStrongBuzzAt100.ordinal
        it[5] = SbHapticEffect.sbHapticEffectTripleClickAt100.ordinal
        it[6] = SbHapticEffect.sbHapticEffectInvalid.ordinal
    }

    /**
     * This must stay below both array initialisers. If it were moved above them, it would read the
     * arrays before they are assigned.
     */
    init {
        pulseHapticEffectsArray.forEach { pulseHapticEffects.add(it) }
        coreHapticEffectsArray.forEach { coreHapticEffects.add(it) }
    }

    fun getPossibleHapticEffects(
        sbDeviceType: SbDeviceType = SbDeviceType.UNKNOWN_DEVICE
    ): ArrayList<Int> {
        // The pulse list is the fallback. For example, SPARK_DEVICE gets the seven-entry core
        // list, while UNKNOWN_DEVICE gets the twelve-entry pulse list.
        var result = pulseHapticEffects
        when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                result = pulseHapticEffects
            }
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                result = coreHapticEffects
            }
            SbDeviceType.UNKNOWN_DEVICE -> {
                result = pulseHapticEffects
            }
        }
        return result
    }

    /**
     * accentId has no default after the defaulted sbDeviceType. A Kotlin caller that relies on the
     * default type must therefore pass accentId by name.
     */
    fun getDefaultHapticEffect(
        sbDeviceType: SbDeviceType = SbDeviceType.UNKNOWN_DEVICE,
        accentId: Int
    ): SbHapticEffect {
        // For example, CORE2_DEVICE with accentId 0 returns sbHapticEffectStrongClick3at60, while
        // accentId 3 or -1 returns invalid. UNKNOWN_DEVICE returns invalid for any accent.
        var result = SbHapticEffect.sbHapticEffectInvalid
        when (sbDeviceType) {
            SbDeviceType.PULSE_DEVICE -> {
                result = when (accentId) {
                    0 -> defaultPulseHapticEffectAccent1
                    1 -> defaultHapticEffectAccent2
                    2 -> defaultHapticEffectAccent3
                    else -> SbHapticEffect.sbHapticEffectInvalid
                }
            }
            SbDeviceType.CORE_DEVICE, SbDeviceType.CORE2_DEVICE, SbDeviceType.SPARK_DEVICE -> {
                result = when (accentId) {
                    0 -> defaultCoreHapticEffectAccent1
                    1 -> defaultHapticEffectAccent2
                    2 -> defaultHapticEffectAccent3
                    else -> SbHapticEffect.sbHapticEffectInvalid
                }
            }
            SbDeviceType.UNKNOWN_DEVICE -> {
                result = SbHapticEffect.sbHapticEffectInvalid
            }
        }
        return result
    }
}
