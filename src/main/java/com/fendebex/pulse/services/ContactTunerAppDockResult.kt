/*
 * Outcome of a contact tuner app dock step, with an optional configuration to publish.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration

data class ContactTunerAppDockResult(
    val completed: Boolean,
    val nordicConfigurationToPublish: AppDockConfiguration? = null,
)
