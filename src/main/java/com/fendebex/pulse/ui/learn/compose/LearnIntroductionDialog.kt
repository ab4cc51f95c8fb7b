/*
 * Shows the Learn introduction as a prompt dialog with a localized title, description and Done
 * button, topped by a cropped hero image. The dialog is closed through onDoneClick rather than by
 * back press or outside taps.
 */
package com.fendebex.pulse.ui.learn.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.fendebex.commons.R
import com.fendebex.commons.ui.dialogs.FendebexCenteredPromptDialog
import com.fendebex.pulse.ui.learn.learnStringResource

@Composable
fun LearnIntroductionDialog(
    onDoneClick: () -> Unit,
) {
    // The remembered empty lambda is a stable no-op dismiss handler. With both dismiss flags
    // false, onDoneClick is the way out that this code provides.
    FendebexCenteredPromptDialog(
        onDismissRequest = remember { { } },
        title = learnStringResource(R.string.LEARN_INTRODUCTION_OVERLAY_TITLE),
        description = learnStringResource(R.string.LEARN_INTRODUCTION_OVERLAY_DESCRIPTION),
        primaryActionLabel = learnStringResource(R.string.GENERAL_DONE_BUTTON),
        onPrimaryAction = onDoneClick,
        heroContent = {
            LearnIntroductionHero()
        },
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    )
}

/**
 * A null contentDescription marks the image as decorative, and Crop scales it to fill the hero
 * box, trimming any overflow.
 */
@Composable
private fun BoxScope.LearnIntroductionHero() {
    Image(
        painter = painterResource(com.fendebex.pulse.R.drawable.im_music_rock_bw),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
