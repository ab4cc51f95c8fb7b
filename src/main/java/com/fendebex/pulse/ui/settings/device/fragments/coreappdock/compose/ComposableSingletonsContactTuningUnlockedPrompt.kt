package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the contact tuning unlocked prompt.
internal object ComposableSingletonsContactTuningUnlockedPrompt {
    /**
     * Preview renders the prompt with a no-op action.
     */
    val promptPreview: @Composable () -> Unit = { ContactTuningUnlockedPrompt {} }

    /**
     * Declared on BoxScope, so it can only be called inside a Box.
     */
    val heroContent: @Composable BoxScope.() -> Unit = {
        ContactTuningUnlockedHero()
    }
}
