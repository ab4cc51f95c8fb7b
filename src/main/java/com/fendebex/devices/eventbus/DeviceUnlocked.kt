/*
 * Event with a mutable flag for whether the device is unlocked.
 */
package com.fendebex.devices.eventbus

class DeviceUnlocked(unlocked: Boolean) {

    var isUnlocked: Boolean = unlocked
}
