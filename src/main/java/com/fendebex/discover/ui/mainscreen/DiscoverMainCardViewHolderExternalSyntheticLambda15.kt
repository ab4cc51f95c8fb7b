/*
 * Relays each click to DiscoverMainCardViewHolder.bindCategory$lambda$16, passing the stored
 * holder and the clicked view.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View

public class DiscoverMainCardViewHolderExternalSyntheticLambda15(
  private val holder: DiscoverMainCardViewHolder
) : View.OnClickListener {
  public override fun onClick(v: View) {
    DiscoverMainCardViewHolder.`bindCategory$lambda$16`(holder,
        v)
  }
}
