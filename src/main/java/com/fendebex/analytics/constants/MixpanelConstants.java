/*
 * Holds the fixed strings used to label analytics data: profile property keys, event names, event
 * property keys, and the text values sent with them, such as Yes and No, accent levels and haptic
 * waveform labels. It also holds two token strings and one numeric limit. Every field is a
 * compile-time constant, so callers read them directly, with no shared state or call order to
 * respect.
 */
package com.fendebex.analytics.constants;

/**
 * An interface makes each field implicitly public, static and final; String constants like these
 * are inlined into the classes that use them, so a changed value only takes effect after those
 * classes are recompiled.
 */
public interface MixpanelConstants {

    /**
     * Unlike the display-style keys below, this key is a single camel-case word with no spaces.
     */
    String kDistinctId = "distinctId";
    String kTrackingPeopleChosenCountry = "Profile: Chosen Country";
    String kTrackingPeopleInstrument = "Profile: Instrument";
    String kTrackingPeopleBirthday = "Profile: Birthday";
    String kTrackingPeopleGender = "Profile: Gender";
    String kTrackingPeopleMusicStyle = "Profile: Music Style";
    String kTrackingPeopleNewsletterPermission = "Newsletter Permission";
    String kTrackingPeopleMusicTeacher = "Profile: Music Teacher";
    String kTrackingPeopleLevelOfExpertise = "Profile: Skill Level";
    String kTrackingPeopleMemberOfBand = "Profile: Music Group";
    /**
     * Boolean profile flags are carried as the words Yes and No rather than true and false, so
     * anything comparing these values must use the same text.
     */
    String kTrackingPeopleValueTrue = "Yes";
    String kTrackingPeopleValueFalse = "No";
    String kTrackingPeopleSBPUser = "SBP Owner";
    String kTrackingPeopleCoreIvoryUser = "Core Ivory User";
    String kTrackingPeopleSBPFirstUseDate = "SBP Date of First Use";
    String kTrackingPeopleCoreFirmwareVersion = "Core Firmware Version";
    String kTrackingPeopleCoreHardwareRevision = "Core Hardware Revision";
    String kTrackingPeopleCoreFirstUseDate = "Core Date of First Use";
    String kTrackingPeopleCorePolycarbonateUser = "Core Polycarbonate User";
    String kTrackingPeopleCoreSteelUser = "Core Steel User";
    String kTrackingPeopleCoreCarbonUser = "Core Carbon User";
    String kTrackingPeopleCoreTwoPolycarbonateUser = "Core 2 Polycarbonate User";
    String kTrackingPeopleCoreTwoSteelUser = "Core 2 Steel User";
    String kTrackingKeyCoreFirstConnectionEvent = "Core First Connection";
    String kTrackingKeySBPFirstConnectionEvent = "SBP First Connection";
    String kTrackingKeyAppFirstUseEvent = "App First Use";
    String kTrackingKeyLibraryUser = "Library User";
    String kTrackingKeyUserId = "user_id";
    String kTrackingPropertyKeyAppDateOfFirstUSe = "App Date of First Use";
    String kTrackingPeopleTotalAppOpens = "App Opens";
    /**
     * The key text itself states the unit as hours.
     */
    String kTrackingPeopleTotalTimeOfMetronomeUse = "Total Time Played (hours)";
    String kTrackingPeopleNumberOfPlayPause = "Number of Playandpause";
    String kTrackingPeopleUserLevel = "User Level";
    /**
     * These three keys, unlike the other profile keys, begin with a dollar sign.
     */
    String kTrackingPeopleName = "$name";
    String kTrackingPeopleEmail = "$email";
    String kTrackingPeopleCreatedAt = "$created";
    String kTrackingPropertyKeySessionNumberOfConnectedCore ="Number of Core connected";
    String kTrackingPropertyKeySessionNumberOfConnectedPulse ="Number of pulse connected";
    /**
     * This event name matches the end of the play-and-pause counter key above, both spelled
     * Playandpause as one word.
     */
    String kTrackingKeyPlayAndPauseEvent = "Playandpause";
    String kTrackingKeyHappySurveyEvent = "Happy / Unhappy";
    String kCoreMultipleWearableUser = "Multiple Wearable User";
    String kTrackingCorePolyCarbonateBlackUser = "Core Polycarbonate Black User";
    String kTrackingCorePolyCarbonateBlueUser = "Core Polycarbonate Blue User";

