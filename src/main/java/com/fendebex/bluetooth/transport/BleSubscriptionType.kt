/*
 * Distinguishes notification subscriptions to a characteristic from indication subscriptions.
 */
package com.fendebex.bluetooth.transport

enum class BleSubscriptionType {
    NOTIFICATION,
    INDICATION
}
