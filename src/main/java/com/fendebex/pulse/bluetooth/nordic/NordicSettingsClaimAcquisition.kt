package com.fendebex.pulse.bluetooth.nordic

/** Result of trying to acquire a settings claim admission. */
internal sealed interface NordicSettingsClaimAcquisition {
    /**
     * The holder must release this admission exactly once.
     */
    data class Admitted(val admission: NordicSettingsClaimAdmission) :
        NordicSettingsClaimAcquisition

    data object NotClaimed : NordicSettingsClaimAcquisition

    /** The claim that would carry the write has already been revoked. */
    data object Revoked : NordicSettingsClaimAcquisition
}
