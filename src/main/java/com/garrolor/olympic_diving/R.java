package com.garrolor.olympic_diving;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f010006;
        public static final int circleCrop = 0x7f010005;
        public static final int colorScheme = 0x7f010007;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int scopeUris = 0x7f010008;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f060001;
        public static final int common_google_signin_btn_text_dark = 0x7f060012;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060002;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060003;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060004;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f060005;
        public static final int common_google_signin_btn_text_light = 0x7f060013;
        public static final int common_google_signin_btn_text_light_default = 0x7f060006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f060007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f060009;
        public static final int common_plus_signin_btn_text_dark = 0x7f060014;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f06000a;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f06000b;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f06000c;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f06000d;
        public static final int common_plus_signin_btn_text_light = 0x7f060015;
        public static final int common_plus_signin_btn_text_light_default = 0x7f06000e;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f06000f;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f060010;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f060011;
        public static final int loader_background_color = 0x7f060000;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020000;        
        public static final int common_google_signin_btn_icon_dark = 0x7f020001;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020002;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020003;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020005;
        public static final int common_google_signin_btn_icon_light = 0x7f020006;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020007;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020008;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020009;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000a;
        public static final int common_google_signin_btn_text_dark = 0x7f02000b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02000c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02000d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02000f;
        public static final int common_google_signin_btn_text_light = 0x7f020010;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020011;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020012;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020013;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020014;
        public static final int common_ic_googleplayservices = 0x7f020015;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020016;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020017;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020018;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02001a;
        public static final int common_plus_signin_btn_icon_light = 0x7f02001b;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02001c;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02001d;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02001f;
        public static final int common_plus_signin_btn_text_dark = 0x7f020020;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020021;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020022;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020023;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020024;
        public static final int common_plus_signin_btn_text_light = 0x7f020025;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020026;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020027;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020028;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020029;
        public static final int icon = 0x7f02002a;
        public static final int icon_notification = 0x7f02002b;
        public static final int loader_background = 0x7f02002c;
        public static final int unityads_background_button_pause = 0x7f02002d;
        public static final int unityads_icon_play = 0x7f02002e;
        public static final int unityads_icon_speaker_base = 0x7f02002f;
        public static final int unityads_icon_speaker_triangle = 0x7f020030;
        public static final int unityads_icon_speaker_waves = 0x7f020031;
    }
    public static final class id {
        public static final int adjust_height = 0x7f090000;
        public static final int adjust_width = 0x7f090001;
        public static final int auto = 0x7f090006;
        public static final int dark = 0x7f090007;
        public static final int glview = 0x7f090009;
        public static final int icon_only = 0x7f090003;
        public static final int light = 0x7f090008;
        public static final int none = 0x7f090002;
        public static final int splashview = 0x7f09000a;
        public static final int standard = 0x7f090004;
        public static final int unityAdsAudioToggleView = 0x7f090015;
        public static final int unityAdsMuteButtonSpeakerWaves = 0x7f09000b;
        public static final int unityAdsMuteButtonSpeakerX = 0x7f09000c;
        public static final int unityAdsPauseButton = 0x7f09000d;
        public static final int unityAdsVideoBufferingText = 0x7f090010;
        public static final int unityAdsVideoCountDown = 0x7f090011;
        public static final int unityAdsVideoSkipText = 0x7f09000f;
        public static final int unityAdsVideoTimeLeftPrefix = 0x7f090012;
        public static final int unityAdsVideoTimeLeftSuffix = 0x7f090014;
        public static final int unityAdsVideoTimeLeftText = 0x7f090013;
        public static final int unityAdsVideoView = 0x7f09000e;
        public static final int wide = 0x7f090005;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f070000;
    }
    public static final class layout {
        public static final int main = 0x7f030000;
        public static final int unityads_button_audio_toggle = 0x7f030001;
        public static final int unityads_button_pause = 0x7f030002;
        public static final int unityads_view_video_paused = 0x7f030003;
        public static final int unityads_view_video_play = 0x7f030004;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f040000;
    }
    public static final class string {
        public static final int accept = 0x7f050022;
        public static final int achievement_contributor = 0x7f050023;
        public static final int achievement_level_up = 0x7f050024;
        public static final int achievement_looking_good = 0x7f050025;
        public static final int achievement_maxed_out = 0x7f050026;
        public static final int achievement_olympic_games = 0x7f050027;
        public static final int achievement_participant = 0x7f050028;
        public static final int achievement_professional = 0x7f050029;
        public static final int achievement_shapeshifter = 0x7f05002a;
        public static final int achievement_something_special = 0x7f05002b;
        public static final int app_id = 0x7f05002c;
        public static final int app_name = 0x7f05001d;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f05002d;
        public static final int auth_google_play_services_client_google_display_name = 0x7f05002e;
        public static final int common_google_play_services_api_unavailable_text = 0x7f050000;
        public static final int common_google_play_services_enable_button = 0x7f050001;
        public static final int common_google_play_services_enable_text = 0x7f050002;
        public static final int common_google_play_services_enable_title = 0x7f050003;
        public static final int common_google_play_services_install_button = 0x7f050004;
        public static final int common_google_play_services_install_text_phone = 0x7f050005;
        public static final int common_google_play_services_install_text_tablet = 0x7f050006;
        public static final int common_google_play_services_install_title = 0x7f050007;
        public static final int common_google_play_services_invalid_account_text = 0x7f050008;
        public static final int common_google_play_services_invalid_account_title = 0x7f050009;
        public static final int common_google_play_services_network_error_text = 0x7f05000a;
        public static final int common_google_play_services_network_error_title = 0x7f05000b;
        public static final int common_google_play_services_notification_ticker = 0x7f05000c;
        public static final int common_google_play_services_restricted_profile_text = 0x7f05000d;
        public static final int common_google_play_services_restricted_profile_title = 0x7f05000e;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f05000f;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f050010;
        public static final int common_google_play_services_unknown_issue = 0x7f050011;
        public static final int common_google_play_services_unsupported_text = 0x7f050012;
        public static final int common_google_play_services_unsupported_title = 0x7f050013;
        public static final int common_google_play_services_update_button = 0x7f050014;
        public static final int common_google_play_services_update_text = 0x7f050015;
        public static final int common_google_play_services_update_title = 0x7f050016;
        public static final int common_google_play_services_updating_text = 0x7f050017;
        public static final int common_google_play_services_updating_title = 0x7f050018;
        public static final int common_google_play_services_wear_update_text = 0x7f050019;
        public static final int common_open_on_phone = 0x7f05001a;
        public static final int common_signin_button_text = 0x7f05001b;
        public static final int common_signin_button_text_long = 0x7f05001c;
        public static final int create_calendar_message = 0x7f05002f;
        public static final int create_calendar_title = 0x7f050030;
        public static final int decline = 0x7f050031;
        public static final int error_game_not_configured = 0x7f05001e;
        public static final int error_issue_with_sign_in = 0x7f05001f;
        public static final int error_no_license = 0x7f050020;
        public static final int error_sign_in_failed = 0x7f050021;
        public static final int package_name = 0x7f050032;
        public static final int store_picture_message = 0x7f050033;
        public static final int store_picture_title = 0x7f050034;
        public static final int unityads_buffering_text = 0x7f050035;
        public static final int unityads_default_video_length_text = 0x7f050036;
        public static final int unityads_lib_name = 0x7f050037;
        public static final int unityads_mute_character = 0x7f050038;
        public static final int unityads_skip_video_prefix = 0x7f050039;
        public static final int unityads_skip_video_suffix = 0x7f05003a;
        public static final int unityads_skip_video_text = 0x7f05003b;
        public static final int unityads_tap_to_continue = 0x7f05003c;
        public static final int unityads_video_end_prefix = 0x7f05003d;
        public static final int unityads_video_end_suffix = 0x7f05003e;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f080000;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010006, 0x7f010007, 0x7f010008 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
