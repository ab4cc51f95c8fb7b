/*
 * Holds, in one singleton, the string keys and a few integer codes that other code refers to by
 * name, so that every reader and writer of an entry spells it the same way. Every member is a
 * Kotlin const val, which the compiler copies into each place that uses it, so after a value is
 * edited every module using it must be rebuilt or it keeps the old text. The object has no state,
 * no methods and no call order. At run time only the exact string or number matters, not the
 * constant's name, and a few names share one value.
 */
package com.fendebex.commons.util

/**
 * A Kotlin object holding only compile-time constants, so reading a member costs nothing at run
 * time. A new key needs a string that no other member uses, unless the two names are meant to
 * share one entry.
 */
object SharedPrefConstants {

    /**
     * Most values are lower snake case, but what counts is the exact text in quotes. If a value
     * has already been used to store data, renaming the constant is harmless, while editing the
     * string leaves earlier data under the old text.
     */
    const val METRONOME_TONES_UPDATED = "metronome_tones_updated"
    const val SETLISTS_UPDATED = "setlists_updated"
    const val SETLIST_CREDIT_KEY = "setlist_credit_key"
    const val SETLIST_SUCCESSFULLY_CREATED = "setlist_successfully_created"
    const val SETLIST_SUCCESSFULLY_EDITED = "setlist_successfully_edited"
    const val SONG_CREDIT_KEY = "song_credit_key"
    const val SONG_SUCCESSFULLY_CREATED = "song_successfully_created"
    const val SONG_SUCCESSFULLY_EDITED = "song_successfully_edited"
    const val SONGSECTION_DENOMINATORS_UPDATED = "songsection_denominators_updated"
    const val USER_CHOSEN_LANGUAGE = "user_chosen_language"
    /**
     * This value is camel case with no separators and the next one is dotted, so neither follows
     * the snake-case pattern above. A key rebuilt from a constant's name by that pattern would not
     * match either of them.
     */
    const val USE_SYSTEM_LANGUAGE_FOR_CORE_DEVICE_LANGUAGE = "UseSystemLanguageForCoreDeviceLanguage"
    const val APP_SELECTED_LANGUAGE = "Locale.Helper.Selected.Language"

    /**
     * This names a whole store rather than an entry. If it is passed as a preferences file name,
     * changing it would make readers open a different, empty store instead of the existing one.
     */
    const val PREFERENCES = "MY_PREFS"

    /**
     * These four values contain spaces and capitals. PULSE_DEVICE_FIRST_CONNECTION is stored as
     * "Device First Connection", with no device word, so a search for the constant's wording in
     * stored data would miss it.
     */
    const val CORE_DEVICE_FIRST_CONNECTION = "Core First Connection"
    const val CORE2_DEVICE_FIRST_CONNECTION = "Core2 First Connection"
    const val SPARK_DEVICE_FIRST_CONNECTION = "Spark First Connection"
    const val PULSE_DEVICE_FIRST_CONNECTION = "Device First Connection"

    /**
     * Last-set metronome values. Each is a separate entry, and nothing here fixes its type or
     * range; the writer and the reader of each key must agree.
     */
    const val LAST_SET_BPM = "last_set_bpm"
    const val LAST_SET_BPM_PRESET = "last_set_bpm_preset"
    const val LAST_SET_TIME_SIGNATURE_NUMERATOR = "last_set_time_signature_numerator"
    const val LAST_SET_TIME_SIGNATURE_DENOMINATOR = "last_set_time_signature_denominator"
    const val LAST_SET_SUBDIVISION = "last_set_subdivision"
    /**
     * There are sixteen accent keys with suffixes 0 through 15, in order and with no gaps. Code
     * that picks one by index has valid indexes 0..15: index 3 gives "last_set_accent_3", and
     * index 16 has no constant.
     */
    const val LAST_SET_ACCENT_0 = "last_set_accent_0"
    const val LAST_SET_ACCENT_1 = "last_set_accent_1"
    const val LAST_SET_ACCENT_2 = "last_set_accent_2"
    const val LAST_SET_ACCENT_3 = "last_set_accent_3"
    const val LAST_SET_ACCENT_4 = "last_set_accent_4"
    const val LAST_SET_ACCENT_5 = "last_set_accent_5"
    const val LAST_SET_ACCENT_6 = "last_set_accent_6"
    const val LAST_SET_ACCENT_7 = "last_set_accent_7"
    const val LAST_SET_ACCENT_8 = "last_set_accent_8"
    const val LAST_SET_ACCENT_9 = "last_set_accent_9"
    const val LAST_SET_ACCENT_10 = "last_set_accent_10"
    const val LAST_SET_ACCENT_11 = "last_set_accent_11"
    const val LAST_SET_ACCENT_12 = "last_set_accent_12"
    const val LAST_SET_ACCENT_13 = "last_set_accent_13"
    const val LAST_SET_ACCENT_14 = "last_set_accent_14"
    const val LAST_SET_ACCENT_15 = "last_set_accent_15"

    const val DEVICE_ADDED = "device_added"
    const val IS_PLUS_USER = "is_plus_user"

    /**
     * The _AT_MS names suggest millisecond timestamps, but this object enforces no unit or type;
     * the code that writes each entry and the code that reads it must agree.
     */
    const val HOME_V4_NEWSLETTER_MANUALLY_INCLUDED = "home_v4_newsletter_manually_included"
    const val HOME_V4_NEWSLETTER_DISMISSED_AT_MS = "home_v4_newsletter_dismissed_at_ms"
    const val HOME_V4_NEWSLETTER_LAST_CHECKED_AT_MS = "home_v4_newsletter_last_checked_at_ms"
    const val HOME_V4_PROMOTIONS_DISMISSED_AT_MS = "home_v4_promotions_dismissed_at_ms"

