/*
 * Sets a pull-to-refresh layout's progress spinner to cycle through three app colours in the order
 * given; calling it on a null layout does nothing.
 */
package com.fendebex.commons.ui

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.fendebex.commons.R

fun SwipeRefreshLayout?.setSbColorSchemeColors() {
  if (this == null) return
  context?.let { context ->
    this.setColorSchemeColors(
      ContextCompat.getColor(context, R.color.SBTealDarker),
      ContextCompat.getColor(context, R.color.SBBlack),
      ContextCompat.getColor(context, R.color.SBTeal)
    )
  }
}
