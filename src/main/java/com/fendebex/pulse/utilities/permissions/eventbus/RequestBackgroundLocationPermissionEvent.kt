/*
 * Defines a class carrying one read-only Boolean, handled, set at construction.
 */
package com.fendebex.pulse.utilities.permissions.eventbus

class RequestBackgroundLocationPermissionEvent(val handled: Boolean)
