/*
 * Declares an enum whose only constant is NORDIC.
 */
package com.fendebex.devices.events

/**
 * Adding constants breaks exhaustive `when` expressions over this enum.
 */
enum class DeviceConnectionTransport { NORDIC }
