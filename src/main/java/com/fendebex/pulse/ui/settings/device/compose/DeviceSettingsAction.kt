/*
 * Named actions that a banner model refers to, with no behavior of their own.
 */
package com.fendebex.pulse.ui.settings.device.compose

/**
 * Declaration order sets each constant's ordinal and the order of entries, so reordering changes
 * both.
 */
enum class DeviceSettingsAction {
    GuestMode,
    MusicControlsDisabled,
    ProtectionPlan,
    FirmwareUpdate,
    MetronomeVibrations,
    MetronomeLights,
    VolumeAlarm,
    Notifications,
    StepCounter,
    Alarm,
    WristOrientation,
    DeviceName,
    DeviceLanguage,
    DisplayWake,
    AppDock,
    TwentyFourHourTime,
    ChargingLight,
    SyncData,
    Manual,
    SuggestFeature,
    EmailSupport,
    FindMyDevice,
    RemoveFromApp,
    FactoryReset,
    InteractionLock,
    PulseStatusLight,
    PreserveRhythm,
    DisconnectDevice,
    PowerOffDevice
}
