/*
 * Contract for a nameable device that exposes its software, firmware and hardware revisions as
 * SemanticVersion values, along with a separate lastFirmwareRevision. It also carries a long set
 * of mutable Boolean capability flags covering sync, notifications, media control, metronome, BPM
 * handling, locks, power and firmware-update features.
 */
package com.fendebex.devices.arch

import com.fendebex.devices.SemanticVersion

interface VersionableDevice: NameableDevice {
    /**
     * The three current revisions are non-null, and so is lastFirmwareRevision.
     */
    var softwareRevision: SemanticVersion
    var firmwareRevision: SemanticVersion
    var hardwareRevision: SemanticVersion

    /**
     * Kept as a separate field from firmwareRevision, so the two can hold different values at the
     * same time.
     */
    var lastFirmwareRevision: SemanticVersion

    /**
     * The capability flags are plain vars. Nothing in this interface derives them from the
     * revision fields, so each flag is set independently of the versions.
     */
    var canReceivePracticeStreak: Boolean
    var canSupportNotificationLights: Boolean
    var supportsAbletonLink: Boolean
    var supportsNotificationVibrationLevel: Boolean
    var supportsAdditionalSubdivision: Boolean
    var supportsAppDock: Boolean
    var supportChargingLight: Boolean
    var supportsInteractionLightsSwitch: Boolean
    var supportsLanguageChange: Boolean
    var supportsNewSync: Boolean
    var supportsResetToFactorySettings: Boolean
    var supportsReadRequests: Boolean
    var supportsAndroidMediaControl: Boolean
    var supportsAndroidPushNotifications: Boolean
    var supportsRetainMetronomeSettings: Boolean
    var supportsCapacitiveTouchRecalibration: Boolean
    var supportsMetronomeModality: Boolean
    var supportsMetaFlagsInMetronomeConfig: Boolean
    var supportsExtendedBPMRange: Boolean
    var supportsImprovedTapTempo: Boolean
    var supportsBPMChangeSourceTracking: Boolean
    var supportsUpdateWithAndroidOS: Boolean
    var supportsAdditionalColors: Boolean
    var supportsNewPlayCommandCommunication: Boolean
    var supportsInteractionLockPlayPause: Boolean
    var supportsTapTempoLinearRegression: Boolean
    var supportsAlarmSettings: Boolean
    var supportsDynamicSyncInterval: Boolean
    var supportsExtendedWakelockSettings: Boolean
    var supportsRemotePowerOff: Boolean
    var supportsStepCounter: Boolean
    var supportsControllerModeDuringOnboarding: Boolean
    var supportsPairingForFota: Boolean
    var supportsBPMPrescaler: Boolean
    var supportsFloatingPointBPM: Boolean
}
