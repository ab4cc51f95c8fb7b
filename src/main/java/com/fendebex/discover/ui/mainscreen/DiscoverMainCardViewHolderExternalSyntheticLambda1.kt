/*
 * Relays each click to DiscoverMainCardViewHolder.handleClick$lambda$6, passing the stored holder,
 * the card type fixed at construction, and the clicked view.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View
import com.fendebex.home.ui.DiscoverWearableCardType

public class DiscoverMainCardViewHolderExternalSyntheticLambda1(
  private val holder: DiscoverMainCardViewHolder,
  private val type: DiscoverWearableCardType
) : View.OnClickListener {
  public override fun onClick(v: View) {
    DiscoverMainCardViewHolder.`handleClick$lambda$6`(holder,
        type, v)
  }
}
