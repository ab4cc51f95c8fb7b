/*
 * Keeps one reusable composable that renders a centered, localized title in the shared body-medium
 * style.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography

internal object ProtectionPlanScreenSingletons {
    /**
     * The RowScope receiver lets this value be passed straight to any content slot typed
     * RowScope.() -> Unit, and as an object property it is created once and shared by every
     * caller.
     */
    val outlinedButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            stringResource(R.string.ONBOARDING_STATUS_NOTIFICATIONS_ALTERNATIVE_BUTTON_TITLE),
            textAlign = TextAlign.Center,
            style = FendebexTypography.bodyMedium
        )
    }
}
