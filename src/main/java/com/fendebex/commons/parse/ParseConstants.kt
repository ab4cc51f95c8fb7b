/*
 * Gathers the string keys, and a few plain values, that the app uses with Parse for object fields,
 * record types and named server calls. Every member is a compile-time constant, so its value is
 * inlined into each caller, and changing one needs those callers rebuilt. Several constants share
 * one value and so name the same key. Parse matches keys by exact, case-sensitive text, so each
 * value must be kept character for character.
 */
package com.fendebex.commons.parse

object ParseConstants {
    /**
     * These values match the built-in Parse user columns, so renaming them would point at
     * different fields.
     */
    const val USERNAME = "username"
    const val EMAIL = "email"
    const val EMAIL_VERIFIED = "emailVerified"
    const val PASSWORD = "password"

    /**
     * The values are spelled out in lower camel case even where the constant name is shortened;
     * for example, IS_CORE_POLY_USER maps to isCorePolycarbonateUser.
     */
    const val IS_CORE_IVORY_USER = "isCoreIvoryUser"
    const val IS_CORE_POLY_USER = "isCorePolycarbonateUser"
    const val IS_CORE_STEEL_USER = "isCoreSteelUser"
    const val IS_CORE_CARBON_USER = "isCoreCarbonUser"
    const val IS_ANDROID_USER = "isAndroidUser"
    const val IS_CORE2_STEEL_USER = "isCore2SteelUser"
    const val IS_CORE2_POLYCARBON_USER = "isCore2PolycarbonateUser"
    const val IS_MULTIPLE_WEARABLE_USER = "isMultipleWearableUser"
    const val IS_CORE_POLYCARBON_BLACK_USER = "isCorePolyCarbonBlackUser"
    const val IS_CORE_POLYCARBON_BLUE_USER = "isCorePolyCarbonBlueUser"

    const val LENGTH = "length"
    const val COMPLETE_NAME = "completeName"
    const val SURNAME = "surname"

    const val BIRTHDAY = "birthday"
    const val CITY = "city"
    const val COUNTRY = "country"
    const val GENDER = "gender"

    const val INSTRUMENT = "instrument"
    const val CUSTOM_INSTRUMENT = "customInstrument"
    const val LEVEL_OF_EXPERTISE = "levelOfExpertise"
    const val MUSIC_GROUP = "musicGroup"
    const val MUSIC_STYLE = "musicStyle"
    const val CUSTOM_MUSIC_STYLE = "customMusicStyle"
    const val MUSIC_TEACHER = "musicTeacher"
    const val USER_LEVEL = "userLevel"

    /**
     * createdAt, updatedAt and objectId are the fields Parse itself keeps on every object, while
     * the other keys in this group are defined by the app.
     */
    const val CREATED_AT = "createdAt"
    const val LAST_SYNCED_AT = "lastSyncedAt"
    const val UPDATED_AT = "updatedAt"
    const val ACTIVE_KEY = "isActive"
    const val OBJECT_ID = "objectId"
    const val IDENTIFIER_KEY = "identifier"

    /**
     * SONGS is plural while SONG below is singular; they are different strings and cannot be
     * swapped.
     */
    const val SONGS = "Songs"

    /**
     * Capitalized like SETLIST, FIRMWARE and SONG_SECTION, unlike the lower camel field keys that
     * follow it.
     */
    const val SONG = "Song"
    const val AUTHOR = "author"
    const val BANNER = "banner"
    const val URL = "url"

    const val SETLIST = "Setlist"
    /**
     * NAME and POSITION share their values with DEVICE_NAME and SONG_SECTION_POSITION, so either
     * constant reads the same field.
     */
    const val INDEX = "index"
    const val NAME = "name"
    const val POSITION = "position"

    /**
     * Verb-style values such as this one follow the naming used under Cloud methods rather than
     * that of the fields.
     */
    const val WEEKLY_STREAK_OVERVIEW = "updateWeeklyStreakOverview"

    const val PRACTICE_SCORES = "getPracticeScores"

    /**
     * Same value as PRACTICE_SCORES, so both constants name one string.
     */
    const val API_PERSONAL_HIGH_SCORES = "getPracticeScores"

    const val DEVICE_DISCREET_MODE = "discreetMode"
    const val DEVICE_INTERACTION_LIGHTS = "interactionLights"

