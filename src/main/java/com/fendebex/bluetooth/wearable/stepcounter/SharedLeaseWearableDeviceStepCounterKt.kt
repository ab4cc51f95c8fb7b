/*
 * Provides a public factory that wraps a step counter in the internal lease-checking wrapper and
 * returns it as the interface type, under a fixed Java-facing class name.
 */
@file:JvmName("SharedLeaseWearableDeviceStepCounterKt")

package com.fendebex.bluetooth.wearable.stepcounter

import com.fendebex.bluetooth.wearable.WearableIdentity

fun createSharedLeaseWearableStepCounter(
    delegate: WearableDeviceStepCounter,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean,
): WearableDeviceStepCounter = SharedLeaseWearableDeviceStepCounter(
    delegate = delegate,
    identity = identity,
    isLeaseActive = isLeaseActive,
)
