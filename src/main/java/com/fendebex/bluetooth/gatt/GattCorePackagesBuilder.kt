package com.fendebex.bluetooth.gatt

import com.fendebex.bluetooth.constants.CoreUxModeConstants
import com.fendebex.bluetooth.gatt.contracts.GattPackagesBuilderContract
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.step_counter.StepCounterCommand
import com.fendebex.commons.constants.SbEncodedSubdivision
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.getByteArrayFromArrayList
import com.fendebex.commons.util.toByte
import com.fendebex.commons.util.toByteArray
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbClockDisplay
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbDeviceMetronomeModalityFlags
import com.fendebex.devices.arch.enums.SbEnergyStateAction
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbLanguage
import com.fendebex.devices.arch.enums.SbNotificationVibrations
import com.fendebex.devices.arch.enums.SbRaiseToWake
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.arch.enums.SbUnpairAction
import com.fendebex.devices.arch.enums.SbVolumeAlarm
import com.fendebex.devices.arch.enums.SbWristPlacement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log2

/**
 * Implementation of GattPackagesBuilder for Core Metronome.
 */
object GattCorePackagesBuilder : GattPackagesBuilderContract {

    val TAG = javaClass.simpleName

    override fun buildIEEE754DataWithFloat(data: Float): ByteArray {
        return data.toByteArray()
    }

    override fun buildBeatTimeUpdateData(phoneBeatTime: Float, computedCoreTimestamp: Int): ByteArray {

        SbLog.log(TAG, "buildBeatTimeUpdateDataOrTimestampSyncFlag(): phoneBeatTime: $phoneBeatTime, computedCoreTimestamp: $computedCoreTimestamp")

        // A timestamp of -1 means there is no computed timestamp, and an empty array is returned
        // instead of a packet.
        return if (computedCoreTimestamp != -1) {
            val timeDataList = ArrayList<Byte>(8)
            val phoneBeatTimeArray = buildIEEE754DataWithFloat(phoneBeatTime)
            // The timestamp is split high byte first. The beat time in front of it comes from
            // toByteArray on the float, and together they make 8 bytes.
            val computedCoreTimestampArray = byteArrayOf(
                (computedCoreTimestamp shr 24 and 0xff).toByte(),
                (computedCoreTimestamp shr 16 and 0xff).toByte(),
                (computedCoreTimestamp shr 8 and 0xff).toByte(),
                (computedCoreTimestamp and 0xff).toByte()
            )

            for (i in 0 until 4) {
                timeDataList.add(phoneBeatTimeArray[i])
            }
            for (i in 0 until 4) {
                timeDataList.add(computedCoreTimestampArray[i])
            }

            timeDataList.toByteArray()
        } else {
            ByteArray(0)
        }
    }

    override fun buildTimestampSyncRequestData(numberOfSyncs: Int): ByteArray {
        // Zero requests produce no packet. Other counts keep only their low 8 bits, so 256 becomes
        // 0.
        return if (numberOfSyncs != 0) {
            return byteArrayOf(numberOfSyncs.toByte())
        } else {
            ByteArray(0)
        }
    }

    override fun buildInteractionLightsData(interactionLightsStatus: Int): ByteArray {
        return ByteArray(0)
    }

    override fun buildSynchronisationRequestWithTimeStamp(): ByteArray {
        throw IllegalAccessError("This is irrelevant for Core, this value is read from the Characteristic")
    }

    override fun buildSyncWithBeat(beat: Int): ByteArray {
        throw IllegalAccessError("This is deprecated and should not be called for Core!")
    }

    override fun buildOnOffValue(on: Boolean): ByteArray {
        // Core encodes on as 1 and off as 2
        val value = if (on) 1 else 2
        val valueList = ArrayList<Byte>()
        valueList.add(value.toByte())
        return valueList.getByteArrayFromArrayList()
    }

    override fun buildWaveformTriggerDataWithWaveformID(waveformID: Int, duration: Int, accent: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildWaveformTriggerDataWithWaveformID'")
        return ByteArray(0)
    }

