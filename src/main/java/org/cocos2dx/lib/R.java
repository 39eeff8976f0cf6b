package org.cocos2dx.lib;

public final class R {
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131361792;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131427418;
        public static final int common_google_signin_btn_text_dark_default = 2131427329;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427330;
        public static final int common_google_signin_btn_text_dark_focused = 2131427331;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427332;
        public static final int common_google_signin_btn_text_light = 2131427419;
        public static final int common_google_signin_btn_text_light_default = 2131427333;
        public static final int common_google_signin_btn_text_light_disabled = 2131427334;
        public static final int common_google_signin_btn_text_light_focused = 2131427335;
        public static final int common_google_signin_btn_text_light_pressed = 2131427336;
        public static final int common_google_signin_btn_tint = 2131427420;
        public static final int notification_action_color_filter = 2131427328;
        public static final int notification_icon_bg_color = 2131427376;
        public static final int notification_material_background_media_default_color = 2131427377;
        public static final int primary_text_default_material_dark = 2131427382;
        public static final int ripple_material_light = 2131427387;
        public static final int secondary_text_default_material_dark = 2131427388;
        public static final int secondary_text_default_material_light = 2131427389;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230827;
        public static final int compat_button_inset_vertical_material = 2131230828;
        public static final int compat_button_padding_horizontal_material = 2131230829;
        public static final int compat_button_padding_vertical_material = 2131230830;
        public static final int compat_control_corner_material = 2131230831;
        public static final int notification_action_icon_size = 2131230847;
        public static final int notification_action_text_size = 2131230848;
        public static final int notification_big_circle_margin = 2131230849;
        public static final int notification_content_margin_start = 2131230767;
        public static final int notification_large_icon_height = 2131230850;
        public static final int notification_large_icon_width = 2131230851;
        public static final int notification_main_column_padding_top = 2131230768;
        public static final int notification_media_narrow_margin = 2131230769;
        public static final int notification_right_icon_size = 2131230852;
        public static final int notification_right_side_padding_top = 2131230765;
        public static final int notification_small_icon_background_padding = 2131230853;
        public static final int notification_small_icon_size_as_large = 2131230854;
        public static final int notification_subtext_size = 2131230855;
        public static final int notification_top_pad = 2131230856;
        public static final int notification_top_pad_large_text = 2131230857;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837589;
        public static final int common_google_signin_btn_icon_dark = 2130837590;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837591;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837592;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837593;
        public static final int common_google_signin_btn_icon_disabled = 2130837594;
        public static final int common_google_signin_btn_icon_light = 2130837595;
        public static final int common_google_signin_btn_icon_light_focused = 2130837596;
        public static final int common_google_signin_btn_icon_light_normal = 2130837597;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837598;
        public static final int common_google_signin_btn_text_dark = 2130837599;
        public static final int common_google_signin_btn_text_dark_focused = 2130837600;
        public static final int common_google_signin_btn_text_dark_normal = 2130837601;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837602;
        public static final int common_google_signin_btn_text_disabled = 2130837603;
        public static final int common_google_signin_btn_text_light = 2130837604;
        public static final int common_google_signin_btn_text_light_focused = 2130837605;
        public static final int common_google_signin_btn_text_light_normal = 2130837606;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837607;
        public static final int googleg_disabled_color_18 = 2130837608;
        public static final int googleg_standard_color_18 = 2130837609;
        public static final int notification_action_background = 2130837637;
        public static final int notification_bg = 2130837638;
        public static final int notification_bg_low = 2130837639;
        public static final int notification_bg_low_normal = 2130837640;
        public static final int notification_bg_low_pressed = 2130837641;
        public static final int notification_bg_normal = 2130837642;
        public static final int notification_bg_normal_pressed = 2130837643;
        public static final int notification_icon_background = 2130837644;
        public static final int notification_template_icon_bg = 2130837649;
        public static final int notification_template_icon_low_bg = 2130837650;
        public static final int notification_tile_bg = 2130837645;
        public static final int notify_panel_notification_icon_bg = 2130837646;
    }

    public static final class id {
        public static final int action0 = 2131493012;
        public static final int action_container = 2131493009;
        public static final int action_divider = 2131493016;
        public static final int action_image = 2131493010;
        public static final int action_text = 2131493011;
        public static final int actions = 2131493025;
        public static final int adjust_height = 2131492907;
        public static final int adjust_width = 2131492908;
        public static final int async = 2131492900;
        public static final int auto = 2131492923;
        public static final int blocking = 2131492901;
        public static final int cancel_action = 2131493013;
        public static final int chronometer = 2131493021;
        public static final int dark = 2131492924;
        public static final int end_padder = 2131493027;
        public static final int forever = 2131492902;
        public static final int icon = 2131492936;
        public static final int icon_group = 2131493026;
        public static final int icon_only = 2131492920;
        public static final int info = 2131493022;
        public static final int italic = 2131492903;
        public static final int light = 2131492925;
        public static final int line1 = 2131492871;
        public static final int line3 = 2131492872;
        public static final int media_actions = 2131493015;
        public static final int none = 2131492887;
        public static final int normal = 2131492883;
        public static final int notification_background = 2131493023;
        public static final int notification_main_column = 2131493018;
        public static final int notification_main_column_container = 2131493017;
        public static final int right_icon = 2131493024;
        public static final int right_side = 2131493019;
        public static final int standard = 2131492921;
        public static final int status_bar_latest_event_content = 2131493014;
        public static final int tag_transition_group = 2131492876;
        public static final int text = 2131492877;
        public static final int text2 = 2131492878;
        public static final int time = 2131493020;
        public static final int title = 2131492879;
        public static final int wide = 2131492922;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558402;
        public static final int google_play_services_version = 2131558404;
        public static final int status_bar_notification_info_maxnum = 2131558405;
    }

    public static final class layout {
        public static final int notification_action = 2130968605;
        public static final int notification_action_tombstone = 2130968606;
        public static final int notification_media_action = 2130968607;
        public static final int notification_media_cancel_action = 2130968608;
        public static final int notification_template_big_media = 2130968609;
        public static final int notification_template_big_media_custom = 2130968610;
        public static final int notification_template_big_media_narrow = 2130968611;
        public static final int notification_template_big_media_narrow_custom = 2130968612;
        public static final int notification_template_custom_big = 2130968613;
        public static final int notification_template_icon_group = 2130968614;
        public static final int notification_template_lines_media = 2130968615;
        public static final int notification_template_media = 2130968616;
        public static final int notification_template_media_custom = 2130968617;
        public static final int notification_template_part_chronometer = 2130968618;
        public static final int notification_template_part_time = 2130968619;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131165201;
        public static final int common_google_play_services_enable_text = 2131165202;
        public static final int common_google_play_services_enable_title = 2131165203;
        public static final int common_google_play_services_install_button = 2131165204;
        public static final int common_google_play_services_install_text = 2131165205;
        public static final int common_google_play_services_install_title = 2131165206;
        public static final int common_google_play_services_notification_channel_name = 2131165207;
        public static final int common_google_play_services_notification_ticker = 2131165208;
        public static final int common_google_play_services_unknown_issue = 2131165209;
        public static final int common_google_play_services_unsupported_text = 2131165210;
        public static final int common_google_play_services_update_button = 2131165211;
        public static final int common_google_play_services_update_text = 2131165212;
        public static final int common_google_play_services_update_title = 2131165213;
        public static final int common_google_play_services_updating_text = 2131165214;
        public static final int common_google_play_services_wear_update_text = 2131165215;
        public static final int common_open_on_phone = 2131165216;
        public static final int common_signin_button_text = 2131165217;
        public static final int common_signin_button_text_long = 2131165218;
        public static final int status_bar_notification_info_overflow = 2131165227;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131296388;
        public static final int TextAppearance_Compat_Notification_Info = 2131296389;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131296390;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131296512;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131296513;
        public static final int TextAppearance_Compat_Notification_Media = 2131296391;
        public static final int TextAppearance_Compat_Notification_Time = 2131296392;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131296393;
        public static final int TextAppearance_Compat_Notification_Title = 2131296394;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131296395;
        public static final int Widget_Compat_NotificationActionContainer = 2131296396;
        public static final int Widget_Compat_NotificationActionText = 2131296397;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772152, 2130772153, 2130772154, 2130772155, 2130772156, 2130772157};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772158, 2130772159, 2130772160};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] LoadingImageView = new int[]{2130772164, 2130772165, 2130772166};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130772205, 2130772206, 2130772207};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class attr {
        public static final int buttonSize = 2130772205;
        public static final int circleCrop = 2130772166;
        public static final int colorScheme = 2130772206;
        public static final int font = 2130772159;
        public static final int fontProviderAuthority = 2130772152;
        public static final int fontProviderCerts = 2130772155;
        public static final int fontProviderFetchStrategy = 2130772156;
        public static final int fontProviderFetchTimeout = 2130772157;
        public static final int fontProviderPackage = 2130772153;
        public static final int fontProviderQuery = 2130772154;
        public static final int fontStyle = 2130772158;
        public static final int fontWeight = 2130772160;
        public static final int imageAspectRatio = 2130772165;
        public static final int imageAspectRatioAdjust = 2130772164;
        public static final int scopeUris = 2130772207;
    }
}
