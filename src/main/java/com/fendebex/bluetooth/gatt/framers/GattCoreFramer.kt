package com.fendebex.bluetooth.gatt.framers

import com.fendebex.commons.constants.MetronomeConstants
import com.fendebex.commons.util.toFloat
import com.fendebex.commons.util.padArrayWithZerosToFitDesiredSize
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbDeviceMetronomeModalityFlags
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.utilities.byteToUnsignedInt

import com.fendebex.bluetooth.bledevices.profile.Core2Profile
import com.fendebex.bluetooth.bledevices.profile.CoreProfile
import com.fendebex.bluetooth.bledevices.profile.SparkProfile
import com.fendebex.bluetooth.gatt.contracts.GattFramerListener
import com.fendebex.bluetooth.gatt.contracts.arch.GattManagerContract
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.devices.arch.enums.SbSystemOperations
import java.util.Date
import java.util.UUID

import kotlin.jvm.JvmStatic

/**
 * Parsers for packets received from the device.
 */
class GattCoreFramer private constructor() {

    private var gattManager: GattManagerContract? = null

    var bleListener: GattFramerListener? = null

    constructor(gattManager: GattManagerContract) : this() {
        this.gattManager = gattManager
    }

    /**
     * Routes a Core-family packet by its characteristic. Packets from an address the manager does
     * not hold, or arriving with no listener set, are dropped.
     */
    fun parseData(deviceId: String?, data: ByteArray?, gattCharacteristicUUID: UUID?) {
        if (deviceId == null || data == null || gattManager?.getDevice(deviceId) == null) return
        val listener = bleListener ?: return

        when (gattCharacteristicUUID) {
            // One byte: 1 is playing, 2 is paused.
            CoreProfile.MetronomeService.PlayPause.uuid ->
                if (data.size == 1 && data[0] in 1..2) {
                    listener.onPlayPausePackageReceived(deviceId, data[0] == 1.toByte())
                }

            CoreProfile.MetronomeService.Configuration.uuid ->
                listener.onMetronomeConfigurationPackageReceived(deviceId, parseMetronomeConfigurationPackage(data))

            // Only the request-song-index frame is read: the command, then a little-endian 16-bit
            // index.
            CoreProfile.MetronomeService.SetlistControl.uuid ->
                if (data.size == 3 && byteToUnsignedInt(data[0]) == SetlistControlCommand.REQUEST_SONG_INDEX.command) {
                    listener.onSetlistControlCommand(byteToUnsignedInt(data[1]) or (byteToUnsignedInt(data[2]) shl 8))
                }

            // One byte, the ordinal of the operation.
            CoreProfile.OperationService.SystemOperation.uuid,
            Core2Profile.OperationService.SystemOperation.uuid,
            SparkProfile.OperationService.SystemOperation.uuid ->
                when (data.singleOrNull()?.let { SbSystemOperations.values().getOrNull(byteToUnsignedInt(it)) }) {
                    SbSystemOperations.SB_PLAY_RING_TONE -> listener.onPlayRingToneCommand(deviceId)
                    SbSystemOperations.SB_SYSTEM_OPERATION_VOLUNTARY_DISCONNECTION ->
                        listener.onVoluntaryDisconnectionPackageReceived(deviceId)
                    else -> Unit
                }

            CoreProfile.OperationService.UserInstallationId.uuid,
            Core2Profile.OperationService.UserInstallationId.uuid,
            SparkProfile.OperationService.UserInstallationId.uuid ->
                listener.onUserInstallationIdReceived(deviceId, String(data, Charsets.UTF_8))

            // The first byte is the media command.
            CoreProfile.OperationService.AndroidMediaControl.uuid,
            Core2Profile.OperationService.AndroidMediaControl.uuid,
            SparkProfile.OperationService.AndroidMediaControl.uuid ->
                if (data.isNotEmpty()) listener.onMediaControlCommand(byteToUnsignedInt(data[0]))

            Core2Profile.OperationService.StepCounter.uuid ->
                listener.onReceivedStepCounterData(deviceId, parsePedometerData(data))

            else -> Unit
        }
    }

