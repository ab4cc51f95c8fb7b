/*
 * Event that names which device type was not discovered in time.
 */
package com.fendebex.devices.eventbus

import com.fendebex.devices.constants.SbDeviceType

data class DeviceNotDiscoveredInTimeEvent(val sbDeviceType: SbDeviceType)
