package com.fendebex.discover.ui.custom.recyclerview

/**
 * Home's row interface, shared with it.
 */
typealias Playable = com.fendebex.home.ui.custom.recyclerview.Playable
