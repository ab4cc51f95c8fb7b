package com.fendebex.pulse.ui.common.interfaces

/** A row told when a drag or swipe picks it up and when it is let go. */
interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
