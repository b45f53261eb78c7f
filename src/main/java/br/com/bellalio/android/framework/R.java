package br.com.bellalio.android.framework;

public final class R {
    public static final class attr {
        public static final int font = 2130903163;
        public static final int fontProviderAuthority = 2130903165;
        public static final int fontProviderCerts = 2130903166;
        public static final int fontProviderFetchStrategy = 2130903167;
        public static final int fontProviderFetchTimeout = 2130903168;
        public static final int fontProviderPackage = 2130903169;
        public static final int fontProviderQuery = 2130903170;
        public static final int fontStyle = 2130903171;
        public static final int fontWeight = 2130903172;
    }
    public static final class drawable {
        public static final int ic_launcher = 2131165426;
        public static final int notification_action_background = 2131165470;
        public static final int notification_bg = 2131165471;
        public static final int notification_bg_low = 2131165472;
        public static final int notification_bg_low_normal = 2131165473;
        public static final int notification_bg_low_pressed = 2131165474;
        public static final int notification_bg_normal = 2131165475;
        public static final int notification_bg_normal_pressed = 2131165476;
        public static final int notification_icon_background = 2131165477;
        public static final int notification_template_icon_bg = 2131165478;
        public static final int notification_template_icon_low_bg = 2131165479;
        public static final int notification_tile_bg = 2131165480;
        public static final int notify_panel_notification_icon_bg = 2131165481;
    }
    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230755;
        public static final int blocking = 2131230763;
        public static final int cancel_action = 2131230778;
        public static final int chronometer = 2131230784;
        public static final int end_padder = 2131230850;
        public static final int forever = 2131230855;
        public static final int icon = 2131230984;
        public static final int icon_group = 2131230985;
        public static final int info = 2131230991;
        public static final int italic = 2131230993;
        public static final int line1 = 2131231001;
        public static final int line3 = 2131231002;
        public static final int media_actions = 2131231008;
        public static final int normal = 2131231016;
        public static final int notification_background = 2131231017;
        public static final int notification_main_column = 2131231018;
        public static final int notification_main_column_container = 2131231019;
        public static final int right_icon = 2131231031;
        public static final int right_side = 2131231032;
        public static final int status_bar_latest_event_content = 2131231064;
        public static final int text = 2131231071;
        public static final int text2 = 2131231072;
        public static final int time = 2131231083;
        public static final int title = 2131231084;
    }
    public static final class string {
        public static final int app_name = 2131558447;
        public static final int hello = 2131558536;
        public static final int status_bar_notification_info_overflow = 2131558756;
        public static final int url_google_play = 2131558762;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
        public static final int is_tablet = 2130968583;
    }
    public static final class anim {
        public static final int activity_push_left_in = 2130771978;
        public static final int activity_push_left_out = 2130771979;
        public static final int activity_push_right_in = 2130771980;
        public static final int activity_push_right_out = 2130771981;
        public static final int fade_in = 2130771982;
        public static final int push_left_in = 2130771983;
        public static final int push_left_out = 2130771984;
        public static final int push_right_in = 2130771985;
        public static final int push_right_out = 2130771986;
    }
    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {
            0x7f03007d, 0x7f03007e, 0x7f03007f, 0x7f030080,
            0x7f030081, 0x7f030082
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = {
            0x7f03007b, 0x7f030083, 0x7f030084
        };
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131034371;
        public static final int notification_icon_bg_color = 2131034373;
        public static final int notification_material_background_media_default_color = 2131034374;
        public static final int primary_text_default_material_dark = 2131034409;
        public static final int ripple_material_light = 2131034480;
        public static final int secondary_text_default_material_dark = 2131034481;
        public static final int secondary_text_default_material_light = 2131034482;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624211;
        public static final int TextAppearance_Compat_Notification_Info = 2131624212;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624213;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624214;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624215;
        public static final int TextAppearance_Compat_Notification_Media = 2131624216;
        public static final int TextAppearance_Compat_Notification_Time = 2131624217;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624218;
        public static final int TextAppearance_Compat_Notification_Title = 2131624219;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624220;
        public static final int Widget_Compat_NotificationActionContainer = 2131624333;
        public static final int Widget_Compat_NotificationActionText = 2131624334;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296261;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099753;
        public static final int compat_button_inset_vertical_material = 2131099754;
        public static final int compat_button_padding_horizontal_material = 2131099755;
        public static final int compat_button_padding_vertical_material = 2131099756;
        public static final int compat_control_corner_material = 2131099757;
        public static final int notification_action_icon_size = 2131099768;
        public static final int notification_action_text_size = 2131099769;
        public static final int notification_big_circle_margin = 2131099770;
        public static final int notification_content_margin_start = 2131099771;
        public static final int notification_large_icon_height = 2131099772;
        public static final int notification_large_icon_width = 2131099773;
        public static final int notification_main_column_padding_top = 2131099774;
        public static final int notification_media_narrow_margin = 2131099775;
        public static final int notification_right_icon_size = 2131099776;
        public static final int notification_right_side_padding_top = 2131099777;
        public static final int notification_small_icon_background_padding = 2131099778;
        public static final int notification_small_icon_size_as_large = 2131099779;
        public static final int notification_subtext_size = 2131099780;
        public static final int notification_top_pad = 2131099781;
        public static final int notification_top_pad_large_text = 2131099782;
    }
    public static final class layout {
        public static final int notification_action = 2131361850;
        public static final int notification_action_tombstone = 2131361851;
        public static final int notification_media_action = 2131361852;
        public static final int notification_media_cancel_action = 2131361853;
        public static final int notification_template_big_media = 2131361854;
        public static final int notification_template_big_media_custom = 2131361855;
        public static final int notification_template_big_media_narrow = 2131361856;
        public static final int notification_template_big_media_narrow_custom = 2131361857;
        public static final int notification_template_custom_big = 2131361858;
        public static final int notification_template_icon_group = 2131361859;
        public static final int notification_template_lines_media = 2131361860;
        public static final int notification_template_media = 2131361861;
        public static final int notification_template_media_custom = 2131361862;
        public static final int notification_template_part_chronometer = 2131361863;
        public static final int notification_template_part_time = 2131361864;
    }
}