    const val FOOT_PEDAL_ENABLED = "foot_pedal_enabled"
    /**
     * The value drops the word "setting" and is stored as "foot_pedal_interaction_button"; match
     * against the string, not the constant's name.
     */
    const val FOOT_PEDAL_INTERACTION_SETTING_BUTTON = "foot_pedal_interaction_button"
    const val FOOT_PEDAL_BUTTON_RETURN = "foot_pedal_button_return"
    const val FOOT_PEDAL_BUTTON_SPACE = "foot_pedal_button_space"
    const val FOOT_PEDAL_BUTTON_RIGHT_ARROW = "foot_pedal_button_right_arrow"
    const val FOOT_PEDAL_BUTTON_LEFT_ARROW = "foot_pedal_button_left_arrow"
    const val FOOT_PEDAL_BUTTON_UP_ARROW = "foot_pedal_button_up_arrow"
    const val FOOT_PEDAL_BUTTON_DOWN_ARROW = "foot_pedal_button_down_arrow"

    /**
     * These are three distinct theme strings, kept next to THEME_SWITCH_KEY and THEME_MODE.
     * Wherever one is compared with a stored value, the comparison must match exactly, including
     * case.
     */
    const val DARK_THEME = "dark_theme"
    const val LIGHT_THEME = "light_theme"
    const val SYSTEM_THEME = "system_theme"
    const val THEME_SWITCH_KEY = "theme_switch"
    const val THEME_MODE = "theme_mode"

    /**
     * Device-related keys. The wrapped value on the next lines is still one unbroken string, so
     * the line break has no effect on it.
     */
    const val DEVICE_ADDRESSES = "device_addresses"
    const val LAST_DEVICE_CONNECTED = "last_device_connected"
    const val DEVICE_CONNECTION_RELEASED_REASON =
        "device_connection_released_reason"

    const val PUSH_NOTIFICATION_AUTHORIZED_LIST = "push_notification_authorized_list"

    const val ONBOARDING_SCREEN_NEXT_BUTTON_TEXT = "onboarding_slides_next_screen_button_text"
    const val ONBOARDING_SCREEN_BUTTON_ON_BOTTOM = "onboarding_slides_text_for_bottom_of_screen"
    const val ONBOARDING_SCREEN_IMAGE = "onboarding_slides_image"
    const val ONBOARDING_SCREEN_VIDEO = "onboarding_slides_video"

    /**
     * INSTRUMENTS_SELECTED_BY_USER and SELECTED_INSTRUMENT_BY_USER hold the same string, so both
     * names address one entry: whatever is written through either name is what a read through the
     * other returns.
     */
    const val INSTRUMENTS_SELECTED_BY_USER = "selected_instrument_by_user"
    const val SELECTED_INSTRUMENT_BY_USER = "selected_instrument_by_user"
    const val SELECTED_INSTRUMENT_BY_USER_ID = "selected_instrument_by_user_id"
    const val SELECTED_INSTRUMENT_BY_USER_POSITION = "selected_instrument_by_user_position"
    /**
     * SELECTED_GOAL_POSITION is stored as "selected_goal_by_user", with no word for position,
     * unlike SELECTED_INSTRUMENT_BY_USER_POSITION above.
     */
    const val SELECTED_GOAL_POSITION = "selected_goal_by_user"
    const val INSTRUMENTS_FOR_USER_SIZE = "instruments_for_user_size"

    const val TRACKING_FIRST_TIME_WALKTHROUGH = "first_time_showing_tracking"
    const val INSTRUMENT_FIRST_TIME_WALKTHROUGH = "first_time_showing_my_instrument"

    const val OPEN_COUNT = "open_count"

    const val IS_FROM_ONBOARDING = "is_from_onboarding"

    /**
     * DEBUG_ constants are ordinary keys like all the others; nothing in this object limits their
     * use to debug builds.
     */
    const val DEBUG_IS_AUTO_RENEWAL_ON = "is_auto_renewal_on_debug_menu"

    const val METRONOME_WHEEL_PREFERENCE = "metronome_wheel_preference"
    /**
     * METRONOME_WHEEL_PREFERENCE and FENDEBEX_WHEEL are two distinct strings. This object does not
     * say whether the second is a key or a value stored under the first.
     */
    const val FENDEBEX_WHEEL = "fendebex_wheel"

    const val DEBUG_IS_WEARABLE = "is_wearable_debug"
    const val DEBUG_IS_ELIGIBLE = "is_eligible_debug"

    const val DEBUG_SHOW_ALL_DEVICE_SETTINGS_IN_APP_DIALOGS = "debug_show_all_device_settings_in_app_dialogs"
    const val DEBUG_PAYWALL_SOURCE = "paywall_source_for_debug"
    const val PAYWALL_SOURCE_FOR_LOGGING_EVENTS = "paywall_source_to_send_to_server"
    const val DEBUG_SHOW_PAYWALL_SOURCE = "debug_show_paywall_source"
    const val DEBUG_SHOW_SERVER_ERROR = "show_server_errors"
    const val DEBUG_SERVER_ERROR_DIALOG = "show_server_error_debug_alert_dialog"

