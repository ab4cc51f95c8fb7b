/*
 * Delegates to the service to clear its Nordic forgotten-device projection for one mac address.
 */
package com.fendebex.pulse.services

internal class ForgetDeviceResultAction(
    private val service: MainService,
    private val macAddress: String,
) {
    suspend operator fun invoke() {
        service.clearNordicForgottenDeviceProjection(macAddress)
    }
}
