/*
 * Holds one PracticeTrackingCommand in a read-only property, passed around unchanged.
 */
package com.fendebex.pulse.ui.tracking.tracking_interface

import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand

class PracticeTrackingCommandEvent(val command: PracticeTrackingCommand)
