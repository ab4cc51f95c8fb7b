/*
 * Holds two fixed Compose content blocks for items of a lazy list on the home streak debug screen.
 * One is an explanatory line in the body-medium typography style, and the other is a semibold
 * heading placed above the live preview.
 */
package com.fendebex.pulse.ui.debug_screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object `ComposableSingletons$HomeStreakDebugActivityKt` {

   internal val `lambda$1541505988`: @Composable LazyItemScope.() -> Unit = {
      Text(
         "When enabled, Home ignores server streak state and shows the scenario below.",
         style = MaterialTheme.typography.bodyMedium,
      )
   }

   internal val `lambda$-104772724`: @Composable LazyItemScope.() -> Unit = {
      Text(
         "Live preview (matches Home card strip)",
         fontWeight = FontWeight.SemiBold,
      )
   }
}
