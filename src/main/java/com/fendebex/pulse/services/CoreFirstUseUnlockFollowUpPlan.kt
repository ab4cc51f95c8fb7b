/*
 * Holds three flags for the follow-up steps to take after a first-use unlock.
 */
package com.fendebex.pulse.services

internal data class CoreFirstUseUnlockFollowUpPlan(
    val publishLegacyUnlock: Boolean,
    val restoreContactTunerAfterReset: Boolean,
    val refreshContactTunerNormally: Boolean,
)
