/*
 * Callback contract for events raised by a MainAppDockAdapter; implementers must handle
 * reordering, while both click callbacks do nothing unless overridden.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter

interface AppDockListener {
    /**
     * Receives the adapter that raised the move along with the item's old and new positions.
     */
    fun onItemMoved(adapter: MainAppDockAdapter, from: Int, to: Int)


    fun onClickTunerUnlock() {
    }

    fun onClickedMagneticTuner() {

    }

}
