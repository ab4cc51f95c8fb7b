/*
 * Charger states a device can be in, from unplugged to fully charged.
 */
package com.fendebex.bluetooth.wearable.profile

enum class DeviceChargerState { UNPLUGGED, CHARGING, FULLY_CHARGED }
