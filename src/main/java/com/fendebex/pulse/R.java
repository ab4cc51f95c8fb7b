package com.fendebex.pulse;

public final class R {
  private R() {}

  public static final class anim {
    public static int alpha_in = 2130771980;

    public static int alpha_in_10_percentage = 2130771981;

    public static int alpha_out = 2130771982;

    public static int alpha_out_10_percentage = 2130771983;

    public static int alpha_out_scale_out = 2130771984;

    public static int beat_alpha_out = 2130771985;

    public static int bounce_anim = 2130771986;

    public static int dialog_slide_in_bottom = 2130772004;

    public static int dialog_slide_out_bottom = 2130772005;

    public static int fade_in = 2130772006;

    public static int fade_out = 2130772007;

    public static int from_bottom = 2130772009;

    public static int half_alpha_in = 2130772010;

    public static int half_alpha_out = 2130772011;

    public static int hold = 2130772012;

    public static int message_translate = 2130772025;

    public static int mtrl_card_lowers_interpolator = 2130772028;

    public static int parent_fragment_in = 2130772033;

    public static int parent_fragment_out = 2130772034;

    public static int scale_in = 2130772037;

    public static int scale_out = 2130772038;

    public static int slide_in = 2130772039;

    public static int slide_in_bottom = 2130772040;

    public static int slide_in_left = 2130772042;

    public static int slide_out = 2130772044;

    public static int slide_out_bottom = 2130772045;

    public static int slide_out_right = 2130772048;

    public static int zoom_in = 2130772050;

    public static int zoom_out = 2130772051;

    private anim() {}
  }

  public static final class array {
    public static int ABOUT_TEXT = 2130903040;

    public static int APP_ICON_SETTINGS_ALIAS_CODE_ARRAY = 2130903041;

    public static int APP_ICON_SETTINGS_TITLES_LIST = 2130903042;

    public static int APP_SETTINGS_LABELS = 2130903043;

    public static int CORE_HOW_TO_VIDEOS_TITLES = 2130903044;

    public static int DEVICE_TITLES = 2130903045;

    public static int FOOT_PEDAL_BUTTON = 2130903046;

    public static int FOOT_PEDAL_FUNCTION = 2130903047;

    public static int GENDERS = 2130903048;

    public static int GENDER_CODES = 2130903049;

    public static int INSTRUMENTS = 2130903050;

    public static int INSTRUMENTS_PERKS = 2130903051;

    public static int INSTRUMENT_CODES = 2130903052;

    public static int LEVEL = 2130903056;

    public static int LEVEL_CODES = 2130903057;

    public static int MUSIC_STYLES = 2130903058;

    public static int MUSIC_STYLE_CODES = 2130903059;

    public static int NAV_DRAWER_LABELS = 2130903060;

    public static int ONBOARDING_CUSTOMIZE_IT_LABELS = 2130903061;

    public static int ONBOARDING_PERKS = 2130903062;

    public static int ONBOARDING_PERKS_FORCED_PAYWALL = 2130903063;

    public static int ONBOARDING_PERKS_INCREASE_STORAGE = 2130903064;

    public static int ONBOARDING_PERKS_WELCOME_GIFT = 2130903065;

    public static int PULSE_HOW_TO_VIDEOS_TITLES = 2130903066;

    public static int SUBSCRIBED_PERKS = 2130903067;

    public static int SUBSCRIPTION_PERKS = 2130903068;

    public static int SUBSCRIPTION_PERKS_FROM_APP_ICON = 2130903069;

    public static int SUBSCRIPTION_PERKS_FROM_APP_SETTINGS_SCREEN = 2130903070;

    public static int SUBSCRIPTION_PERKS_FROM_CONTEXT_MENU = 2130903071;

    public static int TONES = 2130903072;

    public static int about_imgs = 2130903073;

    public static int com_google_firebase_crashlytics_build_ids_arch = 2130903074;

    public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903075;

    public static int com_google_firebase_crashlytics_build_ids_lib = 2130903076;

    public static int com_google_android_gms_fonts_certs = 2130903077;

    public static int com_google_android_gms_fonts_certs_dev = 2130903078;

    public static int com_google_android_gms_fonts_certs_prod = 2130903079;

    private array() {}
  }

  public static final class attr {
    public static int accentColor = 2130968627;

    public static int accentDrawable = 2130968628;

    public static int accentMarkerColor = 2130968629;

    public static int accentMarkerMargin = 2130968630;

    public static int accentMaxMarkerWidth = 2130968631;

    public static int btnBackground = 2130968808;

    public static int btnImage = 2130968809;

    public static int btnMaintainPressedState = 2130968810;

    public static int btnPressedImage = 2130968811;

    public static int btnText = 2130968812;

    public static int btnTintDarkTheme = 2130968813;

    public static int btnTintLightTheme = 2130968814;

    public static int dragEdge = 2130969201;

    public static int flingVelocity = 2130969314;

    public static int glowCorner = 2130969372;

    public static int isImage = 2130969451;

    public static int minDistRequestDisallowParent = 2130969717;

    public static int mode = 2130969739;

    public static int text_size = 2130970311;

    private attr() {}
  }

  public static final class bool {
    public static int abc_config_actionMenuItemAllCaps = 2131034113;

    private bool() {}
  }

  public static final class color {
    public static int black = 2131099774;

    public static int color_context_menu_item = 2131099798;

    public static int color_rating_icon = 2131099799;

    public static int color_teal_fourth_selected = 2131099800;

    public static int metronome_btn_tint_dark = 2131100501;

    public static int metronome_btn_tint_light = 2131100502;

    public static int press_color_light = 2131100588;

    public static int press_color_teal = 2131100589;

    public static int purple_200 = 2131100605;

    public static int purple_500 = 2131100606;

    public static int purple_700 = 2131100607;

    public static int radio_button_color = 2131100608;

    public static int segment_text_color_dark = 2131100642;

    public static int segment_text_color_light = 2131100643;

    public static int sel_metronome_create_load_texts = 2131100644;

    public static int sel_visual_effect_text_color = 2131100645;

    public static int state_text_color = 2131100654;

    public static int teal_200 = 2131100663;

    public static int teal_700 = 2131100664;

    public static int white = 2131100688;

    private color() {}
  }

  public static final class drawable {
    public static int abstract_music_rock_bw = 2131230886;

    public static int android_pay_logo_hrz_fc_white = 2131230888;

    public static int animated_minus = 2131230889;

    public static int april_promo = 2131230890;

    public static int battery_level = 2131230897;

    public static int battery_level_dark = 2131230898;

    public static int bc_setup_complete = 2131230899;

    public static int bc_strap_it_on = 2131230900;

    public static int bc_welcome_future_rhythm = 2131230901;

    public static int bg_auto_tracking_popup = 2131230902;

    public static int bg_btn_unlock = 2131230904;

    public static int bg_circle_black = 2131230906;

    public static int bg_cornered_edge_strong_pink = 2131230907;

    public static int bg_dialog_author = 2131230908;

    public static int bg_dialog_shadow = 2131230909;

    public static int bg_dialog_sort_by = 2131230910;

    public static int bg_dialog_title_shadow = 2131230911;

    public static int bg_dialog_with_inset = 2131230912;

    public static int bg_discount_bagde = 2131230913;

    public static int bg_duration = 2131230914;

    public static int bg_gradient = 2131230915;

    public static int bg_load_tab_main = 2131230917;

    public static int bg_more_button_dark = 2131230918;

    public static int bg_more_button_light = 2131230919;

    public static int bg_progress_dialog = 2131230921;

    public static int bg_pulse_detail_timer = 2131230922;

    public static int bg_rating_view = 2131230923;

    public static int bg_rounded_fifth = 2131230924;

    public static int bg_search_row = 2131230926;

    public static int bg_search_setlist = 2131230927;

    public static int bg_settings_metronome_tone_footer = 2131230928;

    public static int bg_splash_screen = 2131230929;

    public static int bg_square_fifth = 2131230930;

    public static int bg_toolbar_shadow = 2131230932;

    public static int bg_toolbar_shadow_light = 2131230933;

    public static int bg_tracking_session_plan = 2131230935;

    public static int border_dark = 2131230937;

    public static int border_light = 2131230939;

    public static int btn_gray_pressed = 2131230944;

    public static int btn_gray_unpressed = 2131230945;

    public static int btn_next_shape = 2131230946;

    public static int btn_red = 2131230953;

    public static int btn_red_pressed = 2131230954;

    public static int btn_signup_shape_light = 2131230955;

    public static int btn_teal = 2131230956;

    public static int btn_teal_pressed = 2131230957;

    public static int btn_user_shape = 2131230958;

    public static int c_device_settings_shadow = 2131230959;

    public static int checkmark = 2131230960;

    public static int circle_accent_color_indicator = 2131230961;

    public static int circle_accent_color_selected_indicator = 2131230962;

    public static int color_button = 2131230964;

    public static int color_button_pressed = 2131230965;

    public static int color_button_selected = 2131230966;

    public static int color_cursor = 2131230967;

    public static int cornered_back = 2131230990;

    public static int cornered_button_steal = 2131230991;

    public static int cornered_dialog_bg = 2131230992;

    public static int cornered_dialog_bg_first_color = 2131230993;

    public static int custom_toast_blue = 2131230996;

    public static int device_carbon = 2131231002;

    public static int device_ivory = 2131231003;

    public static int device_polycarbonate = 2131231004;

    public static int device_polycarbonate_black = 2131231005;

    public static int device_polycarbonate_blue = 2131231006;

    public static int device_recovery = 2131231007;

    public static int device_renders_core_glow_on = 2131231008;

    public static int device_renders_core_gray = 2131231009;

    public static int device_renders_core_ivory = 2131231010;

    public static int device_renders_core_recovery = 2131231011;

    public static int device_renders_core_steel_black = 2131231012;

    public static int device_renders_core_steel_carbon_gray = 2131231013;

    public static int device_renders_pulse = 2131231014;

    public static int device_renders_pulse_glow_on = 2131231015;

    public static int device_renders_spark_berry_blue = 2131231016;

    public static int device_renders_spark_galactic_black = 2131231017;

    public static int device_renders_spark_glow_on = 2131231018;

    public static int device_setup_next_button = 2131231019;

    public static int device_steel = 2131231020;

    public static int dfu_keep_close = 2131231021;

    public static int disable_text_selector_dark = 2131231022;

    public static int disable_text_selector_light = 2131231023;

    public static int disable_text_selector_toolbar = 2131231024;

    public static int emotion_background = 2131231027;

    public static int enter_drag = 2131231028;

    public static int fade_bottom_gradient = 2131231110;

    public static int fade_top_gradient = 2131231111;

    public static int gardient_shadow = 2131231112;

    public static int gradient_black_transparent = 2131231115;

    public static int gradient_transparent_black = 2131231116;

    public static int i_os_tables_settings_accent_markers_circle_checkmark = 2131231119;

    public static int ic_ableton_link = 2131231120;

    public static int ic_about_facebook = 2131231121;

    public static int ic_about_feedback = 2131231122;

    public static int ic_about_header = 2131231123;

    public static int ic_about_privacy = 2131231124;

    public static int ic_about_rate = 2131231125;

    public static int ic_about_share = 2131231126;

    public static int ic_about_terms = 2131231127;

    public static int ic_about_website = 2131231128;

    public static int ic_accent_0 = 2131231129;

    public static int ic_accent_1 = 2131231130;

    public static int ic_accent_2 = 2131231131;

    public static int ic_accent_light = 2131231132;

    public static int ic_accent_one = 2131231133;

    public static int ic_accent_three = 2131231134;

    public static int ic_accent_two = 2131231135;

    public static int ic_accessory_add = 2131231136;

    public static int ic_accessory_check = 2131231137;

    public static int ic_accessory_hourglass = 2131231138;

    public static int ic_accessory_metronome = 2131231139;

    public static int ic_accessory_pause = 2131231140;

    public static int ic_accessory_play = 2131231141;

    public static int ic_accessory_warning = 2131231142;

    public static int ic_action_add = 2131231144;

    public static int ic_action_menu = 2131231145;

    public static int ic_action_navigation_more_vert = 2131231146;

    public static int ic_action_play = 2131231148;

    public static int ic_action_replay = 2131231149;

    public static int ic_add = 2131231150;

    public static int ic_add_instrument_plus = 2131231151;

    public static int ic_add_item = 2131231152;

    public static int ic_add_song_to_setlist = 2131231155;

    public static int ic_add_to_setlist = 2131231156;

    public static int ic_add_white_18dp = 2131231157;

    public static int ic_alarm_vibration_pattern = 2131231158;

    public static int ic_alert_red = 2131231162;

    public static int ic_android_video_pause_button = 2131231164;

    public static int ic_android_video_pause_button_for_light_theme = 2131231165;

    public static int ic_android_video_play_button = 2131231166;

    public static int ic_android_video_play_button_for_light_theme = 2131231167;

    public static int ic_app_settings_ableton_link = 2131231169;

    public static int ic_app_settings_haptics = 2131231170;

    public static int ic_app_settings_shortcut = 2131231171;

    public static int ic_arrow_left = 2131231174;

    public static int ic_arrow_popup = 2131231175;

    public static int ic_arrow_right = 2131231176;

    public static int ic_article = 2131231177;

    public static int ic_attachment = 2131231178;

    public static int ic_back_arrow = 2131231180;

    public static int ic_badge_watched = 2131231184;

    public static int ic_baseline_arrow_back_24 = 2131231185;

    public static int ic_battery_21_30 = 2131231187;

    public static int ic_battery_31_40 = 2131231188;

    public static int ic_battery_41_50 = 2131231189;

    public static int ic_battery_51_60 = 2131231190;

    public static int ic_battery_61_70 = 2131231191;

    public static int ic_battery_71_80 = 2131231192;

    public static int ic_battery_81_90 = 2131231193;

    public static int ic_battery_91_100 = 2131231194;

    public static int ic_battery_dark_11_20 = 2131231195;

    public static int ic_battery_low_dialog_alert_icon = 2131231196;

    public static int ic_bluetooth = 2131231197;

    public static int ic_bluetooth_permission_locked = 2131231198;

    public static int ic_bluetooth_teal_24dp = 2131231199;

    public static int ic_border_dark_gradient = 2131231200;

    public static int ic_border_light_gradient = 2131231201;

    public static int ic_border_lighta = 2131231202;

    public static int ic_calendar_date_circle_filled = 2131231205;

    public static int ic_calendar_date_circle_outline = 2131231206;

    public static int ic_camera_setlist_dark = 2131231213;

    public static int ic_camera_setlist_light = 2131231214;

    public static int ic_cell_device_azure = 2131231217;

    public static int ic_cell_device_blue = 2131231218;

    public static int ic_cell_device_green = 2131231219;

    public static int ic_cell_device_no_color = 2131231220;

    public static int ic_cell_device_orange = 2131231221;

    public static int ic_cell_device_pink = 2131231222;

    public static int ic_cell_device_white = 2131231223;

    public static int ic_center_firmware_update_logo = 2131231224;

    public static int ic_clear_text_trailing = 2131231227;

    public static int ic_close = 2131231229;

    public static int ic_close_gray_24 = 2131231230;

    public static int ic_close_screen = 2131231232;

    public static int ic_cloud_not_sync = 2131231233;

    public static int ic_cloud_sync = 2131231234;

    public static int ic_connect = 2131231237;

    public static int ic_connection_error = 2131231238;

    public static int ic_core_plastic_base = 2131231245;

    public static int ic_core_plastic_lightring = 2131231246;

    public static int ic_core_settings_lock = 2131231247;

    public static int ic_core_steel_base = 2131231248;

    public static int ic_core_steel_lightring = 2131231249;

    public static int ic_create_button = 2131231251;

    public static int ic_create_new_song = 2131231252;

    public static int ic_create_setlist = 2131231253;

    public static int ic_critical = 2131231254;

    public static int ic_critical_dark = 2131231255;

    public static int ic_critical_light = 2131231256;

    public static int ic_curved_device = 2131231257;

    public static int ic_customize_navigation_menu_locked = 2131231258;

    public static int ic_delete = 2131231260;

    public static int ic_delete_song = 2131231261;

    public static int ic_device_connecting = 2131231262;

    public static int ic_device_dark = 2131231263;

    public static int ic_device_light = 2131231264;

    public static int ic_device_manual_sync = 2131231265;

    public static int ic_device_setting_shadow = 2131231266;

    public static int ic_device_settings_header_image = 2131231267;

    public static int ic_device_setup_connection_succesful = 2131231268;

    public static int ic_devices_other_teal_24dp = 2131231269;

    public static int ic_dialog_note = 2131231273;

    public static int ic_discover = 2131231277;

    public static int ic_dislike = 2131231278;

    public static int ic_display_wake_after_interactions = 2131231279;

    public static int ic_display_wake_metronome_playback = 2131231280;

    public static int ic_dot = 2131231281;

    public static int ic_duplicate_24dp = 2131231283;

    public static int ic_ear_sound = 2131231284;

    public static int ic_edit = 2131231285;

    public static int ic_edit_menu = 2131231286;

    public static int ic_edit_setlist = 2131231287;

    public static int ic_edit_song = 2131231288;

    public static int ic_edit_top_nav_bar = 2131231289;

    public static int ic_email = 2131231290;

    public static int ic_email_white = 2131231291;

    public static int ic_emoji_cry = 2131231292;

    public static int ic_emoji_happy = 2131231293;

    public static int ic_emoji_meh = 2131231294;

    public static int ic_emoji_sad = 2131231295;

    public static int ic_emoji_smile = 2131231296;

    public static int ic_empty_battery = 2131231297;

