package com.fendebex.bluetooth.gatt.contracts

import com.fendebex.bluetooth.constants.CoreUxModeConstants
import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.gatt.pojos.practicetracking.PracticeTrackingCommand
import com.fendebex.bluetooth.gatt.pojos.step_counter.StepCounterCommand
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbDeviceSettingsData
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.arch.enums.SbSystemOperations
import com.fendebex.devices.constants.SbDeviceColorIdAnnotation

/**
 * Each method encodes one outgoing request as a ByteArray. The interface fixes only the
 * signatures, so byte layouts live in the implementation.
 */
interface GattPackagesBuilderContract {
    /***
     * WATCH: Building byte array with the UI navigation mode and submode
     ***/
    fun buildUiNavigationData(mode: CoreUxModeConstants.SbCoreUxMode, submode: Int): ByteArray

    /***
     * SYNC: Building byte array with a synchro request depending on the numbers of synchro we want to test
     ***/
    fun buildTimestampSyncRequestData(numberOfSyncs: Int): ByteArray

    /***
     * TAP: Building byte array for a tempo tap
     ***/
    fun buildTapInsteadBpmTempoTap(): ByteArray

    /***
     * VOLUME: Building byte array with a volume level
     ***/
    fun buildMediaVolumeData(volumeLevel: Int): ByteArray

    /***
     * SYSTEM OPERATIONS: Building byte array with an operation
     ***/
    fun buildSystemOperationsData(systemOperations: SbSystemOperations, extraData: Any? = null): ByteArray

    /***
     * Metronome Settings: Retain Pulse Metronome Settings
     ***/
    fun buildRetainPulseMetronomeSettings(retain: Boolean): ByteArray

    /***
     * TAP: Building byte array with a bpm
     ***/
    fun buildBpmValue(bpm: Float, deviceSupportsFloatingPointBpm: Boolean): ByteArray

    /***
     * TAP: Building byte array with a tap timer
     ***/
    fun buildTapTimerActive(enable: Boolean): ByteArray

    /***
     * TIME SIGNATURE / ACCENT / SUBDIVISION : Building byte array with accent value
     ***/
    fun buildAccentChange(id: Int, type: Int): ByteArray

    /***
     * TIME SIGNATURE / ACCENT / SUBDIVISION : Building byte array with accents value
     ***/
    fun buildAccentsChangeDataWithArray(numerator: Int, denominator: Int, accents: IntArray): ByteArray

    /***
     * TIME SIGNATURE / ACCENT / SUBDIVISION : Building byte array with subdivision array
     ***/
    fun buildSubdivisionChangeData(numerator: Int, denominator: Int, subdivisions: IntArray): ByteArray

    /***
     * TIME SIGNATURE / ACCENT / SUBDIVISION : Building byte array with time signature value
     ***/
    fun buildTimeSignatureChange(numerator: Int, denominator: Int): ByteArray

    /**
     * TIME SIGNATURE: Same inputs as buildTimeSignatureChange, plus a Float latency.
     */
    fun buildTimeSignatureChangeWithLatency(numerator: Int, denominator: Int, latency: Float): ByteArray

    /***
     * TIME SIGNATURE / ACCENT / SUBDIVISION : Building byte array with an on/off value
     ***/
    fun buildOnOffValue(on: Boolean): ByteArray

    /***
     * TIME SIGNATURE / ACCENT / SUBDIVISION : Building byte array with an on/off value and bar value
     ***/
    fun buildOnOffValueWithBeat(on: Boolean, bar: Int): ByteArray

    /***
     * MULTILINK: Building byte array with info in it
     ***/
    fun buildMultilinkAwarenessData(isMultiLink: Boolean): ByteArray

    /***
     * SETTINGS: Building byte array with the device settings
     ***/
    fun buildSettingsData(data: SbDeviceSettingsData): ByteArray

    /***
     * LED: Building byte array with the right array from BLE input index
     ***/
    fun buildRgbwColor(@SbDeviceColorIdAnnotation identifier: Int, color: SbDeviceColor, preview: Boolean): ByteArray

    /***
     * LED: Building byte array with a color and haptic effect preview
     ***/
    fun buildLedAndHapticEffectPreview(
        color: SbDeviceColor?,
        waveformID: SbHapticEffect,
        durationSteps: Int
    ): ByteArray

    /***
     * LED: Building byte array with the right array from BLE input index
     ***/
    fun buildReadRequestWithBLEIdentifier(identifier: Int): ByteArray

    /***
     * LED: Building byte array with the right array from BLE input index
     ***/
    fun buildReadRequestDataWithColorIdentifier(identifier: Int): ByteArray

