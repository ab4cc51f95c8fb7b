/*
 * Callbacks for reordering by drag, dismissing by swipe, and finishing a drop, by adapter
 * position.
 */
package com.fendebex.pulse.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
    void onItemDropped();
}