    public static int ic_empty_rhythm_logo = 2131231298;

    public static int ic_empty_setlist_logo = 2131231299;

    public static int ic_exit = 2131231301;

    public static int ic_facebook = 2131231302;

    public static int ic_factory_reset = 2131231303;

    public static int ic_fiber_new_teal_40dp = 2131231304;

    public static int ic_filter = 2131231306;

    public static int ic_firmware_feature_fix = 2131231307;

    public static int ic_firmware_feature_new = 2131231308;

    public static int ic_firmware_feature_updated = 2131231309;

    public static int ic_firmware_success_background = 2131231310;

    public static int ic_firmware_update_available = 2131231311;

    public static int ic_firmware_update_image = 2131231312;

    public static int ic_first_steps_five = 2131231313;

    public static int ic_first_steps_four = 2131231314;

    public static int ic_first_steps_metronome = 2131231315;

    public static int ic_first_steps_three = 2131231316;

    public static int ic_first_steps_two = 2131231317;

    public static int ic_folder = 2131231319;

    public static int ic_folder_unselected = 2131231320;

    public static int ic_google_health = 2131231321;

    public static int ic_google_health_banner = 2131231322;

    public static int ic_google_health_sync_snack = 2131231323;

    public static int ic_google_sign_in = 2131231324;

    public static int ic_home = 2131231332;

    public static int ic_home_streak_lock = 2131231346;

    public static int ic_home_streak_unlock = 2131231347;

    public static int ic_home_unselect = 2131231350;

    public static int ic_homepage = 2131231351;

    public static int ic_how_to_wear = 2131231352;

    public static int ic_in_app_review_heart = 2131231354;

    public static int ic_indiegg = 2131231355;

    public static int ic_info = 2131231356;

    public static int ic_instagram = 2131231357;

    public static int ic_instrument_first_time = 2131231358;

    public static int ic_instrument_type = 2131231359;

    public static int ic_instruments_no_image_place_holder = 2131231360;

    public static int ic_keyboard_arrow_left_white_24 = 2131231362;

    public static int ic_keyboard_arrow_right_white_24 = 2131231363;

    public static int ic_latency_negative = 2131231365;

    public static int ic_latency_positive = 2131231366;

    public static int ic_launch_screen_jum_in = 2131231367;

    public static int ic_learn = 2131231368;

    public static int ic_learn_arrow_forward = 2131231369;

    public static int ic_learn_glossary = 2131231370;

    public static int ic_learn_share = 2131231371;

    public static int ic_learn_thumbnail_placeholder = 2131231372;

    public static int ic_learn_unlock_gradient = 2131231373;

    public static int ic_learn_unlock_teal = 2131231374;

    public static int ic_learn_unselected = 2131231375;

    public static int ic_library_books_42 = 2131231376;

    public static int ic_library_music_42 = 2131231377;

    public static int ic_like = 2131231378;

    public static int ic_link_badge = 2131231379;

    public static int ic_link_badge_black = 2131231380;

    public static int ic_link_badge_white = 2131231381;

    public static int ic_load_in_metro = 2131231382;

    public static int ic_load_setlist_24 = 2131231383;

    public static int ic_load_song_24 = 2131231384;

    public static int ic_loader_light = 2131231385;

    public static int ic_loader_message_light = 2131231386;

    public static int ic_local_grocery_store = 2131231387;

    public static int ic_logo_fendebex = 2131231388;

    public static int ic_logo_fendebex_for_app = 2131231389;

    public static int ic_logo_splash = 2131231390;

    public static int ic_logo_who = 2131231391;

    public static int ic_menu_settings = 2131231397;

    public static int ic_metronome = 2131231398;

    public static int ic_metronome_logo_light = 2131231399;

    public static int ic_metronome_modal_close = 2131231400;

    public static int ic_metronome_modal_track = 2131231401;

    public static int ic_metronome_play_button = 2131231402;

    public static int ic_mic = 2131231403;

    public static int ic_midi_badge_black = 2131231404;

    public static int ic_midi_badge_white = 2131231405;

    public static int ic_minus = 2131231412;

    public static int ic_more_vert_black_18dp = 2131231413;

    public static int ic_more_vert_sbsecondarycolor_16dp = 2131231414;

    public static int ic_mover = 2131231415;

    public static int ic_mover_empty = 2131231416;

    public static int ic_music_controls_disabled = 2131231421;

    public static int ic_muted_beats_24dp = 2131231423;

    public static int ic_muted_beats_50dp = 2131231424;

    public static int ic_nav_bar_reached_goal = 2131231425;

    public static int ic_nav_bar_reached_goal_forgotten_dark = 2131231426;

    public static int ic_nav_bar_reached_goal_forgotten_light = 2131231427;

    public static int ic_navigation_more = 2131231428;

    public static int ic_navigation_tuner = 2131231429;

    public static int ic_newsletter = 2131231430;

    public static int ic_no_accent_light = 2131231432;

    public static int ic_no_instruments = 2131231434;

    public static int ic_notif_permission_off_empty = 2131231435;

    public static int ic_notif_permission_off_idle = 2131231436;

    public static int ic_onboarding_battery_dark = 2131231437;

    public static int ic_onboarding_core_2 = 2131231438;

    public static int ic_onboarding_core_two_metronome = 2131231439;

    public static int ic_onboarding_core_two_wrist = 2131231440;

    public static int ic_onboarding_different_locations = 2131231441;

    public static int ic_onboarding_first_screen_logo = 2131231442;

    public static int ic_onboarding_learn_icon = 2131231443;

    public static int ic_onboarding_library_icon = 2131231444;

    public static int ic_onboarding_metronome_icon = 2131231445;

    public static int ic_onboarding_play = 2131231446;

    public static int ic_onboarding_practice_tracker_icon = 2131231447;

    public static int ic_onboarding_selected_wearable = 2131231448;

    public static int ic_onboarding_setup_completed = 2131231449;

    public static int ic_onboarding_spark = 2131231450;

    public static int ic_onboarding_tuner = 2131231451;

    public static int ic_onboarding_wheel = 2131231452;

    public static int ic_onboarding_wheel_idle = 2131231453;

    public static int ic_onboarding_wheel_lighted = 2131231454;

    public static int ic_one_dark = 2131231455;

    public static int ic_one_light = 2131231456;

    public static int ic_orange_wheel = 2131231457;

    public static int ic_orange_wheel_tick = 2131231458;

    public static int ic_oval_dark = 2131231460;

    public static int ic_oval_light = 2131231461;

    public static int ic_pause_circle = 2131231464;

    public static int ic_permission_bluetooth = 2131231524;

    public static int ic_permission_location_locked = 2131231525;

    public static int ic_permissions_location = 2131231526;

    public static int ic_personalize_instrument = 2131231527;

    public static int ic_pip = 2131231528;

    public static int ic_play = 2131231529;

    public static int ic_play_circle = 2131231530;

    public static int ic_play_preroll_dark = 2131231531;

    public static int ic_play_preroll_light = 2131231532;

    public static int ic_play_pressed_dark_new = 2131231533;

    public static int ic_play_pressed_light_new = 2131231534;

    public static int ic_play_preview = 2131231535;

    public static int ic_play_unpressed_dark_new = 2131231536;

    public static int ic_play_unpressed_light_new = 2131231537;

    public static int ic_player = 2131231538;

    public static int ic_player_unselected = 2131231539;

    public static int ic_plus = 2131231540;

    public static int ic_plus_gray_badge = 2131231541;

    public static int ic_pointer_simple = 2131231542;

    public static int ic_popup_complete_profile = 2131231543;

    public static int ic_popup_verification = 2131231544;

    public static int ic_popup_window_camera = 2131231545;

    public static int ic_popup_window_gallery = 2131231546;

    public static int ic_popup_window_remove = 2131231547;

    public static int ic_power_dark = 2131231548;

    public static int ic_power_light = 2131231549;

    public static int ic_practice_level_amber = 2131231561;

    public static int ic_pre_end_session_share = 2131231562;

    public static int ic_pulse = 2131231563;

    public static int ic_pulse_base = 2131231566;

    public static int ic_pulse_lightring = 2131231576;

    public static int ic_purple_check = 2131231589;

    public static int ic_question = 2131231590;

    public static int ic_question_answer = 2131231591;

    public static int ic_rate_review = 2131231593;

    public static int ic_refresh = 2131231594;

    public static int ic_regular_taps = 2131231595;

    public static int ic_remove_item = 2131231596;

    public static int ic_remove_song_from_setlist_18_dp = 2131231597;

    public static int ic_remove_song_from_setlist_24_dp = 2131231598;

    public static int ic_render_core_onboarding = 2131231599;

    public static int ic_render_core_steel = 2131231600;

    public static int ic_render_pulse = 2131231601;

    public static int ic_render_pulse_onboarding = 2131231602;

    public static int ic_reorder = 2131231603;

    public static int ic_reorder_white_18dp = 2131231604;

    public static int ic_replay_preview = 2131231605;

    public static int ic_rest = 2131231606;

    public static int ic_rest_light = 2131231607;

    public static int ic_right = 2131231612;

    public static int ic_ring = 2131231613;

    public static int ic_ringbell_dark = 2131231614;

    public static int ic_row_dot = 2131231615;

    public static int ic_save = 2131231616;

    public static int ic_save_disable = 2131231617;

    public static int ic_save_selector = 2131231618;

    public static int ic_sb_icon = 2131231619;

    public static int ic_search = 2131231620;

    public static int ic_search_white_30 = 2131231622;

    public static int ic_searching = 2131231623;

    public static int ic_send_attachment = 2131231625;

    public static int ic_session_evening = 2131231626;

    public static int ic_session_morning = 2131231627;

    public static int ic_session_night = 2131231628;

    public static int ic_session_noon = 2131231629;

    public static int ic_setlist_cover = 2131231630;

    public static int ic_setlist_dark = 2131231631;

    public static int ic_setlist_library = 2131231632;

    public static int ic_setlist_light = 2131231633;

    public static int ic_settings = 2131231634;

    public static int ic_settings_add_device = 2131231635;

    public static int ic_settings_app_bpm_dial = 2131231636;

    public static int ic_settings_app_icon = 2131231637;

    public static int ic_settings_app_language = 2131231638;

    public static int ic_settings_app_latency = 2131231639;

    public static int ic_settings_app_notifications = 2131231640;

    public static int ic_settings_app_sound = 2131231641;

    public static int ic_settings_app_timing_cues = 2131231642;

    public static int ic_settings_app_visual_effects = 2131231643;

    public static int ic_settings_automatic_sessions = 2131231644;

    public static int ic_settings_battery_bubble_background = 2131231645;

    public static int ic_settings_battery_bubble_centre_logo = 2131231646;

    public static int ic_settings_battery_bubble_charging = 2131231647;

    public static int ic_settings_customize_home = 2131231648;

    public static int ic_settings_customize_navigation = 2131231649;

    public static int ic_settings_device_option_menu = 2131231650;

    public static int ic_settings_hall_of_fame = 2131231651;

    public static int ic_settings_header_dark = 2131231652;

    public static int ic_settings_header_light = 2131231653;

    public static int ic_settings_input_svideo_teal_24dp = 2131231654;

    public static int ic_settings_instruments = 2131231655;

    public static int ic_settings_launch_screen = 2131231656;

    public static int ic_settings_open_details = 2131231657;

    public static int ic_settings_password = 2131231658;

    public static int ic_settings_plus = 2131231659;

    public static int ic_settings_privacy_policy = 2131231660;

    public static int ic_settings_rateus = 2131231661;

    public static int ic_settings_report_a_problem = 2131231662;

    public static int ic_settings_screen_always_on = 2131231663;

    public static int ic_settings_share_app = 2131231664;

    public static int ic_settings_social_company = 2131231665;

    public static int ic_settings_social_facebook = 2131231666;

    public static int ic_settings_social_insta = 2131231667;

    public static int ic_settings_social_fendebex = 2131231668;

    public static int ic_settings_social_tiktok = 2131231669;

    public static int ic_settings_social_website = 2131231670;

    public static int ic_settings_social_x = 2131231671;

    public static int ic_settings_social_youtube = 2131231672;

    public static int ic_settings_streak_goal = 2131231673;

    public static int ic_settings_suggest_a_feature = 2131231674;

    public static int ic_settings_terms_of_service = 2131231675;

    public static int ic_settings_theme = 2131231676;

    public static int ic_settings_tuner_display_octaves = 2131231677;

    public static int ic_settings_tuner_responsiveness = 2131231678;

    public static int ic_settings_tuner_success_sound = 2131231679;

    public static int ic_settings_tuner_success_visuals = 2131231680;

    public static int ic_settings_unselected = 2131231681;

    public static int ic_settings_whatsnew = 2131231682;

    public static int ic_setup_complete = 2131231683;

    public static int ic_share = 2131231684;

    public static int ic_share_white_24_dp = 2131231685;

    public static int ic_shield_protection_plan = 2131231686;

    public static int ic_shop_unselected = 2131231693;

    public static int ic_single_accent = 2131231698;

    public static int ic_single_accent_tick = 2131231699;

    public static int ic_smartphone_dark = 2131231700;

    public static int ic_smartphone_light = 2131231701;

    public static int ic_snackbar_cloud = 2131231702;

    public static int ic_snackbar_continue = 2131231703;

    public static int ic_snackbar_error = 2131231704;

    public static int ic_snackbar_pause = 2131231705;

    public static int ic_snackbar_sync = 2131231706;

    public static int ic_snackbar_tick = 2131231707;

    public static int ic_song_duration_24dp = 2131231708;

    public static int ic_song_duration_50dp = 2131231709;

    public static int ic_song_library = 2131231710;

    public static int ic_fendebex_logo_notification = 2131231712;

    public static int ic_fendebex_logo_white = 2131231713;

    public static int ic_fendebex_soundwave = 2131231714;

    public static int ic_fendebex_wave_white = 2131231715;

    public static int ic_splash_screen = 2131231716;

    public static int ic_standard_dark = 2131231717;

    public static int ic_standard_light = 2131231718;

    public static int ic_step_counter_heart = 2131231722;

    public static int ic_stopwatch_24dp = 2131231723;

    public static int ic_stopwatch_50dp = 2131231724;

    public static int ic_streak_goal_flame = 2131231726;

    public static int ic_subcription_group = 2131231729;

    public static int ic_success_tick = 2131231730;

    public static int ic_swap_horiz_teal_24dp = 2131231731;

    public static int ic_switch_off_auto_sessions = 2131231732;

    public static int ic_sync = 2131231733;

    public static int ic_teal_tickbox_settings = 2131231734;

    public static int ic_temp_bpm_dark = 2131231735;

    public static int ic_temp_bpm_light = 2131231736;

    public static int ic_tempo_change_24dp = 2131231737;

    public static int ic_tempo_change_50dp = 2131231738;

    public static int ic_test = 2131231739;

    public static int ic_three_dot_50dp = 2131231740;

    public static int ic_three_taps = 2131231741;

    public static int ic_tick = 2131231742;

    public static int ic_tracking = 2131231743;

    public static int ic_tracking_dark_0 = 2131231744;

    public static int ic_tracking_dark_0_pause = 2131231745;

    public static int ic_tracking_dark_1 = 2131231746;

    public static int ic_tracking_dark_10 = 2131231747;

    public static int ic_tracking_dark_10_pause = 2131231748;

    public static int ic_tracking_dark_11 = 2131231749;

    public static int ic_tracking_dark_11_pause = 2131231750;

    public static int ic_tracking_dark_12 = 2131231751;

    public static int ic_tracking_dark_12_pause = 2131231752;

    public static int ic_tracking_dark_13 = 2131231753;

    public static int ic_tracking_dark_13_pause = 2131231754;

    public static int ic_tracking_dark_14 = 2131231755;

    public static int ic_tracking_dark_14_pause = 2131231756;

    public static int ic_tracking_dark_15 = 2131231757;

    public static int ic_tracking_dark_15_pause = 2131231758;

    public static int ic_tracking_dark_16 = 2131231759;

    public static int ic_tracking_dark_16_pause = 2131231760;

    public static int ic_tracking_dark_1_pause = 2131231761;

    public static int ic_tracking_dark_2 = 2131231762;

    public static int ic_tracking_dark_2_pause = 2131231763;

    public static int ic_tracking_dark_3 = 2131231764;

    public static int ic_tracking_dark_3_pause = 2131231765;

    public static int ic_tracking_dark_4 = 2131231766;

    public static int ic_tracking_dark_4_pause = 2131231767;

    public static int ic_tracking_dark_5 = 2131231768;

    public static int ic_tracking_dark_5_pause = 2131231769;

    public static int ic_tracking_dark_6 = 2131231770;

    public static int ic_tracking_dark_6_pause = 2131231771;

    public static int ic_tracking_dark_7 = 2131231772;

    public static int ic_tracking_dark_7_pause = 2131231773;

    public static int ic_tracking_dark_8 = 2131231774;

    public static int ic_tracking_dark_8_pause = 2131231775;

    public static int ic_tracking_dark_9 = 2131231776;

    public static int ic_tracking_dark_9_pause = 2131231777;

    public static int ic_tracking_dark_forgotten_pause = 2131231778;

    public static int ic_tracking_dark_forgotten_play = 2131231779;

    public static int ic_tracking_first_time = 2131231780;

    public static int ic_tracking_hourglass = 2131231781;

    public static int ic_tracking_light_0 = 2131231782;

    public static int ic_tracking_light_0_pause = 2131231783;

    public static int ic_tracking_light_1 = 2131231784;

    public static int ic_tracking_light_10 = 2131231785;

    public static int ic_tracking_light_10_pause = 2131231786;

    public static int ic_tracking_light_11 = 2131231787;

