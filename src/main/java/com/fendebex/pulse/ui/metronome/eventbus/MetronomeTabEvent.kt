/*
 * Bundles two flags, isOnLoadTab and smoothPageScroll, with no behavior.
 */
package com.fendebex.pulse.ui.metronome.eventbus

class MetronomeTabEvent(
    val isOnLoadTab: Boolean,
    val smoothPageScroll: Boolean
)
