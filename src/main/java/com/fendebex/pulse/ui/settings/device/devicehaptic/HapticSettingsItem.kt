/*
 * Immutable row model for the haptic settings list.
 */
package com.fendebex.pulse.ui.settings.device.devicehaptic

import androidx.annotation.DrawableRes
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.pulse.R

/**
 * Only elementType is required; HEADER and DUMMY rows rely on the defaults for the fields they
 * leave out.
 */
data class HapticSettingsItem(val elementType: HapticListType,
                              val textToDisplay: String = "",
                              @DrawableRes val vibrationResId:Int = R.drawable.ic_vibration_off,
                              val hapticEffect : SbHapticEffect = SbHapticEffect.sbHapticEffectInvalid)