    String kTrackingPropertyKeyVibrationSwitch = "Vibration Switch";
    String kTrackingPropertyKeyVibration1 = "Vibration 1";
    String kTrackingPropertyKeyVibration2 = "Vibration 2";
    String kTrackingPropertyKeyVibration3 = "Vibration 3";
    String kTrackingPropertyKeyLightSwitch = "Light Switch";
    String kTrackingPropertyKeyLight1 = "Light 1";
    String kTrackingPropertyKeyLight2 = "Light 2";
    String kTrackingPropertyKeyLight3 = "Light 3";
    String kTrackingPropertyKeyMetronomeTone1 = "Sound 1";
    String kTrackingPropertyKeyMetronomeTone2 = "Sound 2";
    String kTrackingPropertyKeyMetronomeTone3 = "Sound 3";
    String kTrackingPropertyKeyMetronomeNumberOfSongsLoaded = "Number of Songs Loaded";
    String kTrackingPropertyKeyAppSettingsSilentMetronome = "Sound Switch";
    String kTrackingPropertyKeyAppSettingsThemeLight = "Theme Light Colors";
    String kTrackingPropertyKeyLockSwitch = "Lock SBP";

    String kTrackingPropertyKeyFirmwareVersion = "Firmware Version";
    String kTrackingPropertyKeyHardwareRevision = "Hardware Revision";
    String kTrackingPropertyKeyOperatingSystem= "Operating System";
    String kTrackingPropertyKeyAliasCorrected = "Alias Corrected";
    /**
     * The three accent constants map the code names STD, ACC0 and ACC1 to the labels Standard,
     * Medium and Strong.
     */
    String kTrackingPropertyValueAppSettingsMetronomeAccentSTD = "Standard";
    String kTrackingPropertyValueAppSettingsMetronomeAccentACC0 = "Medium";
    String kTrackingPropertyValueAppSettingsMetronomeAccentACC1 = "Strong";
    String kTrackingPropertyValueAndroid = "Android";

    /**
     * Each waveform label joins length or type and strength with an en dash, not a hyphen; a value
     * typed with a plain hyphen is a different string and will not equal these.
     */
    String kTrackingPropertyValueHapticWaveformLongRegular = "Long – Regular";
    String kTrackingPropertyValueHapticWaveformLongPowerful = "Long – Powerful";
    String kTrackingPropertyValueHapticWaveformLongWeak = "Long – Weak";
    String kTrackingPropertyValueHapticWaveformMediumRegular = "Medium – Regular";
    String kTrackingPropertyValueHapticWaveformMediumPowerful = "Medium – Powerful";
    String kTrackingPropertyValueHapticWaveformMediumWeak = "Medium – Weak";
    String kTrackingPropertyValueHapticWaveformShortRegular = "Short – Regular";
    String kTrackingPropertyValueHapticWaveformShortPowerful = "Short – Powerful";
    String kTrackingPropertyValueHapticWaveformShortWeak = "Short – Weak";
    /**
     * The three experimental waveforms are labelled with the prefix Extra rather than
     * Experimental.
     */
    String kTrackingPropertyValueHapticWaveformExperimentalExtraSharp = "Extra – Sharp";
    String kTrackingPropertyValueHapticWaveformExperimentalTriple = "Extra – Triple";
    String kTrackingPropertyValueHapticWaveformExperimentalHardPowerful = "Extra – Powerful";

    /**
     * Home Card and Card Name are followed by four card-name values: Product Core, Product Pulse,
     * Donation and Discount.
     */
    String kTrackingKeyHomeCard = "Home Card";
    String kTrackingKeyHomeCardName = "Card Name";
    String kTrackingKeyHomeCardNameProductCore = "Product Core";
    String kTrackingKeyHomeCardNameProductPulse = "Product Pulse";
    String kTrackingKeyHomeCardNameDonation = "Donation";
    String kTrackingKeyHomeCardNameDiscount = "Discount";


    /**
     * Two tokens are kept, one named for development and one without a suffix.
     */
    String MIXPANEL_TOKEN_DEVELOPMENT = "YOUR_MIXPANEL_DEVELOPMENT_TOKEN";
    String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * The only non-string constant here is a double, so code comparing a duration against it works
     * in floating point.
     */
    double METRONOME_SESSION_DURATION_MAX = 3.0;



}