    const val DEVICE_LOCK_DEVICE_ACTIVE = "lockDeviceActive"
    const val DEVICE_LOCK_PLAY_PAUSE_ACTIVE = "lockPlayPauseActive"
    const val DEVICE_LOCK_SWITCHING_SONGS_IN_SETLIST_ACTIVE = "lockSwitchingSongsInASetlistActive"
    const val DEVICE_LOCK_WHEEL_ACTIVE = "lockWheelActive"
    const val DEVICE_LOCK_TAP_ACTIVE = "lockTapActive"

    const val DEVICE_RETAIN_METRONOME_SETTINGS = "retainMetronomeSettings"
    const val CONFIRMATION_TOKEN = "confirmationToken"

    const val FIRMWARE = "Firmware"
    const val FIRMWARE_FILE = "firmware"
    const val FIRMWARE_FILE_SIZE = "firmwareFileSize"
    const val MODEL_NUMBER = "modelNumber"
    const val MODEL_VERSION = "modelVersion"
    const val APP_VERSION = "appVersion"
    /**
     * Equal to APP_VERSION, since both are appVersion, while APP_VERSION_CODE is a separate key.
     */
    const val APP_VERSION_STRING = "appVersion"
    const val APP_VERSION_CODE = "appVersionCode"
    const val COMPATIBLE_HARDWARE_REVISION = "compatibleHardwareRevision"
    const val MINIMUM_SOFTWARE_REVISION = "minimumSoftwareRevision"
    /**
     * Named DEVICE_ADDRESS, yet the key it supplies is uuid.
     */
    const val DEVICE_ADDRESS = "uuid"
    const val FIRMWARE_NAME = "firmwareName"

    const val FIRMWARE_DESCRIPTION_ROWS = "firmwareDescriptionRows"
    const val FIRMWARE_DESCRIPTION_TEXT = "descriptionText"
    const val FIRMWARE_INSTRUCTION_TEXT = "instructionText"

    const val NEWSLETTER = "newsletterSignup"
    const val CLOUD_IS_SUBSCRIBED_TO_NEWSLETTER = "isSubscribedToNewsletter"
    const val CLOUD_CODE_NEWSLETTER_GENERIC = "subscribeToNewsletter"
    const val CLOUD_CODE_NEWSLETTER_PRELAUNCH_KICKSTARTER = "subscribeToPreLaunchNewsletter"

    const val KICKSTARTER_LAUNCH_DATE = "p02KickstarterLaunchDate"
    const val KICKSTARTER_END_DATE = "p02KickstarterEndDate"

    /**
     * These three are not in the field-key style of the rest: there are two version strings of
     * different shape, 1 and 1.0.0, which are unequal as strings, and CALL_SERVER_STREAK, the only
     * member that is an Int rather than a String.
     */
    const val INITIAL_MODEL_VERSION = "1"
    const val SUPPORTED_MODEL_VERSION = "1.0.0"
    const val CALL_SERVER_STREAK = 1

    /**
     * The constant is named ULNOCK_DATE, while its value is spelled unlockDate.
     */
    const val ULNOCK_DATE = "unlockDate"

    /**
     * These keys differ from the FIRMWARE set above: the file fields here are file and fileSize
     * rather than firmware and firmwareFileSize.
     */
    const val FIRMWARE_CORE = "CoreFirmware"
    const val FIRMWARE_CORE_FILE = "file"
    const val FIRMWARE_CORE_FILE_SIZE = "fileSize"
    const val FIRMWARE_CORE_DESCRIPTION = "firmwareDescription"
    const val FIRMWARE_CORE_CHANGELOG = "changelog"

    const val DEVICES = "devices"
    const val SONG_SECTION = "SongSection"

    const val SECTION_SUBDIVISIONS = "subdivisions"
    const val SECTION_NUMERATOR = "numerator"
    const val SECTION_DENOMINATOR = "denominator"
    const val SECTION_BPM = "bpm"
    const val SECTION_ACCENTS = "accents"
    const val SONG_SECTION_POSITION = "position"
    /**
     * Snake case, unlike its neighbours, so it must be written exactly this way.
     */
    const val LAST_KNOWN_ACTIVITY = "last_known_activity"
    const val PROMOTION = "Promotion"
    const val PROMOTION_BACKGROUND_IMAGE_FILE = "backgroundImageFile"
    const val PROMOTION_LOCALIZED_DATA = "localizedData"
    const val PROMOTION_EXPIRATION_DATE = "expirationDate"

