/*
 * Bundles a read-only handled flag with a macAddress string, both fixed at construction.
 */
package com.fendebex.pulse.utilities.permissions.eventbus

class RequestNotificationPermissionsEvent(val handled: Boolean, val macAddress: String)
