package com.fendebex.pulse.ui.common.interfaces

/**
 * A screen the host asks first when back is pressed.
 */
interface OnKeyBackListener {
    /**
     * Return true only when the back press was fully handled.
     */
    fun onBackPressed(): Boolean
}