    override fun buildTapTimerActive(enable: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildTapTimerActive'")
        return ByteArray(0)
    }

    override fun buildMetronomeMuteModalityData(muted: Boolean, modalityType: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildMetronomeMuteModalityData'")
        return ByteArray(0)
    }

    override fun buildOnOffValueWithBeat(on: Boolean, bar: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildOnOffValueWithBeat'")
        return ByteArray(0)
    }

    override fun buildPulseAccentRgbwColor(accent: Int, color: SbDeviceColor, isPLaying: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildPulseAccentRgbwColor'")
        return ByteArray(0)
    }

    override fun buildRgbwColor(identifier: Int, color: SbDeviceColor, preview: Boolean): ByteArray {
        return color.bytes()
    }

    override fun buildLedAndHapticEffectPreview(
        color: SbDeviceColor?,
        waveformID: SbHapticEffect,
        durationSteps: Int
    ): ByteArray {
        val previewPackageArrayList = ArrayList<Byte>()
        // A null color sends four zero bytes. The result is always 6 bytes: effect, four color
        // bytes, and duration.
        val colorVal = color?.bytes() ?: byteArrayOf(0, 0, 0, 0)

        previewPackageArrayList.apply {
            // The effect is sent as its enum ordinal, so reordering SbHapticEffect changes what
            // the device receives.
            add(waveformID.ordinal.toByte())
            add(colorVal.first())
            add(colorVal[1])
            add(colorVal[2])
            add(colorVal[3])
            add(durationSteps.toByte())
        }

        return previewPackageArrayList.toByteArray()
    }

    override fun buildBpmValue(bpm: Float, deviceSupportsFloatingPointBpm: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildBpmValue'")
        return ByteArray(0)
    }

    override fun buildDiscreetModeValue(discreetModeOn: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildDiscreetModeValue'")
        return ByteArray(0)
    }