    /**
     * LOCALE further down has this same value, locale.
     */
    const val PROMOTION_LOCALIZED_LOCALE = "locale"
    const val PROMOTION_LOCALIZED_BODY_TEXT = "bodyText"
    const val PROMOTION_LOCALIZED_TITLE = "title"
    const val PROMOTION_LOCALIZED_SUBTITLE = "subtitle"
    const val PROMOTION_LOCALIZED_CTA_BUTTON_TITLE_1 = "ctaButtonTitle1"
    const val PROMOTION_LOCALIZED_CTA_BUTTON_TITLE_2 = "ctaButtonTitle2"
    const val PROMOTION_LOCALIZED_CTA_BUTTON_URL_STRING_1 = "ctaButtonURLString1"
    const val PROMOTION_LOCALIZED_CTA_BUTTON_URL_STRING_2 = "ctaButtonURLString2"
    const val PROMOTION_TEXT_COLOR = "textColor"

    const val PROMOTION_OVERLAY_PROMPT = "PromotionOverlayPrompt"
    const val PROMOTION_OVERLAY_PROMPT_LOCALIZED = "PromotionOverlayPromptLocalizedData"

    const val PROMOTION_LAST_CAMPAIGN_SHOWN = "lastShownPromotionCampaign"

    const val SHOW_POPUP_VIEW = "showPopUpView"
    const val OVERLAY_PROMPT = "overlayPrompt"
    /**
     * Impression counts use one key per surface: overlay prompt, settings banner and, further
     * down, discover card.
     */
    const val IMPRESSION_COUNT_OVERLAY_PROMPT = "promptImpressionCount"

    const val IMPRESSION_COUNT_SETTINGS_BANNER = "settingsBannerImpressionCount"

    const val CUSTOM_SETLIST_LIMIT = "customSetlistLimit"
    const val CUSTOM_SONG_LIMIT = "customSongLimit"
    const val CUSTOM_EMAIL_VERIFIED = "customEmailVerified"

    const val USE_LEGACY_EMAIL_CONFIRMATION = "useLegacyEmailConfirmation"
    const val GLOBAL_APP_SETTINGS = "GlobalAppSettingAndroid"

    /**
     * The two constant names are cased differently, but both values are lower camel keys ending in
     * FirstConnectedAt.
     */
    const val PulseFirstConnectedAt = "pulseFirstConnectedAt"
    const val coreFirstConnectedAt = "coreFirstConnectedAt"

    const val LOCALE = "locale";
    const val IMAGE_FILE = "imageFile";

    const val DISCOVER_CARD = "discoverCard"
    const val IMPRESSION_COUNT_DISCOVER_CARD = "discoverCardImpressionCount"

    //PLUS SUBSCRIPTION
    const val plusSubscriptionExpiresAt = "plusSubscriptionExpiresAt"
    /**
     * Same value as plusSubscriptionExpiresAt just above, so either constant names one key.
     */
    const val PLUS_SUBSCRIPTION_EXPIRES_AT = "plusSubscriptionExpiresAt"
    const val PLUS_SUBSCRIPTION_AUTO_RENEWAL = "plusSubscriptionAutoRenewal"
    const val PLUS_SUBSCRIPTION_PURCHASED_AT = "plusSubscriptionPurchasedAt"

    //Cloud methods
    const val FUNCTION_ACTIVE_USERS = "activeUsers"

    /**
     * Snake case like last_known_activity, unlike the activeUsers value above it.
     */
    const val NUMBER_OF_ACTIVE_USERS = "number_of_active_users"

    const val DISABLE_LIBRARY_CLOUD_SYNC = "disableLibraryCloudSync"

    //Device fields
    const val DEVICE_NAME = "name"
    /**
     * Device keys continue here after DEVICE_NAME, whose value, name, is shared with NAME.
     */
    const val DEVICE_CONNECTED = "deviceConnected"
    const val DEVICE_COLOR_CODE_THREE = "colorCodeThree"
    const val DEVICE_COLOR_CODE_TWO = "colorCodeTwo"
    const val DEVICE_COLOR_CODE_ONE = "colorCodeOne"
    const val DEVICE_VIBRATING = "vibrating"
    const val DEVICE_DATE_LAST_FIRMWARE_UPDATE_REMINDER = "lastFirmwareUpdateReminderDate"

    /**
     * The three numbered keys follow the pattern waveform_ plus 0, 1 or 2.
     */
    const val WAVEFORMS = "waveforms"
    const val WAVEFORM_0 = "waveform_0"
    const val WAVEFORM_1 = "waveform_1"
    const val WAVEFORM_2 = "waveform_2"

    const val GIF_URL = "gifURL"
}
