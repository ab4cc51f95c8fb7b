/*
 * Wraps a counter's read as a function that never increments it.
 */
package com.fendebex.bluetooth.transport.nordic

import java.util.concurrent.atomic.AtomicLong

internal fun subscriptionCounterGet(counter: AtomicLong): () -> Long = counter::get
