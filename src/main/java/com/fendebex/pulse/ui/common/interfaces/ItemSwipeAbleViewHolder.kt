package com.fendebex.pulse.ui.common.interfaces

/** A draggable row that says whether it may also be swiped away. */
interface ItemSwipeAbleViewHolder : ItemTouchHelperViewHolder {
    fun isSwipeAble(): Boolean
}
