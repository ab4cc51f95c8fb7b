package com.fendebex.discover.ui

/**
 * The same product and discount variants as home's enum, shared with it.
 */
typealias DiscoverWearableCardType = com.fendebex.home.ui.DiscoverWearableCardType
