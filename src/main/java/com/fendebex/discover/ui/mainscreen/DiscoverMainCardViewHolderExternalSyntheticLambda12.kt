/*
 * Relays each click to DiscoverMainCardViewHolder.handleClick$lambda$23, passing the stored holder
 * and the clicked view.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View

public class DiscoverMainCardViewHolderExternalSyntheticLambda12(
  private val holder: DiscoverMainCardViewHolder
) : View.OnClickListener {
  public override fun onClick(v: View) {
    DiscoverMainCardViewHolder.`handleClick$lambda$23`(holder, v)
  }
}
