/*
 * Package-level constants, exposed to Java under the ConnectableDeviceKt class name.
 */
@file:JvmName("ConnectableDeviceKt")

package com.fendebex.devices.arch

const val INVALID_DIS_DATA = "Invalid"
const val MAX_SB_RECONNECTION_ATTEMPTS = 2
