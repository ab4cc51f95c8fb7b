/*
 * The two states a contact tuner pending restore can be in.
 */
package com.fendebex.pulse.services

enum class ContactTunerPendingRestoreState {
    CLAIM_IN_PROGRESS,
    RESTORE_PENDING,
}
