/*
 * Callback through which a view holder reports which accessory item was tapped.
 */
package com.fendebex.discover.ui.details.accessory.listeners

import com.fendebex.discover.ui.details.accessory.model.AccessoryModel

interface AccessoryItemClick {

    fun onAccessoryItemClicked(item: AccessoryModel)

}
