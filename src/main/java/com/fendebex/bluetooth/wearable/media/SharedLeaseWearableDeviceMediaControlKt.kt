/*
 * Builds the lease-gated media control and returns only its interface type; the JvmName annotation
 * fixes the class name that Java callers see.
 */
@file:JvmName("SharedLeaseWearableDeviceMediaControlKt")

package com.fendebex.bluetooth.wearable.media

import com.fendebex.bluetooth.wearable.WearableIdentity

internal fun createSharedLeaseWearableDeviceMediaControl(
    delegate: WearableDeviceMediaControl,
    identity: WearableIdentity,
    isLeaseActive: () -> Boolean,
): WearableDeviceMediaControl = SharedLeaseWearableDeviceMediaControl(delegate, identity, isLeaseActive)
