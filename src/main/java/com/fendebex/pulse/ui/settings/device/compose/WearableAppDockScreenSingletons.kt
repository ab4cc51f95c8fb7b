/*
 * Keeps one reusable spacer composable for lazy list items.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object WearableAppDockScreenSingletons {
    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy item's content, and its
     * height comes entirely from AppDockSectionSpacing.
     */
    val dockSectionSpacer: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(AppDockSectionSpacing))
    }
}