    public static int ic_tracking_light_11_pause = 2131231788;

    public static int ic_tracking_light_12 = 2131231789;

    public static int ic_tracking_light_12_pause = 2131231790;

    public static int ic_tracking_light_13 = 2131231791;

    public static int ic_tracking_light_13_pause = 2131231792;

    public static int ic_tracking_light_14 = 2131231793;

    public static int ic_tracking_light_14_pause = 2131231794;

    public static int ic_tracking_light_15 = 2131231795;

    public static int ic_tracking_light_15_pause = 2131231796;

    public static int ic_tracking_light_16 = 2131231797;

    public static int ic_tracking_light_16_pause = 2131231798;

    public static int ic_tracking_light_1_pause = 2131231799;

    public static int ic_tracking_light_2 = 2131231800;

    public static int ic_tracking_light_2_pause = 2131231801;

    public static int ic_tracking_light_3 = 2131231802;

    public static int ic_tracking_light_3_pause = 2131231803;

    public static int ic_tracking_light_4 = 2131231804;

    public static int ic_tracking_light_4_pause = 2131231805;

    public static int ic_tracking_light_5 = 2131231806;

    public static int ic_tracking_light_5_pause = 2131231807;

    public static int ic_tracking_light_6 = 2131231808;

    public static int ic_tracking_light_6_pause = 2131231809;

    public static int ic_tracking_light_7 = 2131231810;

    public static int ic_tracking_light_7_pause = 2131231811;

    public static int ic_tracking_light_8 = 2131231812;

    public static int ic_tracking_light_8_pause = 2131231813;

    public static int ic_tracking_light_9 = 2131231814;

    public static int ic_tracking_light_9_pause = 2131231815;

    public static int ic_tracking_light_forgotten_pause = 2131231816;

    public static int ic_tracking_light_forgotten_play = 2131231817;

    public static int ic_tracking_warning = 2131231818;

    public static int ic_trash = 2131231819;

    public static int ic_tuner_icon = 2131231823;

    public static int ic_turn_off_24dp = 2131231827;

    public static int ic_turn_wheel = 2131231828;

    public static int ic_twitter = 2131231829;

    public static int ic_two_dark = 2131231830;

    public static int ic_two_light = 2131231831;

    public static int ic_two_taps = 2131231832;

    public static int ic_unlock = 2131231833;

    public static int ic_unpair_device = 2131231834;

    public static int ic_usb_teal_24dp = 2131231835;

    public static int ic_user_header_background_dark = 2131231836;

    public static int ic_user_header_background_light = 2131231837;

    public static int ic_user_profile_no_space = 2131231839;

    public static int ic_vibration_long_powerful = 2131231841;

    public static int ic_vibration_long_regular = 2131231842;

    public static int ic_vibration_long_weak = 2131231843;

    public static int ic_vibration_medium_powerful = 2131231844;

    public static int ic_vibration_medium_regular = 2131231845;

    public static int ic_vibration_medium_weak = 2131231846;

    public static int ic_vibration_off = 2131231847;

    public static int ic_vibration_short_powerful = 2131231848;

    public static int ic_vibration_short_regular = 2131231849;

    public static int ic_vibration_short_weak = 2131231850;

    public static int ic_video = 2131231851;

    public static int ic_video_library = 2131231852;

    public static int ic_volume_mute = 2131231855;

    public static int ic_volume_up = 2131231856;

    public static int ic_watch_off = 2131231860;

    public static int ic_wearable_in_guest_mode = 2131231891;

    public static int ic_wearable_sync = 2131231892;

    public static int ic_welcome_gift_paywall = 2131231893;

    public static int ic_what_fendebex = 2131231894;

    public static int ic_whats_new_thumbnail = 2131231895;

    public static int ic_wheel_azure = 2131231901;

    public static int ic_wheel_azure_ring_and_logo = 2131231902;

    public static int ic_wheel_background_black = 2131231903;

    public static int ic_wheel_blue = 2131231904;

    public static int ic_wheel_blue_ring_and_logo = 2131231905;

    public static int ic_wheel_green = 2131231906;

    public static int ic_wheel_green_ring_and_logo = 2131231907;

    public static int ic_wheel_lime_green = 2131231908;

    public static int ic_wheel_lime_green_ring_and_logo = 2131231909;

    public static int ic_wheel_no_color = 2131231910;

    public static int ic_wheel_no_color_ring_and_logo = 2131231911;

    public static int ic_wheel_orange = 2131231912;

    public static int ic_wheel_orange_ring_and_logo = 2131231913;

    public static int ic_wheel_pink = 2131231914;

    public static int ic_wheel_pink_pulse = 2131231915;

    public static int ic_wheel_pink_ring_and_logo = 2131231916;

    public static int ic_wheel_pink_ring_and_logo_pulse = 2131231917;

    public static int ic_wheel_purple = 2131231918;

    public static int ic_wheel_purple_ring_and_logo = 2131231919;

    public static int ic_wheel_red = 2131231920;

    public static int ic_wheel_red_ring_and_logo = 2131231921;

    public static int ic_wheel_teal = 2131231922;

    public static int ic_wheel_teal_ring_and_logo = 2131231923;

    public static int ic_wheel_white = 2131231924;

    public static int ic_wheel_white_ring_and_logo = 2131231925;

    public static int ic_wheel_yellow = 2131231926;

    public static int ic_wheel_yellow_ring_and_logo = 2131231927;

    public static int ic_white_check_mark_circle = 2131231928;

    public static int ic_wifi_teal_24dp = 2131231929;

    public static int ic_wrist_orientation = 2131231930;

    public static int ic_x = 2131231931;

    public static int icon_exclamation = 2131231933;

    public static int im_contact_tuner_unlck = 2131231934;

    public static int im_contact_tuner_unlocked_success = 2131231935;

    public static int im_music_rock_bw = 2131231936;

    public static int img_first_frame_app_icon = 2131232014;

    public static int img_first_frame_cloud = 2131232015;

    public static int img_first_frame_customize_navigation = 2131232016;

    public static int img_first_frame_instruments = 2131232017;

    public static int img_first_frame_learn = 2131232018;

    public static int img_first_frame_missing_sessions = 2131232019;

    public static int img_first_frame_muted = 2131232020;

    public static int img_first_frame_setlist = 2131232021;

    public static int img_first_frame_tempo = 2131232022;

    public static int img_in_app_review = 2131232023;

    public static int img_metro_0 = 2131232026;

    public static int img_metro_00 = 2131232027;

    public static int img_metro_01 = 2131232028;

    public static int img_metro_02 = 2131232029;

    public static int img_metro_1 = 2131232030;

    public static int img_metro_2 = 2131232031;

    public static int img_practice_level_popup_0_9 = 2131232037;

    public static int img_practice_level_popup_100 = 2131232038;

    public static int img_practice_level_popup_10_19 = 2131232039;

    public static int img_practice_level_popup_20_29 = 2131232040;

    public static int img_practice_level_popup_30_39 = 2131232041;

    public static int img_practice_level_popup_40_49 = 2131232042;

    public static int img_practice_level_popup_50_59 = 2131232043;

    public static int img_practice_level_popup_60_69 = 2131232044;

    public static int img_practice_level_popup_70_79 = 2131232045;

    public static int img_practice_level_popup_80_89 = 2131232046;

    public static int img_practice_level_popup_90_99 = 2131232047;

    public static int img_subcription_cloud_library = 2131232090;

    public static int img_subcription_fendebex_deals = 2131232091;

    public static int img_theme_selection_dark = 2131232092;

    public static int img_theme_selection_light = 2131232093;

    public static int img_tick = 2131232094;

    public static int img_tracking_calendar = 2131232095;

    public static int img_tracking_calendar_blur_month = 2131232096;

    public static int img_tracking_calendar_blur_not_practiced = 2131232097;

    public static int img_tracking_calendar_blur_practiced = 2131232098;

    public static int img_wheel_dark_core = 2131232125;

    public static int img_wheel_dark_default = 2131232126;

    public static int img_wheel_dark_pulse = 2131232127;

    public static int img_wheel_dark_random = 2131232128;

    public static int img_wheel_light_core = 2131232129;

    public static int img_wheel_light_default = 2131232130;

    public static int img_wheel_light_pulse = 2131232131;

    public static int img_wheel_light_random = 2131232132;

    public static int leftline = 2131232134;

    public static int library_header_box = 2131232135;

    public static int ludicrous_mode_background_dark = 2131232136;

    public static int ludicrous_mode_background_light = 2131232137;

    public static int mainsettings_pulse_banner = 2131232149;

    public static int mainsettings_wave_banner = 2131232150;

    public static int metronome_bg_btn_dark = 2131232174;

    public static int metronome_bg_btn_dark_pressed = 2131232175;

    public static int metronome_bg_btn_dark_selector = 2131232176;

    public static int metronome_bg_btn_light = 2131232177;

    public static int metronome_bg_btn_light_pressed = 2131232178;

    public static int metronome_bg_btn_light_selector = 2131232179;

    public static int metronome_bpm_wheel_mask = 2131232180;

    public static int metronome_button_ableton_play = 2131232181;

    public static int metronome_button_glow = 2131232182;

    public static int metronome_button_muted_beats_trainer = 2131232183;

    public static int metronome_button_next_song = 2131232184;

    public static int metronome_button_pause = 2131232185;

    public static int metronome_button_play = 2131232186;

    public static int metronome_button_previous_song = 2131232187;

    public static int metronome_button_song_duration = 2131232188;

    public static int metronome_button_stopwatch = 2131232189;

    public static int metronome_button_x_1_subdivisions_dotted_eight_and_sixteenth_1 = 2131232190;

    public static int metronome_button_x_1_subdivisions_eight_and_two_sixteenth_1 = 2131232191;

    public static int metronome_button_x_1_subdivisions_eight_break_and_eight_1 = 2131232192;

    public static int metronome_button_x_1_subdivisions_four_sixteenths_1 = 2131232193;

    public static int metronome_button_x_1_subdivisions_quarter_1 = 2131232194;

    public static int metronome_button_x_1_subdivisions_sixteenth_and_dotted_eight_1 = 2131232195;

    public static int metronome_button_x_1_subdivisions_sixteenth_and_eight_and_sixteenth_1 = 2131232196;

    public static int metronome_button_x_1_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_1 = 2131232197;

    public static int metronome_button_x_1_subdivisions_three_triplets_1 = 2131232198;

    public static int metronome_button_x_1_subdivisions_triplet_and_triplet_break_and_triplet_1 = 2131232199;

    public static int metronome_button_x_1_subdivisions_triplet_break_and_two_triplets_1 = 2131232200;

    public static int metronome_button_x_1_subdivisions_triplet_break_triplet_triplet_break_1 = 2131232201;

    public static int metronome_button_x_1_subdivisions_two_eights_1 = 2131232202;

    public static int metronome_button_x_1_subdivisions_two_sixteenth_and_eight_1 = 2131232203;

    public static int metronome_button_x_1_subdivisions_two_triplets_and_triplet_break_1 = 2131232204;

    public static int metronome_button_x_2_subdivisions_dotted_eight_and_sixteenth_2 = 2131232205;

    public static int metronome_button_x_2_subdivisions_eight_and_two_sixteenth_2 = 2131232206;

    public static int metronome_button_x_2_subdivisions_eight_break_and_eight_2 = 2131232207;

    public static int metronome_button_x_2_subdivisions_four_sixteenths_2 = 2131232208;

    public static int metronome_button_x_2_subdivisions_quarter_2 = 2131232209;

    public static int metronome_button_x_2_subdivisions_sixteenth_and_dotted_eight_2 = 2131232210;

    public static int metronome_button_x_2_subdivisions_sixteenth_and_eight_and_sixteenth_2 = 2131232211;

    public static int metronome_button_x_2_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_2 = 2131232212;

    public static int metronome_button_x_2_subdivisions_three_triplets_2 = 2131232213;

    public static int metronome_button_x_2_subdivisions_triplet_and_triplet_break_and_triplet_2 = 2131232214;

    public static int metronome_button_x_2_subdivisions_triplet_break_and_two_triplets_2 = 2131232215;

    public static int metronome_button_x_2_subdivisions_triplet_break_triplet_triplet_break_2 = 2131232216;

    public static int metronome_button_x_2_subdivisions_two_eights_2 = 2131232217;

    public static int metronome_button_x_2_subdivisions_two_sixteenth_and_eight_2 = 2131232218;

    public static int metronome_button_x_2_subdivisions_two_triplets_and_triplet_break_2 = 2131232219;

    public static int metronome_button_x_4_subdivisions_dotted_eight_and_sixteenth_4 = 2131232220;

    public static int metronome_button_x_4_subdivisions_eight_and_two_sixteenth_4 = 2131232221;

    public static int metronome_button_x_4_subdivisions_eight_break_and_eight_4 = 2131232222;

    public static int metronome_button_x_4_subdivisions_four_sixteenths_4 = 2131232223;

    public static int metronome_button_x_4_subdivisions_quarter_4 = 2131232224;

    public static int metronome_button_x_4_subdivisions_sixteenth_and_dotted_eight_4 = 2131232225;

    public static int metronome_button_x_4_subdivisions_sixteenth_and_eight_and_sixteenth_4 = 2131232226;

    public static int metronome_button_x_4_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_4 = 2131232227;

    public static int metronome_button_x_4_subdivisions_three_triplets_4 = 2131232228;

    public static int metronome_button_x_4_subdivisions_triplet_and_triplet_break_and_triplet_4 = 2131232229;

    public static int metronome_button_x_4_subdivisions_triplet_break_and_two_triplets_4 = 2131232230;

    public static int metronome_button_x_4_subdivisions_triplet_break_triplet_triplet_break_4 = 2131232231;

    public static int metronome_button_x_4_subdivisions_two_eights_4 = 2131232232;

    public static int metronome_button_x_4_subdivisions_two_sixteenth_and_eight_4 = 2131232233;

    public static int metronome_button_x_4_subdivisions_two_triplets_and_triplet_break_4 = 2131232234;

    public static int metronome_button_x_8_subdivisions_dotted_eight_and_sixteenth_8 = 2131232235;

    public static int metronome_button_x_8_subdivisions_eight_and_two_sixteenth_8 = 2131232236;

    public static int metronome_button_x_8_subdivisions_eight_break_and_eight_8 = 2131232237;

    public static int metronome_button_x_8_subdivisions_four_sixteenths_8 = 2131232238;

    public static int metronome_button_x_8_subdivisions_quarter_8 = 2131232239;

    public static int metronome_button_x_8_subdivisions_sixteenth_and_dotted_eight_8 = 2131232240;

    public static int metronome_button_x_8_subdivisions_sixteenth_and_eight_and_sixteenth_8 = 2131232241;

    public static int metronome_button_x_8_subdivisions_sixteenth_break_and_sixteenth_and_sixteenth_break_and_sixteenth_8 = 2131232242;

    public static int metronome_button_x_8_subdivisions_three_triplets_8 = 2131232243;

    public static int metronome_button_x_8_subdivisions_triplet_and_triplet_break_and_triplet_8 = 2131232244;

    public static int metronome_button_x_8_subdivisions_triplet_break_and_two_triplets_8 = 2131232245;

    public static int metronome_button_x_8_subdivisions_triplet_break_triplet_triplet_break_8 = 2131232246;

    public static int metronome_button_x_8_subdivisions_two_eights_8 = 2131232247;

    public static int metronome_button_x_8_subdivisions_two_sixteenth_and_eight_8 = 2131232248;

    public static int metronome_button_x_8_subdivisions_two_triplets_and_triplet_break_8 = 2131232249;

    public static int metronome_compose_btn_dark_selector = 2131232250;

    public static int metronome_compose_btn_light_selector = 2131232251;

    public static int metronome_compose_checked = 2131232252;

    public static int metronome_compose_checked_light = 2131232253;

    public static int metronome_compose_unchecked = 2131232254;

    public static int metronome_compose_unchecked_light = 2131232255;

    public static int metronome_library_loader_teal = 2131232256;

    public static int metronome_load_btn_dark_selector = 2131232257;

    public static int metronome_load_btn_light_selector = 2131232258;

    public static int metronome_load_checked = 2131232259;

    public static int metronome_load_checked_light = 2131232260;

    public static int metronome_load_unchecked = 2131232261;

    public static int metronome_load_unchecked_light = 2131232262;

    public static int metronome_wheel_bg_dark_theme = 2131232263;

    public static int metronome_wheel_bg_light_theme = 2131232264;

    public static int metronome_wheel_core_dark = 2131232265;

    public static int metronome_wheel_core_glow = 2131232266;

    public static int metronome_wheel_core_light = 2131232267;

    public static int metronome_wheel_default_dark = 2131232268;

    public static int metronome_wheel_default_light = 2131232269;

    public static int metronome_wheel_left_arrow = 2131232270;

    public static int metronome_wheel_lines_on_wheel = 2131232271;

    public static int metronome_wheel_logo = 2131232272;

    public static int metronome_wheel_nob_dark = 2131232273;

    public static int metronome_wheel_nob_light = 2131232274;

    public static int metronome_wheel_pulse = 2131232275;

    public static int metronome_wheel_pulse_glow = 2131232276;

    public static int metronome_wheel_right_arrow = 2131232277;

    public static int monochrome_blueprint_1 = 2131232283;

    public static int monochrome_blueprint_2 = 2131232284;

    public static int monochrome_classic_1_2 = 2131232285;

    public static int monochrome_cymatics_1_2 = 2131232286;

    public static int monochrome_glass_1_2 = 2131232287;

    public static int monochrome_isometric_10 = 2131232288;

    public static int monochrome_isometric_11 = 2131232289;

