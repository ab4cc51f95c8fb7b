/*
 * Defines a callable step whose invocation does nothing and returns immediately.
 */
package com.fendebex.bluetooth.wearable.stepcounter

private class EmptyEventsStep {
    suspend operator fun invoke() {
    }
}
