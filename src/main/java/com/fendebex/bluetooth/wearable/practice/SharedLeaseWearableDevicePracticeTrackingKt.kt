/*
 * Gives this file's top-level functions the JVM class name
 * SharedLeaseWearableDevicePracticeTrackingKt.
 */
@file:JvmName("SharedLeaseWearableDevicePracticeTrackingKt")

package com.fendebex.bluetooth.wearable.practice

import com.fendebex.bluetooth.wearable.WearableIdentity

/**
 * Builds the lease-gated wrapper and returns it typed as the interface.
 */
internal fun createSharedLeaseWearablePracticeTracking(
    delegate: WearableDevicePracticeTracking,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean,
): WearableDevicePracticeTracking = SharedLeaseWearableDevicePracticeTracking(
    delegate = delegate,
    identity = identity,
    isLeaseActive = isLeaseActive,
)
