/*
 * Relays each click to DiscoverMainCardViewHolder.handleClick$lambda$20 with the holder, card and
 * text fixed at construction, so later clicks always use those same values.
 */
package com.fendebex.discover.ui.mainscreen

import android.view.View
import com.fendebex.home.repository.model.DiscoverCard

public class DiscoverMainCardViewHolderExternalSyntheticLambda10(
  private val holder: DiscoverMainCardViewHolder,
  private val card: DiscoverCard,
  private val text: String
) : View.OnClickListener {
  public override fun onClick(v: View) {
    DiscoverMainCardViewHolder.`handleClick$lambda$20`(holder,
        card, text, v)
  }
}
