/*
 * Event object that carries a new tempo value in BPM.
 */
package com.fendebex.pulse.ui.abletonlink

class AbletonLinkBPMCallbackEvent(val bpm: Float)
