/*
 * Reads and writes the contact tuner unlock flag on whichever CoreDevice instance currently stands
 * for a target, switching to mainDispatcher for each access. The dispatcher defaults to
 * Main.immediate, and the device list is supplied by an injectable function. currentDevice looks
 * in the connected-devices list for entries with the same MAC and then checks the device with
 * matchesCurrentGeneration.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NordicContactTunerDeviceProjection(
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val connectedDevices: () -> List<SbDevice> = {
        ConnectedDevicesLiveData.get().value.orEmpty()
    },
) {
    suspend fun isUnlocked(
        target: CoreDevice,
        normalizedSerialNumber: String,
    ): Boolean = withContext(mainDispatcher) {
        currentDevice(target, normalizedSerialNumber)?.isContactTunerUnlocked == true
    }

    suspend fun updateUnlocked(
        target: CoreDevice,
        normalizedSerialNumber: String,
        isUnlocked: Boolean,
    ): String? = withContext(mainDispatcher) {
        // Returns the MAC of the device that was updated, or null when nothing qualified, so the
        // caller can tell whether the write took place.
        currentDevice(target, normalizedSerialNumber)?.also { device ->
            device.isContactTunerUnlocked = isUnlocked
        }?.macAddress
    }

    private fun currentDevice(
        target: CoreDevice,
        normalizedSerialNumber: String,
    ): CoreDevice? {
        val matches = connectedDevices()
            .filter { it.macAddress.equals(target.macAddress, ignoreCase = true) }
        // With no listed match, the passed target is used if it qualifies. With one match, that
        // entry must be a CoreDevice and must qualify. With two or more, the result is null.
        return when (matches.size) {
            0 -> target.takeIf { matchesCurrentGeneration(target, normalizedSerialNumber) }
            1 -> (matches.single() as? CoreDevice)
                ?.takeIf { matchesCurrentGeneration(it, normalizedSerialNumber) }
            else -> null
        }
    }

    // All three must hold: connectionState equals 4, the normalized serial equals the caller's,
    // and the product is CORE2 or SPARK.
    private fun matchesCurrentGeneration(
        device: CoreDevice,
        normalizedSerialNumber: String,
    ): Boolean =
        device.connectionState == 4 &&
            normalizedSerial(device.serialNumber) == normalizedSerialNumber &&
            supportsContactTunerRestore(device)

    private fun supportsContactTunerRestore(device: CoreDevice): Boolean =
        device.productIdentifer == CoreProductIdentifier.CORE2 ||
            device.productIdentifer == CoreProductIdentifier.SPARK

    private fun normalizedSerial(value: String): String? = value
        .trim { it == '\u0000' || it.isWhitespace() }
        .takeIf(String::isNotEmpty)
}
