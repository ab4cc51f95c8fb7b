/*
 * Turns metronome requests into Bluetooth LE write commands that suit the product family of the
 * connected wearable. Each public method branches on WearableProduct. A supported CORE, CORE_TWO
 * or SPARK product gets writes with response to its own characteristics. PULSE gets writes without
 * response to one shared command characteristic. Any other case returns an unsupported failure.
 * The payload bytes come from the Core and Pulse packages builders, and private helpers reject
 * empty packets and copy the bytes into a Command. Results are BleResult values holding either one
 * Command or an ordered list of them, and the object keeps no state between calls.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.gatt.GattCorePackagesBuilder
import com.fendebex.bluetooth.gatt.GattPulsePackagesBuilder
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.utils.multipacket.SbMultipacket
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleFailure
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.transport.BleWriteType
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.SbDeviceModality

import java.util.Locale
import java.util.UUID

object WearableMetronomeCommandCodec {

    /**
     * Exact byte length that singleCoreCommand demands of a Core-family CONFIGURATION payload. Any
     * other length, such as 31 or 33 bytes, fails with INVALID_DEVICE_SETTING_DATA.
     */
    private const val CORE_CONFIGURATION_SIZE = 32
    /**
     * The FLAG_ values are distinct single bits of configurationChangedFlags, so callers combine
     * them with OR. pulseConfiguration tests each bit with a bitwise and. For example, flags 9 (8
     * or 1) selects the BPM and accent writes and skips time signature and subdivisions.
     */
    private const val FLAG_ACCENTS = 8
    private const val FLAG_BPM = 1
    private const val FLAG_SUBDIVISIONS = 4
    private const val FLAG_TIME_SIGNATURE = 2

    /**
     * Tags each Command, and its lowercased name ends the domain string of any failure. Some tags
     * are shared: both read requests use PULSE_SETTINGS_READ, powerOff and releaseInteractionLock
     * both emit INTERACTION_LOCK, the preview step of hapticEffects reuses HAPTIC_PREVIEW, and
     * every Pulse configuration write is CONFIGURATION.
     */
    enum class Operation {
        CONFIGURATION,
        SETTINGS,
        PLAY_STATE,
        TAP_TIMER,
        TAPPING_COLOR,
        STATUS_COLOR,
        LED_FOLLOW,
        TAP_LINEAR_REGRESSION,
        PULSE_SETTINGS_READ,
        TAP_FEEDBACK,
        RETAIN_SETTINGS,
        SYNC_BEAT_TIME,
        TIMESTAMP_SYNC_REQUEST,
        HAPTIC_PREVIEW,
        HAPTIC_EFFECTS,
        MODALITY,
        ACCENT_COLOR,
        CLASSIC_SYNC_REQUEST,
        CLASSIC_SYNC_SKEW,
        MODE_CHANGE,
        COLOR_PREVIEW,
        SETLIST_CONTROL,
        SETLIST_DATA,
        VIBRATION,
        DISCREET_MODE,
        INTERACTION_LOCK,
        INTERACTION_LIGHTS,
        USER_NOTIFICATION,
        RINGTONE_STARTED,
        POWER_OFF,
        VOLUNTARY_DISCONNECT,
        MULTILINK_AWARENESS,
        ADVERTISEMENT_COLOR
    }

    /**
     * One characteristic write, ready for the transport. Every Core-family command built here is
     * WITH_RESPONSE and every Pulse command is WITHOUT_RESPONSE. The builders copy the bytes
     * before storing them, so a builder's or caller's array can change later without changing the
     * Command.
     */
    data class Command(
        val operation: Operation,
        val characteristic: BleCharacteristic,
        val payload: ByteArray,
        val writeType: BleWriteType
    ) {
        /**
         * Returns a new array on each call, so a caller that edits the result leaves the stored
         * payload untouched.
         */
        fun payloadCopy(): ByteArray = payload.copyOf()

        // The payload is compared by content, matching the hash.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Command) return false
            return operation == other.operation &&
                characteristic == other.characteristic &&
                payload.contentEquals(other.payload) &&
                writeType == other.writeType
        }

        /**
         * A data class compares and hashes a ByteArray property by reference, so without these
         * overrides two commands with identical bytes would be unequal. The hash folds the same
         * four fields as equals, with the multiplier 31, so equal commands always hash equally.
         */
        override fun hashCode(): Int {
            var result = operation.hashCode()
            result = 31 * result + characteristic.hashCode()
            result = 31 * result + payload.contentHashCode()
            result = 31 * result + writeType.hashCode()
            return result
        }
    }

    /**
     * Only the PULSE path reads configurationChangedFlags, countInEnabled,
     * supportsFloatingPointBpm and pulseLatencyMs. The Core-family path sends the whole data in
     * one packet that must be exactly 32 bytes, and it honours updateOnlyAlgorithm,
     * supportsMetaFlags and the MIDI clock flag.
     */
    fun configuration(
        product: WearableProduct,
        data: SbMetronomeData,
        configurationChangedFlags: Int,
        countInEnabled: Boolean,
        updateOnlyAlgorithm: Boolean = false,
        supportsMetaFlags: Boolean = false,
        isMidiClockInputSyncConnected: Boolean = false,
        supportsFloatingPointBpm: Boolean = false,
        pulseLatencyMs: Float = 0f
    ): BleResult<List<Command>> = when (product) {
        // A failure from singleCoreCommand is returned unchanged. A success is wrapped in a
        // one-element list, so both families give the caller the same list-shaped result.
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> when (
            val result = singleCoreCommand(
                operation = Operation.CONFIGURATION,
                product = product,
                characteristicUuid = FendebexGattProfile.CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID,
                payload = GattCorePackagesBuilder.buildMetronomeConfigurationData(
                    data,
                    updateOnlyAlgorithm,
                    supportsMetaFlags,
                    isMidiClockInputSyncConnected
                )
            )
        ) {
            is BleResult.Failure -> result
            is BleResult.Success -> BleResult.Success(listOf(result.value))
        }

        // Pulse gets one separate write per changed field rather than a single block; see
        // pulseConfiguration for the order and the empty case.
        WearableProduct.PULSE -> pulseConfiguration(
            data = data,
            flags = configurationChangedFlags,
            countInEnabled = countInEnabled,
            supportsFloatingPointBpm = supportsFloatingPointBpm,
            pulseLatencyMs = pulseLatencyMs
        )

        WearableProduct.UNKNOWN -> unsupported(product, Operation.CONFIGURATION)
    }

    /**
     * Core-family only. Because the operation is SETTINGS, singleCoreCommand checks only that the
     * payload is not empty; the 32-byte rule applies to CONFIGURATION alone.
     */
    fun settings(
        product: WearableProduct,
        settings: SbMetronomeSettings
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreCommand(
            operation = Operation.SETTINGS,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_METRONOME_SETTINGS_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildMetronomeSettingsData(settings)
        )

        WearableProduct.PULSE,
        WearableProduct.UNKNOWN -> unsupported(product, Operation.SETTINGS)
    }

    fun playState(
        product: WearableProduct,
        isPlaying: Boolean,
        bar: Int?
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreCommand(
            operation = Operation.PLAY_STATE,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildOnOffValue(isPlaying)
        )

        // The bar goes into the packet only when playing and bar is non-null. A pause, or a play
        // with a null bar, sends the plain on/off value. For example, isPlaying false with bar 3
        // still yields the plain value.
        WearableProduct.PULSE -> pulseCommand(
            Operation.PLAY_STATE,
            if (bar == null || !isPlaying) {
                GattPulsePackagesBuilder.getInstance().buildOnOffValue(isPlaying)
            } else {
                GattPulsePackagesBuilder.getInstance().buildOnOffValueWithBeat(isPlaying, bar)
            }
        )

        WearableProduct.UNKNOWN -> unsupported(product, Operation.PLAY_STATE)
    }

    /**
     * Pulse only. supportsImprovedTapTempo defaults to true, so callers must pass false explicitly
     * to get the fallback payload.
     */
    fun tapTimer(
        product: WearableProduct,
        enabled: Boolean,
        supportsImprovedTapTempo: Boolean = true
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.TAP_TIMER,
            if (supportsImprovedTapTempo) {
                GattPulsePackagesBuilder.getInstance().buildTapTimerActive(enabled)
            } else {
                // The fallback encodes the request through the mute-modality builder, with the
                // VISUAL modality's ordinal as the modality argument and enabled as the mute flag.
                GattPulsePackagesBuilder.getInstance().buildMetronomeMuteModalityData(enabled, SbDeviceModality.VISUAL.ordinal)
            }
        )

        else -> unsupported(product, Operation.TAP_TIMER)
    }

    /**
     * Unlike statusColor, this passes a fixed identifier to the RGBW builder rather than a caller
     * value, so no range check is needed.
     */
    fun tappingColor(
        product: WearableProduct,
        color: SbDeviceColor
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.TAPPING_COLOR,
            GattPulsePackagesBuilder.getInstance().buildRgbwColor(6, color, false)
        )

        else -> unsupported(product, Operation.TAPPING_COLOR)
    }

    fun statusColor(
        product: WearableProduct,
        identifier: Int,
        color: SbDeviceColor
    ): BleResult<Command> = when {
        // The identifier is checked before the product, so an out-of-range value such as 256 or -1
        // reports invalid data even for a product that would be unsupported. That failure is not
        // retryable, while an unsupported failure is.
        identifier !in 0..255 -> invalidRequest(
            Operation.STATUS_COLOR,
            product,
            "Pulse status color identifier is invalid."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.STATUS_COLOR,
                GattPulsePackagesBuilder.getInstance().buildRgbwColor(identifier, color, false)
            )

            else -> unsupported(product, Operation.STATUS_COLOR)
        }
    }

    fun ledFollow(
        product: WearableProduct,
        enabled: Boolean
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.LED_FOLLOW,
            GattPulsePackagesBuilder.getInstance().buildLedFollowSetting(enabled)
        )

        else -> unsupported(product, Operation.LED_FOLLOW)
    }

    /**
     * Takes no data: the builder produces a fixed request, and pulseCommand only guards against it
     * being empty.
     */
    fun tapLinearRegression(product: WearableProduct): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.TAP_LINEAR_REGRESSION,
            GattPulsePackagesBuilder.getInstance().buildTapInsteadBpmTempoTap()
        )

        else -> unsupported(product, Operation.TAP_LINEAR_REGRESSION)
    }

    fun pulseReadRequest(
        product: WearableProduct,
        identifier: Int
    ): BleResult<Command> = when {
        // Identifier range 0 to 255 is enforced before the product check, the same ordering as
        // statusColor.
        identifier !in 0..255 -> invalidRequest(
            Operation.PULSE_SETTINGS_READ,
            product,
            "Pulse read identifier is invalid."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.PULSE_SETTINGS_READ,
                GattPulsePackagesBuilder.getInstance().buildReadRequestWithBLEIdentifier(identifier)
            )

            else -> unsupported(product, Operation.PULSE_SETTINGS_READ)
        }
    }

    /**
     * Uses the same PULSE_SETTINGS_READ tag as pulseReadRequest, so commands and failures from the
     * two methods can only be told apart by their payload or message.
     */
    fun pulseColorReadRequest(
        product: WearableProduct,
        colorId: Int
    ): BleResult<Command> = when {
        colorId !in 0..255 -> invalidRequest(
            Operation.PULSE_SETTINGS_READ,
            product,
            "Pulse color identifier is invalid."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.PULSE_SETTINGS_READ,
                GattPulsePackagesBuilder.getInstance().buildReadRequestDataWithColorIdentifier(colorId)
            )

            else -> unsupported(product, Operation.PULSE_SETTINGS_READ)
        }
    }

    fun tapFeedback(
        product: WearableProduct,
        enabled: Boolean
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.TAP_FEEDBACK,
            GattPulsePackagesBuilder.getInstance().buildTapFeedback(enabled)
        )

        else -> unsupported(product, Operation.TAP_FEEDBACK)
    }

    fun retainSettings(
        product: WearableProduct,
        retain: Boolean
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.RETAIN_SETTINGS,
            GattPulsePackagesBuilder.getInstance().buildRetainPulseMetronomeSettings(retain)
        )

        else -> unsupported(product, Operation.RETAIN_SETTINGS)
    }

    /**
     * Core-family only. It writes to the same sync characteristic as timestampSyncRequest, so both
     * kinds of packet arrive on one characteristic.
     */
    fun syncBeatTime(
        product: WearableProduct,
        phoneBeatTime: Float,
        deviceTimestamp: Int
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreCommand(
            operation = Operation.SYNC_BEAT_TIME,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_METRONOME_SYNC_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildBeatTimeUpdateData(phoneBeatTime, deviceTimestamp)
        )

        WearableProduct.PULSE,
        WearableProduct.UNKNOWN -> unsupported(product, Operation.SYNC_BEAT_TIME)
    }

    fun timestampSyncRequest(
        product: WearableProduct,
        numberOfSyncs: Int
    ): BleResult<Command> = when {
        // Zero or a negative count fails before the product is looked at. For example,
        // numberOfSyncs 0 on a PULSE returns invalid data, not unsupported.
        numberOfSyncs <= 0 -> invalidRequest(
            Operation.TIMESTAMP_SYNC_REQUEST,
            product,
            "Sync count must be positive."
        )

        else -> when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> singleCoreCommand(
                operation = Operation.TIMESTAMP_SYNC_REQUEST,
                product = product,
                characteristicUuid = FendebexGattProfile.CORE_METRONOME_SYNC_CHARACTERISTIC_UUID,
                payload = GattCorePackagesBuilder.buildTimestampSyncRequestData(numberOfSyncs)
            )

            WearableProduct.PULSE,
            WearableProduct.UNKNOWN -> unsupported(product, Operation.TIMESTAMP_SYNC_REQUEST)
        }
    }

    /**
     * Core-family previews go through singleCoreOperationCommand, so the target comes from
     * coreOperationCharacteristic rather than the metronome lookup. Both families pass no color
     * and 0 alongside the waveform.
     */
    fun hapticPreview(
        product: WearableProduct,
        waveform: SbHapticEffect
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreOperationCommand(
            operation = Operation.HAPTIC_PREVIEW,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_LED_AND_HAPTIC_EFFECT_PREVIEW_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildLedAndHapticEffectPreview(null, waveform, 0)
        )

        WearableProduct.PULSE -> pulseCommand(
            Operation.HAPTIC_PREVIEW,
            GattPulsePackagesBuilder.getInstance().buildLedAndHapticEffectPreview(null, waveform, 0)
        )

        WearableProduct.UNKNOWN -> unsupported(product, Operation.HAPTIC_PREVIEW)
    }

    fun hapticEffects(
        product: WearableProduct,
        hapticEffects: IntArray,
        selectedAccentIndex: Int,
        preview: Boolean
    ): BleResult<List<Command>> {
        // Unlike the other validating methods, this checks the product before the data, so a
        // non-PULSE product with a bad array reports unsupported, which is retryable.
        if (product != WearableProduct.PULSE) return unsupported(product, Operation.HAPTIC_EFFECTS)
        // At least three effects are required, and the accent index must address one of them. The
        // index is checked even when preview is false.
        if (hapticEffects.size < 3 || selectedAccentIndex !in 0..2) {
            return invalidRequest(
                Operation.HAPTIC_EFFECTS,
                product,
                "Pulse waveform assignments are invalid."
            )
        }

        // The commands here are built directly rather than through pulseCommand, yet they use the
        // same characteristic and write type.
        val builder: GattPackagesBuilderContract = GattPulsePackagesBuilder.getInstance()
        val payloads = mutableListOf(
            Command(
                operation = Operation.HAPTIC_EFFECTS,
                characteristic = FendebexGattProfile.PULSE_COMMAND_CHARACTERISTIC,
                payload = builder.buildWaveformsValues(hapticEffects.copyOf(3)),
                writeType = BleWriteType.WITHOUT_RESPONSE
            )
        )
        // With preview set, a second write is appended after the assignment write. It is tagged
        // HAPTIC_PREVIEW and plays the effect at selectedAccentIndex, so the list holds one or two
        // commands in that order.
        if (preview) {
            payloads += Command(
                operation = Operation.HAPTIC_PREVIEW,
                characteristic = FendebexGattProfile.PULSE_COMMAND_CHARACTERISTIC,
                payload = builder.buildPlayWaveform(hapticEffects.copyOf(3), selectedAccentIndex),
                writeType = BleWriteType.WITHOUT_RESPONSE
            )
        }
        return BleResult.Success(payloads)
    }

    /**
     * Core-family only. The color is sent through the shared LED-and-haptic preview builder with a
     * fixed haptic enum value and a fixed numeric argument, and it targets the operation
     * characteristic.
     */
    fun colorPreview(
        product: WearableProduct,
        color: SbDeviceColor
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreOperationCommand(
            operation = Operation.COLOR_PREVIEW,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_LED_AND_HAPTIC_EFFECT_PREVIEW_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildLedAndHapticEffectPreview(
                color,
                SbHapticEffect.notAValidValueDoNotUseThis,
                32
            )
        )

        WearableProduct.PULSE,
        WearableProduct.UNKNOWN -> unsupported(product, Operation.COLOR_PREVIEW)
    }

    fun modality(
        product: WearableProduct,
        value: SbDeviceModality
    ): BleResult<Command> = when (product) {
        // The payload is assembled by hand: four fixed bytes, then the modality's ordinal as the
        // fifth byte. Reordering SbDeviceModality changes the byte that is sent.
        WearableProduct.PULSE -> pulseCommand(
            Operation.MODALITY,
            byteArrayOf(0x01, 0x00, 0xdf.toByte(), 0x6f, value.ordinal.toByte())
        )

        else -> unsupported(product, Operation.MODALITY)
    }

    fun accentColor(
        product: WearableProduct,
        accent: Int,
        color: SbDeviceColor,
        isPlaying: Boolean
    ): BleResult<Command> = when {
        // Accent 0 to 2 is the same range that hapticEffects accepts for its accent index. It is
        // checked before the product.
        accent !in 0..2 -> invalidRequest(
            Operation.ACCENT_COLOR,
            product,
            "Accent index is invalid."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.ACCENT_COLOR,
                GattPulsePackagesBuilder.getInstance().buildPulseAccentRgbwColor(accent, color, isPlaying)
            )

            else -> unsupported(product, Operation.ACCENT_COLOR)
        }
    }

    fun classicSyncRequest(product: WearableProduct): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.CLASSIC_SYNC_REQUEST,
            GattPulsePackagesBuilder.getInstance().buildSynchronisationRequestWithTimeStamp()
        )

        else -> unsupported(product, Operation.CLASSIC_SYNC_REQUEST)
    }

    /**
     * Pulse only; one skew value is encoded per write.
     */
    fun classicSyncSkew(
        product: WearableProduct,
        skew: Float
    ): BleResult<Command> = when {
        // NaN, positive infinity and negative infinity are rejected before the product check, so
        // no non-finite value reaches the builder.
        !skew.isFinite() -> invalidRequest(
            Operation.CLASSIC_SYNC_SKEW,
            product,
            "Classic-sync skew must be finite."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.CLASSIC_SYNC_SKEW,
                GattPulsePackagesBuilder.getInstance().buildIEEE754DataWithFloat(skew)
            )

            else -> unsupported(product, Operation.CLASSIC_SYNC_SKEW)
        }
    }

    fun modeChange(
        product: WearableProduct,
        mode: Int
    ): BleResult<Command> = when (product) {
        // Pulse accepts only modes 1, 4 and 5; any other int, such as 2, fails as invalid data.
        WearableProduct.PULSE -> when (mode) {
            1, 4, 5 -> pulseCommand(
                Operation.MODE_CHANGE,
                GattPulsePackagesBuilder.getInstance().buildModeChange(mode)
            )

            else -> invalidRequest(
                Operation.MODE_CHANGE,
                product,
                "Unsupported Pulse metronome mode."
            )
        }

        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> when (mode) {
            // The Core family accepts only mode 5, which it sends as a one-byte system operation
            // holding the bootloader-entry enum's ordinal. Every other mode fails with the
            // DFU-only message.
            5 -> singleCoreOperationCommand(
                operation = Operation.MODE_CHANGE,
                product = product,
                characteristicUuid = FendebexGattProfile.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID,
                payload = byteArrayOf(SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER.ordinal.toByte())
            )

            else -> invalidRequest(
                Operation.MODE_CHANGE,
                product,
                "Only DFU mode is supported for Core-family devices."
            )
        }

        WearableProduct.UNKNOWN -> unsupported(product, Operation.MODE_CHANGE)
    }

    /**
     * Core-family only. The command enum is turned into bytes by the Core builder and must not
     * come out empty.
     */
    fun setlistControl(
        product: WearableProduct,
        command: SetlistControlCommand
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreCommand(
            operation = Operation.SETLIST_CONTROL,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_METRONOME_SETLIST_CONTROL_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildSetlistControlCommandData(command)
        )

        WearableProduct.PULSE,
        WearableProduct.UNKNOWN -> unsupported(product, Operation.SETLIST_CONTROL)
    }

    /**
     * Returns one command per packet. Empty input fails before the product is checked.
     */
    fun setlistData(
        product: WearableProduct,
        encodedSetlist: ByteArray
    ): BleResult<List<Command>> = when {
        encodedSetlist.isEmpty() -> invalidRequest(
            Operation.SETLIST_DATA,
            product,
            "Setlist payload cannot be empty."
        )

        else -> when (product) {
            WearableProduct.CORE,
            WearableProduct.CORE_TWO,
            WearableProduct.SPARK -> {
                val characteristic = FendebexGattProfile.coreMetronomeCharacteristic(
                    product,
                    FendebexGattProfile.CORE_METRONOME_SETLIST_CONTROL_CHARACTERISTIC_UUID
                )
                // SbMultipacket splits a copy of the setlist, tagged with the SEND_SETLIST command
                // byte, into packets. Each packet is copied again into a WITH_RESPONSE command on
                // the setlist control characteristic, and the list keeps the packets' order.
                // Unlike the other Core paths, this one bypasses singleCoreCommand.
                BleResult.Success(
                    SbMultipacket(encodedSetlist.copyOf(), SetlistControlCommand.SEND_SETLIST.command.toByte())
                        .packets
                        .map { packet ->
                            Command(
                                operation = Operation.SETLIST_DATA,
                                characteristic = characteristic,
                                payload = packet.copyOf(),
                                writeType = BleWriteType.WITH_RESPONSE
                            )
                        }
                )
            }

            WearableProduct.PULSE,
            WearableProduct.UNKNOWN -> unsupported(product, Operation.SETLIST_DATA)
        }
    }

    fun vibration(
        product: WearableProduct,
        waveformId: Int,
        ledDuration: Int,
        accent: Int
    ): BleResult<Command> = when {
        // Every range is checked at once, so one message covers all three. waveformId and accent
        // must fit 0 to 255 and ledDuration 0 to 65535; for example, ledDuration 70000 fails even
        // with a valid waveform.
        waveformId !in 0..255 || ledDuration !in 0..65535 || accent !in 0..255 -> invalidRequest(
            Operation.VIBRATION,
            product,
            "Pulse vibration parameters are invalid."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.VIBRATION,
                GattPulsePackagesBuilder.getInstance().buildWaveformTriggerDataWithWaveformID(
                    waveformId,
                    ledDuration,
                    accent
                )
            )

            else -> unsupported(product, Operation.VIBRATION)
        }
    }

    fun discreetMode(
        product: WearableProduct,
        enabled: Boolean
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.DISCREET_MODE,
            GattPulsePackagesBuilder.getInstance().buildDiscreetModeValue(enabled)
        )

        else -> unsupported(product, Operation.DISCREET_MODE)
    }

    fun interactionLights(
        product: WearableProduct,
        status: Int
    ): BleResult<Command> = when {
        // Status must fit 0 to 255, and it is checked before the product.
        status !in 0..255 -> invalidRequest(
            Operation.INTERACTION_LIGHTS,
            product,
            "Pulse interaction-light status is invalid."
        )

        else -> when (product) {
            WearableProduct.PULSE -> pulseCommand(
                Operation.INTERACTION_LIGHTS,
                GattPulsePackagesBuilder.getInstance().buildInteractionLightsData(status)
            )

            else -> unsupported(product, Operation.INTERACTION_LIGHTS)
        }
    }

    /**
     * The value is already a Byte, so unlike the int-taking methods it needs no range check.
     */
    fun userNotification(
        product: WearableProduct,
        value: Byte
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.USER_NOTIFICATION,
            GattPulsePackagesBuilder.getInstance().buildUserNotificationValue(value)
        )

        else -> unsupported(product, Operation.USER_NOTIFICATION)
    }

    /**
     * Pulse uses a fixed four-byte payload built here. The Core family sends a single fixed byte
     * to the system operation characteristic.
     */
    fun ringtoneStarted(product: WearableProduct): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.RINGTONE_STARTED,
            byteArrayOf(0x01, 0x00, 0xf2.toByte(), 0x10)
        )

        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreOperationCommand(
            operation = Operation.RINGTONE_STARTED,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID,
            payload = byteArrayOf(16)
        )

        WearableProduct.UNKNOWN -> unsupported(product, Operation.RINGTONE_STARTED)
    }

    /**
     * Pulse produces two ordered writes; every other product, the Core family included, gets
     * unsupported.
     */
    fun powerOff(product: WearableProduct): BleResult<List<Command>> {
        return when (product) {
            WearableProduct.PULSE -> {
                val builder: GattPackagesBuilderContract = GattPulsePackagesBuilder.getInstance()
                // The first write carries the same UI-access payload as releaseInteractionLock.
                // The return inside this when leaves powerOff itself, so a failure at either step
                // comes back alone with no partial list.
                val uiAccess = when (
                    val result = pulseCommand(
                        Operation.INTERACTION_LOCK,
                        builder.buildUIAccess(false, false)
                    )
                ) {
                    is BleResult.Failure -> return result
                    is BleResult.Success -> result.value
                }
                val powerOff = when (
                    val result = pulseCommand(
                        Operation.POWER_OFF,
                        builder.buildPowerOffData()
                    )
                ) {
                    is BleResult.Failure -> return result
                    is BleResult.Success -> result.value
                }
                // The UI-access write comes before the power-off write in the list.
                BleResult.Success(listOf(uiAccess, powerOff))
            }

            else -> unsupported(product, Operation.POWER_OFF)
        }
    }

    /**
     * The Core family sends the voluntary-disconnection system operation's ordinal as one byte on
     * the system operation characteristic; Pulse uses its builder's pre-disconnect packet.
     */
    fun voluntaryDisconnect(product: WearableProduct): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.VOLUNTARY_DISCONNECT,
            GattPulsePackagesBuilder.getInstance().buildBeforeDisconnection()
        )

        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreOperationCommand(
            operation = Operation.VOLUNTARY_DISCONNECT,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID,
            payload = byteArrayOf(SbSystemOperations.SB_SYSTEM_OPERATION_VOLUNTARY_DISCONNECTION.ordinal.toByte())
        )

        WearableProduct.UNKNOWN -> unsupported(product, Operation.VOLUNTARY_DISCONNECT)
    }

    /**
     * Sends buildUIAccess with both arguments false, the same packet that powerOff puts first.
     */
    fun releaseInteractionLock(product: WearableProduct): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.INTERACTION_LOCK,
            GattPulsePackagesBuilder.getInstance().buildUIAccess(false, false)
        )

        else -> unsupported(product, Operation.INTERACTION_LOCK)
    }

    fun multilinkAwareness(
        product: WearableProduct,
        enabled: Boolean
    ): BleResult<Command> = when (product) {
        WearableProduct.PULSE -> pulseCommand(
            Operation.MULTILINK_AWARENESS,
            GattPulsePackagesBuilder.getInstance().buildMultilinkAwarenessData(enabled)
        )

        else -> unsupported(product, Operation.MULTILINK_AWARENESS)
    }

    /**
     * Core-family only. It uses the RGBW builder with a fixed identifier and writes to the
     * advertisement color characteristic through the operation lookup.
     */
    fun advertisementColor(
        product: WearableProduct,
        color: SbDeviceColor
    ): BleResult<Command> = when (product) {
        WearableProduct.CORE,
        WearableProduct.CORE_TWO,
        WearableProduct.SPARK -> singleCoreOperationCommand(
            operation = Operation.ADVERTISEMENT_COLOR,
            product = product,
            characteristicUuid = FendebexGattProfile.CORE_ADVERTISEMENT_COLOR_CHARACTERISTIC_UUID,
            payload = GattCorePackagesBuilder.buildRgbwColor(
                40,
                color,
                false
            )
        )

        WearableProduct.PULSE,
        WearableProduct.UNKNOWN -> unsupported(product, Operation.ADVERTISEMENT_COLOR)
    }

    /**
     * Every single Pulse command is made here. An empty builder result becomes a non-retryable
     * invalid-data failure, and anything else is copied onto the Pulse command characteristic
     * without response.
     */
    private fun pulseCommand(
        operation: Operation,
        payload: ByteArray
    ): BleResult<Command> = when {
        payload.isEmpty() -> invalidRequest(operation, WearableProduct.PULSE, "Empty Pulse packet.")
        else -> BleResult.Success(
            Command(
                operation = operation,
                characteristic = FendebexGattProfile.PULSE_COMMAND_CHARACTERISTIC,
                payload = payload.copyOf(),
                writeType = BleWriteType.WITHOUT_RESPONSE
            )
        )
    }

    /**
     * Resolves the characteristic per product through coreMetronomeCharacteristic and writes with
     * response. Emptiness is tested first, so an empty CONFIGURATION payload reports the
     * empty-packet message, not the 32-byte one.
     */
    private fun singleCoreCommand(
        operation: Operation,
        product: WearableProduct,
        characteristicUuid: UUID,
        payload: ByteArray
    ): BleResult<Command> = when {
        payload.isEmpty() -> invalidRequest(operation, product, "Empty Core packet.")
        // The length rule applies only to CONFIGURATION and is reported with the same
        // non-retryable code as invalidRequest, though it is built directly.
        operation == Operation.CONFIGURATION &&
            payload.size != CORE_CONFIGURATION_SIZE ->
            BleResult.Failure(
                failure(
                    product = product,
                    operation = operation,
                    code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
                    message = "Core configuration must be exactly 32 bytes."
                )
            )

        else -> BleResult.Success(
            Command(
                operation = operation,
                characteristic = FendebexGattProfile.coreMetronomeCharacteristic(product, characteristicUuid),
                payload = payload.copyOf(),
                writeType = BleWriteType.WITH_RESPONSE
            )
        )
    }

    /**
     * Same as singleCoreCommand except that the characteristic comes from
     * coreOperationCharacteristic and there is no length rule for any operation.
     */
    private fun singleCoreOperationCommand(
        operation: Operation,
        product: WearableProduct,
        characteristicUuid: UUID,
        payload: ByteArray
    ): BleResult<Command> = when {
        payload.isEmpty() -> invalidRequest(operation, product, "Empty Core operation packet.")
        else -> BleResult.Success(
            Command(
                operation = operation,
                characteristic = FendebexGattProfile.coreOperationCharacteristic(product, characteristicUuid),
                payload = payload.copyOf(),
                writeType = BleWriteType.WITH_RESPONSE
            )
        )
    }

    /**
     * Emits the writes in a fixed order: BPM, time signature, subdivisions, accents. Each is
     * included only when its flag is set, or, for accents, when count-in is on.
     */
    private fun pulseConfiguration(
        data: SbMetronomeData,
        flags: Int,
        countInEnabled: Boolean,
        supportsFloatingPointBpm: Boolean,
        pulseLatencyMs: Float
    ): BleResult<List<Command>> {
        val builder: GattPackagesBuilderContract = GattPulsePackagesBuilder.getInstance()
        val commands = mutableListOf<Command>()
        // Unlike pulseCommand, an empty builder result is skipped without an error, so one field
        // that fails to encode does not block the others.
        fun addCommand(operation: Operation, payload: ByteArray) {
            if (payload.isNotEmpty()) {
                commands += Command(
                    operation = operation,
                    characteristic = FendebexGattProfile.PULSE_COMMAND_CHARACTERISTIC,
                    payload = payload.copyOf(),
                    writeType = BleWriteType.WITHOUT_RESPONSE
                )
            }
        }

        if (flags and FLAG_BPM != 0) {
            addCommand(Operation.CONFIGURATION, builder.buildBpmValue(data.bpm, supportsFloatingPointBpm))
        }
        if (flags and FLAG_TIME_SIGNATURE != 0) {
            addCommand(
                Operation.CONFIGURATION,
                if (pulseLatencyMs.isFinite() && pulseLatencyMs != 0f) {
                    builder.buildTimeSignatureChangeWithLatency(
                        data.numerator,
                        data.denominator,
                        pulseLatencyMs
                    )
                } else {
                    builder.buildTimeSignatureChange(data.numerator, data.denominator)
                }
            )
        }
        if (flags and FLAG_SUBDIVISIONS != 0) {
            addCommand(
                Operation.CONFIGURATION,
                builder.buildSubdivisionChangeData(
                    data.numerator,
                    data.denominator,
                    data.subdivionsAsIntArray
                )
            )
        }
        // Accents are also sent whenever count-in is enabled.
        if (flags and FLAG_ACCENTS != 0 || countInEnabled) {
            addCommand(
                Operation.CONFIGURATION,
                builder.buildAccentsChangeDataWithArray(
                    data.numerator,
                    data.denominator,
                    data.accentsArray
                )
            )
        }

        // Flags 0 with count-in off, or every selected builder returning empty, leaves the list
        // empty. That case becomes an invalid-data failure rather than an empty success.
        return if (commands.isEmpty()) {
            invalidRequest(Operation.CONFIGURATION, WearableProduct.PULSE, "No configuration fields changed.")
        } else {
            BleResult.Success(commands)
        }
    }

    /**
     * Generic in T so the same failure fits both single-command and list-returning methods. Its
     * code is not INVALID_DEVICE_SETTING_DATA, so the failure is marked retryable.
     */
    private fun <T> unsupported(
        product: WearableProduct,
        operation: Operation
    ): BleResult<T> = BleResult.Failure(
        failure(
            product = product,
            operation = operation,
            code = BleFailureCode.UNSUPPORTED_DEVICE_PROFILE,
            message = "The metronome command is unsupported for this product."
        )
    )

    /**
     * Both helpers go through failure. It builds the domain from a fixed prefix and the operation
     * name lowercased with Locale.ROOT, so the text does not depend on the device locale;
     * TAP_TIMER, for example, ends in tap_timer.
     */
    private fun <T> invalidRequest(
        operation: Operation,
        product: WearableProduct,
        diagnosticMessage: String
    ): BleResult<T> = BleResult.Failure(
        failure(
            product = product,
            operation = operation,
            code = BleFailureCode.INVALID_DEVICE_SETTING_DATA,
            message = diagnosticMessage
        )
    )

    // Invalid setting data is reported as not retryable; every other failure is retryable.
    private fun failure(
        product: WearableProduct,
        operation: Operation,
        code: BleFailureCode,
        message: String
    ): BleFailure = BleFailure(
        code,
        message,
        "nordic.metronome." + operation.name.lowercase(Locale.ROOT),
        isRetryable = code != BleFailureCode.INVALID_DEVICE_SETTING_DATA
    )
}