    public static int monochrome_isometric_12 = 2131232290;

    public static int monochrome_isometric_1_2_3_4_5_7_8_9 = 2131232291;

    public static int monochrome_isometric_6 = 2131232292;

    public static int monochrome_master_your_craft = 2131232293;

    public static int monochrome_waves_1_4 = 2131232294;

    public static int onboarding_ble_permission = 2131232349;

    public static int onboarding_core_one_wrist = 2131232350;

    public static int onboarding_core_two_wrist = 2131232351;

    public static int onboarding_customize_it = 2131232352;

    public static int onboarding_gradient_background = 2131232353;

    public static int onboarding_let_the_fun_begin = 2131232354;

    public static int onboarding_plus_subscription_collage = 2131232355;

    public static int onboarding_spark_customize_metronome = 2131232356;

    public static int onboarding_spark_microphone_tuner = 2131232357;

    public static int onboarding_spark_setup_complete = 2131232358;

    public static int onboarding_spark_wrist_placement = 2131232359;

    public static int onboarding_strap_spark_wrist = 2131232360;

    public static int onboarding_tryout_different_locations = 2131232361;

    public static int paywall_launch_screen = 2131232363;

    public static int play_button_dark_new = 2131232364;

    public static int play_button_light_new = 2131232365;

    public static int progress_drawable_for_onboarding = 2131232367;

    public static int progress_teal = 2131232368;

    public static int progress_text_color = 2131232369;

    public static int progressbar_drawable = 2131232370;

    public static int progressbar_practice_level = 2131232371;

    public static int pulse_customize = 2131232372;

    public static int pulse_locations = 2131232373;

    public static int pulse_setup_complete = 2131232374;

    public static int pulse_strap_it_on_image = 2131232375;

    public static int rest = 2131232379;

    public static int rightline = 2131232380;

    public static int ripple_btn_red_enabled = 2131232381;

    public static int ripple_btn_teal_disabled = 2131232382;

    public static int ripple_btn_teal_enabled = 2131232383;

    public static int ripple_btn_teal_rounded_enabled = 2131232384;

    public static int ripple_popup_menu = 2131232385;

    public static int ripple_popup_menu_dark = 2131232386;

    public static int ripple_popup_menu_light = 2131232387;

    public static int ripple_setting_list_item = 2131232388;

    public static int ripple_teal_unbounded_drawable = 2131232394;

    public static int sb_core_battery_life_dark = 2131232402;

    public static int sb_core_battery_life_light = 2131232403;

    public static int sb_core_water_proof_dark = 2131232411;

    public static int sb_core_water_proof_light = 2131232412;

    public static int sb_team_pic = 2131232440;

    public static int sel_settingaccent = 2131232442;

    public static int selectable_back_dark = 2131232443;

    public static int selectable_back_light = 2131232444;

    public static int selectable_button_play_circle = 2131232445;

    public static int selectable_settings_back_dark = 2131232446;

    public static int selectable_settings_back_light = 2131232447;

    public static int selector_background_price = 2131232448;

    public static int selector_color_button_src = 2131232449;

    public static int selector_context_menu_item = 2131232450;

    public static int selector_latency_plus_minus = 2131232451;

    public static int selector_metronome_song_bg = 2131232452;

    public static int selector_metronome_song_bg_last = 2131232453;

    public static int selector_settings_popup_menu_button = 2131232454;

    public static int selector_waveform_button = 2131232455;

    public static int selector_waveform_grid_button = 2131232456;

    public static int separator_line_app_update_dialog = 2131232457;

    public static int settings_social_florian = 2131232458;

    public static int shadow_menu = 2131232459;

    public static int shape_background_dialog = 2131232460;

    public static int shape_background_discount = 2131232461;

    public static int shape_background_discount_code = 2131232462;

    public static int shape_background_kickstarter = 2131232464;

    public static int shape_background_snack_bar = 2131232465;

    public static int shape_background_video_sound = 2131232466;

    public static int shape_divider_line = 2131232468;

    public static int shape_fifthcolor = 2131232469;

    public static int shape_fifthcolor_last = 2131232470;

    public static int shape_icon_border = 2131232473;

    public static int shape_loading = 2131232474;

    public static int shape_message_bg = 2131232475;

    public static int shape_message_bg_nock = 2131232476;

    public static int shape_metronome_background = 2131232477;

    public static int shape_metronome_background_last = 2131232478;

    public static int shape_more_btn_bg = 2131232479;

    public static int shape_rec_sbblack_6 = 2131232480;

    public static int shape_songlist_bg = 2131232482;

    public static int shape_teal_circle_opac_50 = 2131232483;

    public static int shape_top_line = 2131232484;

    public static int shape_top_line_shop_card = 2131232485;

    public static int signup_btn = 2131232488;

    public static int signup_btn_two = 2131232489;

    public static int signup_pressed = 2131232490;

    public static int signup_unpressed = 2131232491;

    public static int toolbar_shadow = 2131232495;

    public static int user_button = 2131232498;

    public static int user_button_dark = 2131232499;

    public static int user_button_light = 2131232500;

    public static int user_button_pressed_dark = 2131232501;

    public static int user_button_pressed_light = 2131232502;

    public static int user_button_unpressed_dark = 2131232503;

    public static int user_button_unpressed_light = 2131232504;

    public static int video_thumbnail_whats_new = 2131232507;

    public static int waveform_0 = 2131232509;

    public static int waveform_1 = 2131232510;

    public static int waveform_10 = 2131232511;

    public static int waveform_11 = 2131232512;

    public static int waveform_2 = 2131232513;

    public static int waveform_3 = 2131232514;

    public static int waveform_4 = 2131232515;

    public static int waveform_5 = 2131232516;

    public static int waveform_6 = 2131232517;

    public static int waveform_7 = 2131232518;

    public static int waveform_8 = 2131232519;

    public static int waveform_9 = 2131232520;

    public static int waveform_circular_button = 2131232521;

    public static int waveform_circular_selected = 2131232522;

    public static int waveform_view_selected = 2131232523;

    private drawable() {}
  }

  public static final class font {
    public static int helvetica = 2131296257;

    public static int subdivision_metronome_regular = 2131296271;

    private font() {}
  }

  public static final class id {
    public static int LearnIntroImage = 2131361808;

    public static int SBSettingsRowView = 2131361814;

    public static int SBView = 2131361815;

    public static int TextViewLearnIntro1 = 2131361826;

    public static int TextViewLearnIntro2 = 2131361827;

    public static int abletonLinkSettingsRecyclerView = 2131361829;

    public static int accentsTextView = 2131361832;

    public static int accentsView = 2131361833;

    public static int action_categoryDetailFragment_to_contentDetailFragment = 2131361878;

    public static int action_contentDetailFragment_to_detailInstructorFragment = 2131361880;

    public static int action_detailInstructorFragment_to_contentDetailFragment = 2131361882;

    public static int action_fragmentAllSetList_to_fragmentSetList = 2131361884;

    public static int action_fragmentCore2Details_to_fragmentMagneticTuneDetails = 2131361885;

    public static int action_fragmentDeviceSettings_to_fragmentAlarmSettings = 2131361886;

    public static int action_fragmentDeviceSettings_to_fragmentDbAlarm = 2131361887;

    public static int action_fragmentDeviceSettings_to_fragmentDeviceColor = 2131361888;

    public static int action_fragmentDeviceSettings_to_fragmentDeviceName = 2131361889;

    public static int action_fragmentDeviceSettings_to_fragmentDeviceNotifications = 2131361890;

    public static int action_fragmentDeviceSettings_to_fragmentDeviceVibrations = 2131361891;

    public static int action_fragmentDeviceSettings_to_fragmentDeviceWakeLock = 2131361892;

    public static int action_fragmentDeviceSettings_to_fragmentGuestMode = 2131361893;

    public static int action_fragmentDeviceSettings_to_fragmentInteractionLock = 2131361894;

    public static int action_fragmentDeviceSettings_to_fragmentStepCounter = 2131361895;

    public static int action_fragmentDeviceSettings_to_fragmentWearableAppDock = 2131361896;

    public static int action_fragmentDeviceSettings_to_fragmentWearableSync = 2131361897;

    public static int action_fragmentDeviceSettings_to_fragmentWristPlacement = 2131361898;

    public static int action_fragmentFootPedalInputMenu_to_fragmentFootPedalInteractions = 2131361899;

    public static int action_fragmentWearableAppDock_to_fragmentMegnaticTuner = 2131361900;

    public static int action_learnFragment_to_categoryDetailFragment = 2131361902;

    public static int action_learnFragment_to_contentDetailFragment = 2131361903;

    public static int action_learnFragment_to_detailInstructorFragment = 2131361904;

    public static int action_settings = 2131361910;

    public static int addAction = 2131361915;

    public static int addCheckBox = 2131361916;

    public static int addRhythm = 2131361917;

    public static int addSong = 2131361918;

    public static int addSongToSetlistView = 2131361919;

    public static int addToAList = 2131361920;

    public static int add_instrument_fragment_container = 2131361922;

    public static int advertisementBannerButton = 2131361926;

    public static int alphaMovieView = 2131361931;

    public static int amAccentSettingsOne = 2131361937;

    public static int amAccentSettingsThree = 2131361938;

    public static int amAccentSettingsTwo = 2131361939;

    public static int ampmPicker = 2131361940;

    public static int analyticsOptOutLayout = 2131361941;

    public static int analyticsOptOutSwitch = 2131361942;

    public static int analyticsOptOutTextView = 2131361943;

    public static int animationButton = 2131361949;

    public static int appFeedbackButton = 2131361954;

    public static int appFeedbackContactUsButton = 2131361955;

    public static int appFeedbackHappyEmojiTextView = 2131361956;

    public static int appFeedbackHappyLinearLayout = 2131361957;

    public static int appFeedbackHappyTextView = 2131361958;

    public static int appFeedbackThankYouEmojiTextView = 2131361959;

    public static int appFeedbackTitleSubTextTextView = 2131361960;

    public static int appFeedbackUnhappyEmojiTextView = 2131361961;

    public static int appFeedbackUnhappyLinearLayout = 2131361962;

    public static int appFeedbackUnhappyTextView = 2131361963;

    public static int arrow_up = 2131361965;

    public static int authorizingAccountValue = 2131361969;

    public static int autoRenewal = 2131361974;

    public static int avatar = 2131361975;

    public static int avatar_instructor = 2131361976;

    public static int avloadingIndicatorView = 2131361977;

    public static int backButton = 2131361979;

    public static int backImage = 2131361980;

    public static int background = 2131361981;

    public static int backgroundImageView = 2131361982;

    public static int backgroundView = 2131361983;

    public static int badgeUserView = 2131361984;

    public static int barPicker = 2131361985;

    public static int barTextView = 2131361986;

    public static int black_toolbar = 2131361993;

    public static int blankFragment = 2131361994;

    public static int bodyTextView = 2131361996;

    public static int bottomGradient = 2131362000;

    public static int bottomLayout = 2131362001;

    public static int bottom_navigation_compose = 2131362003;

    public static int bottom_navigation_container = 2131362004;

    public static int bpmEditView = 2131362010;

    public static int bpmValueView = 2131362011;

    public static int bpmView = 2131362012;

    public static int btnBack = 2131362022;

    public static int btnChangeParseUrl = 2131362023;

    public static int btnClear = 2131362025;

    public static int btnDeclineGift = 2131362026;

    public static int btnEmailIdea = 2131362027;

    public static int btnExploreNow = 2131362028;

    public static int btnFinish = 2131362029;

    public static int btnFocus = 2131362030;

    public static int btnNext = 2131362032;

    public static int btnNoThanks = 2131362033;

    public static int btnOk = 2131362034;

    public static int btnOpenGift = 2131362035;

    public static int btnRemoveToken = 2131362036;

    public static int btnSHowTestSnack = 2131362037;

    public static int btnSaveSession = 2131362038;

    public static int btnSendLove = 2131362039;

    public static int btnShowBasicStandardDialog = 2131362040;

    public static int btnShowEditTextDialog = 2131362041;

    public static int btnShowRadioButtonDialog = 2131362042;

    public static int btnShowStackDialog = 2131362043;

    public static int btnSignUpNewsLetter = 2131362044;

    public static int btnStepCounterOnboarding = 2131362045;

    public static int btnSupportImpersonation = 2131362046;

    public static int btnWaiting = 2131362047;

    public static int btn_daily = 2131362048;

    public static int btn_delete = 2131362049;

    public static int btn_dialog_confirm = 2131362050;

    public static int btn_email_customer = 2131362055;

    public static int btn_email_customer_from_settings = 2131362056;

    public static int btn_end_practice_continue = 2131362057;

    public static int btn_end_practice_end = 2131362058;

    public static int btn_end_practice_pause = 2131362059;

    public static int btn_instrument_first_time_next = 2131362061;

    public static int btn_load_metro = 2131362062;

    public static int btn_navigation = 2131362063;

    public static int btn_next = 2131362065;

    public static int btn_old_session_detail_save_changes = 2131362066;

    public static int btn_onboarding_next_step = 2131362067;

    public static int btn_open_google_play = 2131362068;

    public static int btn_save = 2131362070;

    public static int btn_save_practice_session = 2131362071;

    public static int btn_set = 2131362072;

    public static int btn_sort = 2131362074;

    public static int btn_sync = 2131362076;

    public static int btn_tracking_start_pause = 2131362077;

    public static int btn_unlock = 2131362079;

    public static int btn_unlock_additional_video = 2131362080;

    public static int btn_unlock_all_video = 2131362081;

    public static int btn_watch_video = 2131362082;

    public static int btn_watch_video_from_settings_for_core_and_core_two = 2131362083;

    public static int btn_watch_video_from_settings_for_pulse = 2131362084;

    public static int btn_weekly = 2131362085;

    public static int buttonsControlPrompt = 2131362090;

    public static int byBarView = 2131362091;

    public static int byTimeView = 2131362092;

    public static int card_onboarding = 2131362098;

    public static int categoryDetailFragment = 2131362103;

    public static int categoryRecyclerView = 2131362104;

    public static int cbBmOne = 2131362105;

    public static int cbBmThree = 2131362106;

    public static int cbBmTwo = 2131362107;

    public static int cbSelected = 2131362108;

    public static int centerLayout = 2131362112;

    public static int centerView = 2131362113;

    public static int changeName = 2131362119;

    public static int changePhoto = 2131362120;

    public static int checkBoxView = 2131362121;

    public static int checkbox_add = 2131362123;

    public static int cl1 = 2131362128;

    public static int clAlert = 2131362129;

    public static int clHealthConnectSync = 2131362130;

    public static int clMain = 2131362131;

    public static int clMutedBeatsTrainerOptions = 2131362132;

    public static int clParent = 2131362133;

    public static int clSeekBar = 2131362134;

    public static int clSongDuration = 2131362135;

    public static int clSongDurationByBar = 2131362136;

    public static int clSongDurationByTime = 2131362137;

    public static int clSongLayout = 2131362138;

    public static int clStopwatchOptions = 2131362139;

    public static int clTempoChangeOptions = 2131362140;

    public static int cl_button = 2131362141;

    public static int cl_end_practice_session = 2131362142;

    public static int cl_layout_bg = 2131362144;

    public static int cl_loading = 2131362145;

    public static int cl_pre_end_session = 2131362146;

    public static int cl_session_detail = 2131362147;

    public static int closeButton = 2131362154;

    public static int close_popup = 2131362155;

    public static int colorButton1 = 2131362158;

    public static int colorButton2 = 2131362159;

    public static int colorButton3 = 2131362160;

    public static int colorButton4 = 2131362161;

    public static int composeLayout = 2131362163;

    public static int connectButton = 2131362168;

    public static int connectionTextView = 2131362169;

    public static int contact_support_button = 2131362173;

    public static int container = 2131362174;

    public static int containerLinearLayout = 2131362175;

    public static int contentDetailFragment = 2131362177;

    public static int createButtonRow = 2131362190;

    public static int createNewSongView = 2131362191;

    public static int createSetlistButton = 2131362192;

    public static int createSongButton = 2131362193;

    public static int ctaButton1 = 2131362196;

    public static int ctaButton2 = 2131362197;

    public static int dataView = 2131362207;

    public static int datePicker = 2131362209;

    public static int date_picker = 2131362210;

    public static int daysTextView = 2131362213;

    public static int delete = 2131362220;

    public static int deleteSetlistButton = 2131362221;

    public static int denominatorPicker = 2131362225;

    public static int description = 2131362228;

    public static int descriptionTextView = 2131362229;

    public static int descriveTextView = 2131362230;

    public static int detailInstructorFragment = 2131362236;

    public static int detailsLayout = 2131362237;

    public static int detailsView = 2131362238;

    public static int deviceImageView = 2131362239;

    public static int device_progressBar = 2131362240;

    public static int dialog_onboarding = 2131362242;

    public static int disconnectButton = 2131362249;

    public static int discountBadgeTextView = 2131362250;

    public static int discountBadgeView = 2131362251;

    public static int discountPriceTextView = 2131362252;

    public static int dislikeImageView = 2131362256;

    public static int divider = 2131362257;

    public static int dividerTopOfRateView = 2131362258;

    public static int doneButton = 2131362259;

    public static int doneView = 2131362260;

    public static int dotImageView = 2131362262;

    public static int dots_indicator = 2131362263;

    public static int downladLayout = 2131362265;

    public static int downloadProgressTextView = 2131362266;

    public static int downloadProgressView = 2131362267;

    public static int edit = 2131362283;

    public static int editButton = 2131362284;

    public static int editText = 2131362285;

    public static int editTextSearch = 2131362286;

    public static int edit_text = 2131362288;

