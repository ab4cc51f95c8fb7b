/*
 * One method that hands a DiscoverCardTypeFactory this item and returns the factory's Int.
 */
package com.fendebex.app.discover.ui

interface DiscoverCardType {
    fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int
}
