/*
 * Marker contract that adds nothing beyond NameableDevice's name.
 */
package com.fendebex.devices.arch

interface ReadRespondingDevice: NameableDevice
