/*
 * Shows a centered prompt dialog saying that contact tuning is unlocked, with a cropped image
 * filling its hero slot. The light and dark previews share one helper that swaps LocalContext for
 * a copy forced into day or night mode.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.fendebex.commons.R
import com.fendebex.commons.ui.dialogs.FendebexCenteredPromptDialog

@Composable
fun ContactTuningUnlockedPrompt(
    onDoneClick: () -> Unit
) {
    // Dismissing the dialog and pressing Done both call onDoneClick, so the caller cannot tell
    // them apart.
    FendebexCenteredPromptDialog(
        onDismissRequest = onDoneClick,
        title = stringResource(R.string.CONTACT_TUNING_SUCCESS_UNLOCKED_TITLE),
        description = stringResource(R.string.CONTACT_TUNING_SUCCESS_UNLOCKED_MESSAGE),
        primaryActionLabel = stringResource(R.string.GENERAL_DONE_BUTTON),
        onPrimaryAction = onDoneClick,
        heroContent = {
            ContactTuningUnlockedHero()
        },
    )
}

/**
 * The BoxScope receiver means this can only be called inside a Box-scoped lambda, such as the hero
 * slot above.
 */
@Composable
internal fun BoxScope.ContactTuningUnlockedHero() {
    // A null description marks the image as decorative, and Crop fills the area by clipping edges
    // instead of leaving bars.
    Image(
        painter = painterResource(com.fendebex.pulse.R.drawable.im_contact_tuner_unlocked_success),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

@Preview
@Composable
private fun ContactTuningUnlockedPromptLightPreview() {
    ContactTuningUnlockedPromptPreview(isLightTheme = true)
}

@Preview
@Composable
private fun ContactTuningUnlockedPromptDarkPreview() {
    ContactTuningUnlockedPromptPreview(isLightTheme = false)
}

@Composable
private fun ContactTuningUnlockedPromptPreview(isLightTheme: Boolean) {
    val context = LocalContext.current
    // Force the requested day/night mode on a themed copy of the current context
    val themedContext = remember(context, isLightTheme) {
        // This copies the configuration, so the shared resources configuration is left unchanged.
        val configuration = Configuration(context.resources.configuration)
        // This clears the night bits and then sets the chosen one. For example, a night-mode
        // device with isLightTheme true ends with UI_MODE_NIGHT_NO, and the other uiMode bits are
        // kept.
        configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (isLightTheme) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme)
    }
    // Strings and drawables inside the prompt then resolve under the forced mode.
    CompositionLocalProvider(LocalContext provides themedContext) {
        ContactTuningUnlockedPrompt(
            onDoneClick = {},
        )
    }
}
