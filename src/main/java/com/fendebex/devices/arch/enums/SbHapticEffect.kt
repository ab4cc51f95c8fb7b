/*
 * Catalogues haptic effects whose integer codes are their ordinals, converted both ways by the
 * companion's fromInt and toInt. The list holds 125 constants with ordinals 0 to 124, so
 * inserting, removing or reordering an entry shifts the code of every later entry. Out-of-range
 * integers decode to the final sbHapticEffectInvalid entry instead of throwing. Ordinal 0 is taken
 * by a placeholder, so real effects start at 1.
 */
package com.fendebex.devices.arch.enums

enum class SbHapticEffect {
    /**
     * Placeholder that fills ordinal 0; fromInt(0) returns this entry rather than
     * sbHapticEffectInvalid, so callers must check for it separately.
     */
    notAValidValueDoNotUseThis,
    /**
     * First real effect at ordinal 1; each following entry's code is one more than the one before
     * it.
     */
    sbHapticEffectStrongClickAt100,
    sbHapticEffectStrongClickAt60,
    sbHapticEffectStrongClickAt30,
    sbHapticEffectSharpClickAt100,
    sbHapticEffectSharpClickAt60,
    sbHapticEffectSharpClickAt30,
    sbHapticEffectSoftBumpAt100,
    sbHapticEffectSoftBumpAt60,
    sbHapticEffectSoftBumpAt30,
    sbHapticEffectDoubleClickAt100,
    sbHapticEffectDoubleClickAt60,
    sbHapticEffectTripleClickAt100,
    sbHapticEffectSoftFuzzAt60,
    sbHapticEffectStrongBuzzAt100,
    sbHapticEffectAlert750ms,
    sbHapticEffectAlert1000ms,
    sbHapticEffectStrongClick1at100,
    sbHapticEffectStrongClick2at80,
    sbHapticEffectStrongClick3at60,
    sbHapticEffectStrongClick4at30,
    sbHapticEffectMediumClick1at100,
    sbHapticEffectMediumClick2at80,
    sbHapticEffectMediumClick3at60,
    sbHapticEffectSharpTick1at100,
    sbHapticEffectSharpTick2at80,
    sbHapticEffectSharpTick3at60,
    sbHapticEffectShortDoubleClickStrong1at100,
    sbHapticEffectShortDoubleClickStrong2at80,
    sbHapticEffectShortDoubleClickStrong3at60,
    sbHapticEffectShortDoubleClickStrong4at30,
    sbHapticEffectShortDoubleClickMediumat100,
    sbHapticEffectShortDoubleClickMedium2at80,
    sbHapticEffectShortDoubleClickMedium3at60,
    sbHapticEffectShortDoubleSharpTick1at100,
    sbHapticEffectShortDoubleSharpTick2at80,
    sbHapticEffectShortDoubleSharpTick3at60,
    sbHapticEffectLongDoubleSharpClickStrong1at100,
    sbHapticEffectLongDoubleSharpClickStrong2at80,
    sbHapticEffectLongDoubleSharpClickStrong3at60,
    sbHapticEffectLongDoubleSharpClickStrong4at30,
    sbHapticEffectLongDoubleSharpClickMedium1at100,
    sbHapticEffectLongDoubleSharpClickMedium2at80,
    sbHapticEffectLongDoubleSharpClickMedium3at60,
    sbHapticEffectLongDoubleSharpTick1at100,
    sbHapticEffectLongDoubleSharpTick2at80,
    sbHapticEffectLongDoubleSharpTick3at60,
    sbHapticEffectBuzz1at100,
    sbHapticEffectBuzz2at80,
    sbHapticEffectBuzz3at60,
    sbHapticEffectBuzz4at40,
    sbHapticEffectBuzz5at20,
    sbHapticEffectPulsingStrong1at100,
    sbHapticEffectPulsingStrong2at80,
    sbHapticEffectPulsingMedium1at100,
    sbHapticEffectPulsingMedium2at60,
    sbHapticEffectPulsingSharp1at100,
    sbHapticEffectPulsingSharp2at60,
    sbHapticEffectTransitionClick1at100,
    sbHapticEffectTransitionClick2at80,
    sbHapticEffectTransitionClick3at60,
    sbHapticEffectTransitionClick4at40,
    sbHapticEffectTransitionClick5at20,
    sbHapticEffectTransitionClick6at10,
    sbHapticEffectTransitionHum1at100,
    sbHapticEffectTransitionHum2at80,
    sbHapticEffectTransitionHum3at60,
    sbHapticEffectTransitionHum4at40,
    sbHapticEffectTransitionHum5at20,
    sbHapticEffectTransitionHum6at10,
    /**
     * Ordinal 70; codes continue without gaps through the ramp and hum groups below.
     */
    sbHapticEffectTransitionRampDownLongSmooth1at100to0,
    sbHapticEffectTransitionRampDownLongSmooth2at100to0,
    sbHapticEffectTransitionRampDownMediumSmooth1at100to,
    sbHapticEffectTransitionRampDownMediumSmooth2at100to,
    sbHapticEffectTransitionRampDownShortSmooth1at100to0,
    sbHapticEffectTransitionRampDownShortSmooth2at100to0,
    sbHapticEffectTransitionRampDownLongSharp1at100to0,
    sbHapticEffectTransitionRampDownLongSharp2at100to0,
    sbHapticEffectTransitionRampDownMediumSharp1at100to0,
    sbHapticEffectTransitionRampDownMediumSharp2at100to0,
    sbHapticEffectTransitionRampDownShortSharp1at100to0,
    sbHapticEffectTransitionRampDownShortSharp2at100to0,
    sbHapticEffectTransitionRampUpLongSmooth1at0to100,
    sbHapticEffectTransitionRampUpLongSmooth2at0to100,
    sbHapticEffectTransitionRampUpMediumSmooth1at0to100,
    sbHapticEffectTransitionRampUpMediumSmooth2at0to100,
    sbHapticEffectTransitionRampUpShortSmooth1at0to100,
    sbHapticEffectTransitionRampUPShortSmooth2at0to100,
    sbHapticEffectTransitionRampUpLongSharp1at0to100,
    sbHapticEffectTransitionRampUpLongSharp2at0to100,
    sbHapticEffectTransitionRampUpMediumSharp1at0to100,
    sbHapticEffectTransitionRampUpMediumSharp2at0to100,
    sbHapticEffectTransitionRampUpShortSharp1at0to100,
    sbHapticEffectTransitionRampUpShortSharp2at0to100,
    sbHapticEffectTransitionRampDownLongSmooth1at50to0,
    sbHapticEffectTransitionRampDownLongSmooth2at50to0,
    sbHapticEffectTransitionRampDownMediumSmooth1at50to0,
    sbHapticEffectTransitionRampDownMediumSmooth2at50to0,
    sbHapticEffectTransitionRampDownShortSmooth1at50to0,
    sbHapticEffectTransitionRampDownShortSmooth2at50to0,
    sbHapticEffectTransitionRampDownLongSharp1at50to0,
    sbHapticEffectTransitionRampDownLongSharp2at50to0,
    sbHapticEffectTransitionRampDownMediumSharp1at50to0,
    sbHapticEffectTransitionRampDownMediumSharp2at50to0,
    sbHapticEffectTransitionRampDownShortSharp1at50to0,
    sbHapticEffectTransitionRampDownShortSharp2at50to0,
    sbHapticEffectTransitionRampUpLongSmooth1at0to50,
    sbHapticEffectTransitionRampUpLongSmooth2at0to50,
    sbHapticEffectTransitionRampUpMediumSmooth1at0to50,
    sbHapticEffectTransitionRampUpMediumSmooth2at0to50,
    sbHapticEffectTransitionRampUpShortSmooth1at0to50,
    sbHapticEffectTransitionRampUpShortSmooth2at0to50,
    sbHapticEffectTransitionRampUpLongSharp1at0to50,
    sbHapticEffectTransitionRampUpLongSharp2at0to50,
    sbHapticEffectTransitionRampUpMediumSharp1at0to50,
    sbHapticEffectTransitionRampUpMediumSharp2at0to50,
    sbHapticEffectTransitionRampUpShortSharp1at0to50,
    sbHapticEffectTransitionRampUpShortSharp2at0to50,
    sbHapticEffectLongBuzzforProgrammaticToppingAt100,
    sbHapticEffectSmoothHumAt50,
    sbHapticEffectSmoothHumAt40,
    sbHapticEffectSmoothHumAt30,
    sbHapticEffectSmoothHumAt20,
    sbHapticEffectSmoothHumAt10,
    /**
     * Last entry at ordinal 124, and also the value fromInt returns for any unknown code, so
     * fromInt(124) and fromInt(125) both yield it and cannot be told apart after decoding.
     */
    sbHapticEffectInvalid;

    companion object {
        /**
         * Caches the constants array once, because each values() call builds a new array; both
         * lookups scan this cached copy.
         */
        private val values = SbHapticEffect.values()

        /**
         * Scans linearly for the matching ordinal: fromInt(3) gives sbHapticEffectStrongClickAt30,
         * while fromInt(-1) or fromInt(500) gives sbHapticEffectInvalid.
         */
        fun fromInt(value: Int): SbHapticEffect = values.firstOrNull { it.ordinal == value }
            ?: sbHapticEffectInvalid

        /**
         * Finds the given constant in the cached array and returns its ordinal, so
         * toInt(sbHapticEffectStrongClickAt30) is 3 and toInt(sbHapticEffectInvalid) is 124,
         * matching what fromInt accepts and giving a round trip for every constant.
         */
        fun toInt(value: SbHapticEffect): Int = values.firstOrNull { it == value }?.ordinal
            ?: sbHapticEffectInvalid.ordinal
    }
}