    public static int edtSearch = 2131362291;

    public static int edt_duration = 2131362292;

    public static int edt_notes = 2131362293;

    public static int edt_search = 2131362294;

    public static int edt_song_name = 2131362295;

    public static int emailEdit = 2131362298;

    public static int emptyLayout = 2131362300;

    public static int emptyView = 2131362301;

    public static int enableCampaign = 2131362302;

    public static int enableMarketingCampaignPricing = 2131362303;

    public static int enableMarketingCampaignUnveil = 2131362304;

    public static int endpointValue = 2131362308;

    public static int environmentValue = 2131362311;

    public static int errorContainerView = 2131362312;

    public static int errorMsgTextView = 2131362313;

    public static int etBpm = 2131362315;

    public static int et_end_practice_recap = 2131362317;

    public static int et_tracking_session_plan = 2131362318;

    public static int everyPicker = 2131362319;

    public static int everyTitleTexView = 2131362320;

    public static int everyUnitTextView = 2131362321;

    public static int expandableListView = 2131362374;

    public static int explainLayout = 2131362376;

    public static int externalSyncCardView = 2131362377;

    public static int fab = 2131362378;

    public static int fakeInAppReview = 2131362380;

    public static int fastAppIconUnlocks = 2131362381;

    public static int firmwareSizeTextView = 2131362386;

    public static int firstStepCardSpark = 2131362387;

    public static int firstStepCompose = 2131362388;

    public static int first_steps_card_core = 2131362389;

    public static int first_steps_card_core_2 = 2131362390;

    public static int first_steps_card_pulse = 2131362391;

    public static int first_steps_view_pager = 2131362392;

    public static int flAbletonProgress = 2131362404;

    public static int flBottom = 2131362405;

    public static int flDeviceImage = 2131362406;

    public static int flIcons = 2131362407;

    public static int flMessage = 2131362408;

    public static int flParent = 2131362409;

    public static int flipper_alert_text = 2131362414;

    public static int flipper_onboarding_alert_text = 2131362415;

    public static int fm_container = 2131362422;

    public static int fm_full = 2131362423;

    public static int fm_recap = 2131362425;

    public static int footPedalButtonsRecyclerView = 2131362427;

    public static int footPedalSettingSwitchView = 2131362428;

    public static int footerButton = 2131362429;

    public static int footerMsgTextView = 2131362431;

    public static int footerParentView = 2131362432;

    public static int forgetButton = 2131362435;

    public static int fragmentAbletonSettings = 2131362437;

    public static int fragmentAccentSettings = 2131362438;

    public static int fragmentAccessoryDetails = 2131362439;

    public static int fragmentAlarmSettings = 2131362440;

    public static int fragmentAllSetList = 2131362441;

    public static int fragmentAllSongs = 2131362442;

    public static int fragmentAppIconSettings = 2131362443;

    public static int fragmentAppTheme = 2131362444;

    public static int fragmentBlank = 2131362445;

    public static int fragmentContainer = 2131362446;

    public static int fragmentCore2Details = 2131362447;

    public static int fragmentCountIngSettings = 2131362448;

    public static int fragmentDbAlarm = 2131362449;

    public static int fragmentDeviceColor = 2131362450;

    public static int fragmentDeviceLanguage = 2131362451;

    public static int fragmentDeviceName = 2131362452;

    public static int fragmentDeviceNotifications = 2131362453;

    public static int fragmentDeviceSettings = 2131362454;

    public static int fragmentDeviceVibrations = 2131362455;

    public static int fragmentDeviceWakeLock = 2131362456;

    public static int fragmentDiscover = 2131362457;

    public static int fragmentDiscoverDetails = 2131362458;

    public static int fragmentFootPedalInputMenu = 2131362459;

    public static int fragmentFootPedalInteractions = 2131362460;

    public static int fragmentGuestMode = 2131362461;

    public static int fragmentHallOfFame = 2131362462;

    public static int fragmentHomeCustomization = 2131362463;

    public static int fragmentInstrumentDetails = 2131362464;

    public static int fragmentInstrumentEditor = 2131362465;

    public static int fragmentInstrumentMainScreen = 2131362466;

    public static int fragmentInteractionLock = 2131362467;

    public static int fragmentLanguageSettings = 2131362468;

    public static int fragmentLatencySettings = 2131362469;

    public static int fragmentLibrary = 2131362470;

    public static int fragmentMagneticTuneDetails = 2131362471;

    public static int fragmentMegnaticTuner = 2131362472;

    public static int fragmentMetronome = 2131362473;

    public static int fragmentMinuendoDetails = 2131362474;

    public static int fragmentNotificationAccessPermission = 2131362475;

    public static int fragmentOnboardingPermissionChecker = 2131362476;

    public static int fragmentPulseDetails = 2131362477;

    public static int fragmentSetList = 2131362478;

    public static int fragmentSettings = 2131362479;

    public static int fragmentSettingsHomeCustomization = 2131362480;

    public static int fragmentShop = 2131362481;

    public static int fragmentStepCounter = 2131362482;

    public static int fragmentSubscriptionDetails = 2131362483;

    public static int fragmentToneSettings = 2131362484;

    public static int fragmentUserBirthday = 2131362485;

    public static int fragmentUserCountry = 2131362486;

    public static int fragmentUserEmail = 2131362487;

    public static int fragmentUserGender = 2131362488;

    public static int fragmentUserLevel = 2131362489;

    public static int fragmentUserName = 2131362490;

    public static int fragmentUserPassword = 2131362491;

    public static int fragmentUserProfile = 2131362492;

    public static int fragmentUserStreak = 2131362493;

    public static int fragmentUserStyle = 2131362494;

    public static int fragmentUserSubscription = 2131362495;

    public static int fragmentWaveInEarDetails = 2131362496;

    public static int fragmentWaveProDetails = 2131362497;

    public static int fragmentWearableAppDock = 2131362498;

    public static int fragmentWearableSync = 2131362499;

    public static int fragmentWheelSetting = 2131362500;

    public static int fragmentWristPlacement = 2131362501;

    public static int frame_full = 2131362506;

    public static int frame_shop = 2131362510;

    public static int fullScreenView = 2131362512;

    public static int gifImageView = 2131362516;

    public static int glB1End = 2131362521;

    public static int glB1Start = 2131362522;

    public static int glB2End = 2131362523;

    public static int glB2Start = 2131362524;

    public static int glB3End = 2131362525;

    public static int glB3Start = 2131362526;

    public static int glBottomMain = 2131362527;

    public static int glBpmLine = 2131362528;

    public static int glBtnLeftEnd = 2131362529;

    public static int glBtnRightEnd = 2131362530;

    public static int glButtonBaseLine = 2131362531;

    public static int glCenterVertical = 2131362532;

    public static int glLeftMain = 2131362533;

    public static int glLogoEnd = 2131362534;

    public static int glLogoStart = 2131362535;

    public static int glNextEnd = 2131362536;

    public static int glNextStart = 2131362537;

    public static int glPrevEnd = 2131362538;

    public static int glPrevStart = 2131362539;

    public static int glRightMain = 2131362540;

    public static int glSongLine = 2131362541;

    public static int glTopMain = 2131362542;

    public static int goToLoginButton = 2131362544;

    public static int goToSignUpButton = 2131362545;

    public static int googleSignInBtnFrame = 2131362547;

    public static int googleSignUpBtnFrame = 2131362548;

    public static int guideHorizontalPercent8 = 2131362554;

    public static int guideVerticalPercent04 = 2131362555;

    public static int guideVerticalPercent96 = 2131362556;

    public static int guide_second = 2131362558;

    public static int guideline_22 = 2131362560;

    public static int guideline_33 = 2131362561;

    public static int guideline_66 = 2131362562;

    public static int header = 2131362563;

    public static int headerLayout = 2131362565;

    public static int headerTextView = 2131362566;

    public static int headerTitle = 2131362567;

    public static int headerView = 2131362568;

    public static int headerViewParent = 2131362569;

    public static int homeRootFragment = 2131362577;

    public static int hoorayView = 2131362579;

    public static int hourPicker = 2131362582;

    public static int hoursTextView = 2131362583;

    public static int howToVideo = 2131362584;

    public static int icHealth = 2131362586;

    public static int iconImageView = 2131362589;

    public static int ignoreMarketingCampaignCountdownDays = 2131362595;

    public static int imageView = 2131362603;

    public static int imgDescribe = 2131362606;

    public static int imgSound = 2131362607;

    public static int img_article = 2131362608;

    public static int img_avatar = 2131362609;

    public static int img_close = 2131362611;

    public static int img_plus = 2131362624;

    public static int img_plus_badge_left = 2131362625;

    public static int img_plus_badge_right = 2131362626;

    public static int img_plus_featured = 2131362627;

    public static int img_share = 2131362629;

    public static int img_sound = 2131362630;

    public static int img_switch_pip = 2131362631;

    public static int img_thumbnail = 2131362632;

    public static int img_thumbnail_featured = 2131362633;

    public static int img_thumbnail_instructor = 2131362634;

    public static int img_tick = 2131362635;

    public static int img_type_featured = 2131362636;

    public static int img_type_trending = 2131362637;

    public static int img_video_action = 2131362638;

    public static int img_video_play_instructor = 2131362639;

    public static int img_watched_badge = 2131362640;

    public static int imgvAppFeedbackHeader = 2131362641;

    public static int impersonateButton = 2131362643;

    public static int incBpmPicker = 2131362644;

    public static int incBpmTextView = 2131362645;

    public static int incLimitPicker = 2131362646;

    public static int incTitleTexView = 2131362647;

    public static int include = 2131362648;

    public static int include2 = 2131362649;

    public static int indicatorView = 2131362654;

    public static int infoTextView = 2131362658;

    public static int input_layout_email = 2131362661;

    public static int input_layout_name = 2131362662;

    public static int input_layout_password = 2131362663;

    public static int instructionTextView = 2131362666;

    public static int instructors = 2131362667;

    public static int interactionsRecyclerView = 2131362673;

    public static int itemRemoveFromApp = 2131362678;

    public static int item_choose_photo = 2131362680;

    public static int item_label = 2131362683;

    public static int item_paywall_counter = 2131362687;

    public static int item_remove_photo = 2131362690;

    public static int item_take_photo = 2131362693;

    public static int ivAction = 2131362696;

    public static int ivAlertIcon = 2131362697;

    public static int ivBack = 2131362699;

    public static int ivClose = 2131362701;

    public static int ivColorDisable = 2131362702;

    public static int ivDisable = 2131362703;

    public static int ivExclamation = 2131362704;

    public static int ivIcons = 2131362706;

    public static int ivInAppInReviewCover = 2131362707;

    public static int ivLock = 2131362708;

    public static int ivLocked = 2131362709;

    public static int ivLogo = 2131362710;

    public static int ivMetro1 = 2131362711;

    public static int ivMetro2 = 2131362712;

    public static int ivMetro3 = 2131362713;

    public static int ivMetro4 = 2131362714;

    public static int ivMetro5 = 2131362715;

    public static int ivNegative = 2131362717;

    public static int ivNextBtnGlow = 2131362718;

    public static int ivPlayBtnGlow = 2131362719;

    public static int ivPlus = 2131362720;

    public static int ivPositive = 2131362721;

    public static int ivPrevBtnGlow = 2131362722;

    public static int ivSelectedTickSpark = 2131362725;

    public static int ivTitle = 2131362727;

    public static int ivVolMax = 2131362728;

    public static int ivVolMaxAccent = 2131362729;

    public static int ivVolMin = 2131362730;

    public static int ivVolMinAccent = 2131362731;

    public static int iv_back = 2131362735;

    public static int iv_bullet = 2131362736;

    public static int iv_content_type = 2131362737;

    public static int iv_emoji = 2131362742;

    public static int iv_minus = 2131362758;

    public static int iv_onboarding_checkmark = 2131362759;

    public static int iv_onboarding_final_image = 2131362760;

    public static int iv_onboarding_logo_only = 2131362761;

    public static int iv_onboarding_placeholder = 2131362762;

    public static int iv_onboarding_play = 2131362763;

    public static int iv_onboarding_switch = 2131362764;

    public static int iv_row_perk = 2131362773;

    public static int iv_selected_tick_core = 2131362774;

    public static int iv_selected_tick_core_two = 2131362775;

    public static int iv_selected_tick_pulse = 2131362776;

    public static int iv_setlist = 2131362777;

    public static int iv_sync_device_status = 2131362779;

    public static int iv_title = 2131362780;

    public static int iv_unlock_icon_plus = 2131362781;

    public static int joinUsTextView = 2131362782;

    public static int labelView = 2131362787;

    public static int layoutFeature = 2131362793;

    public static int layoutHeader = 2131362794;

    public static int layoutInfoInstructor = 2131362795;

    public static int layoutMidiExternalSyncOverlay = 2131362796;

    public static int layoutOptions = 2131362797;

    public static int layoutSugestion = 2131362798;

    public static int layoutSuggestion = 2131362799;

    public static int layoutTaboptions = 2131362800;

    public static int layoutUnlock = 2131362801;

    public static int layout_battery_alert = 2131362802;

    public static int layout_one = 2131362805;

    public static int layout_unlock_banner = 2131362806;

    public static int learnFragment = 2131362809;

    public static int learnIntroductionDialogHost = 2131362810;

    public static int learnMorePart1 = 2131362811;

    public static int learnMorePart2 = 2131362812;

    public static int leftArrowView = 2131362814;

    public static int leftBottom = 2131362815;

    public static int leftTop = 2131362817;

    public static int letterView = 2131362822;

    public static int libraryTypeTextView = 2131362823;

    public static int library_scroll = 2131362824;

    public static int likeImageView = 2131362826;

    public static int limitBpmTextView = 2131362827;

    public static int limitTitleTexView = 2131362828;

    public static int line1 = 2131362829;

    public static int line2 = 2131362830;

    public static int linearLayout = 2131362836;

    public static int linear_layout = 2131362839;

    public static int listPackage = 2131362842;

    public static int list_content_item = 2131362843;

    public static int list_course = 2131362844;

    public static int list_grooves = 2131362845;

    public static int list_instructors = 2131362846;

    public static int list_item = 2131362847;

    public static int list_trending = 2131362848;

    public static int llBm = 2131362849;

    public static int llEndTime = 2131362853;

    public static int llHeader = 2131362854;

    public static int llLibraryType = 2131362857;

    public static int llMain = 2131362858;

    public static int llMessage = 2131362859;

    public static int llMetro1 = 2131362860;

    public static int llMetro2 = 2131362861;

    public static int llOnboardingCard = 2131362862;

    public static int llParent = 2131362863;

    public static int llParentLayout = 2131362864;

    public static int llStartTime = 2131362866;

    public static int ll_buttons = 2131362867;

    public static int ll_edit_setlist = 2131362869;

    public static int ll_end_practice_progressbar = 2131362870;

    public static int ll_end_practice_session_duration = 2131362871;

    public static int ll_end_practice_started_practice_time = 2131362872;

    public static int ll_end_practice_time = 2131362873;

    public static int ll_goal = 2131362874;

    public static int ll_header_title_subtitle = 2131362875;

    public static int ll_inc_tempo_change = 2131362877;

    public static int ll_load_setlist = 2131362879;

    public static int ll_load_song = 2131362880;

    public static int ll_muted_beats_trainer = 2131362882;

    public static int ll_my_instruments = 2131362883;

    public static int ll_old_practice_detail_save_changes = 2131362884;

    public static int ll_onboarding_connection_failed = 2131362885;

    public static int ll_onboarding_connection_failed_when_from_settings = 2131362886;

    public static int ll_paused_practice_time = 2131362887;

    public static int ll_pickers = 2131362888;

    public static int ll_see_all = 2131362890;

    public static int ll_session_plan = 2131362891;

    public static int ll_session_recap = 2131362892;

    public static int ll_song_duration = 2131362893;

    public static int ll_start_practice_time = 2131362895;

    public static int ll_stop_watch = 2131362896;

    public static int ll_test_streak_tabs = 2131362897;

    public static int ll_turn_off_modifier = 2131362898;

    public static int ln_duration = 2131362899;

    public static int ln_featured = 2131362900;

    public static int ln_instructors = 2131362901;

    public static int ln_intro_video = 2131362902;

    public static int ln_root = 2131362903;

    public static int ln_root_instructor = 2131362904;

    public static int ln_video_timer = 2131362906;

    public static int loadInMetronome = 2131362907;

    public static int loadInMetronomeButton = 2131362908;

    public static int loadRhythm = 2131362909;

    public static int loadSetlist = 2131362910;

    public static int loadingTextView = 2131362911;

    public static int loadingVideo = 2131362912;

    public static int loadingView = 2131362913;

    public static int loadingViewFull = 2131362914;

    public static int loading_list = 2131362915;

    public static int loginButton = 2131362918;

    public static int loginCompose = 2131362919;

    public static int loginTextButton = 2131362920;

    public static int login_button = 2131362921;

    public static int login_content = 2131362922;

    public static int login_email_input = 2131362923;

    public static int login_email_input_layout = 2131362924;

    public static int login_layout = 2131362925;

    public static int login_password_input = 2131362926;

    public static int login_password_input_layout = 2131362927;

    public static int logoView = 2131362928;

    public static int loutLoading = 2131362929;

    public static int loutLogo = 2131362930;

    public static int loutRoot = 2131362931;

    public static int loutSongPickerForSetlist = 2131362932;

    public static int loutSoundSetting = 2131362933;

    public static int loutSubcription = 2131362934;

    public static int loutTerm = 2131362935;

    public static int loutVideo = 2131362936;

    public static int lout_action = 2131362937;

    public static int lout_add_setlist = 2131362938;

