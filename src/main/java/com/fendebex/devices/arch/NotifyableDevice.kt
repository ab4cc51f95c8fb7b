/*
 * Marker contract that adds nothing beyond ReadRespondingDevice's name.
 */
package com.fendebex.devices.arch

interface NotifyableDevice: ReadRespondingDevice