    override fun buildWaveformsValues(waveforms: IntArray): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildWaveformsValues'")
        return ByteArray(0)
    }

    override fun buildTapInsteadBpmTempoTap(): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildTapInsteadBpmTempoTap'")
        return ByteArray(0)
    }

    override fun buildNameValues(name: String): ByteArray {
        // There is a maximum length of 18 bytes available.
        // If more than 18 bytes are specified, the values exceeding 18 bytes will be ignored.
        val valueCharArray = name.trim().toByteArray()
        val valueList = valueCharArray.toList()

        // The limit counts UTF-8 bytes, not characters. Ten two-byte characters make 20 bytes, and
        // only the first 18 are kept. Whitespace is trimmed before encoding.
        val trimmedList = if (valueList.size > 18) {
            valueList.dropLast(valueList.size - 18)
        } else {
            valueList
        }

        return trimmedList.toByteArray()
    }

    override fun buildPlayWaveform(hapticEffects: IntArray, selectedIndex: Int): ByteArray {
        // Only indices 0 to 2 are accepted. hapticEffects must still have an entry at that index,
        // or the lookup throws.
        if (selectedIndex < 0 || selectedIndex >= 3) {
            SbLog.loge(TAG, "Can't buildPlayWaveform for Core with selectedIndex: $selectedIndex")
            return ByteArray(0)
        }

        // The preview is sent with no color and zero duration steps.
        return buildLedAndHapticEffectPreview(null, SbHapticEffect.fromInt(hapticEffects[selectedIndex]), 0)
    }

    override fun buildUIAccess(tapLocked: Boolean, wheelLocked: Boolean): ByteArray {
        SbLog.loge(TAG, "Called Pulse-only function for Core 'buildUIAccess'")
        return ByteArray(0)
    }

    override fun buildUIAccess(capSenseAccessSet: Int, wheelAccessSet: Int): ByteArray {
        SbLog.loge(TAG, "Called Pulse-only function for Core 'buildUIAccess'")
        return ByteArray(0)
    }

    override fun buildMultilinkAwarenessData(isMultiLink: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildMultilinkAwarenessData'")
        return ByteArray(0)
    }

    override fun buildModality(sbDevice: SbDevice?): ByteArray {
        // Convert device data to data packet (modality related information)
        sbDevice?.let {
            return buildMetronomeSettingsData(SbMetronomeSettings(it))
        }
        // A null device yields an empty array.
        return ByteArray(0)
    }

    override fun buildUserNotificationValue(userNotification: Byte): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildUserNotificationValue'")
        return ByteArray(0)
    }

    override fun buildRetainPulseMetronomeSettings(retain: Boolean): ByteArray {
        return ByteArray(0)
    }

    override fun buildModeChange(deviceMode: Int): ByteArray {
        // Only device mode 5 produces a packet, and it is the enter-bootloader command. Every
        // other mode returns an empty array.
        return if (deviceMode == 5) {
            buildEnterBootloaderData()
        } else {
            ByteArray(0)
        }
    }

    override fun buildLedFollowSetting(ledFollows: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildLedFollowSetting'")
        return ByteArray(0)
    }

    override fun buildTapFeedback(tapFeedback: Boolean): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildTapFeedback'")
        return ByteArray(0)
    }

    override fun buildTimeSignatureChange(numerator: Int, denominator: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildTimeSignatureChange'")
        return ByteArray(0)
    }

    override fun buildDebugMessage(identifier: Int): ByteArray {
        // Only identifiers 1 and 4 map to a system operation. Others return an empty array.
        return when (identifier) {
            1 -> buildMotorRecalibrationData()
            4 -> buildFactoryResetData()
            else -> ByteArray(0)
        }
    }

    override fun buildTimeSignatureChangeWithLatency(numerator: Int, denominator: Int, latency: Float): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildTimeSignatureChangeWithLatency'")
        return ByteArray(0)
    }

    override fun buildSubdivisionChangeData(numerator: Int, denominator: Int, subdivisions: IntArray): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildSubdivisionChangeData'")
        return ByteArray(0)
    }

    override fun buildAccentsChangeDataWithArray(numerator: Int, denominator: Int, accents: IntArray): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildAccentsChangeDataWithArray'")
        return ByteArray(0)
    }

    override fun buildAccentChange(id: Int, type: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildAccentChange'")
        return ByteArray(0)
    }

    override fun buildReadRequestWithBLEIdentifier(identifier: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildReadRequestWithBLEIdentifier… remove the call to this function?'")
        return ByteArray(0)
    }

    override fun buildReadRequestDataWithColorIdentifier(identifier: Int): ByteArray {
        SbLog.loge(TAG, "Called unimplemented function for Core 'buildReadRequestDataWithColorIdentifier'")
        return ByteArray(0)
    }

    /**
     * A voluntary-disconnection operation is sent before the link is dropped.
     */
    override fun buildBeforeDisconnection(): ByteArray {
        return buildVoluntaryDisconnectionData()
    }

    override fun buildPowerOffData(): ByteArray {
        return ByteArray(0)
    }

    override fun buildDateData(): ByteArray {
        // This gives 14 characters, year first, in the default time zone. Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale is.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
        val date = dateFormat.format(Date())
        return date.toByteArray()
    }

    override fun buildMetronomeSettingsData(settings: SbMetronomeSettings): ByteArray {
        // This gives 17 bytes: the modality flags, three 4-byte accent colors, three haptic
        // effects, and the count-in bars.
        val valueList = ArrayList<Byte>()

        valueList.add(SbDeviceMetronomeModalityFlags.fromModality(settings.metronomeModality).toByte())
        valueList.add(settings.colorAccent1.bytes()[0])
        valueList.add(settings.colorAccent1.bytes()[1])
        valueList.add(settings.colorAccent1.bytes()[2])
        valueList.add(settings.colorAccent1.bytes()[3])

        valueList.add(settings.colorAccent2.bytes()[0])
        valueList.add(settings.colorAccent2.bytes()[1])
        valueList.add(settings.colorAccent2.bytes()[2])
        valueList.add(settings.colorAccent2.bytes()[3])

        valueList.add(settings.colorAccent3.bytes()[0])
        valueList.add(settings.colorAccent3.bytes()[1])
        valueList.add(settings.colorAccent3.bytes()[2])
        valueList.add(settings.colorAccent3.bytes()[3])

        valueList.add(settings.hapticEffectAccent1.toByte())
        valueList.add(settings.hapticEffectAccent2.toByte())
        valueList.add(settings.hapticEffectAccent3.toByte())

        valueList.add(settings.countInBars.toByte())

        return valueList.toByteArray()
    }

    override fun buildSettingsData(data: SbDeviceSettingsData): ByteArray {
        // A null setting encodes the same as undefined, and both encode the same as the off, left
        // or twelve-hour value. The device cannot tell "unset" from "off".
        val and1 = data.wristPlacement?.let {
            when (it) {
                SbWristPlacement.undefined -> 0x00000000
                SbWristPlacement.left -> 0x00000000
                SbWristPlacement.right -> 0x00000001
            }
        } ?: 0

        val and2 = data.notificationControl?.let {
            when (it) {
                SbDeviceControl.undefined -> 0x00000000
                SbDeviceControl.off -> 0x00000000
                SbDeviceControl.on -> 0x00000002
            }
        } ?: 0

        val and3 = data.clockDisplay?.let {
            when (it) {
                SbClockDisplay.undefined -> 0x00000000
                SbClockDisplay.twelveHours -> 0x00000000
                SbClockDisplay.twentyFourHours -> 0x00000004
            }
        } ?: 0

        val and4 = data.raiseToWake?.let {
            when (it) {
                SbRaiseToWake.undefined -> 0x00000000
                SbRaiseToWake.off -> 0x00000000
                SbRaiseToWake.on -> 0x00000010
            }
        } ?: 0

        val and5 = data.volumeAlarm?.let {
            when (it) {
                SbVolumeAlarm.undefined -> 0x00000000
                SbVolumeAlarm.off -> 0x00000000
                SbVolumeAlarm.on -> 0x00000400
            }
        } ?: 0

        // Any value other than on, including undefined, leaves this bit clear.
        val and6 = data.notificationVibrations?.let {
            when (it) {
                SbNotificationVibrations.on -> 0x00000080
                else -> 0x00000000
            }
        } ?: 0

        // These fields are only compared with on. Any other value leaves their bit clear.
        val and7 = data.practiceTrackingLight.let {
            if (it == SbDeviceControl.on) {
                0x00001000
            } else {
                0x00000000
            }
        }

        val and8 = data.notificationFlash.let {
            if (it == SbDeviceControl.on) {
                0x00002000
            } else {
                0x00000000
            }
        }

        val and9 = data.chargeLED.let {
            if (it == SbDeviceControl.on) {
                0x00008000
            } else {
                0x00000000
            }
        }

        val and10 = data.alarmStartStrong.let {
            if (it == SbDeviceControl.on) {
                0x00004000
            } else {
                0x00000000
            }
        }

        val and11 = data.extendedSleepTimeOut.let {
            if (it == SbDeviceControl.on) {
                0x00010000
            } else {
                0x00000000
            }
        }

        val and12 = data.metronomeExtendedSleepTimeout.let {
            if (it == SbDeviceControl.on) {
                0x00020000
            } else {
                0x00000000
            }
        }

        val and13 = data.metronomeNoSleep.let {
            if (it == SbDeviceControl.on) {
                0x00040000
            } else {
                0x00000000
            }
        }

        val and14 = data.notificationVibrationLevel.let {
            if (it == SbDeviceControl.on) {
                0x00100000
            } else {
                0x00000000
            }
        }

        val and15 = data.stepCounter.let {
            if (it == SbDeviceControl.on) {
                0x00080000
            } else {
                0x00000000
            }
        }

        // Every constant is a distinct single bit and is added once, so the sum equals a bitwise
        // OR. For example, right wrist, 24-hour clock and raise-to-wake give 0x01 + 0x04 + 0x10 =
        // 0x15.
        val valueToTransmit = and1 + and2 + and3 + and4 + and5 + and6 + and7 + and8 + and9 + and10 + and11 + and12 + and13 + and14 + and15

        // The reversal flips the byte order that toByteArray returns for the packed flags.
        var payLoad = valueToTransmit.toByteArray().reversedArray()

        // The language byte is appended only when a language is set. Null and undefined leave it
        // out, so the payload is one byte shorter.
        if (data.language != null && data.language != SbLanguage.undefined) {
            payLoad += SbLanguage.getByteForLanguage(data.language!!)
        }

        return payLoad
    }

    /**
     * Builds a byte array for motor recalibration.
     *
     * @return The byte array for motor recalibration.
     */
    private fun buildMotorRecalibrationData(): ByteArray {
        // The operation byte is the ordinal of SbSystemOperations, here and in every builder
        // below. Reordering that enum changes the wire values.
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_MOTOR_RECALIBRATION.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for a factory reset operation.
     *
     * @return The byte array for the factory reset operation.
     */
    private fun buildFactoryResetData(): ByteArray {
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_FACTORY_RESET.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for a notification demo operation.
     *
     * This operation triggers a notification demo.
     *
     * @return The byte array for the notification demo operation Non-ANCS.
     */
    private fun buildNotificationDemoData(): ByteArray {
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_NOTIFICATION_DEMO.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for a notification demo operation.
     *
     * This operation triggers a notification demo.
     *
     * @return The byte array for the notification demo operation ANCS.
     */
    private fun buildNotificationDemoAncsData(): ByteArray {
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_NOTIFICATION_ANCS_DEMO.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for performing an energy state action operation.
     *
     * @param sbEnergyStateAction The energy state action to perform.
     * @return The byte array for performing the energy state action operation.
     */
    private fun buildEnergyStateActionData(sbEnergyStateAction: SbEnergyStateAction): ByteArray {
        // The energy action follows as a second byte, also as an ordinal.
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_ENERGY_STATE_CHANGE.ordinal.toByte(),
            sbEnergyStateAction.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for entering the bootloader operation.
     *
     * @return The byte array for entering the bootloader operation.
     */
    private fun buildEnterBootloaderData(): ByteArray {
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for first-use unlock operation.
     *
     * @return The byte array for first-use unlock operation.
     */
    private fun buildFirstUseUnlockData(): ByteArray {
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_FIRST_USE_UNLOCK.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for voluntary disconnection operation.
     *
     * @return The byte array for voluntary disconnection operation.
     */
    private fun buildVoluntaryDisconnectionData(): ByteArray {
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_VOLUNTARY_DISCONNECTION.ordinal.toByte()
        )
    }

    private fun buildUnpairData(): ByteArray {
        // The unpair action is always showReadyToPair.
        return byteArrayOf(
            SbSystemOperations.SB_SYSTEM_OPERATION_UNPAIR.ordinal.toByte(),
            SbUnpairAction.showReadyToPair.ordinal.toByte()
        )
    }

    /**
     * Builds a byte array for user installation ID data.
     *
     * @param userInstallationId The user installation identifier received as a String.
     * @return Byte array containing the user installation ID.
     */
    override fun buildUserInstallationIdData(userInstallationId: String): ByteArray {
        val idAsByteArray = userInstallationId.toByteArray()
        // A length other than 10 is only logged. The bytes are returned unchanged.
        if (idAsByteArray.size != 10) {
            SbLog.loge(TAG, "Built wrong user installation ID length: ${idAsByteArray.size}")
        }
        return idAsByteArray
    }

    /**
     * Builds BLE data for UI navigation.
     *
     * @param mode The UX mode to navigate to.
     * @param submode The submode for navigation.
     * @return The byte array containing UI navigation data.
     */
    override fun buildUiNavigationData(mode: CoreUxModeConstants.SbCoreUxMode, submode: Int): ByteArray {
        // Both the mode ordinal and the submode are cut to one byte each.
        return byteArrayOf(mode.ordinal.toByte(), submode.toByte())
    }

    /**
     * Builds PT command data.
     *
     * @param command The PT command to be used.
     * @return The data to be send to the core.
     */
    override fun buildPTCommandData(command: PracticeTrackingCommand): ByteArray {
        // do not build a package for command 0 (no-command)
        return if (command.command != 0)
            byteArrayOf(command.command.toByte())
        else
            ByteArray(0)
    }

    /**
     * Builds the byte array representation of the SC command data.
     *
     * @param command The SC command.
     * @return The byte array representation of the SC command data.
     */
    override fun buildStepCounterCommandData(command: StepCounterCommand): ByteArray {
        // do not build a package for command 0 (no-command)
        return if (command.command != 0)
            byteArrayOf(command.command.toByte())
        else
            ByteArray(0)
    }

    /**
     * This function builds the byte array representation of a setlist control command data.
     *
     * @param command the setlist control command
     * @return setlist control command data
     */
    override fun buildSetlistControlCommandData(command: SetlistControlCommand): ByteArray {
        // do not build a package for command 0 (no-command)
        return if (command.command != 0)
            byteArrayOf(command.command.toByte())
        else
            ByteArray(0)
    }

    /**
     * This functions builds the byte array representation of the media volume data.
     *
     * @param volumeLevel media volume level
     * @return byte array of the computed data
     */
    override fun buildMediaVolumeData(volumeLevel: Int): ByteArray {

        // The first byte is fixed. The level keeps only its low 8 bits.
        return byteArrayOf((-51).toByte(), volumeLevel.toByte())
    }

    /**
     * Builds data for system operations based on the SbSystemOperations enum.
     *
     * @param systemOperations The enum value representing the system operation.
     * @param extraData Optional data associated with the operation.
     * @return Byte array representing the system operation data.
     */
    override fun buildSystemOperationsData(systemOperations: SbSystemOperations, extraData: Any?): ByteArray {
        return when (systemOperations) {
            SbSystemOperations.SB_SYSTEM_OPERATION_MOTOR_RECALIBRATION -> buildMotorRecalibrationData()
            SbSystemOperations.SB_SYSTEM_OPERATION_FACTORY_RESET -> buildFactoryResetData()
            SbSystemOperations.SB_SYSTEM_OPERATION_NOTIFICATION_DEMO -> buildNotificationDemoData()
            SbSystemOperations.SB_SYSTEM_OPERATION_NOTIFICATION_ANCS_DEMO -> buildNotificationDemoAncsData()
            SbSystemOperations.SB_SYSTEM_OPERATION_ENERGY_STATE_CHANGE -> {
                // Any extraData that is not an SbEnergyStateAction, including null, produces no
                // packet.
                if (extraData is SbEnergyStateAction) {
                    buildEnergyStateActionData(extraData)
                } else {
                    SbLog.loge(TAG, "Unexpected data type for buildEnergyStateActionData")
                    ByteArray(0)
                }
            }
            SbSystemOperations.SB_SYSTEM_OPERATION_ENTER_BOOTLOADER -> buildEnterBootloaderData()
            SbSystemOperations.SB_SYSTEM_OPERATION_FIRST_USE_UNLOCK -> buildFirstUseUnlockData()
            SbSystemOperations.SB_SYSTEM_OPERATION_VOLUNTARY_DISCONNECTION -> buildVoluntaryDisconnectionData()
            SbSystemOperations.SB_SYSTEM_OPERATION_UNPAIR -> buildUnpairData()
            SbSystemOperations.SB_SYSTEM_OPERATION_INVALID -> {
                SbLog.loge(TAG, "Unexpected: SB_SYSTEM_OPERATION_INVALID")
                ByteArray(0)
            }
            SbSystemOperations.SB_SYSTEM_OPERATION_PRESENTATION_MODE -> {
                SbLog.loge(TAG, "Not implemented: SB_SYSTEM_OPERATION_PRESENTATION_MODE")
                ByteArray(0)
            }
            else -> {
                SbLog.loge(TAG, "Not implemented: $systemOperations")
                ByteArray(0)
            }
        }
    }

    /**
     * Builds metronome configuration data to be transmitted based on the provided SbMetronomeData.
     *
     * @param sbMetronomeData The SbMetronomeData object containing the metronome configuration data.
     * @param updateOnlyAlgorithmFlag A boolean flag set as the update-only meta flag.
     * @param supportsMetaFlagsInMetronomeConfig Indicates whether the metronome format supports metaflags.
     * @param isMidiClockInputSyncConnected Indicates whether MIDI clock input sync is connected.
     * @return The byte array representing the built metronome configuration data.
     */
    override fun buildMetronomeConfigurationData(
        sbMetronomeData: SbMetronomeData,
        updateOnlyAlgorithmFlag: Boolean,
        supportsMetaFlagsInMetronomeConfig: Boolean,
        isMidiClockInputSyncConnected: Boolean,
    ): ByteArray {
        val payloadList = ArrayList<Byte>()

        // The field order is fixed: the 4-byte IEEE 754 bpm, the time signature byte, the
        // rest-of-payload block, and the meta flags byte last.
        val bpmData = getBpm(sbMetronomeData.bpm)
        bpmData.forEach { payloadList.add(it) }
        val timeSignatureData =
            getTimeSignature(sbMetronomeData.numerator, sbMetronomeData.denominator)
        timeSignatureData.forEach { payloadList.add(it) }
        val packetRestData = getRestOfThePayload(
            sbMetronomeData.numerator,
            sbMetronomeData.getSubdivisionIdentifier(),
            sbMetronomeData.getEncodedSubdivisionsList(),
            sbMetronomeData.accentsArray
        )
        packetRestData.forEach { payloadList.add(it) }
        payloadList.add(
            getMetaFlagsByte(
                updateOnlyAlgorithmFlag,
                supportsMetaFlagsInMetronomeConfig,
                isMidiClockInputSyncConnected
            )
        )

        return payloadList.getByteArrayFromArrayList()
    }

    /**
     * Converts a floating-point BPM (beats per minute) value into its IEEE 754 byte representation.
     *
     * @param bpm The original BPM value.
     * @return The IEEE 754 representation of the BPM.
     */
    internal fun getBpm(bpm: Float): ByteArray {
        return buildIEEE754DataWithFloat(bpm)
    }

    /**
     * Converts the time signature numerator and denominator into a byte representation.
     *
     * @param numerator The numerator of the time signature.
     * @param denominator The denominator of the time signature.
     * @return The byte representation of the time signature.
     */
    internal fun getTimeSignature(numerator: Int, denominator: Int): ByteArray {
        // The numerator minus one goes in the high nibble and log2 of the denominator in the low
        // nibble. For example, 7/8 gives (6 shl 4) or 3 = 0x63. A denominator that is not a power
        // of two is truncated, so 6 encodes like 4.
        return byteArrayOf((((numerator - 1) shl 4) or (log2(denominator.toDouble()).toInt() and 0xf)).toByte())
    }

    /**
     * Builds the rest of the message payload.
     *
     * Layout:
     * { 4 bytes Accents (2 bits per beat) } { 6 bytes Tactons per beat (3 bits per beat) } { 16 bytes Subdivision patterns }
     *
     * @param numerator The numerator of the time signature.
     * @param sbSubdivisionIdentifier The subdivision identifier.
     * @param encodedSubdivisionsArray The array of encoded subdivisions.
     * @param accentsArray The array representing the accents of the rhythm.
     * @return The byte array representing the rest of the payload.
     */
    internal fun getRestOfThePayload(
        numerator: Int,
        sbSubdivisionIdentifier: Int,
        encodedSubdivisionsArray: List<SbEncodedSubdivision>,
        accentsArray: IntArray,
    ): ByteArray {
        // Index layout: 0-3 hold accents at 2 bits per beat, 4-9 hold tacton counts at 3 bits per
        // beat, and 10-25 hold one subdivision pattern per beat. Each region is sized for at most
        // 16 beats.
        val message = IntArray(10 + 16)

        for (beat in 0 until numerator) {

            val tacton = RhythmUtilities.getTactonType(beat, accentsArray)

            val rawBeat = beat
            // Beats fill each byte from the high bits down. Beat 0 uses bits 7-6 of index 0, beat
            // 3 uses bits 1-0, and beat 5 uses bits 5-4 of index 1. The tacton value has to fit in
            // 2 bits, or it spills into the bits of the beat to its left.
            val byte =
                rawBeat / 4    // Placed at the beginning of the message array (4 beats per byte)
            val bit = rawBeat % 4 * 2 // Placed at the highest bit possible (2 bits per beat)

            val shiftedData = tacton shl (6 - bit)
            if (shiftedData < Int.MAX_VALUE) {
                message[byte] = message[byte] or shiftedData
            } else {
                SbLog.loge(TAG, "getRestOfThePayload: rawBeat out of bounds")
            }

            // 3 additional bits allocate the number of Tactons per beat to the MCU firmware
            val numberOfTactons =
                RhythmUtilities.getNumberOfTactons(sbSubdivisionIdentifier, encodedSubdivisionsArray)
            // Each beat's 3 bits go high bit first and are packed without gaps across byte
            // boundaries. For example, beat 2 takes stream bits 6-8: bits 1 and 0 of index 4, then
            // bit 7 of index 5.
            for (iBit in 0..2) {
                val bitValue = (numberOfTactons - 1) shr (2 - iBit % 3) and 0x01
                val totalBitNumber = beat * 3 + iBit
                val ByteOffset = totalBitNumber / 8
                val bitsOffset = 7 - totalBitNumber % 8
                // Place tacton info bit-per-bit on bytes 4 to 9
                if (ByteOffset < 6) {
                    message[4 + ByteOffset] = message[4 + ByteOffset] or (bitValue shl bitsOffset)
                }
            }

            // add encoded subdivision information to package
            // the encoded subdivision data is taken from the selected subdivision (sbSubdivisionIdentifier)
            for (subdivision in encodedSubdivisionsArray) {
                // Only patterns whose identifier matches the selected subdivision are ORed in. If
                // several match, their bits combine. If none match, the byte stays 0.
                if (subdivision.identifier == sbSubdivisionIdentifier) {
                    val encodedSubdivisionPattern = subdivision.pattern
                    message[10 + beat] = message[10 + beat] or encodedSubdivisionPattern.toInt()
                }
            }
        }

        SbLog.log(TAG, "Payload fo rest of the package ${message.contentToString()}\n")

        return message.toByteArray()
    }

    /**
     * Generates the metronome configuration meta flags byte.
     *
     * @param updateOnlyAlgorithmFlag Flag indicating if the update-only metaflag should be set.
     * @param supportsMetaFlagsInMetronomeConfig Flag indicating if the device supports metaflags in the metronome configuration.
     * @param isMidiClockInputSyncConnected A boolean flag indicating whether MIDI clock input sync is connected.
     * @return The byte value representing the meta flags.
     */
    internal fun getMetaFlagsByte(
        updateOnlyAlgorithmFlag: Boolean,
        supportsMetaFlagsInMetronomeConfig: Boolean,
        isMidiClockInputSyncConnected: Boolean,
    ): Byte {
        // Bit 0 is the update-only flag and bit 1 is MIDI clock sync, so both true gives 0x03.
        // Without meta flag support, only the update-only flag is sent, and the MIDI state is
        // ignored.
        return if (supportsMetaFlagsInMetronomeConfig) {
            // One bit per flag: bit 0 = update only algorithm, bit 1 = MIDI clock input sync connected
            val resultMetaflag =
                (if (updateOnlyAlgorithmFlag) 1 else 0) or ((if (isMidiClockInputSyncConnected) 1 else 0) shl 1)
            resultMetaflag.toByte()
        } else
            updateOnlyAlgorithmFlag.toByte()
    }
}
