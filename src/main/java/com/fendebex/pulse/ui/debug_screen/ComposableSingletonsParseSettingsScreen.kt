/*
 * Holds three prebuilt Compose text blocks. The black Apply label and the Copy label take a
 * RowScope receiver, while the third has no receiver and renders a Text with no characters.
 */
package com.fendebex.pulse.ui.debug_screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$ParseSettingsScreenKt` {

   internal val `lambda$426298517`: @Composable RowScope.() -> Unit = {
      Text("Apply", color = Color.Black)
   }

   internal val `lambda$-157835650`: @Composable () -> Unit = {
      Text("")
   }

   internal val `lambda$-1357137154`: @Composable RowScope.() -> Unit = {
      Text("Copy")
   }
}
