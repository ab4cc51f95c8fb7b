/*
 * Names the three outcomes of acquiring a settings route: a Nordic admission, a legacy admission,
 * or revocation.
 */
package com.fendebex.pulse.bluetooth.nordic

internal sealed interface NordicSettingsRouteAcquisition {
    data class NordicAdmitted(val admission: NordicSettingsClaimAdmission) : NordicSettingsRouteAcquisition
    data class LegacyAdmitted(val admission: NordicLegacySettingsAdmission) : NordicSettingsRouteAcquisition
    data object Revoked : NordicSettingsRouteAcquisition
}