    const val DEBUG_IN_APP_REVIEW_NATIVE_SHOWN = "debug_native_dialog_shown"
    const val DEBUG_IN_APP_REVIEW_CLICKED_ON_NO_THANKS = "debug_clicked_on_no_thanks"
    const val DEBUG_IN_APP_REVIEW_CLICKED_ON_REVIEW = "debug_clicked_on_review_button"
    const val DEBUG_IN_APP_REVIEW_OPEN_COUNT = "debug_open_count"
    const val DEBUG_IN_APP_REVIEW_AT_LEAST_USAGE = "debug_at_least_usage"

    const val DEBUG_CAMPAIGN_ENABLED = "debug_campaign_enabled"

    const val DEBUG_MARKETING_CAMPAIGN_ENABLED = "debug_marketing_campaign_enabled"
    const val DEBUG_MARKETING_CAMPAIGN_UNVEIL_ENABLED = "debug_marketing_campaign_unveil_enabled"
    const val DEBUG_MARKETING_CAMPAIGN_IGNORE_COUNTDOWN_DAYS = "debug_marketing_campaign_ignore_countdown_days"

    const val CUSTOM_INSTRUMENT = "custom_instrument"
    const val METRONOME_MODIFIER_TYPE = "metronome_modifier_type"

    /**
     * OPEN_COUNT ("open_count"), APP_OPENED_COUNT ("app_opened_count") and
     * DEBUG_IN_APP_REVIEW_OPEN_COUNT ("debug_open_count") are three different strings. Despite
     * their similar names they are three separate entries, and one does not update another.
     */
    const val APP_OPENED_COUNT = "app_opened_count"
    const val APP_INSTALLED_DATE = "app_installed_date"
    const val FIRST_OPEN_TIME = "first_open_time"
    const val FIRST_STEPS_IN_PROGRESS = "first_steps_in_progress"
    const val FIRST_OPEN_LEARN_SCREEN = "first_open_learn_screen"

    /**
     * Unlike most keys, this value is upper case and the same as the constant's name.
     * DYNAMIC_LINK_OBJECT_ID below follows the same style.
     */
    const val DYNAMIC_LINK_TYPE = "DYNAMIC_LINK_TYPE"

    const val DEBUG_IS_PLUS_USER = "is_plus_user_on_debug_menu"

    const val DYNAMIC_LINK_OBJECT_ID = "DYNAMIC_LINK_OBJECT_ID"
    /**
     * These two values use hyphens, unlike the key-style strings around them. Any comparison
     * against them must match exactly, since "learn-content-item" and "learn_content_item" are
     * different strings.
     */
    const val DYNAMIC_LINK_TYPE_VALUE = "learn-content-item"
    const val DYNAMIC_LINK_TYPE_CATEGORY_VALUE = "learn-content-category"

    const val FIRST_TIME = "first_time"

    const val DATE_FIRST_USE = "date_first_use"

    /**
     * Three keys, 0 through 2. Their prefix differs from LAST_SET_ACCENT_, so for example
     * METRONOME_ACCENT_1 and LAST_SET_ACCENT_1 are separate entries.
     */
    const val METRONOME_ACCENT_0 = "metronome_accent_0"
    const val METRONOME_ACCENT_1 = "metronome_accent_1"
    const val METRONOME_ACCENT_2 = "metronome_accent_2"
    /**
     * The review-prompt time keys are three distinct strings, and each value is worded slightly
     * differently from its constant's name.
     */
    const val LAST_NO_THANKS_TIME = "last_no_thanks_click_time"
    const val LAST_REVIEW_BUTTON_PRESSED_TIME = "last_review_button_press_time"
    const val LAST_NATIVE_REVIEW_PROMOTE_TIME = "last_native_promote_time"

    const val RESET_EACH_PLAYBACK = "reset_each_playback"

    /**
     * Discount and campaign keys. ACTIVE_CAMPAIGN_ and MARKETING_CAMPAIGN_ use different prefixes,
     * so the two groups never share an entry.
     */
    const val DISCOUNT_PRICE_FROM_SERVER = "discount_from_server"
    const val DISCOUNT_REMAINING_TIME = "discount_remaining_time"

    const val ACTIVE_CAMPAIGN_NAME = "active_campaign_name"
    const val ACTIVE_CAMPAIGN_TIME_DATE = "active_campaign_time_date"

    /**
     * MARKETING_CAMPAIGN_NAME is stored as "marketing_campaign_title" and
     * MARKETING_CAMPAIGN_DISCOUNT_UNVEILED as "marketing_campaign_coupon_unlocked". The stored
     * words differ from the names, so look entries up by these strings.
     */
    const val MARKETING_CAMPAIGN_NAME = "marketing_campaign_title"
    const val MARKETING_CAMPAIGN_DISCOUNT_UNVEILED = "marketing_campaign_coupon_unlocked"
    const val MARKETING_DISCOUNT_CODE = "marketing_discount_code"
    // Product Campaign ids used to keep track of product campaigns
    const val PRODUCT_CAMPAIGN_STATE = "kickstarter_campaign_state"

