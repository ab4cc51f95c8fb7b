package com.fendebex.discover.eventbus

/**
 * Event to get the streak object.
 */
class GetStreakObjectEvent
