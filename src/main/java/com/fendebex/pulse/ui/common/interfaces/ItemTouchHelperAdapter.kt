package com.fendebex.pulse.ui.common.interfaces

/** A list adapter whose rows can be dragged and swiped through [SimpleItemTouchHelperCallback]. */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
    fun onItemDropped()
}
