/*
 * Shows a prompt dialog announcing that a practice level has unlocked an app icon, and closes only
 * through its two buttons, since back presses, outside taps and dismiss requests are ignored. The
 * hero area is tinted with the level's accent color and shows a popup image picked by tens of
 * levels. When showConfetti is set, confetti is also posted to the host view and cancelled when
 * the hero leaves composition.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.fendebex.commons.R
import com.fendebex.commons.ui.dialogs.FendebexCenteredPromptDialog
import com.fendebex.home.utils.Utils
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator
import com.fendebex.pulse.R as PulseR

@Composable
fun PracticeLevelAppIconUnlockDialog(
    level: Int,
    showConfetti: Boolean,
    onChangeAppIcon: () -> Unit,
    onDone: () -> Unit
) {
    // Keyed on level, so the accent color and image id are recomputed only when the level changes,
    // not on every recomposition.
    val accentColor = remember(level) {
        Color(PracticeLevelCalculator.getLevelAccentColor(level))
    }
    val imageResId = remember(level) { practiceLevelPopupImageResId(level) }

    FendebexCenteredPromptDialog(
        onDismissRequest = {},
        title = stringResource(R.string.APP_ICON_UNLOCKED_TITLE),
        description = stringResource(R.string.APP_ICON_UNLOCK_WOHOO),
        primaryActionLabel = stringResource(R.string.CHANGE_APP_ICON_BUTTON_TITLE),
        onPrimaryAction = onChangeAppIcon,
        secondaryActionLabel = stringResource(R.string.GENERAL_ACTION_DONE_BUTTON_TITLE),
        onSecondaryAction = onDone,
        heroColor = accentColor,
        heroContent = {
            if (showConfetti) {
                AppIconUnlockConfettiEffect()
            }
            PracticeLevelPopupImage(level = imageResId)
        },
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    )
}

/**
 * Clamps the level to 0..100 and then buckets it by tens. For example, 47 picks the 40_49 image,
 * -5 is clamped to 0 and picks 0_9, and 150 is clamped to 100 and falls to the else image.
 */
private fun practiceLevelPopupImageResId(level: Int): Int {
    val normalizedLevel = level.coerceIn(0, 100)

    return when (normalizedLevel) {
        in 0..9 -> PulseR.drawable.img_practice_level_popup_0_9
        in 10..19 -> PulseR.drawable.img_practice_level_popup_10_19
        in 20..29 -> PulseR.drawable.img_practice_level_popup_20_29
        in 30..39 -> PulseR.drawable.img_practice_level_popup_30_39
        in 40..49 -> PulseR.drawable.img_practice_level_popup_40_49
        in 50..59 -> PulseR.drawable.img_practice_level_popup_50_59
        in 60..69 -> PulseR.drawable.img_practice_level_popup_60_69
        in 70..79 -> PulseR.drawable.img_practice_level_popup_70_79
        in 80..89 -> PulseR.drawable.img_practice_level_popup_80_89
        in 90..99 -> PulseR.drawable.img_practice_level_popup_90_99
        else -> PulseR.drawable.img_practice_level_popup_100
    }
}

@Composable
private fun PracticeLevelPopupImage(level: Int) {
    Image(
        painter = painterResource(id = level),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

@Composable
private fun AppIconUnlockConfettiEffect() {
    val view = LocalView.current

    DisposableEffect(view) {
        val runnable = Runnable {
            // The posted runnable may run after the view has left its window, so confetti starts
            // only while the view is still attached.
            if (view.isAttachedToWindow) {
                Utils.rainingConfettiDefaultColor(view.context, view)
            }
        }
        view.post(runnable)

        onDispose {
            // Removes a runnable that has not run yet, so confetti never starts after the effect
            // is disposed or restarted for a new view.
            view.removeCallbacks(runnable)
        }
    }
}