    // Analytics
    const val ANALYTICS_APP_OPEN_ON_DISTINCT_DAYS_COUNT = "number_of_app_opens_on_distinct_days"
    const val ANALYTICS_CONDITIONS_MET_FOR_TRACKING = "analytics_conditions_met_for_tracking"
    /**
     * The value reads "app_last_opened_time_in_ms" although the constant says DATE. Also,
     * ANALYTICS_APP_OPEN_ON_DISTINCT_DAYS_COUNT and ANALYTICS_NUMBER_OF_DISTINCT_DAYS_APP_OPENED
     * hold different strings, so they are two entries, not one.
     */
    const val ANALYTICS_LAST_APP_OPENED_DATE = "app_last_opened_time_in_ms"
    const val ANALYTICS_LAST_METRONOME_SESSION_DAY = "last_metronome_session_day"
    const val ANALYTICS_LAST_METRONOME_SESSION_DAY_WITH_CORE = "last_metronome_session_day_with_core"
    /**
     * The _WITH_PULSE constant is stored under "last_metronome_session_day_with_device", while the
     * _WITH_CORE one keeps its device word in its value.
     */
    const val ANALYTICS_LAST_METRONOME_SESSION_DAY_WITH_PULSE = "last_metronome_session_day_with_device"
    const val ANALYTICS_METRONOME_VALID_SESSIONS_COUNT = "metronome_valid_session"
    const val ANALYTICS_NUMBER_OF_DISTINCT_DAYS_APP_OPENED = "number_of_distinct_days_app_opened"
    const val ANALYTICS_OPT_OUT = "analytics_opt_out"

    // App dock view types
    const val APP_DOCK_DESCRIPTION_HEADER = 1000
    /**
     * The APP_DOCK codes run from 1000 to 1004 with no gaps or repeats, and they are Int, not
     * String. Any new code must differ from all five, because code that picks a case by these
     * numbers would otherwise take the wrong branch.
     */
    const val APP_DOCK_HEADER = 1001
    const val APP_DOCK_ITEM = 1002
    const val APP_DOCK_BANNER = 1003
    const val APP_DOCK_UNLOCK_CODE_BUTTON = 1004

    // Country
    const val COUNTRY_CODE = "country_code"
    /**
     * COUNTRY_CODE_LAST_NETWORK_FETCH_MS is an entry separate from COUNTRY_CODE; updating the code
     * under one key does not touch the time stored under the other.
     */
    const val COUNTRY_CODE_LAST_NETWORK_FETCH_MS = "country_code_last_network_fetch_ms"
    const val COUNTRY_NAME = "country_name"

    /**
     * These tracking keys are all distinct strings. TRACKING_PAUSE ("tracking_is_paused"),
     * TRACKING_PAUSED_TIME and TRACKING_TOTAL_PAUSED_TIME are three separate entries, and
     * TRACKING_EVENTS_LIST, TRACKING_EVENT_LIST_CONTINUE and TRACKING_EVENT_LIST_PAUSE are three
     * more.
     */
    const val TRACKING_STATUS = "tracking_status"
    const val TRACKING_GOAL_SESSION = "tracking_goal_session"
    const val TRACKING_TOTAL_PAUSED_TIME = "tracking_total_paused_time"
    const val TRACKING_PAUSE = "tracking_is_paused"
    const val TRACKING_MODEL = "tracking_model_to_save_offline"
    const val TRACKING_SESSION_ID = "tracking_session_id"
    const val TRACKING_SONGS_PLAYED = "tracking_songs_played_list"
    const val TRACKING_EVENTS_LIST = "tracking_events_list"
    const val TRACKING_EVENT_LIST_CONTINUE = "tracking_events_list_continue"
    const val TRACKING_EVENT_LIST_PAUSE = "tracking_events_list_pause"
    const val TRACKING_PASSED_TIME = "tracking_passed_time"
    const val TRACKING_PAUSED_TIME = "tracking_paused_time"
    const val TRACKING_SESSION_RECAP = "tracking_session_recap"
    /**
     * The value "forgotten_session_here" shares no wording with the constant's name, so searching
     * stored keys for "its_forgotten" would not find it.
     */
    const val ITS_FORGOTTEN_SESSION = "forgotten_session_here"
    const val SHOW_DELETED_SHORT_PRACTICE_SESSION_SNACKBAR = "show_deleted_short_practice_session_snackbar"

    const val SCREEN_ON = "screen_on"
    const val SCREEN_FLASH = "screen_flash"
    const val NEVER_IGNORE_BATTERY_OPTIMIZATIONS = "never_ignore_battery_optimizations"

    const val METRONOME_MUTE = "metronome_mute"
    const val METRONOME_HAPTICS = "metronome_haptics"
    const val METRONOME_PLAYING_STATUS = "metronome_playing_status"
    const val METRONOME_STOPPED = "metronome_stopped"

    const val IS_UPDATE_TO_VERSION_1_24_0 = "is_update_to_version_1_24_0"

    // Midi
    const val MIDI_ENABLED = "midi_enabled"
    /**
     * MIDI_CHANNEL is just a key; this object sets no range for the channel stored under it.
     */
    const val MIDI_CHANNEL = "midi_channel"

    /**
     * The clock-output key. MIDI_CLOCK_INPUT_SYNC_ENABLED is a separate string further down, so
     * input and output sync are stored independently.
     */
    const val MIDI_CLOCK_OUTPUT_SYNC_ENABLED = "midi_clock_output_sync_enabled"

