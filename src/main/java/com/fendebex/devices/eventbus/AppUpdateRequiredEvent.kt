/*
 * Event with no fields; posting the type itself is the signal.
 */
package com.fendebex.devices.eventbus

class AppUpdateRequiredEvent
