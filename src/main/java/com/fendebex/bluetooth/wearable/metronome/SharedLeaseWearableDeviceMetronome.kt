/*
 * Exposes a public factory that wraps a delegate metronome with an identity and a lease-activity
 * check.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.wearable.WearableIdentity

fun createSharedLeaseWearableMetronome(
    delegate: WearableDeviceMetronome,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean,
): WearableDeviceMetronome = SharedLeaseWearableMetronome(delegate, identity, isLeaseActive)