    // Metronome Pro
    const val METRONOME_APP_ICON_SETTINGS = "metronome_app_icon_settings"
    const val METRONOME_VISUAL_EFFECTS_ENABLED = "metronome_visual_settings_enabled"
    const val METRONOME_COUNT_IN_ENABLED = "metronome_count_in_enabled"
    const val METRONOME_COUNT_IN_NUM_BARS = "metronome_count_in_num_bars"
    const val METRONOME_COUNT_IN_VOICE_ENABLED =
        "metronome_count_in_voice_enabled"
    /**
     * ACCENT_VOLUME_n and ACCENT_OBJ_n are numbered 1 to 3, while the METRONOME_LIGHT_ACCENT_,
     * METRONOME_ACCENT_ID_ and METRONOME_VIBRATION_ACCENT_ keys below are numbered 0 to 2.
     */
    const val ACCENT_VOLUME_1 = "accent_volume_1"
    const val ACCENT_OBJ_1 = "accent_settings_obj_1"
    const val ACCENT_VOLUME_2 = "accent_volume_2"
    const val ACCENT_OBJ_2 = "accent_settings_obj_2"
    const val ACCENT_VOLUME_3 = "accent_volume_3"
    const val ACCENT_OBJ_3 = "accent_settings_obj_3"
    const val METRONOME_LIGHT_ACCENT_0 = "metronome_light_accent_0"
    const val METRONOME_LIGHT_ACCENT_1 = "metronome_light_accent_1"
    const val METRONOME_LIGHT_ACCENT_2 = "metronome_light_accent_2"
    const val METRONOME_ACCENT_ID_0 = "metronome_accent_id_0"
    const val METRONOME_ACCENT_ID_1 = "metronome_accent_id_1"
    const val METRONOME_ACCENT_ID_2 = "metronome_accent_id_2"
    const val METRONOME_VIBRATION_ACCENT_0 = "metronome_vibration_accent_0"
    const val METRONOME_VIBRATION_ACCENT_1 = "metronome_vibration_accent_1"
    const val METRONOME_VIBRATION_ACCENT_2 = "metronome_vibration_accent_2"
    const val METRONOME_TONE_SETTINGS_STATUS = "metronome_tone_settings_status"

    // Tempo changer
    const val TEMPO_CHANGE_OPTION = "tempo_change_option"
    /**
     * Tempo-change keys. Bars and seconds have separate entries, and nothing here says which one
     * TEMPO_CHANGE_OPTION selects.
     */
    const val TEMPO_CHANGE_EVERY_BARS = "tempo_change_every_bars"
    const val TEMPO_CHANGE_EVERY_SECONDS = "tempo_change_every_seconds"
    const val TEMPO_CHANGE_INC_BPM = "tempo_change_inc_bpm"
    const val TEMPO_CHANGE_LIMIT = "tempo_change_limit"
    const val TEMPO_CHANGE_OLD_BPM = "tempo_change_old_bpm"

    // Beats trainer
    const val BEATS_TRAINER_OPTION = "beats_trainer_option"
    const val BEATS_TRAINER_NORMAL_BARS = "beats_trainer_normal_bars"
    const val BEATS_TRAINER_NORMAL_SECONDS = "beats_trainer_normal_seconds"
    /**
     * The two muted keys are stored as "beats_muted_normal_bars" and "beats_muted_normal_seconds",
     * without the "trainer" word that the normal keys above carry.
     */
    const val BEATS_TRAINER_MUTED_BARS = "beats_muted_normal_bars"
    const val BEATS_TRAINER_MUTED_SECONDS = "beats_muted_normal_seconds"

    // Stopwatch
    const val STOPWATCH_OPTION = "stopwatch_option"
    /**
     * Stopwatch keys. STOPWATCH_TIME is one entry, unlike song duration below, which splits its
     * time into minutes and seconds.
     */
    const val STOPWATCH_BARS = "stopwatch_bars"
    const val STOPWATCH_TIME = "stopwatch_time"

    // Song duration
    const val SONG_DURATION_OPTION = "song_duration_option"
    /**
     * These values have no "song" prefix, for example "duration_bars". They are still unique
     * within this object.
     */
    const val DURATION_BARS = "duration_bars"
    const val DURATION_MINUTES = "duration_minutes"
    const val DURATION_SECONDS = "duration_seconds"

    // Custom Instruments
    const val INSTRUMENT_ID = "instrument_id"

    // App information
    const val LAST_APP_VERSION_NAME = "last_app_version_name"
    /**
     * APP_REVIEW_PROMPT_ENABLED and IN_APP_REVIEW_TEST_STATUS are entries separate from the
     * DEBUG_IN_APP_REVIEW_ keys above.
     */
    const val APP_REVIEW_PROMPT_ENABLED = "app_review_prompt_enabled"
    const val IN_APP_REVIEW_TEST_STATUS = "in_app_review_test_status"

    // Sort setlist feature
    const val SORT_SETLIST_BY = "sort_setlist_by"

    // Goal duration
    const val TRACKING_GOAL_IN_MINUTES = "goal_in_minutes"
    /**
     * TRACKING_GOAL_IN_MINUTES ("goal_in_minutes") and GOAL_DURATION_MINUTES
     * ("goal_duration_minutes") are different strings, so a goal written through one is not seen
     * through the other.
     */
    const val GOAL_DURATION_MINUTES = "goal_duration_minutes"
    const val TRACKING_SESSION_PLAN = "tracking_session_plan"
    const val TRACKING_EMOJI = "tracking_selected_emoji"

    // Sort song feature
    const val SORT_SONG_BY = "sort_song_by"

    /**
     * This pairs by name with MIDI_CLOCK_OUTPUT_SYNC_ENABLED above but is its own entry. The
     * AUTO_TRACKING_ keys that follow are likewise three separate entries.
     */
    const val MIDI_CLOCK_INPUT_SYNC_ENABLED = "midi_clock_input_sync_enabled"
    const val AUTO_TRACKING = "auto_tracking"
    const val AUTO_TRACKING_CONSECUTIVE_SESSION_DELETIONS = "auto_tracking_consecutive_session_deletions"
    const val AUTO_TRACKING_POPUP_SHOWN = "auto_tracking_popup_shown"

