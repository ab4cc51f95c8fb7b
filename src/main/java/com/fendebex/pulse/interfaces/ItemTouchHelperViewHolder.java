package com.fendebex.pulse.interfaces;

/**
 * Simple ViewHolder contacts for drag to drop
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when a row is picked up. onItemClear is called on release.
     */
    void onItemSelected();

    void onItemClear();
}
