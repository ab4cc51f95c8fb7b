/*
 * Energy actions as plain constants, with ordinals 0 through 3 in listed order.
 */
package com.fendebex.devices.arch.enums

enum class SbEnergyStateAction {
    turnOffScreen,
    furnOnScreen,
    enterSleep,
    powerOff,
}
