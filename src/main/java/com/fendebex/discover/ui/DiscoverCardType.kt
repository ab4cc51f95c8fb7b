package com.fendebex.discover.ui

interface DiscoverCardType {
    /**
     * Implementers pass themselves to the factory so the matching overload returns the Int.
     */
    fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int
}