    public static int lout_content_top = 2131362941;

    public static int lout_delete = 2131362942;

    public static int lout_device_library = 2131362943;

    public static int lout_device_library_content = 2131362944;

    public static int lout_device_library_status = 2131362945;

    public static int lout_device_setlist = 2131362946;

    public static int lout_device_song = 2131362947;

    public static int lout_duplicate = 2131362948;

    public static int lout_edit = 2131362949;

    public static int lout_infor = 2131362951;

    public static int lout_load_in_metro = 2131362953;

    public static int lout_remove_from_setlist = 2131362955;

    public static int lout_share = 2131362956;

    public static int lout_song_content = 2131362957;

    public static int lout_song_view = 2131362958;

    public static int lout_sound_logo = 2131362959;

    public static int lout_sound_setting = 2131362960;

    public static int lout_thumbnail = 2131362961;

    public static int lout_tool_bar = 2131362962;

    public static int lout_unlock = 2131362964;

    public static int lout_video_setting = 2131362966;

    public static int mainContainerView = 2131362970;

    public static int mainFragmentContainer = 2131362971;

    public static int mainView = 2131362973;

    public static int main_navigation_accessory_compose = 2131362974;

    public static int manageSubscriptionButton = 2131362975;

    public static int masterSwitchView = 2131362978;

    public static int masterTitleTextView = 2131362979;

    public static int mbContextMenu = 2131363004;

    public static int mbNextButton = 2131363005;

    public static int mbPlayButton = 2131363006;

    public static int mbPrevButton = 2131363007;

    public static int mbSubdivision = 2131363008;

    public static int mbTapBtn = 2131363009;

    public static int mbTimeSignature = 2131363010;

    public static int menuButton = 2131363013;

    public static int menu_status = 2131363014;

    public static int messageView = 2131363016;

    public static int metronomeModalTopBar = 2131363017;

    public static int metronome_modal_container = 2131363018;

    public static int middleSpaceView = 2131363020;

    public static int middleView = 2131363021;

    public static int migrateProgressBar = 2131363022;

    public static int migrateProgressTextView = 2131363023;

    public static int minPicker = 2131363025;

    public static int minTextView = 2131363026;

    public static int minutePicker = 2131363028;

    public static int minutesTextView = 2131363029;

    public static int moreButton = 2131363037;

    public static int moreButtonWrapView = 2131363038;

    public static int mutedPicker = 2131363064;

    public static int mutedTitleTextView = 2131363065;

    public static int mutedUnitTextView = 2131363066;

    public static int nameCharacterAmountLimitTv = 2131363067;

    public static int nameEdit = 2131363068;

    public static int nameView = 2131363069;

    public static int navHostFragment = 2131363070;

    public static int nav_discover = 2131363072;

    public static int nav_graph_main = 2131363073;

    public static int nav_host_fragment = 2131363074;

    public static int nav_learn = 2131363076;

    public static int nav_settings = 2131363077;

    public static int newRhythm = 2131363088;

    public static int newSong = 2131363089;

    public static int newUpdateView = 2131363090;

    public static int nextAction = 2131363091;

    public static int nextButton = 2131363092;

    public static int noResultsFound = 2131363093;

    public static int normal = 2131363098;

    public static int normalPicker = 2131363099;

    public static int normalTitleTextView = 2131363100;

    public static int normalUnitTextView = 2131363101;

    public static int ns_practice = 2131363107;

    public static int numberOfSongsView = 2131363113;

    public static int numberView = 2131363114;

    public static int numeratorPicker = 2131363115;

    public static int offTextView = 2131363117;

    public static int option10_core = 2131363140;

    public static int option11_core = 2131363141;

    public static int option12_core = 2131363142;

    public static int option1_core = 2131363143;

    public static int option1_pulse = 2131363144;

    public static int option1_pulse_legacy = 2131363145;

    public static int option2_core = 2131363146;

    public static int option2_pulse = 2131363147;

    public static int option2_pulse_legacy = 2131363148;

    public static int option3_core = 2131363149;

    public static int option3_pulse = 2131363150;

    public static int option3_pulse_legacy = 2131363151;

    public static int option4_core = 2131363152;

    public static int option4_pulse = 2131363153;

    public static int option4_pulse_legacy = 2131363154;

    public static int option5_core = 2131363155;

    public static int option5_pulse = 2131363156;

    public static int option6_core = 2131363157;

    public static int option6_pulse = 2131363158;

    public static int option7_core = 2131363159;

    public static int option8_core = 2131363160;

    public static int option9_core = 2131363161;

    public static int optionRadioButton = 2131363162;

    public static int optionTextView = 2131363163;

    public static int options = 2131363164;

    public static int optionsView = 2131363165;

    public static int originPriceTextView = 2131363166;

    public static int packageParentView = 2131363171;

    public static int pager = 2131363173;

    public static int pairProgressView = 2131363176;

    public static int pairingLayout = 2131363177;

    public static int pairingTextView = 2131363178;

    public static int parentLayout = 2131363181;

    public static int parentView = 2131363184;

    public static int parseCompose = 2131363186;

    public static int passwordEdit = 2131363187;

    public static int paywallCloseButton = 2131363191;

    public static int paywallFragmentHolder = 2131363192;

    public static int paywallParentView = 2131363193;

    public static int pbAbletonProgress = 2131363194;

    public static int pbDuration = 2131363196;

    public static int pbProcessing = 2131363197;

    public static int pbTempoChange = 2131363198;

    public static int pb_end_practice_activity_breakdown = 2131363199;

    public static int pb_end_practice_goal = 2131363200;

    public static int pb_onboarding = 2131363201;

    public static int perkTitleTextView = 2131363204;

    public static int playButton = 2131363208;

    public static int playLayout = 2131363209;

    public static int player_full_screen = 2131363211;

    public static int plusBadgeImageView = 2131363212;

    public static int plusDoneButtonView = 2131363213;

    public static int plusPerksRecyclerView = 2131363214;

    public static int plusUser = 2131363215;

    public static int productTitle = 2131363224;

    public static int progress = 2131363227;

    public static int progressBar = 2131363228;

    public static int progressImpersonation = 2131363230;

    public static int progressSpeedTextView = 2131363231;

    public static int progressTextView = 2131363232;

    public static int promoPlusTextView = 2131363235;

    public static int promoUnlocktitle = 2131363236;

    public static int protectionPlanActivityRoot = 2131363237;

    public static int radioButton = 2131363242;

    public static int radioGroup = 2131363243;

    public static int ratingView = 2131363245;

    public static int rbCreate = 2131363247;

    public static int rbIcons = 2131363248;

    public static int rbLoad = 2131363249;

    public static int rbSixtySeconds = 2131363250;

    public static int rbSortByDateCreated = 2131363251;

    public static int rbSortByLastPlayed = 2131363252;

    public static int rbSortByName = 2131363253;

    public static int rbWheel = 2131363254;

    public static int rb_tick = 2131363255;

    public static int rectangle_at_the_bottom = 2131363260;

    public static int rectangle_at_the_top = 2131363261;

    public static int recyclerView = 2131363263;

    public static int refreshButton = 2131363264;

    public static int registration_cancel_button = 2131363265;

    public static int registration_email_input = 2131363266;

    public static int registration_email_input_layout = 2131363267;

    public static int registration_first_name_input = 2131363268;

    public static int registration_first_name_input_layout = 2131363269;

    public static int registration_last_name_input = 2131363270;

    public static int registration_last_name_input_layout = 2131363271;

    public static int registration_layout = 2131363272;

    public static int registration_password_input = 2131363273;

    public static int registration_password_input_layout = 2131363274;

    public static int registration_sign_up_button = 2131363275;

    public static int remove = 2131363278;

    public static int removeImageView = 2131363279;

    public static int removeParentView = 2131363280;

    public static int removeTokenContainer = 2131363281;

    public static int removeTokenEditText = 2131363282;

    public static int reorder = 2131363283;

    public static int reorderImage = 2131363284;

    public static int resetAfterAppCloseTextView = 2131363286;

    public static int resetAfterAppClosedRadioButton = 2131363287;

    public static int resetAfterAppClosedView = 2131363288;

    public static int resetAppIconUnlockTestProgress = 2131363289;

    public static int resetButtonView = 2131363290;

    public static int resetEachPlaybackRadioButton = 2131363291;

    public static int resetEachPlaybackTextView = 2131363292;

    public static int resetEachPlaybackView = 2131363293;

    public static int restorePurchaseButton = 2131363295;

    public static int retryButton = 2131363296;

    public static int rgButton = 2131363300;

    public static int rgCreateLoad = 2131363301;

    public static int rgOptions = 2131363302;

    public static int rhythmLibrary = 2131363303;

    public static int rightArrowView = 2131363305;

    public static int rightBottom = 2131363306;

    public static int rightTop = 2131363308;

    public static int rlConnectionError = 2131363314;

    public static int rl_category_header_view = 2131363315;

    public static int rl_row_setup_device = 2131363316;

    public static int row_song_details = 2131363320;

    public static int rvAccentTones = 2131363322;

    public static int rvDebugLibraryRecords = 2131363323;

    public static int rvIcons = 2131363325;

    public static int rvInstrumentCache = 2131363326;

    public static int rvOne = 2131363329;

    public static int rvPracticeLevelIcons = 2131363330;

    public static int rvSongs = 2131363332;

    public static int rvWheelPreferences = 2131363333;

    public static int rv_end_practice_activity_breakdown = 2131363339;

    public static int rv_end_practice_mood = 2131363340;

    public static int rv_end_practice_songs = 2131363341;

    public static int rv_onboarding_checkmark = 2131363349;

    public static int rv_onboarding_switch = 2131363350;

    public static int rv_streak_goal = 2131363356;

    public static int rv_whats_new = 2131363357;

    public static int same_level = 2131363358;

    public static int sbLatency = 2131363362;

    public static int sbMasterVol = 2131363363;

    public static int sbSettingsTopView = 2131363364;

    public static int scrollParseUser = 2131363371;

    public static int scroll_learn = 2131363373;

    public static int scroll_view = 2131363374;

    public static int secPicker = 2131363386;

    public static int secPickerParentView = 2131363387;

    public static int secTextView = 2131363388;

    public static int secondsTextView = 2131363389;

    public static int seekBar = 2131363390;

    public static int selectedSetlist = 2131363393;

    public static int sendSuggestionButton = 2131363398;

    public static int separator = 2131363399;

    public static int setListCameraIconImageView = 2131363401;

    public static int setlistDetailsView = 2131363402;

    public static int setlistLabelTextView = 2131363403;

    public static int setlistNameEditText = 2131363404;

    public static int setlistNameView = 2131363405;

    public static int setlistPhotoImageView = 2131363406;

    public static int setlistsView = 2131363407;

    public static int settingsRootFragment = 2131363408;

    public static int setupButton = 2131363409;

    public static int setupFragmentHolder = 2131363410;

    public static int setup_a_wearable = 2131363411;

    public static int shareButton = 2131363413;

    public static int showAllDeviceSettingsDialogs = 2131363418;

    public static int showPaywallSource = 2131363421;

    public static int showServerErrorAlerts = 2131363422;

    public static int showServerErrorMessages = 2131363423;

    public static int signUpButton = 2131363426;

    public static int signUpTextButton = 2131363427;

    public static int sign_up_button = 2131363428;

    public static int sign_up_content = 2131363429;

    public static int skipButton = 2131363431;

    public static int skip_for_now_button = 2131363433;

    public static int snackBarTestTextToShow = 2131363439;

    public static int songListView = 2131363447;

    public static int songNameView = 2131363448;

    public static int songsView = 2131363449;

    public static int fendebexView = 2131363450;

    public static int spaceDiscountBadgeView = 2131363452;

    public static int sparkOnboarding = 2131363454;

    public static int srcContent = 2131363465;

    public static int statusMessage = 2131363477;

    public static int statusTextView = 2131363478;

    public static int statusView = 2131363479;

    public static int sticky_header_container = 2131363481;

    public static int streak_goal_fragment_container = 2131363483;

    public static int subTitleTextView = 2131363485;

    public static int subTittle = 2131363486;

    public static int subdivisionPicker = 2131363487;

    public static int subdivisionTitleView = 2131363488;

    public static int subdivisionView = 2131363489;

    public static int submitButton = 2131363491;

    public static int submitPasswordButton = 2131363492;

    public static int subscribedMsgTextView = 2131363494;

    public static int subtitleTextView = 2131363496;

    public static int successLayout = 2131363501;

    public static int successView = 2131363502;

    public static int suggestionEditText = 2131363503;

    public static int svStatus = 2131363506;

    public static int swAccentMarker = 2131363507;

    public static int swFlashBeatCounter = 2131363508;

    public static int swFlashCameraLED = 2131363509;

    public static int swFlashDisplay = 2131363510;

    public static int swMain = 2131363511;

    public static int swStatus = 2131363512;

    public static int swStatus2 = 2131363513;

    public static int swipe_container = 2131363514;

    public static int switchTheme = 2131363516;

    public static int switchView = 2131363517;

    public static int switch_button = 2131363518;

    public static int switch_title = 2131363519;

    public static int syncStatusImageView = 2131363520;

    public static int tabLayout = 2131363521;

    public static int tapButton = 2131363538;

    public static int targetEmailInput = 2131363539;

    public static int targetEmailLayout = 2131363540;

    public static int tempBPMView = 2131363541;

    public static int termsOfPaidButton = 2131363542;

    public static int termsTextView = 2131363543;

    public static int textLayout = 2131363551;

    public static int textView = 2131363556;

    public static int textView2 = 2131363557;

    public static int textView3 = 2131363558;

    public static int textView5 = 2131363559;

    public static int thumbOverlayView = 2131363575;

    public static int timeSignatureView = 2131363577;

    public static int time_picker = 2131363578;

    public static int timerView = 2131363580;

    public static int tintableLightRing = 2131363581;

    public static int title = 2131363582;

    public static int titleEditView = 2131363586;

    public static int titleSatisfyTextView = 2131363588;

    public static int titleTextView = 2131363589;

    public static int titleView = 2131363590;

    public static int tittle = 2131363592;

    public static int toolBarTitle = 2131363594;

    public static int toolbar = 2131363595;

    public static int toolbarTitleCustomView = 2131363596;

    public static int toolbar_activity = 2131363597;

    public static int toolbar_layout = 2131363598;

    public static int topButtons = 2131363600;

    public static int topDividerView = 2131363601;

    public static int topGradient = 2131363602;

    public static int topMainLayout = 2131363603;

    public static int topTextView = 2131363605;

    public static int trending = 2131363619;

    public static int trialDurationTextView = 2131363620;

    public static int tryFreeAndSubscribeButton = 2131363622;

    public static int tvAccentHighlighter = 2131363625;

    public static int tvAccentToneOne = 2131363626;

    public static int tvAccentToneThree = 2131363627;

    public static int tvAccentToneTwo = 2131363628;

    public static int tvActionTitle = 2131363632;

    public static int tvAlertSubTitle = 2131363633;

    public static int tvAlertTitle = 2131363634;

    public static int tvAutoTrackingInfo = 2131363638;

    public static int tvBPM = 2131363639;

    public static int tvBeatsTrainerInfo = 2131363640;

    public static int tvBmOneAccentMaker = 2131363643;

    public static int tvBmOneBeatCounter = 2131363644;

    public static int tvBmOneCameraLED = 2131363645;

    public static int tvBmOneDisplay = 2131363646;

    public static int tvBmOneOff = 2131363647;

    public static int tvBmThreeAccentMaker = 2131363648;

    public static int tvBmThreeBeatCounter = 2131363649;

    public static int tvBmThreeCameraLED = 2131363650;

    public static int tvBmThreeDisplay = 2131363651;

    public static int tvBmThreeOff = 2131363652;

    public static int tvBmTwoAccentMaker = 2131363653;

    public static int tvBmTwoBeatCounter = 2131363654;

    public static int tvBmTwoCameraLED = 2131363655;

    public static int tvBmTwoDisplay = 2131363656;

    public static int tvBmTwoOff = 2131363657;

    public static int tvBpm = 2131363658;

    public static int tvCheckAvailable = 2131363661;

    public static int tvCount = 2131363662;

    public static int tvCounter = 2131363663;

    public static int tvDebug = 2131363667;

    public static int tvDebugLibraryStatus = 2131363668;

    public static int tvDebugLibrarySummary = 2131363669;

    public static int tvDebugRecordSubtitle = 2131363670;

    public static int tvDebugRecordTitle = 2131363671;

    public static int tvDescription = 2131363672;

    public static int tvDescription2 = 2131363673;

    public static int tvDeviceSyncText = 2131363674;

    public static int tvDialogsTitle = 2131363675;

    public static int tvFlashHelpText = 2131363677;

    public static int tvFooterText = 2131363678;

    public static int tvHelpText = 2131363680;

    public static int tvInsert = 2131363684;

    public static int tvInstallGoogle = 2131363685;

    public static int tvInstrumentCacheEmpty = 2131363686;

    public static int tvInstrumentCacheSummary = 2131363687;

    public static int tvInstrumentDump = 2131363688;

    public static int tvItalianTempo = 2131363689;

    public static int tvKeepTappingView = 2131363690;

    public static int tvLibrary = 2131363692;

    public static int tvMessage = 2131363696;

    public static int tvModifierInfo = 2131363701;

    public static int tvMuted = 2131363703;

    public static int tvNegativeButton = 2131363705;

    public static int tvNewPayWallScreen = 2131363706;

    public static int tvNote = 2131363708;

    public static int tvNumeratorDenominator = 2131363709;

    public static int tvOr = 2131363710;

    public static int tvP1 = 2131363711;

