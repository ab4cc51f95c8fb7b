/*
 * Contract for a device that carries three accent colors as SbDeviceColor values.
 */
package com.fendebex.devices.arch

import com.fendebex.devices.arch.data.SbDeviceColor

interface HexColorDevice {
    var colorAccent1: SbDeviceColor
    var colorAccent2: SbDeviceColor
    var colorAccent3: SbDeviceColor
}
