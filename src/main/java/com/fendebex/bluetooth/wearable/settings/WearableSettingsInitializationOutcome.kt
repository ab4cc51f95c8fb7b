/*
 * Records whether settings initialization performed the first-use unlock; NONE means it did not.
 */
package com.fendebex.bluetooth.wearable.settings

data class WearableSettingsInitializationOutcome(
    val didPerformFirstUseUnlock: Boolean
) {
    companion object {
        val NONE = WearableSettingsInitializationOutcome(false)
    }
}
