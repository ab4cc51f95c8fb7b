/*
 * Declares a single no-argument callback, onSessionRemoved, for implementers.
 */
package com.fendebex.pulse.ui.tracking.tracking_interface

interface OldSessionRemoved {
    fun onSessionRemoved()
}
