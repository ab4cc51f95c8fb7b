/*
 * Combines the naming and connection contracts and adds no members of its own.
 */
package com.fendebex.devices.arch

interface TunerDevice: NameableDevice, ConnectableDevice