    const val IS_STEP_COUNTER_ENABLED = "is_step_counter_enabled"
    /**
     * No unit or range for the latency adjustment is fixed here; the writer and the reader must
     * agree on it.
     */
    const val AUDIO_LATENCY_ADJUSTMENT = "audio_latency_adjustment"

    const val APP_MASTER_VOLUME = "app_master_volume"
    // Discover section
    const val DISCOVER_SECTION_DUMMY_DATA_VERSION = "discover_section_dummy_data_version"
    /**
     * The version and saved flag are two separate entries, so updating one does not update the
     * other.
     */
    const val DISCOVER_SECTION_DUMMY_DATA_SAVED = "discover_section_dummy_data_saved"

    /**
     * There are four pre-order keys, one fewer than the five base-price keys below. WAVE_PRO has a
     * base-price key but no pre-order key, so a lookup that pairs the two groups by product finds
     * nothing for it.
     */
    const val DISCOVER_SECTION_IS_PRE_ORDER_PULSE = "discover_section_is_pre_order_pulse"
    const val DISCOVER_SECTION_IS_PRE_ORDER_WAVE_IN_EAR = "discover_section_is_pre_order_wave_in_ear"
    const val DISCOVER_SECTION_IS_PRE_ORDER_CORE = "discover_section_is_pre_order_core"
    const val DISCOVER_SECTION_IS_PRE_ORDER_MINUENDO = "discover_section_is_pre_order_minuendo"

    const val DISCOVER_SECTION_BASE_PRICE_PULSE = "discover_section_base_price_pulse"
    const val DISCOVER_SECTION_BASE_PRICE_WAVE_IN_EAR = "discover_section_base_price_wave_in_ear"
    const val DISCOVER_SECTION_BASE_PRICE_CORE = "discover_section_base_price_core"
    const val DISCOVER_SECTION_BASE_PRICE_WAVE_PRO = "discover_section_base_price_wave_pro"
    const val DISCOVER_SECTION_BASE_PRICE_MINUENDO = "discover_section_base_price_minuendo"

    /**
     * Debug overrides for the home streak, followed by the local-day half of the cloud-sync pair.
     */
    const val DEBUG_HOME_STREAK_OVERRIDE_ENABLED = "debug_home_streak_override_enabled"
    const val DEBUG_HOME_STREAK_SCENARIO = "debug_home_streak_scenario"
    const val STREAK_CLOUD_LAST_SYNC_LOCAL_DAY = "streak_cloud_last_sync_local_day"

    /**
     * Time zone of the last cloud sync.
     * Paired with [STREAK_CLOUD_LAST_SYNC_LOCAL_DAY].
     */
    const val STREAK_CLOUD_LAST_SYNC_TIME_ZONE = "streak_cloud_last_sync_time_zone"

    /** Dirty flag for the streak cloud sync. */
    const val STREAK_CLOUD_NEEDS_SYNC = "streak_cloud_needs_sync"

    // ABLETON LINK
    const val ABLETON_LINK_ENABLED = "ableton_link_enabled"
    /**
     * ENABLED, CONNECTED and IN_APP_NOTIFICATIONS_ENABLED are three independent entries.
     */
    const val ABLETON_LINK_CONNECTED = "ableton_link_connected"
    const val ABLETON_LINK_IN_APP_NOTIFICATIONS_ENABLED = "ableton_link_in_app_notifications_enabled"

    /**
     * This value is camel case, unlike the snake-case keys near it.
     */
    const val CLOUD_LIBRARY_MIGRATION_COMPLETED = "cloudLibraryMigrationCompleted"

    // Google Sync
    const val IS_GOOGLE_SYNC_ENABLED = "is_google_sync_enabled"

    //region Paywall
    const val PAYWALL_STYLE = "paywall_style"
    /**
     * Two of these four values are camel case ("promoteDialogShownBefore" and
     * "welcomeGiftPromoteDialogShownBefore") and two are snake case, so the stored spelling cannot
     * be inferred from the constant names.
     */
    const val IS_PAYWALL_PROMOTE_DIALOG_SHOWN_BEFORE = "promoteDialogShownBefore"
    const val IS_ONBOARDING_PAYWALL_SHOWN = "is_onboarding_paywall_shown"
    const val IS_PAYWALL_WELCOME_GIFT_DIALOG_SHOWN_BEFORE = "welcomeGiftPromoteDialogShownBefore"
    //endregion

    //region onboarding
    const val ONBOARDING_FROM_FRAGMENT = "onboarding_from_fragment"
    /**
     * These values are plain snake-case keys, unlike the class-style screen names that follow.
     */
    const val ONBOARDING_TO_FRAGMENT = "onboarding_to_fragment"
    const val ONBOARDING_PROGRESS = "onboarding_progress"
    const val ONBOARDING_IS_PACKED_VIDEO = "is_packed_video"
    const val ONBOARDING_TITLE = "onboarding_slides_title"
    const val ONBOARDING_SUB_TITLE = "onboarding_slides_sub_title"
    const val ONBOARDING_CARD_TITLE = "onboarding_card_title"
    const val ONBOARDING_CARD_DESCRIPTION = "onboarding_card_description"
    const val ONBOARDING_CARD_BUTTON_TEXT = "onboarding_card_button_text"
    const val ONBOARDING_CARD_ICON = "onboarding_card_icon"
    /**
     * The value "AddTouchSurface" is class-style text, unlike the other ONBOARDING_ keys in this
     * group, and it carries no "onboarding" prefix.
     */
    const val ONBOARDING_TOUCH_SURFACE = "AddTouchSurface"