    /**
     * Records one hourly bucket: parsePedometerData always sets endDate to one hour after
     * startDate.
     */
    data class StepRecord(val startDate: Date, val endDate: Date, val steps: Int)


    companion object {
        @JvmStatic
        fun parsePedometerData(data: ByteArray): List<StepRecord> {
            val recordSize = 8 // Two 4-byte little-endian fields: start timestamp and steps
            val records = mutableListOf<StepRecord>()

            // Offsets run 0, 8, 16 and so on. Empty input yields an empty list.
            val progression = data.indices step recordSize
            for (offset in progression) {
                val nextOffset = offset + recordSize
                // Skips a trailing partial record. For example, 20 bytes yield two records and the
                // last 4 bytes are ignored.
                if (nextOffset <= data.size) {
                    // Reads as a Long so that a start above 0x7FFFFFFF stays positive. For
                    // example, bytes 10 0E 00 00 give 3600 seconds.
                    val startTimeStamp = (data[offset].toLong() and 0xFF) or
                        ((data[offset + 1].toLong() and 0xFF) shl 8) or
                        ((data[offset + 2].toLong() and 0xFF) shl 16) or
                        ((data[offset + 3].toLong() and 0xFF) shl 24)

                    val steps = (data[offset + 4].toInt() and 0xFF) or
                        ((data[offset + 5].toInt() and 0xFF) shl 8) or
                        ((data[offset + 6].toInt() and 0xFF) shl 16) or
                        ((data[offset + 7].toInt() and 0xFF) shl 24)

                    // The end timestamp is always one hour after the start timestamp.
                    val endTimeStamp = startTimeStamp + 3600

                    // Date takes milliseconds, so the seconds are multiplied by 1000.
                    records.add(
                        StepRecord(
                            Date(startTimeStamp * 1000),
                            Date(endTimeStamp * 1000),
                            steps
                        )
                    )
                }
            }
            return records
        }

        /**
         * Byte 4 holds beats-per-measure minus 1 in its high nibble and log2 of the beat unit in
         * its low nibble, so 0x32 gives 4/4. Throws IllegalArgumentException for short input or a
         * bad signature, and IllegalStateException when no subdivision matches.
         */
        @JvmStatic
        fun parseMetronomeConfigurationPackage(data: ByteArray): SbMetronomeData {
            // Ensure the packet is at least 15 bytes to cover the fixed fields (without variable part)
            require(data.size >= 15) { "Metronome configuration packet is too short." }

            // Decode Beats-Per-Measure (numerator)
            val beatsPerMeasure = Math.abs(data[4].toInt().ushr(4) and 0x0F) + 1

            // Decode note value (denominator)
            // First we get the NoteValue (4 right bits) and we calculate 2^noteValue to get real NoteValue
            val beatUnit = 1 shl (data[4].toInt() and 0x0F)

            // Check that numerator and denominator are valid
            require(beatsPerMeasure in 1 until 17) { "Invalid numerator: $beatsPerMeasure" }
            // The low nibble must be 0 to 3, giving a beat unit of 1, 2, 4 or 8.
            require(beatUnit in 1 until 9) { "Invalid denominator: $beatUnit" }

            // Initialize the accents array with zeros (a 2-bit value for each beat)
            val accentsArray = IntArray(beatsPerMeasure) { 0 }

            // Get accent values from bits
            for (i in 0 until beatsPerMeasure) {
                // Packs four 2-bit accents per byte from byte 5, first beat in the top bits. Beat
                // 5 reads bits 5-4 of byte 6, and 16 beats span bytes 5-8.
                accentsArray[i] = (data[5 + (i / 4)].toInt().ushr(6 - (2 * (i % 4)))) and 0x03
            }

            // Initialize the subdivision array with a default subdivision value.
            val subdivisionArray = MutableList(16) { MetronomeConstants.encodedSubdivisions[0] }

            // Ends as the last beat's subdivision identifier. beatsPerMeasure is at least 1, so
            // the loop always overwrites it.
            var subdivisionIdentifier = 1
            // Process subdivisions and create the corresponding SbEncodedSubdivision objects
            for (i in 0 until beatsPerMeasure) {
                var tempValue = 0

                // Extract 3 bits from each subdivision from a byte
                for (j in 0 until 3) {
                    // 3-bit fields are packed most-significant-bit first from byte 9, so 16 beats
                    // use bytes 9-14. The field value plus 1 is the tacton count, matched with the
                    // pattern byte at 15 + i.
                    val bitIndex = i * 3 + j // bit index from 0 to 47
                    val byteIndex = 9 + (bitIndex / 8) // position in byte

                    // Put the bits in the right place in tempValue (left to right)
                    tempValue = tempValue or (((data[byteIndex].toInt() ushr (7 - (bitIndex % 8))) and 0x01) shl (2 - j))
                }

                // Loop through the known subdivision patterns to find a match for the current beat's subdivision.
                val subdivision = MetronomeConstants.encodedSubdivisions.firstOrNull { subdivision ->
                    subdivision.numberOfTactons == (tempValue + 1) && subdivision.pattern == data[15 + i]
                } ?: error("No matching subdivision found.")

                // Add the found subdivision to the array.
                subdivisionArray[i] = subdivision
                subdivisionIdentifier = subdivision.identifier
            }

            // Decode offset (bytes 0 to 3)
            val offset = data.copyOfRange(0, 4).toFloat()

            // The subdivision list always has 16 entries. Slots past beatsPerMeasure keep
            // encodedSubdivisions[0].
            val sbMetronomeData = SbMetronomeData(
                bpm = offset,
                numerator = beatsPerMeasure,
                denominator = beatUnit,
                accentsArray = accentsArray.padArrayWithZerosToFitDesiredSize(16),
                subdivisionIdentifier = subdivisionIdentifier,
                encodedSubdivisionsList = subdivisionArray
            )

            return sbMetronomeData
        }

        /**
         * Fixed layout: byte 0 modality flags, bytes 1-4, 5-8 and 9-12 the three colors, 13-15
         * haptic effect IDs, 16 LED brightness, 17 volume. Bytes are read unsigned, so 0xFF is
         * 255.
         */
        @JvmStatic
        fun parseMetronomeSettingsPackage(data: ByteArray): SbMetronomeSettings {
            // Ensure the packet is at least 18 bytes (fixed length of the packet).
            require(data.size >= 18) { "Metronome settings packet is too short." }

            // Parse the color fields
            val firstBeatColor = SbDeviceColor(data[1], data[2], data[3], data[4])
            val otherBeatsColor = SbDeviceColor(data[5], data[6], data[7], data[8])
            val mutedBeatsColor = SbDeviceColor(data[9], data[10], data[11], data[12])

            // Parse the flags to determine metronome functionality
            val metronomeFlags = SbDeviceMetronomeModalityFlags.toModality(byteToUnsignedInt(data[0]))
            val waveformId = SbHapticEffect.fromInt(byteToUnsignedInt(data[13]))
            val waveformIdOtherBeats = SbHapticEffect.fromInt(byteToUnsignedInt(data[14]))
            val playedAccent = SbHapticEffect.fromInt(byteToUnsignedInt(data[15]))

            // The sound fields store the SbHapticEffect ordinal returned by fromInt, not the raw
            // byte.
            val metronomeSettings = SbMetronomeSettings(
                metronomeModality = metronomeFlags,
                colorAccent1 = firstBeatColor,
                colorAccent2 = otherBeatsColor,
                colorAccent3 = mutedBeatsColor,
                hapticEffectAccent1 = waveformId.ordinal,
                hapticEffectAccent2 = waveformIdOtherBeats.ordinal,
                hapticEffectAccent3 = playedAccent.ordinal
            )

            return metronomeSettings
        }
    }

}