    public static int tvP2 = 2131363712;

    public static int tvParseUserEmpty = 2131363713;

    public static int tvParseUserFormatted = 2131363714;

    public static int tvParseUserSummary = 2131363715;

    public static int tvPaywallSource = 2131363716;

    public static int tvPositiveButton = 2131363717;

    public static int tvPracticeLevelIconsTitle = 2131363718;

    public static int tvPracticeSessionTitle = 2131363719;

    public static int tvPreScaler = 2131363720;

    public static int tvProgressMessage = 2131363721;

    public static int tvQuote = 2131363722;

    public static int tvRead = 2131363723;

    public static int tvRequestPermission = 2131363725;

    public static int tvReset = 2131363728;

    public static int tvSetlistLibrary = 2131363732;

    public static int tvSongName = 2131363733;

    public static int tvSortBy = 2131363734;

    public static int tvStepCounterOnboarding = 2131363735;

    public static int tvStepCounterSubtitle = 2131363736;

    public static int tvStepCounterTitle = 2131363737;

    public static int tvSubTitle = 2131363740;

    public static int tvTempoChangeInfo = 2131363743;

    public static int tvThrowException = 2131363744;

    public static int tvTimer = 2131363745;

    public static int tvTitle = 2131363746;

    public static int tvTitle2 = 2131363747;

    public static int tvTitleSpark = 2131363748;

    public static int tvTotal = 2131363749;

    public static int tvVideoTimer = 2131363751;

    public static int tvWheelTitle = 2131363754;

    public static int tv_activity_time = 2131363760;

    public static int tv_activity_title = 2131363761;

    public static int tv_author = 2131363762;

    public static int tv_badge_new = 2131363763;

    public static int tv_content = 2131363764;

    public static int tv_content_duration_and_tags = 2131363765;

    public static int tv_core_1_onboarding = 2131363766;

    public static int tv_core_2_onboarding = 2131363767;

    public static int tv_date_created = 2131363775;

    public static int tv_debug_instruments = 2131363777;

    public static int tv_debug_parse_user = 2131363778;

    public static int tv_description = 2131363779;

    public static int tv_description_featured = 2131363780;

    public static int tv_detail_name = 2131363782;

    public static int tv_device_library_name = 2131363783;

    public static int tv_device_name = 2131363784;

    public static int tv_duration = 2131363786;

    public static int tv_duration_featured = 2131363787;

    public static int tv_end_practice_activity_breakdown_title = 2131363788;

    public static int tv_end_practice_emoji_selection = 2131363789;

    public static int tv_end_practice_progress_title = 2131363790;

    public static int tv_end_practice_session_details = 2131363791;

    public static int tv_end_practice_session_duration_title = 2131363792;

    public static int tv_end_practice_session_duration_value = 2131363793;

    public static int tv_end_practice_session_recap_title = 2131363794;

    public static int tv_end_practice_title = 2131363795;

    public static int tv_end_practice_tracking_instrument_value = 2131363796;

    public static int tv_ex_description = 2131363797;

    public static int tv_full_description = 2131363798;

    public static int tv_goal_passed = 2131363799;

    public static int tv_goal_remaining = 2131363800;

    public static int tv_google_fit = 2131363801;

    public static int tv_google_fit_insert = 2131363802;

    public static int tv_google_fit_log = 2131363803;

    public static int tv_google_fit_read = 2131363804;

    public static int tv_google_health = 2131363805;

    public static int tv_home_streak_debug = 2131363820;

    public static int tv_info_feature = 2131363826;

    public static int tv_info_video = 2131363827;

    public static int tv_last_played = 2131363828;

    public static int tv_my_instruments_first_time = 2131363849;

    public static int tv_name = 2131363850;

    public static int tv_name_featured = 2131363851;

    public static int tv_notes_count = 2131363852;

    public static int tv_number_playback = 2131363853;

    public static int tv_old_session_detail_title = 2131363854;

    public static int tv_onboarding_logo_with_text = 2131363855;

    public static int tv_onboarding_pulse_play_pause_success = 2131363856;

    public static int tv_onboarding_subtitle = 2131363857;

    public static int tv_onboarding_text_on_bottom = 2131363858;

    public static int tv_onboarding_title = 2131363859;

    public static int tv_play_video = 2131363860;

    public static int tv_plus_title = 2131363862;

    public static int tv_pre_end_session_offline_notice = 2131363863;

    public static int tv_pre_end_session_paused_practice_time = 2131363864;

    public static int tv_pre_end_session_share = 2131363865;

    public static int tv_pre_end_session_started_practice_time = 2131363866;

    public static int tv_pre_end_session_stopped_practice_time = 2131363867;

    public static int tv_pre_end_session_total_time = 2131363868;

    public static int tv_pulse_onboarding = 2131363882;

    public static int tv_pulse_turn_off = 2131363883;

    public static int tv_rb_description = 2131363884;

    public static int tv_read_more = 2131363885;

    public static int tv_search_component_debug = 2131363888;

    public static int tv_see_all = 2131363890;

    public static int tv_session_plan_hint = 2131363891;

    public static int tv_session_recap_hint = 2131363892;

    public static int tv_short_description = 2131363902;

    public static int tv_song_name_count = 2131363903;

    public static int tv_song_name_view = 2131363904;

    public static int tv_song_number_of_played = 2131363905;

    public static int tv_song_title = 2131363906;

    public static int tv_songs_played_title = 2131363907;

    public static int tv_started_practice_title = 2131363908;

    public static int tv_started_practice_value = 2131363909;

    public static int tv_status = 2131363910;

    public static int tv_streak_goal_info = 2131363911;

    public static int tv_streak_test_screen = 2131363912;

    public static int tv_subtitle = 2131363913;

    public static int tv_tile = 2131363914;

    public static int tv_title = 2131363915;

    public static int tv_title_core_2 = 2131363916;

    public static int tv_title_course = 2131363917;

    public static int tv_title_spark = 2131363918;

    public static int tv_tracking_first_time_subtitle = 2131363919;

    public static int tv_tracking_goal_title = 2131363920;

    public static int tv_tracking_goal_value = 2131363921;

    public static int tv_tracking_instrument_title = 2131363922;

    public static int tv_tracking_instrument_value = 2131363923;

    public static int tv_tracking_number_of_musicians = 2131363924;

    public static int tv_tracking_session_plan_optional = 2131363925;

    public static int tv_tracking_session_plan_title = 2131363926;

    public static int tv_tracking_session_recap_optional = 2131363927;

    public static int tv_version = 2131363928;

    public static int tv_video_timer = 2131363929;

    public static int txtAppFeedbackTitle = 2131363931;

    public static int unlimitedButton = 2131363977;

    public static int unlimitedLayout = 2131363978;

    public static int unlimitedMsgTextView = 2131363979;

    public static int unlockView = 2131363980;

    public static int updateProgressView = 2131363982;

    public static int update_firmware_button = 2131363983;

    public static int use_the_app = 2131363986;

    public static int userEligible = 2131363987;

    public static int userFragmentHolder = 2131363988;

    public static int userType = 2131363989;

    public static int vAccent = 2131363990;

    public static int vEndTime = 2131363991;

    public static int vGuideLine = 2131363992;

    public static int vLRightArrow = 2131363993;

    public static int vLeftArrow = 2131363994;

    public static int vSep2 = 2131363995;

    public static int vSep3 = 2131363996;

    public static int vSep4 = 2131363997;

    public static int vSep5 = 2131363998;

    public static int vStartTime = 2131363999;

    public static int vStepCounterGradient = 2131364000;

    public static int vTemp = 2131364001;

    public static int vWheel = 2131364002;

    public static int v_content = 2131364003;

    public static int v_devider = 2131364004;

    public static int v_footer = 2131364005;

    public static int v_gradient = 2131364006;

    public static int v_instrument = 2131364008;

    public static int v_loading = 2131364009;

    public static int v_scroll = 2131364010;

    public static int v_session_plan = 2131364011;

    public static int v_session_recap = 2131364012;

    public static int v_shop = 2131364013;

    public static int v_video = 2131364016;

    public static int valueTextView = 2131364017;

    public static int valueView = 2131364018;

    public static int versionTextView = 2131364022;

    public static int videoDurationTextView = 2131364026;

    public static int videoPlayButtonImageView = 2131364027;

    public static int videoSubscription = 2131364029;

    public static int videoThumbnailImageView = 2131364031;

    public static int video_onboarding = 2131364039;

    public static int video_onboarding_switch = 2131364040;

    public static int video_onboarding_with_no_alpha = 2131364041;

    public static int video_onboarding_with_no_alpha_no_margin = 2131364042;

    public static int video_pulse_full_screen = 2131364046;

    public static int viewFlipper = 2131364049;

    public static int viewSwitcher = 2131364051;

    public static int view_1 = 2131364053;

    public static int view_2 = 2131364054;

    public static int view_3 = 2131364055;

    public static int view_4 = 2131364056;

    public static int view_line = 2131364060;

    public static int view_overlay = 2131364062;

    public static int view_overlay_accent = 2131364063;

    public static int view_overlay_bpm = 2131364064;

    public static int view_overlay_signature = 2131364065;

    public static int view_overlay_subdivision = 2131364066;

    public static int view_playing_animation = 2131364067;

    public static int view_shadow = 2131364068;

    public static int view_switcher = 2131364069;

    public static int view_video_progress = 2131364076;

    public static int vpMetronome = 2131364079;

    public static int watch_video_button = 2131364082;

    public static int webviewPolicy = 2131364085;

    public static int webview_content = 2131364086;

    public static int webview_loading = 2131364088;

    public static int welcomeBackText = 2131364089;

    public static int youTubePlayerView = 2131364105;

    private id() {}
  }

  public static final class integer {
    public static int device_name_max_length = 2131427338;

    private integer() {}
  }

  public static final class layout {
    public static int activity_add_missing_practice_session = 2131558428;

    public static int activity_change_streak_goal = 2131558431;

    public static int activity_customer_login = 2131558432;

    public static int activity_debug = 2131558433;

    public static int activity_debug_instrument_cache = 2131558434;

    public static int activity_debug_library = 2131558435;

    public static int activity_debug_parse_user = 2131558436;

    public static int activity_end_practice_session = 2131558438;

    public static int activity_google_fit = 2131558440;

    public static int activity_google_health = 2131558441;

    public static int activity_learn = 2131558442;

    public static int activity_library = 2131558443;

    public static int activity_main = 2131558444;

    public static int activity_my_contact_zendesk = 2131558445;

    public static int activity_new_setlist_or_song = 2131558446;

    public static int activity_old_practice_session_detail = 2131558447;

    public static int activity_onboarding_main_container = 2131558448;

    public static int activity_parse_settings = 2131558449;

    public static int activity_paywall = 2131558450;

    public static int activity_permissions_policy = 2131558451;

    public static int activity_play_video_full = 2131558452;

    public static int activity_pre_end_session = 2131558453;

    public static int activity_prompt = 2131558456;

    public static int activity_protectionplan = 2131558457;

    public static int activity_settings = 2131558458;

    public static int activity_setup = 2131558459;

    public static int activity_splash_screen = 2131558460;

    public static int activity_streak_test = 2131558461;

    public static int activity_support_impersonation = 2131558462;

    public static int activity_tracking = 2131558463;

    public static int activity_user = 2131558464;

    public static int activity_user_signup = 2131558465;

    public static int activity_video_player = 2131558466;

    public static int activity_zendesk = 2131558467;

    public static int bluetooth_debug_fragment = 2131558468;

    public static int bluetooth_debug_list_item_button = 2131558469;

    public static int bluetooth_debug_list_item_button_and_switch = 2131558470;

    public static int bluetooth_debug_list_item_header = 2131558471;

    public static int bluetooth_debug_list_item_switch = 2131558472;

    public static int counter_view = 2131558481;

    public static int dialog_accents = 2131558501;

    public static int dialog_code_entry = 2131558502;

    public static int dialog_feedback_emotion = 2131558504;

    public static int dialog_in_app_review = 2131558506;

    public static int dialog_inc_tempo_change = 2131558507;

    public static int dialog_learn_feedback = 2131558508;

    public static int dialog_learn_introduction = 2131558509;

    public static int dialog_leave_feedback = 2131558510;

    public static int dialog_library_migrate_progress = 2131558511;

    public static int dialog_muted_beats_trainer = 2131558515;

    public static int dialog_paywall_promote = 2131558517;

    public static int dialog_picker = 2131558518;

    public static int dialog_progress = 2131558519;

    public static int dialog_promotion_overlay_prompt = 2131558520;

    public static int dialog_song_duration = 2131558521;

    public static int dialog_sort_by = 2131558522;

    public static int dialog_stopwatch = 2131558523;

    public static int dialog_subcription_success = 2131558524;

    public static int dialog_subdivision = 2131558525;

    public static int dialog_text_edit = 2131558526;

    public static int dialog_time_signature = 2131558527;

    public static int dialog_tracking_goal_selection = 2131558528;

    public static int dialog_welcome_gift = 2131558529;

    public static int dialog_with_radio_buttons = 2131558530;

    public static int flipper_empty_view = 2131558543;

    public static int flipper_onboarding_watch_video_contact_support = 2131558544;

    public static int flipper_one_textview = 2131558545;

    public static int fragment_ableton_link_settings = 2131558546;

    public static int fragment_accentsettings = 2131558547;

    public static int fragment_all_rhythms = 2131558548;

    public static int fragment_all_setlists = 2131558549;

    public static int fragment_all_songs_for_setlist = 2131558550;

    public static int fragment_battery_test = 2131558551;

    public static int fragment_category_detail = 2131558552;

    public static int fragment_core_2_title_subtitle_image = 2131558553;

    public static int fragment_core_2_title_subtitle_video = 2131558554;

    public static int fragment_core_2_title_subtitle_video_vimeo = 2131558555;

    public static int fragment_debug = 2131558556;

    public static int fragment_detail_instructor = 2131558560;

    public static int fragment_device_firmware_battery_check = 2131558563;

    public static int fragment_device_firmware_check = 2131558564;

    public static int fragment_device_firmware_gif = 2131558565;

    public static int fragment_device_firmware_keep_close = 2131558566;

    public static int fragment_device_firmware_update = 2131558567;

    public static int fragment_devices_list = 2131558568;

    public static int fragment_dialog_author = 2131558569;

    public static int fragment_first_step_user_streak = 2131558571;

    public static int fragment_first_steps = 2131558572;

    public static int fragment_first_steps_select_wearable = 2131558573;

    public static int fragment_first_steps_with_compose = 2131558574;

    public static int fragment_foot_pedal_input_menu = 2131558575;

    public static int fragment_foot_pedal_interactions = 2131558576;

    public static int fragment_html = 2131558577;

    public static int fragment_instrument_first_time = 2131558579;

    public static int fragment_latency_settings = 2131558580;

    public static int fragment_learn = 2131558581;

    public static int fragment_learn_content_detail = 2131558582;

    public static int fragment_metronome_base1 = 2131558583;

    public static int fragment_metronome_base_fold = 2131558584;

    public static int fragment_metronome_compose = 2131558585;

    public static int fragment_metronome_compose_fold = 2131558586;

    public static int fragment_metronome_load1 = 2131558587;

    public static int fragment_metronome_tone_settings = 2131558588;

    public static int fragment_new_setlist = 2131558589;

    public static int fragment_new_song = 2131558590;

    public static int fragment_newsletter_with_compose = 2131558591;

    public static int fragment_onboarding_bpm_tap = 2131558592;

    public static int fragment_onboarding_bpm_wheel = 2131558593;

    public static int fragment_onboarding_complete = 2131558594;

    public static int fragment_onboarding_device_connection = 2131558595;

    public static int fragment_onboarding_permission_checker = 2131558596;

    public static int fragment_onboarding_play_pause = 2131558597;

    public static int fragment_onboarding_software_update_complete = 2131558598;

    public static int fragment_onboarding_strap_it_on = 2131558599;

    public static int fragment_onboarding_try_out_different_locations = 2131558600;

    public static int fragment_onboarding_with_alert_dialog = 2131558601;

    public static int fragment_onboarding_with_cards = 2131558602;

    public static int fragment_onboarding_with_checkmark = 2131558603;

    public static int fragment_onboarding_with_switch = 2131558604;

    public static int fragment_paywall = 2131558605;

    public static int fragment_paywall_with_compose = 2131558606;

    public static int fragment_prompt_first = 2131558608;

    public static int fragment_prompt_forth = 2131558609;

    public static int fragment_prompt_second = 2131558610;

    public static int fragment_prompt_third = 2131558611;

    public static int fragment_setlist_fragment = 2131558612;

    public static int fragment_setlist_picker = 2131558613;

    public static int fragment_settings_common = 2131558614;

    public static int fragment_settings_icons = 2131558615;

    public static int fragment_settings_metronome_wheel = 2131558616;

    public static int fragment_song_picker = 2131558617;

    public static int fragment_start_setlists = 2131558618;

    public static int fragment_step_counter_onboarding = 2131558619;

    public static int fragment_tracking_first_time = 2131558621;

    public static int fragment_user_forgot_password = 2131558622;

    public static int fragment_user_login = 2131558623;

    public static int fragment_user_login_content = 2131558624;

    public static int fragment_user_login_with_compose = 2131558625;

    public static int fragment_user_news_letter = 2131558626;

    public static int fragment_user_not_connected = 2131558627;

    public static int fragment_user_sign_up = 2131558628;

    public static int fragment_user_sign_up_content = 2131558629;

    public static int fragment_user_signup_parent = 2131558630;

    public static int fragment_user_subscription = 2131558631;

    public static int fragment_welcome_future_rhythm = 2131558635;

