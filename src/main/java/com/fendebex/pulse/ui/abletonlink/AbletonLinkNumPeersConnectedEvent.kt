/*
 * Event object that carries how many Link peers are connected.
 */
package com.fendebex.pulse.ui.abletonlink

class AbletonLinkNumPeersConnectedEvent(val peersConnected: Int)