    /***
     * NAME: Building byte array with the name value
     ***/
    fun buildNameValues(name: String): ByteArray

    /***
     * METRONOME: Building byte array with the sbtd metronome data
     ***/
    fun buildMetronomeConfigurationData(
        sbMetronomeData : SbMetronomeData,
        updateOnlyAlgorithmFlag: Boolean,
        supportsMetaFlagsInMetronomeConfig: Boolean,
        isMidiClockInputSyncConnected: Boolean
    ): ByteArray

    /***
     * METRONOME: Building byte array with the sbtd metronome settings
     ***/
    fun buildMetronomeSettingsData(settings : SbMetronomeSettings): ByteArray

    /***
     * USER NOTIFICATION: Building a byte array with user notification
     ***/
    fun buildUserNotificationValue(userNotification: Byte): ByteArray

    /**
     * HAPTIC: Building byte array with a waveform ID, a duration and an accent, all as Int.
     */
    fun buildWaveformTriggerDataWithWaveformID(waveformID: Int, duration: Int, accent: Int): ByteArray

    /***
     * HAPTIC: Building byte array with the waveform array
     ***/
    fun buildWaveformsValues(waveforms: IntArray): ByteArray

    /***
     * DEBUG MESSAGE: Building byte array with debug message
     ***/
    fun buildDebugMessage(identifier: Int): ByteArray

    /**
     * TAP: Building byte array with the tap feedback on/off value.
     */
    fun buildTapFeedback(tapFeedback: Boolean): ByteArray

    /**
     * SYNC: Takes no parameters, so any timestamp in the payload comes from inside the builder,
     * not from the caller.
     */
    fun buildSynchronisationRequestWithTimeStamp(): ByteArray

    /**
     * SYNC: Building byte array with a beat value.
     */
    fun buildSyncWithBeat(beat: Int): ByteArray

    /**
     * Takes no parameters, so the payload depends only on the implementation.
     */
    fun buildBeforeDisconnection(): ByteArray

    /**
     * Takes the whole SbDevice, unlike most builders here, which take plain values.
     */
    fun buildModality(sbDevice: SbDevice?): ByteArray

    /**
     * Building byte array with a mute flag and an Int modality type.
     */
    fun buildMetronomeMuteModalityData(muted: Boolean, modalityType: Int): ByteArray

    /**
     * Building byte array with the user installation ID string.
     */
    fun buildUserInstallationIdData(userInstallationId: String): ByteArray

    /**
     * Pairs a Float phone beat time with a core timestamp that the caller computes, passed as Int.
     */
    fun buildBeatTimeUpdateData(phoneBeatTime: Float, computedCoreTimestamp: Int): ByteArray

    /**
     * Overload with two Boolean locks. Calls with Booleans resolve here, and calls with Ints
     * resolve to the access-set form below.
     */
    fun buildUIAccess(tapLocked: Boolean, wheelLocked: Boolean): ByteArray

    fun buildUIAccess(capSenseAccessSet: Int, wheelAccessSet: Int): ByteArray

    /**
     * The mode is a raw Int here, unlike buildUiNavigationData, which takes an SbCoreUxMode.
     */
    fun buildModeChange(deviceMode: Int): ByteArray

    /**
     * Takes no parameters, so the date is obtained inside the builder.
     */
    fun buildDateData(): ByteArray

    /**
     * HAPTIC: Building byte array with a list of haptic effects and the index of the selected one.
     */
    fun buildPlayWaveform(hapticEffects: IntArray, selectedIndex: Int): ByteArray

    /**
     * A Kotlin Float is a 32-bit IEEE 754 value, so the encoded number occupies 4 bytes.
     */
    fun buildIEEE754DataWithFloat(data: Float): ByteArray

    /**
     * Each command builder takes its own command object instead of loose fields.
     */
    fun buildStepCounterCommandData(command: StepCounterCommand): ByteArray

    fun buildPTCommandData(command: PracticeTrackingCommand): ByteArray

    fun buildSetlistControlCommandData(command: SetlistControlCommand): ByteArray

    fun buildDiscreetModeValue(discreetModeOn: Boolean): ByteArray

    fun buildPowerOffData(): ByteArray

    fun buildLedFollowSetting(ledFollows: Boolean): ByteArray

    /**
     * LED: Building byte array with an accent, its color and the playing state.
     */
    fun buildPulseAccentRgbwColor(
        accent: Int,
        color: SbDeviceColor,
        isPLaying: Boolean
    ): ByteArray

    /**
     * Building byte array with the interaction lights status as a raw Int.
     */
    fun buildInteractionLightsData(interactionLightsStatus: Int): ByteArray
}
