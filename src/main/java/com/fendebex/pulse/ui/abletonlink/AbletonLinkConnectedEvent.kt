/*
 * Event object that carries whether Ableton Link is now connected.
 */
package com.fendebex.pulse.ui.abletonlink

class AbletonLinkConnectedEvent(val connected: Boolean)