    public static int fragment_whatsnew = 2131558636;

    public static int header_view = 2131558637;

    public static int info_instructor = 2131558643;

    public static int item_content_horizontal = 2131558645;

    public static int item_content_vertical = 2131558646;

    public static int item_debug_instrument_cache = 2131558647;

    public static int item_debug_library_record = 2131558648;

    public static int item_end_practice_activity_breakdown = 2131558652;

    public static int item_end_practice_mood = 2131558653;

    public static int item_end_practice_songs_played = 2131558654;

    public static int item_instructors = 2131558656;

    public static int item_onboarding_checkmark = 2131558658;

    public static int item_onboarding_switch = 2131558659;

    public static int item_package = 2131558660;

    public static int item_song_picker = 2131558667;

    public static int item_trending = 2131558668;

    public static int item_whatsnew_contents = 2131558671;

    public static int item_whatsnew_header = 2131558672;

    public static int layout_alert_dialog_with_icon_title_button = 2131558673;

    public static int layout_alert_dialog_with_icon_title_button_first_color = 2131558674;

    public static int layout_buttons_control_prompt = 2131558675;

    public static int layout_connection_error = 2131558676;

    public static int layout_custom_date_time_picker = 2131558682;

    public static int layout_edittext_search = 2131558685;

    public static int layout_goal_duration = 2131558686;

    public static int layout_header_with_toolbar_title = 2131558687;

    public static int layout_midi_external_sync_overlay = 2131558690;

    public static int layout_muted_beats_trainer_option = 2131558692;

    public static int layout_no_results_found = 2131558693;

    public static int layout_onboarding_cards = 2131558694;

    public static int layout_plus_done_button = 2131558695;

    public static int layout_song_duration_by_bar = 2131558699;

    public static int layout_song_duration_by_time = 2131558700;

    public static int layout_stopwatch_option = 2131558701;

    public static int layout_tab_option_context_menu = 2131558702;

    public static int layout_tempo_change_option = 2131558703;

    public static int mainsettings_row_advertisement_banner = 2131558709;

    public static int mainsettings_row_lower_section = 2131558710;

    public static int mainsettings_row_separator = 2131558711;

    public static int mainsettings_row_user = 2131558712;

    public static int page_first_steps_view_holder = 2131558792;

    public static int popup_auto_tracking = 2131558794;

    public static int popup_context_menu = 2131558795;

    public static int popup_dialog_photo_selector = 2131558796;

    public static int popup_menu_layout = 2131558798;

    public static int popup_menu_setlist = 2131558799;

    public static int popup_menu_setlist_rhythm_row = 2131558800;

    public static int popup_preset_loader = 2131558801;

    public static int popup_unpair_device = 2131558802;

    public static int row_all_song = 2131558820;

    public static int row_app_settings_status_text = 2131558821;

    public static int row_app_settings_text_switch = 2131558822;

    public static int row_app_update_feature_text = 2131558823;

    public static int row_app_update_feature_title = 2131558824;

    public static int row_app_update_feature_video = 2131558825;

    public static int row_colors_core_first = 2131558826;

    public static int row_colors_core_second = 2131558827;

    public static int row_colors_core_third = 2131558828;

    public static int row_colors_pulse_first = 2131558829;

    public static int row_colors_pulse_legacy_first = 2131558830;

    public static int row_colors_pulse_legacy_second = 2131558831;

    public static int row_colors_pulse_second = 2131558832;

    public static int row_create_setlist = 2131558833;

    public static int row_create_song = 2131558834;

    public static int row_description = 2131558835;

    public static int row_dialog_radio_button = 2131558836;

    public static int row_feature = 2131558837;

    public static int row_firmware_feature = 2131558838;

    public static int row_grooves = 2131558839;

    public static int row_header_new_setlist = 2131558840;

    public static int row_header_setlist = 2131558841;

    public static int row_help = 2131558842;

    public static int row_icon_settings = 2131558846;

    public static int row_instructors = 2131558847;

    public static int row_learn_category = 2131558848;

    public static int row_letter_header = 2131558849;

    public static int row_library = 2131558850;

    public static int row_loaded_song1 = 2131558851;

    public static int row_new_song_details = 2131558852;

    public static int row_option_check = 2131558853;

    public static int row_plus_perk = 2131558854;

    public static int row_separator = 2131558855;

    public static int row_separator_for_new_song = 2131558856;

    public static int row_setlist = 2131558857;

    public static int row_setlist_picker = 2131558858;

    public static int row_setup_device = 2131558870;

    public static int row_setup_no_device = 2131558871;

    public static int row_social_media = 2131558872;

    public static int row_song = 2131558873;

    public static int row_song_details = 2131558874;

    public static int row_song_in_setlist = 2131558875;

    public static int row_song_picker_for_setlist_header = 2131558876;

    public static int row_songlist_header = 2131558877;

    public static int row_songlist_header_quote = 2131558878;

    public static int row_songlist_message = 2131558879;

    public static int row_suggestion = 2131558880;

    public static int row_text_checkbox = 2131558881;

    public static int row_text_status = 2131558882;

    public static int row_text_textedit = 2131558883;

    public static int row_title_description = 2131558884;

    public static int row_trending = 2131558885;

    public static int row_unlock_video = 2131558886;

    public static int row_wheel_selection_layout = 2131558887;

    public static int sb_gradient_frame_image_view = 2131558888;

    public static int search_row = 2131558890;

    public static int text_toast = 2131558900;

    public static int toolbar_black = 2131558901;

    public static int toolbar_library = 2131558902;

    public static int toolbar_main = 2131558903;

    public static int toolbar_sb_status = 2131558904;

    public static int toolbar_user_inner = 2131558905;

    public static int view_accents_content = 2131558906;

    public static int view_accents_header = 2131558907;

    public static int view_alpha_movie = 2131558908;

    public static int view_bpm_header = 2131558909;

    public static int view_color_buttons = 2131558910;

    public static int view_duration_header = 2131558911;

    public static int view_empty = 2131558912;

    public static int view_notes_header = 2131558913;

    public static int view_playing_animation = 2131558914;

    public static int view_rating = 2131558915;

    public static int view_song_title_header = 2131558916;

    public static int view_subdivisions_header = 2131558917;

    public static int view_subscription_package = 2131558918;

    public static int view_time_signature_header = 2131558919;

    private layout() {}
  }

  public static final class menu {
    public static int menu_add = 2131689473;

    public static int menu_all_setlists_row = 2131689474;

    public static int menu_all_songs_row = 2131689475;

    public static int menu_main = 2131689476;

    public static int menu_new_setlist = 2131689477;

    public static int menu_next = 2131689478;

    public static int menu_preset_loader = 2131689479;

    public static int menu_preset_loader_no_setlists = 2131689480;

    public static int menu_save = 2131689481;

    public static int menu_setlist = 2131689482;

    public static int menu_setlist_header_row = 2131689483;

    public static int menu_setlist_rhythm_row = 2131689484;

    public static int menu_setup = 2131689485;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher_bass = 2131755008;

    public static int ic_launcher_bass_background = 2131755009;

    public static int ic_launcher_bass_foreground = 2131755010;

    public static int ic_launcher_blueprint1 = 2131755011;

    public static int ic_launcher_blueprint1_background = 2131755012;

    public static int ic_launcher_blueprint1_foreground = 2131755013;

    public static int ic_launcher_blueprint2 = 2131755014;

    public static int ic_launcher_blueprint2_background = 2131755015;

    public static int ic_launcher_blueprint2_foreground = 2131755016;

    public static int ic_launcher_clarinet = 2131755017;

    public static int ic_launcher_clarinet_background = 2131755018;

    public static int ic_launcher_clarinet_foreground = 2131755019;

    public static int ic_launcher_classic = 2131755020;

    public static int ic_launcher_classic_2 = 2131755021;

    public static int ic_launcher_classic_2_background = 2131755022;

    public static int ic_launcher_classic_background = 2131755023;

    public static int ic_launcher_colourburst = 2131755024;

    public static int ic_launcher_colourburst_background = 2131755025;

    public static int ic_launcher_colourburst_foreground = 2131755026;

    public static int ic_launcher_cymatics1 = 2131755027;

    public static int ic_launcher_cymatics1_background = 2131755028;

    public static int ic_launcher_cymatics1_foreground = 2131755029;

    public static int ic_launcher_cymatics2 = 2131755030;

    public static int ic_launcher_cymatics2_background = 2131755031;

    public static int ic_launcher_cymatics2_foreground = 2131755032;

    public static int ic_launcher_drums = 2131755033;

    public static int ic_launcher_drums_background = 2131755034;

    public static int ic_launcher_drums_foreground = 2131755035;

    public static int ic_launcher_foreground_classic = 2131755036;

    public static int ic_launcher_foreground_classic_2 = 2131755037;

    public static int ic_launcher_glass1 = 2131755038;

    public static int ic_launcher_glass1_background = 2131755039;

    public static int ic_launcher_glass1_foreground = 2131755040;

    public static int ic_launcher_glass2 = 2131755041;

    public static int ic_launcher_glass2_background = 2131755042;

    public static int ic_launcher_glass2_foreground = 2131755043;

    public static int ic_launcher_guitar = 2131755044;

    public static int ic_launcher_guitar_background = 2131755045;

    public static int ic_launcher_guitar_foreground = 2131755046;

    public static int ic_launcher_isomentric1 = 2131755047;

    public static int ic_launcher_isomentric10 = 2131755048;

    public static int ic_launcher_isomentric10_background = 2131755049;

    public static int ic_launcher_isomentric10_foreground = 2131755050;

    public static int ic_launcher_isomentric11 = 2131755051;

    public static int ic_launcher_isomentric11_background = 2131755052;

    public static int ic_launcher_isomentric11_foreground = 2131755053;

    public static int ic_launcher_isomentric12 = 2131755054;

    public static int ic_launcher_isomentric12_background = 2131755055;

    public static int ic_launcher_isomentric12_foreground = 2131755056;

    public static int ic_launcher_isomentric1_background = 2131755057;

    public static int ic_launcher_isomentric1_foreground = 2131755058;

    public static int ic_launcher_isomentric2 = 2131755059;

    public static int ic_launcher_isomentric2_background = 2131755060;

    public static int ic_launcher_isomentric2_foreground = 2131755061;

    public static int ic_launcher_isomentric3 = 2131755062;

    public static int ic_launcher_isomentric3_background = 2131755063;

    public static int ic_launcher_isomentric3_foreground = 2131755064;

    public static int ic_launcher_isomentric4 = 2131755065;

    public static int ic_launcher_isomentric4_background = 2131755066;

    public static int ic_launcher_isomentric4_foreground = 2131755067;

    public static int ic_launcher_isomentric5 = 2131755068;

    public static int ic_launcher_isomentric5_background = 2131755069;

    public static int ic_launcher_isomentric5_foreground = 2131755070;

    public static int ic_launcher_isomentric6 = 2131755071;

    public static int ic_launcher_isomentric6_background = 2131755072;

    public static int ic_launcher_isomentric6_foreground = 2131755073;

    public static int ic_launcher_isomentric7 = 2131755074;

    public static int ic_launcher_isomentric7_background = 2131755075;

    public static int ic_launcher_isomentric7_foreground = 2131755076;

    public static int ic_launcher_isomentric8 = 2131755077;

    public static int ic_launcher_isomentric8_background = 2131755078;

    public static int ic_launcher_isomentric8_foreground = 2131755079;

    public static int ic_launcher_isomentric9 = 2131755080;

    public static int ic_launcher_isomentric9_background = 2131755081;

    public static int ic_launcher_isomentric9_foreground = 2131755082;

    public static int ic_launcher_masteryourcraft = 2131755083;

    public static int ic_launcher_masteryourcraft_background = 2131755084;

    public static int ic_launcher_masteryourcraft_foreground = 2131755085;

    public static int ic_launcher_neon1 = 2131755086;

    public static int ic_launcher_neon1_background = 2131755087;

    public static int ic_launcher_neon1_foreground = 2131755088;

    public static int ic_launcher_neon2 = 2131755089;

    public static int ic_launcher_neon2_background = 2131755090;

    public static int ic_launcher_neon2_foreground = 2131755091;

    public static int ic_launcher_neon3 = 2131755092;

    public static int ic_launcher_neon3_background = 2131755093;

    public static int ic_launcher_neon3_foreground = 2131755094;

    public static int ic_launcher_neon4 = 2131755095;

    public static int ic_launcher_neon4_background = 2131755096;

    public static int ic_launcher_neon4_foreground = 2131755097;

    public static int ic_launcher_piano = 2131755098;

    public static int ic_launcher_piano_background = 2131755099;

    public static int ic_launcher_piano_foreground = 2131755100;

    public static int ic_launcher_spotlight = 2131755101;

    public static int ic_launcher_spotlight_background = 2131755102;

    public static int ic_launcher_spotlight_foreground = 2131755103;

    public static int ic_launcher_waves1 = 2131755104;

    public static int ic_launcher_waves1_background = 2131755105;

    public static int ic_launcher_waves1_foreground = 2131755106;

    public static int ic_launcher_waves2 = 2131755107;

    public static int ic_launcher_waves2_background = 2131755108;

    public static int ic_launcher_waves2_foreground = 2131755109;

    public static int ic_launcher_waves2_round = 2131755110;

    public static int ic_launcher_waves3 = 2131755111;

    public static int ic_launcher_waves3_background = 2131755112;

    public static int ic_launcher_waves3_foreground = 2131755113;

    public static int ic_launcher_waves4 = 2131755114;

    public static int ic_launcher_waves4_background = 2131755115;

    public static int ic_launcher_waves4_foreground = 2131755116;

    public static int ic_launcher_waves5 = 2131755117;

    public static int ic_launcher_waves5_background = 2131755118;

    public static int ic_launcher_waves5_foreground = 2131755119;

    private mipmap() {}
  }

  public static final class navigation {
    public static int nav_discover = 2131820544;

    public static int nav_graph_main = 2131820545;

    public static int nav_learn = 2131820546;

    public static int nav_library = 2131820547;

    public static int nav_main_settings = 2131820548;

    public static int nav_settings = 2131820549;

    private navigation() {}
  }

  public static final class string {
    public static int app_name = 2132020402;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2132020426;

    public static int default_web_client_id = 2132020458;

    public static int firebase_database_url = 2132020581;

    public static int gcm_defaultSenderId = 2132020582;

    public static int google_api_key = 2132020647;

    public static int google_app_id = 2132020648;

    public static int google_crash_reporting_api_key = 2132020649;

    public static int google_storage_bucket = 2132020650;

    public static int project_id = 2132020856;

    public static int sb_app_name = 2132020869;

    private string() {}
  }

  public static final class style {
    public static int BmEffectTextStyle = 2132082997;

    public static int Theme_App_Starting = 2132083354;

    public static int Theme_Transparent = 2132083466;

    public static int ThumbTheme = 2132083581;

    public static int bold_18 = 2132083989;

    public static int bold_24 = 2132083990;

    public static int bold_32 = 2132083991;

    public static int bold_48 = 2132083992;

    public static int hidden_view = 2132083998;

    public static int regular_14 = 2132084001;

    public static int regular_18 = 2132084002;

    public static int regular_24 = 2132084003;

    public static int semibold_14 = 2132084004;

    public static int semibold_18 = 2132084005;

    public static int semibold_24 = 2132084006;

    private style() {}
  }

  public static final class styleable {
    public static int AccentItem_accentColor = 0;

    public static int AccentItem_accentDrawable = 1;

    public static int AccentMarker_accentMarkerColor = 0;

    public static int AccentMarker_accentMarkerMargin = 1;

    public static int AccentMarker_accentMaxMarkerWidth = 2;

    public static int[] AccentItem;

    public static int[] AccentMarker;

    public static int[] LoadNavigationView;

    public static int LoadNavigationView_text_size = 0;

    public static int MetronomeButton_android_textSize = 0;

    public static int MetronomeButton_android_contentDescription = 1;

    public static int MetronomeButton_android_fontFamily = 2;

    public static int MetronomeButton_btnBackground = 3;

    public static int MetronomeButton_btnImage = 4;

    public static int MetronomeButton_btnMaintainPressedState = 5;

    public static int MetronomeButton_btnPressedImage = 6;

    public static int MetronomeButton_btnText = 7;

    public static int MetronomeButton_btnTintDarkTheme = 8;

    public static int MetronomeButton_btnTintLightTheme = 9;

    public static int MetronomeButton_glowCorner = 10;

    public static int MetronomeButton_isImage = 11;

    public static int[] MetronomeButton;

    public static int SwipeRevealLayout_dragEdge = 0;

    public static int SwipeRevealLayout_flingVelocity = 1;

    public static int SwipeRevealLayout_minDistRequestDisallowParent = 2;

    public static int SwipeRevealLayout_mode = 3;

    public static int[] SwipeRevealLayout;

    static {
      AccentItem = new int[] {
        2130968627,
        2130968628
      };
      AccentMarker = new int[] {
        2130968629,
        2130968630,
        2130968631
      };
      LoadNavigationView = new int[] {
        2130970311
      };
      MetronomeButton = new int[] {
        16842901,
        16843379,
        16843692,
        2130968808,
        2130968809,
        2130968810,
        2130968811,
        2130968812,
        2130968813,
        2130968814,
        2130969372,
        2130969451
      };
      SwipeRevealLayout = new int[] {
        2130969201,
        2130969314,
        2130969717,
        2130969739
      };
    }

    private styleable() {}
  }

  public static final class xml {
    public static int backup_rules = 2132279296;

    public static int data_extraction_rules = 2132279299;

    public static int provider_path = 2132279302;

    private xml() {}
  }
}
