/*
 * One-method listener to be told that all permissions are granted.
 */
package com.fendebex.pulse.ui.onboarding.core2.onboarding_interface

interface DevicePermissionCheckerListener {
    fun allPermissionsGranted()
}
