/*
 * End states of a manual contact tuner claim, from completion through pending restore.
 */
package com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter

enum class ContactTunerManualClaimOutcome {
    COMPLETED,
    REJECTED,
    PREPARATION_FAILED,
    CLAIM_STATUS_UNKNOWN,
    RESTORE_PENDING
}
