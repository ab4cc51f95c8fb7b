package com.fendebex.pulse.ui.settings.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.pulse.ui.compose.views.SubscriptionPopup
import com.fendebex.pulse.ui.settings.main.SettingsHomeUiState

// Item builders for the settings list: the plus subscription banner and the app settings rows.
private fun androidx.compose.foundation.lazy.LazyListScope.PlusBannerItem(
    state: SettingsHomeUiState,
    onUpgradeClick: () -> Unit,
    onPlusClick: () -> Unit,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
) {
    // Each builder adds exactly one list item. stringResource is composable, so it can only be
    // called inside the item lambda, not in the LazyListScope body.
    item {
        val bannerTitle = stringResource(
            if (state.hasPlusEntitlement) R.string.PLUS_PERKS_TITLE
            else R.string.UPGRADE_YOUR_PRACTICE_TITLE
        )

        // Entitlement is checked first, so an entitled user who is also trial-eligible still sees
        // the perks subtitle. Trial eligibility only matters for users without plus.
        val bannerSubtitle = stringResource(
            when {
                state.hasPlusEntitlement -> R.string.PLUS_PERKS_SUBTITLE
                state.isTrialEligible -> R.string.UPGRADE_YOUR_PRACTICE_BANNER_SUBTITLE
                else -> R.string.SUBSCRIBE_PLUS_UNLOCK_ALL_BEST_FEATURES
            }
        )

        // Entitled users get an empty primary title. Only non-entitled users get call-to-action
        // text, either the free-trial or the learn-more label.
        val primaryTitle = if (state.hasPlusEntitlement) {
            ""
        } else {
            stringResource(
                if (state.isTrialEligible) R.string.REDEEM_FREE_TRIAL
                else R.string.LEARN_MORE_BUTTON_TITLE
            )
        }

        SubscriptionPopup(
            iconId = com.fendebex.pulse.R.drawable.ic_settings_plus,
            title = bannerTitle,
            subtitle = bannerSubtitle,
            primaryTitle = primaryTitle,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            onPrimaryClick = onUpgradeClick,
            onSecondaryClick = if (state.hasPlusEntitlement) {
                // Only entitled users get a secondary click handler. Everyone else passes null, so
                // onPlusClick is never wired for them.
                onPlusClick
            } else {
                null
            },
            modifier = Modifier.padding(
                start = 16.dp, end = 16.dp, bottom = 26.dp
            )
        )
    }
}

/**
 * Sounds takes the TOP corner style, so it must stay the first row of the group. Moving it would
 * break the grouped card's rounded edges.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.SoundsRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.SOUNDS_TITLE,
            detail = stringResource(
                if (state.isMetronomeMuted) {
                    // This row's detail is inverted compared with its neighbours. A muted
                    // metronome shows "disabled", and an unmuted one shows "enabled".
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                }
            ),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_sound,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.TOP,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentToneSettings
                )
            }
        )
    }
}

/**
 * Like the other middle rows, this one uses CENTER corners and passes 3 as the first navigation
 * argument, with its own destination id.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.VisualEffectsRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.VISUAL_EFFECTS_TITLE,
            detail = stringResource(
                if (state.isMetronomeVisualEffectsEnabled) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_visual_effects,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentAccentSettings
                )
            }
        )
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.CountInRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.APP_SETTINGS_COUNT_IN,
            detail = stringResource(
                if (state.isCountInEnabled) {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_ENABLED
                } else {
                    R.string.APP_SETTINGS_MENU_ITEM_DETAIL_DISABLED
                }
            ),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_timing_cues,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentCountIngSettings
                )
            }
        )
    }
}

/**
 * The detail text comes from a resource id held in state, so bpmWheelPreferenceTitleRes must
 * always name a valid string resource.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.BpmWheelRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.PULSE_BPM_DIAL_PAGE_TITLE,
            detail = stringResource(state.bpmWheelPreferenceTitleRes),
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_bpm_dial,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentWheelSetting
                )
            }
        )
    }
}

/**
 * The latency is shown as the raw number plus a fixed, unlocalised unit, so an audioLatencyMs of
 * 120 renders as "120 ms".
 */
private fun androidx.compose.foundation.lazy.LazyListScope.LatencyRowItem(
    state: SettingsHomeUiState,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.LATENCY_TITLE,
            detail = "${state.audioLatencyMs} ms",
            iconResId = com.fendebex.pulse.R.drawable.ic_settings_app_latency,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentLatencySettings
                )
            }
        )
    }
}

/**
 * Unlike its siblings, this builder receives a ready-made detail string instead of the state, so
 * the caller decides what text appears.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.AbletonLinkRowItem(
    detail: String,
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    onNavigate: (Int, Int) -> Unit,
) {
    item {
        SettingsActionRow(
            titleRes = R.string.APP_SETTINGS_MENU_ITEM_ABLETON_LINK,
            detail = detail,
            iconResId = com.fendebex.pulse.R.drawable.ic_app_settings_ableton_link,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = SettingsRowCornerStyle.CENTER,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentAbletonSettings
                )
            }
        )
    }
}

/**
 * When the user is registered, this row stays CENTER and leaves the group open. Otherwise it
 * closes the card with BOTTOM corners.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.ShortcutsRowItem(
    titleColor: Color,
    detailColor: Color,
    iconColor: Color,
    state: SettingsHomeUiState,
    onNavigate: (Int, Int) -> Unit,
) {
    // The footer text is shown under the title instead of beside it, because showDetailBelowTitle
    // is set only on this row.
    item {
        SettingsActionRow(
            titleRes = R.string.SHORTCUTS_TITLE,
            detail = stringResource(R.string.METRONOME_MAIN_SETTINGS_FOOTER_TEXT),
            showDetailBelowTitle = true,
            iconResId = com.fendebex.pulse.R.drawable.ic_app_settings_shortcut,
            titleColor = titleColor,
            detailColor = detailColor,
            iconColor = iconColor,
            iconBackgroundColor = Color.Unspecified,
            cornerStyle = if (state.isRegistered) SettingsRowCornerStyle.CENTER else SettingsRowCornerStyle.BOTTOM,
            onClick = {
                onNavigate(
                    3,
                    com.fendebex.pulse.R.id.fragmentFootPedalInputMenu
                )
            }
        )
    }
}
