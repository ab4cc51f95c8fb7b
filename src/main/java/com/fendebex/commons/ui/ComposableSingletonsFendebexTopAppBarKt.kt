/*
 * Holds top-bar action lambdas used as RowScope content: two that emit nothing, and three
 * FendebexTopAppBarTextAction buttons labelled Save or Edit.
 */
package com.fendebex.commons.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFendebexTopAppBarKt {
  /**
   * Emits no composables, so a bar given it shows no actions.
   */
  internal val lambda1901697980: @Composable RowScope.() -> Unit = {
  }

  /**
   * The click does nothing, but the handler is non-null, unlike disabledSaveAction.
   */
  internal val saveAction: @Composable RowScope.() -> Unit = {
      FendebexTopAppBarTextAction(text = "Save", onClick = {  })
  }

  // Action without a click handler
  internal val disabledSaveAction: @Composable RowScope.() -> Unit = {
      FendebexTopAppBarTextAction(text = "Save", onClick = null)
  }

  internal val lambda802895311: @Composable RowScope.() -> Unit = {
  }

  internal val editAction: @Composable RowScope.() -> Unit = {
      FendebexTopAppBarTextAction(text = "Edit", onClick = {  })
  }
}
