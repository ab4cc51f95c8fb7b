/*
 * Holds the identity decoded from a core advertisement, plus any display-name decoding error.
 */
package com.fendebex.bluetooth.wearable.profile

data class CoreAdvertisementIdentity(
    val product: WearableProduct,
    val serialNumber: String,
    val displayName: String?,
    val variant: CoreAdvertisementVariant,
    val displayNameError: ProfileDecodeError? = null,
) {
    /**
     * Gives only lengths and presence for serial number and display name, keeping their text out
     * of this output.
     */
    override fun toString(): String =
        "CoreAdvertisementIdentity(product=$product, serialNumberLength=${serialNumber.length}, " +
            "displayNamePresent=${displayName != null}, displayNameLength=${displayName?.length ?: 0}, " +
            "variant=$variant, displayNameError=$displayNameError)"
}