    /**
     * Class-style names for the PULSE flow. Nothing in this object ties them to real classes, so
     * renaming a class does not change these strings.
     */
    const val ONBOARDING_PULSE_WELCOME_SCREEN = "WelcomeScreenFragmentPulse"
    const val ONBOARDING_PULSE_CONNECTION_SCREEN = "ConnectionScreenOnPulseFragment"
    const val ONBOARDING_PULSE_PERMISSION_CHECKER = "PermissionCheckerOnPulseFragment"
    const val ONBOARDING_PULSE_PROTECTION_PLAN = "ProtectionPulseFragment"
    const val ONBOARDING_PULSE_SETUP_WHEEL = "PulseSetupWheel"
    const val ONBOARDING_PULSE_STRAP_IT_NOW = "PulseStrapItNow"
    const val ONBOARDING_PULSE_TAP_THE_TEMPO = "PulseTapTheTempo"
    const val ONBOARDING_PULSE_ADD_TRY_OUT_DIFFERENT_LOCATIONS = "AddTryOutDifferentLocationsPulseFragment"
    const val ONBOARDING_PULSE_START_AND_PAUSE = "PulseStartAndPause"
    const val ONBOARDING_PULSE_COMPLETE_SETUP = "CompleteSetupPulseFragment"
    const val ONBOARDING_PULSE_CUSTOMIZE = "MetronomeCustomizePulseFragment"

    /**
     * ONBOARDING_SPARK_WELCOME_SCREEN and ONBOARDING_CORE_2_WELCOME_SCREEN are both
     * "WelcomeScreenFragment". The SPARK and CORE_2 STEP_COUNTER values are both
     * "stepCounterFragment", and their UNLOCK_TUNER values are both "unlockTunerFragment". An
     * equality check on these values cannot tell the two flows apart.
     */
    const val ONBOARDING_SPARK_WELCOME_SCREEN = "WelcomeScreenFragment"
    const val ONBOARDING_SPARK_CONNECTION_SCREEN = "ConnectionScreenOnSparkFragment"
    const val ONBOARDING_SPARK_PERMISSION_CHECKER = "PermissionCheckerOnSparkFragment"
    const val ONBOARDING_SPARK_NOTIFICATION_AND_MUSIC_PERMISSION =
        "NotificationMusicOnSparkFragment"
    const val ONBOARDING_SPARK_DB_ALARM = "DbAlarmFragmentSpark"
    const val ONBOARDING_SPARK_PROTECTION_PLAN = "ProtectionSparkFragment"
    const val ONBOARDING_SPARK_STEP_COUNTER = "stepCounterFragment"
    const val ONBOARDING_SPARK_ON_YOUR_WRIST = "OnYourWristSparkFragment"
    const val ONBOARDING_SPARK_CHOOSE_WRIST_ON_SPARK = "ChooseWristOnSparkFragment"
    const val ONBOARDING_SPARK_UNLOCK_TUNER = "unlockTunerFragment"
    const val ONBOARDING_SPARK_METRONOME = "MetronomeSparkFragment"
    const val ONBOARDING_SPARK_ADD_TAP_THE_TEMPO = "AddTapTheTempoSparkFragment"
    const val ONBOARDING_SPARK_ADD_SETUP_RHYTHM = "AddSetupRhythmSparkFragment"
    const val ONBOARDING_SPARK_ADD_TRY_OUT_DIFFERENT_LOCATIONS =
        "AddTryOutDifferentLocationsSparkFragment"
    const val ONBOARDING_SPARK_START_AND_PAUSE = "StartAndPauseSparkFragment"
    const val ONBOARDING_SPARK_ADD_OPEN_THE_METRONOME_APP = "OpenTheMetronomeAppSparkFragment"
    /**
     * The name says CORE_SCREEN but the value is "ChangeYourSparkNowFragment"; the CORE_2 and
     * CORE_1 counterparts follow the same pattern with their own device word.
     */
    const val ONBOARDING_SPARK_CHANGE_YOUR_CORE_SCREEN = "ChangeYourSparkNowFragment"
    const val ONBOARDING_SPARK_ADD_NAVIGATE_TO_APP_MENU = "AddNavigateToAppMenuTrackingSparkFragment"
    const val ONBOARDING_SPARK_LEARN_ABOUT_TRACKING = "LearnAboutTrackingSparkFragment"
    const val ONBOARDING_SPARK_LEARN_MORE_ABOUT_PRACTICE = "LearnMoreAboutPracticeSparkFragment"
    const val ONBOARDING_SPARK_COMPLETE_SETUP = "CompleteSetupSparkFragment"

