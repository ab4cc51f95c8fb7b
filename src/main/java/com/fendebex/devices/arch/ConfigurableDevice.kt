/*
 * Writable device that also holds a user installation id and a nullable owner-use flag.
 */
package com.fendebex.devices.arch

interface ConfigurableDevice: WritableDevice {
    var userInstallationId: String
    var isInUseByOwner: Boolean?
}
