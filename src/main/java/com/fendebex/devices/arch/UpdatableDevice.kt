/*
 * Marker contract that requires only the ConnectableDevice members.
 */
package com.fendebex.devices.arch

interface UpdatableDevice: ConnectableDevice