    const val ONBOARDING_CORE_2_WELCOME_SCREEN = "WelcomeScreenFragment"
    const val ONBOARDING_CORE_2_CONNECTION_SCREEN = "ConnectionScreenOnCore2Fragment"
    const val ONBOARDING_CORE_2_PERMISSION_CHECKER = "PermissionCheckerOnCore2Fragment"
    const val ONBOARDING_CORE_2_NOTIFICATION_AND_MUSIC_PERMISSION =
        "NotificationMusicOnCore2Fragment"
    /**
     * "DbAlarmFragment" belongs to CORE_2, while the SPARK and CORE_1 values add a suffix, so
     * these three DB_ALARM strings are all distinct.
     */
    const val ONBOARDING_CORE_2_DB_ALARM = "DbAlarmFragment"
    const val ONBOARDING_CORE_2_PROTECTION_PLAN = "ProtectionCore2Fragment"
    const val ONBOARDING_CORE_2_STEP_COUNTER = "stepCounterFragment"
    const val ONBOARDING_CORE_2_ON_YOUR_WRIST = "OnYourWristCore2Fragment"
    const val ONBOARDING_CORE_2_CHOOSE_WRIST_ON_CORE_2 = "ChooseWristOnCore2Fragment"
    const val ONBOARDING_CORE_2_UNLOCK_TUNER = "unlockTunerFragment"
    const val ONBOARDING_CORE_2_METRONOME = "MetronomeCore2Fragment"
    const val ONBOARDING_CORE_2_ADD_TAP_THE_TEMPO = "AddTapTheTempoCore2Fragment"
    const val ONBOARDING_CORE_2_ADD_SETUP_RHYTHM = "AddSetupRhythmCore2Fragment"
    const val ONBOARDING_CORE_2_ADD_TRY_OUT_DIFFERENT_LOCATIONS =
        "AddTryOutDifferentLocationsCore2Fragment"
    const val ONBOARDING_CORE_2_START_AND_PAUSE = "StartAndPauseCore2Fragment"
    const val ONBOARDING_CORE_2_ADD_OPEN_THE_METRONOME_APP = "OpenTheMetronomeAppCore2Fragment"
    const val ONBOARDING_CORE_2_CHANGE_YOUR_CORE_SCREEN = "ChangeYourCore2NowFragment"
    const val ONBOARDING_CORE_2_ADD_NAVIGATE_TO_APP_MENU = "AddNavigateToAppMenuTrackingCore2Fragment"
    const val ONBOARDING_CORE_2_LEARN_ABOUT_TRACKING = "LearnAboutTrackingCore2Fragment"
    const val ONBOARDING_CORE_2_LEARN_MORE_ABOUT_PRACTICE = "LearnMoreAboutPracticeCore2Fragment"
    const val ONBOARDING_CORE_2_LOCK_SYSTEM = "LockSystemCore2Fragment"
    const val ONBOARDING_CORE_2_COMPLETE_SETUP = "CompleteSetupCore2Fragment"

    /**
     * The CORE_1 values add a Core1 marker even to the screens that SPARK and CORE_2 share, such
     * as "WelcomeScreenFragmentCore1" and "unlockTunerFragmentCore1", so none of them collide with
     * the other flows.
     */
    const val ONBOARDING_CORE_1_WELCOME_SCREEN = "WelcomeScreenFragmentCore1"
    const val ONBOARDING_CORE_1_CONNECTION_SCREEN = "ConnectionScreenOnCore1Fragment"
    const val ONBOARDING_CORE_1_PERMISSION_CHECKER = "PermissionCheckerOnCore1Fragment"
    /**
     * The value ends in "Core1FragmentCore1", with the marker written twice; match it exactly as
     * written.
     */
    const val ONBOARDING_CORE_1_NOTIFICATION_AND_MUSIC_PERMISSION =
        "NotificationMusicOnCore1FragmentCore1"
    const val ONBOARDING_CORE_1_DB_ALARM = "DbAlarmFragmentCore1"
    const val ONBOARDING_CORE_1_PROTECTION_PLAN = "ProtectionCore1Fragment"
    const val ONBOARDING_CORE_1_CHOOSE_WRIST_ON_CORE_1 = "ChooseWristOnCore1Fragment"
    const val ONBOARDING_CORE_1_UNLOCK_TUNER = "unlockTunerFragmentCore1"
    const val ONBOARDING_CORE_1_METRONOME = "MetronomeCore1Fragment"
    const val ONBOARDING_CORE_1_TRY_OUT_CONTACT_TUNER = "ContactTunerCore1Fragment"
    const val ONBOARDING_CORE_1_ADD_TAP_THE_TEMPO = "AddTapTheTempoCore1Fragment"
    const val ONBOARDING_CORE_1_RIG = "RigCore1Fragment"
    const val ONBOARDING_CORE_1_ADD_SETUP_RHYTHM = "AddSetupRhythmCore1Fragment"
    const val ONBOARDING_CORE_1_ADD_TRY_OUT_DIFFERENT_LOCATIONS =
        "AddTryOutDifferentLocationsCore1Fragment"
    const val ONBOARDING_CORE_1_START_AND_PAUSE = "StartAndPauseCore1Fragment"
    const val ONBOARDING_CORE_1_ADD_OPEN_THE_METRONOME_APP = "OpenTheMetronomeAppCore1Fragment"
    const val ONBOARDING_CORE_1_CHANGE_YOUR_CORE_SCREEN = "ChangeYourCore1NowFragment"
    const val ONBOARDING_CORE_1_ADD_NAVIGATE_TO_APP_MENU = "AddNavigateToAppMenuTrackingCore1Fragment"
    const val ONBOARDING_CORE_1_COMPLETE_SETUP = "CompleteSetupCore1Fragment"
    /**
     * ONBOARDING_PLUS_SETUP and the three POWER_ON values carry no device marker, so no single
     * flow owns them.
     */
    const val ONBOARDING_PLUS_SETUP = "PlusSetupFragment"
    const val ONBOARDING_POWER_ON_1 = "PowerOn1"
    const val ONBOARDING_POWER_ON_2 = "PowerOn2"
    const val ONBOARDING_POWER_ON_3 = "PowerOn3"
    //endregion
}
