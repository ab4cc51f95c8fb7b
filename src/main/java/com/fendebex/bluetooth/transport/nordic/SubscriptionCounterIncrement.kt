/*
 * Wraps a counter's atomic increment as a function that returns the new value.
 */
package com.fendebex.bluetooth.transport.nordic

import java.util.concurrent.atomic.AtomicLong

internal fun subscriptionCounterIncrement(counter: AtomicLong): () -> Long = counter::incrementAndGet
