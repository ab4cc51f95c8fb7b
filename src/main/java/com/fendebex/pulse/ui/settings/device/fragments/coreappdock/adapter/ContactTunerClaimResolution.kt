/*
 * Result of checking a contact tuner claim; UNKNOWN covers neither outcome confirmed.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter

enum class ContactTunerClaimResolution {
    CONFIRMED_OWNED,
    CONFIRMED_UNCLAIMED,
    UNKNOWN
}
