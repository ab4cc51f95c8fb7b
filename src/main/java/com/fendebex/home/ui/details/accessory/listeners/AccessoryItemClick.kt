package com.fendebex.home.ui.details.accessory.listeners

import com.fendebex.home.ui.details.accessory.model.AccessoryModel

/**
 * Receives the tapped item's AccessoryModel from the small accessory image rows.
 */
interface AccessoryItemClick {

    /**
     * This method would trigger the events, when a user clicks on an item
     */
    fun onAccessoryItemClicked(item: AccessoryModel)
}
