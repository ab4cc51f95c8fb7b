package com.fendebex.pulse.ui.settings.app.abletonlink

/**
 * Immutable event carrying the number of peers currently connected.
 */
class AbletonLinkNumPeersConnectedEvent(val peersConnected: Int)
