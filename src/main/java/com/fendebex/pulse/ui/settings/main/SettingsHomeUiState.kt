/*
 * Holds one immutable snapshot of what the settings home screen shows: account details, metronome
 * and playback toggles, the Link peer count, preference labels and subscription flags.
 */
package com.fendebex.pulse.ui.settings.main

import android.graphics.Bitmap
import androidx.annotation.StringRes
import com.fendebex.commons.R

/**
 * Defaults form a blank starting state, with empty text, zero latency and peers, a seven-day
 * streak goal and the generic default option title. As a data class, changes go through copy, so
 * each update yields a new state object.
 */
data class SettingsHomeUiState(
    val isRegistered: Boolean = false,
    val userEmail: String = "",
    val profileImageBitmap: Bitmap? = null,
    val isMetronomeMuted: Boolean = false,
    val isMetronomeVisualEffectsEnabled: Boolean = true,
    val isCountInEnabled: Boolean = false,
    val isAbletonLinkEnabled: Boolean = false,
    val abletonLinkPeersConnected: Int = 0,
    val isHapticsEnabled: Boolean = true,
    val isFootPedalEnabled: Boolean = false,
    val isAutoTrackingEnabled: Boolean = false,
    val isAlwaysScreenEnabled: Boolean = false,
    val isAppNotificationsEnabled: Boolean = false,
    @StringRes val bpmWheelPreferenceTitleRes: Int = R.string.GENERIC_DEFAULT_OPTION,
    val audioLatencyMs: Int = 0,
    val streakGoalDays: Int = 7,
    val numberOfInstruments: String = "",
    val themeLabel: String = "",
    val appIconAlias: String = "",
    val languageLabel: String = "",
    val hasPlusEntitlement: Boolean = false,
    val isTrialEligible: Boolean = false,
)
