/*
 * A single-use token for one submission. Releasing it twice fails. The one allowed release
 * decrements the claim's in-flight count, which can complete the claim's drain once it is revoked.
 */
package com.fendebex.pulse.bluetooth.nordic

/** Permission to submit exactly one ownership-bearing settings revision. */
internal class NordicSettingsClaimAdmission(
    val claim: NordicSettingsClaim,
) {
    private val releaseLock = Any()
    private var released = false

    fun release() {
        synchronized(releaseLock) {
            check(!released) {
                "Nordic settings claim admission was released more than once."
            }
            released = true
        }
        // The flag is set under this lock before the claim is notified, so a second release fails
        // without touching the claim's count.
        claim.releaseSubmission()
    }
}
