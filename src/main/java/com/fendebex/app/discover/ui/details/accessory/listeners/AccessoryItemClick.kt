/*
 * Callback a view holder calls with the strap model of the tapped row.
 */
package com.fendebex.app.discover.ui.details.accessory.listeners

import com.fendebex.app.discover.ui.details.accessory.model.StrapModel

interface AccessoryItemClick {
  fun onAccessoryItemClicked(item: StrapModel)
}
