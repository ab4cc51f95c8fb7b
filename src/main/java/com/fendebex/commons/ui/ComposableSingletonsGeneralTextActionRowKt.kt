/*
 * Holds one sample: a GeneralTextActionRow labelled "Clear selection", padded 20.dp on every side,
 * whose click does nothing.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsGeneralTextActionRowKt {
  internal val clearSelectionRow: @Composable () -> Unit = {
      GeneralTextActionRow(text = "Clear selection", onClick = {  }, modifier =
          Modifier.padding(20.dp))
  }
}
