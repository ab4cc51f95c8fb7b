/*
 * Lists every device settings field with its position in the settings mask, its owner group, the
 * lowest firmware that has it, and how the protocol may access it. Bit indices 0 through 20 appear
 * once each, in declaration order, and LANGUAGE alone has none. The owner goes into
 * unsupported-field failure details, together with the access level passed by the caller.
 */
package com.fendebex.bluetooth.wearable.settings

import com.fendebex.bluetooth.wearable.profile.ProfileVersion

/**
 * A null minimumFirmware means no version floor is declared; protocolAccess defaults to
 * READ_WRITE.
 */
enum class DeviceSettingsField(
    val bitIndex: Int?,
    val owner: DeviceSettingsFieldOwner,
    val minimumFirmware: ProfileVersion? = null,
    val protocolAccess: DeviceSettingsFieldAccess = DeviceSettingsFieldAccess.READ_WRITE,
) {
    /**
     * Has no firmware floor, unlike every entry from bit 13 upward.
     */
    WRIST_PLACEMENT(bitIndex = 0, owner = DeviceSettingsFieldOwner.S_9740),
    /**
     * All S_9742 entries need 1.5.0, except NOTIFICATION_FLASH at 1.6.0 and
     * NOTIFICATION_VIBRATION_STRONG at 1.7.0.
     */
    NOTIFICATION_CONTROL(
        bitIndex = 1,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 5, patch = 0),
    ),
    CLOCK_DISPLAY(bitIndex = 2, owner = DeviceSettingsFieldOwner.S_9740),
    /**
     * One of three READ_PRESERVED entries; each is owned by LEGACY_READ_PRESERVED and none has a
     * firmware floor.
     */
    AIRPLANE_MODE(
        bitIndex = 3,
        owner = DeviceSettingsFieldOwner.LEGACY_READ_PRESERVED,
        protocolAccess = DeviceSettingsFieldAccess.READ_PRESERVED,
    ),
    RAISE_TO_WAKE(bitIndex = 4, owner = DeviceSettingsFieldOwner.S_9740),
    LOWER_TO_DARK(
        bitIndex = 5,
        owner = DeviceSettingsFieldOwner.LEGACY_READ_PRESERVED,
        protocolAccess = DeviceSettingsFieldAccess.READ_PRESERVED,
    ),
    NOTIFICATION_INCOMING_CALL(
        bitIndex = 6,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 5, patch = 0),
    ),
    NOTIFICATION_VIBRATIONS(
        bitIndex = 7,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 5, patch = 0),
    ),
    NOTIFICATION_VIBRATIONS_DND(
        bitIndex = 8,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 5, patch = 0),
    ),
    NOTIFICATIONS_DND(
        bitIndex = 9,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 5, patch = 0),
    ),
    VOLUME_ALARM(bitIndex = 10, owner = DeviceSettingsFieldOwner.S_9740),
    DECIBEL_HISTOGRAM(
        bitIndex = 11,
        owner = DeviceSettingsFieldOwner.LEGACY_READ_PRESERVED,
        protocolAccess = DeviceSettingsFieldAccess.READ_PRESERVED,
    ),
    PRACTICE_TRACKING_LIGHT(bitIndex = 12, owner = DeviceSettingsFieldOwner.S_9740),
    NOTIFICATION_FLASH(
        bitIndex = 13,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 6, patch = 0),
    ),
    /**
     * Bits 14 through 20 all share the 1.7.0 floor, whatever their owner.
     */
    ALARM_START_STRONG(
        bitIndex = 14,
        owner = DeviceSettingsFieldOwner.S_9740,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
    ),
    CHARGING_LED(
        bitIndex = 15,
        owner = DeviceSettingsFieldOwner.S_9740,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
    ),
    EXTENDED_SLEEP_TIMEOUT(
        bitIndex = 16,
        owner = DeviceSettingsFieldOwner.S_9740,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
    ),
    METRONOME_EXTENDED_SLEEP_TIMEOUT(
        bitIndex = 17,
        owner = DeviceSettingsFieldOwner.S_9740,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
    ),
    METRONOME_NO_SLEEP(
        bitIndex = 18,
        owner = DeviceSettingsFieldOwner.S_9740,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
    ),
    /**
     * The only S_9743 entry; its protocolAccess is written out but equals the default.
     */
    STEP_COUNTER(
        bitIndex = 19,
        owner = DeviceSettingsFieldOwner.S_9743,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
        protocolAccess = DeviceSettingsFieldAccess.READ_WRITE,
    ),
    NOTIFICATION_VIBRATION_STRONG(
        bitIndex = 20,
        owner = DeviceSettingsFieldOwner.S_9742,
        minimumFirmware = ProfileVersion(major = 1, minor = 7, patch = 0),
    ),
    /**
     * A null bitIndex makes isMaskBit false, so this value sits outside the mask. Its floor of
     * 1.3.0 is the lowest of any entry.
     */
    LANGUAGE(
        bitIndex = null,
        owner = DeviceSettingsFieldOwner.S_9740,
        minimumFirmware = ProfileVersion(major = 1, minor = 3, patch = 0),
    ),
    ;

    /**
     * Computed each time rather than stored; true for every entry except LANGUAGE.
     */
    val isMaskBit: Boolean
        get() = bitIndex != null
}
