/*
 * Power states with undefined at ordinal 0 and no conversion helpers.
 */
package com.fendebex.devices.arch.enums

enum class SbPowerState {
    undefined, screenOn, screenOff, sleepMode, deepSleepMode
}
