/*
 * Wraps one Boolean, connected, as an immutable event object.
 */
package com.fendebex.pulse.ui.settings.app.abletonlink

/**
 * Wraps one Int, peersConnected, as an immutable event object.
 */
class AbletonLinkConnectedEvent(val connected: Boolean)
