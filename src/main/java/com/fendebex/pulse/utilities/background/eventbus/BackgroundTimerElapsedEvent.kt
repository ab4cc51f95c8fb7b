/*
 * Defines a class holding one read-only integer, round, fixed at construction.
 */
package com.fendebex.pulse.utilities.background.eventbus

class BackgroundTimerElapsedEvent(val round: Int)
