/*
 * Turns a batch of scan discoveries into device models, keeping one entry per address.
 * Non-connectable entries are dropped, and so are recovery advertisements that lack the Core DFU
 * service. A recovery advertisement becomes an update-mode CoreDevice at the address one below the
 * advertised one. Any other entry is classified by its primary services and named from the decoded
 * manufacturer identity, the advertised name or a per-product default. Unknown products yield no
 * device.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.DiscoveredWearable
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.CoreAdvertisementIdentity
import com.fendebex.bluetooth.wearable.profile.DeviceProfileDecoders
import com.fendebex.bluetooth.wearable.profile.ProfileDecodeResult
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier

internal object NordicScannedDeviceMapper {
    /**
     * Sorting by address and then by newest timestamp makes distinctBy keep the freshest entry.
     * For example, entries at 100 and 200 for one address keep 200. Deduplication runs before
     * filtering, so if the newest entry is not connectable, that address produces nothing, even
     * when an older entry was connectable.
     */
    fun map(discoveries: List<DiscoveredWearable>): List<SbDevice> =
        discoveries
            .asSequence()
            // Select the freshest item per address deterministically before
            // allocating any product model.
            .sortedWith(
                compareBy<DiscoveredWearable> { it.identity.address }
                    .thenByDescending { it.timestampMillis },
            )
            .distinctBy { it.identity.address }
            .filter {
                // Recovery advertisements are kept only when they carry the Core DFU service.
                it.isConnectable &&
                    (!it.isInRecoveryMode || isSupportedCoreRecoveryAdvertisement(it))
            }
            .mapNotNull(::mapOne)
            .toList()

    private fun mapOne(discovery: DiscoveredWearable): SbDevice? {
        if (discovery.isInRecoveryMode) {
            // Recovery entries skip product detection. They fall back to "Fendebex Update" when no
            // name is advertised.
            return CoreDevice(
                macAddress = originalCoreAddress(discovery.identity.address),
                name = discovery.advertisedName ?: "Fendebex Update",
                productIdentifier = CoreProductIdentifier.CORE,
                isUpdateMode = true,
            )
        }
        val fallbackProduct = WearableProduct.fromPrimaryServices(discovery.serviceUuids)
        // Only UNKNOWN has no default name, so unknown products return null here.
        val fallbackName = fallbackProduct.defaultName() ?: return null
        val name = discovery.normalizedAdvertisedName(fallbackProduct, fallbackName)

        return when (fallbackProduct) {
            WearableProduct.PULSE -> PulseDevice(discovery.identity.address, name)
            WearableProduct.CORE -> CoreDevice(
                discovery.identity.address,
                name,
                CoreProductIdentifier.CORE,
                false,
            )
            WearableProduct.CORE_TWO -> CoreDevice(
                discovery.identity.address,
                name,
                CoreProductIdentifier.CORE2,
                false,
            )
            WearableProduct.SPARK -> CoreDevice(
                discovery.identity.address,
                name,
                CoreProductIdentifier.SPARK,
                false,
            )
            WearableProduct.UNKNOWN -> null
        }
    }

    /**
     * Prefer the scan-only manufacturer identity for known product names, but
     * preserve the advertised name for Pulse and disagreeing manufacturer
     * payloads. A truncated "Core Ste" name is expanded per product.
     */
    private fun DiscoveredWearable.normalizedAdvertisedName(
        fallbackProduct: WearableProduct,
        fallbackName: String,
    ): String {
        val manufacturerName =
            when (fallbackProduct) {
                WearableProduct.PULSE,
                WearableProduct.UNKNOWN,
                -> null
                WearableProduct.CORE,
                WearableProduct.CORE_TWO,
                WearableProduct.SPARK,
                -> {
                    // The decoded display name is used only when the decoded product matches the
                    // service-derived product and no name error was reported. Otherwise the raw
                    // advertised name is used.
                    when (
                        val result =
                            DeviceProfileDecoders.decodeCoreAdvertisement(
                                manufacturerData = manufacturerData,
                                advertisedName = advertisedName,
                            )
                    ) {
                        is ProfileDecodeResult.Success ->
                            result.value
                                .takeIf {
                                    it.product == fallbackProduct &&
                                        it.displayNameError == null
                                }
                                ?.displayName
                        is ProfileDecodeResult.Failure -> null
                    }
                }
            }
        // Trailing NUL characters are stripped. A blank or missing result becomes null, which
        // leads to the default name.
        val name = (manufacturerName ?: advertisedName)
            ?.trimEnd('\u0000')
            ?.takeIf { it.isNotBlank() }
        // A null name compares unequal here. A truncated "Core Ste" becomes "Core Steel" or "Core
        // Steel 2". For Spark it becomes the default "Spark".
        return if (name.equals("Core Ste", ignoreCase = true)) {
            when (fallbackProduct) {
                WearableProduct.CORE -> "Core Steel"
                WearableProduct.CORE_TWO -> "Core Steel 2"
                else -> fallbackName
            }
        } else {
            name ?: fallbackName
        }
    }

    /** The bootloader advertises at the original address plus one in the last octet. */
    private fun originalCoreAddress(bootloaderAddress: String): String {
        // The last two characters are read as a hex octet. If they are not hex, the address is
        // returned unchanged.
        val lastOctet = bootloaderAddress.takeLast(2).toIntOrNull(16) ?: return bootloaderAddress
        // Subtracts one with wraparound: "0A" becomes "09" and "00" becomes "FF". The result is
        // zero-padded and uppercased.
        val originalLastOctet = (lastOctet + 255) % 256
        return bootloaderAddress
            .dropLast(2)
            .plus(originalLastOctet.toString(16).padStart(2, '0').uppercase())
    }

    /** Requires the Core DFU service among the advertised service UUIDs. */
    private fun isSupportedCoreRecoveryAdvertisement(
        discovery: DiscoveredWearable,
    ): Boolean = discovery.serviceUuids.contains(FendebexGattProfile.CORE_DFU_SERVICE)

    private fun WearableProduct.defaultName(): String? =
        when (this) {
            WearableProduct.PULSE -> "Pulse"
            WearableProduct.CORE -> "Core"
            WearableProduct.CORE_TWO -> "Core 2"
            WearableProduct.SPARK -> "Spark"
            WearableProduct.UNKNOWN -> null
        }
}
