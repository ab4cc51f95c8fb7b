/*
 * Wraps one Float, bpm, as an immutable event object.
 */
package com.fendebex.pulse.ui.settings.app.abletonlink

class AbletonLinkBPMCallbackEvent(val bpm: Float)
