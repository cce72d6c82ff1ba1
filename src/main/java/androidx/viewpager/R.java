package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130903084;
        public static int font = 2130903521;
        public static int fontProviderAuthority = 2130903523;
        public static int fontProviderCerts = 2130903524;
        public static int fontProviderFetchStrategy = 2130903526;
        public static int fontProviderFetchTimeout = 2130903527;
        public static int fontProviderPackage = 2130903528;
        public static int fontProviderQuery = 2130903529;
        public static int fontStyle = 2130903531;
        public static int fontVariationSettings = 2130903532;
        public static int fontWeight = 2130903533;
        public static int ttcIndex = 2130904174;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131034874;
        public static int notification_icon_bg_color = 2131034875;
        public static int ripple_material_light = 2131034885;
        public static int secondary_text_default_material_light = 2131034887;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099734;
        public static int compat_button_inset_vertical_material = 2131099735;
        public static int compat_button_padding_horizontal_material = 2131099736;
        public static int compat_button_padding_vertical_material = 2131099737;
        public static int compat_control_corner_material = 2131099738;
        public static int compat_notification_large_icon_max_height = 2131099739;
        public static int compat_notification_large_icon_max_width = 2131099740;
        public static int notification_action_icon_size = 2131100428;
        public static int notification_action_text_size = 2131100429;
        public static int notification_big_circle_margin = 2131100430;
        public static int notification_content_margin_start = 2131100431;
        public static int notification_large_icon_height = 2131100432;
        public static int notification_large_icon_width = 2131100433;
        public static int notification_main_column_padding_top = 2131100434;
        public static int notification_media_narrow_margin = 2131100435;
        public static int notification_right_icon_size = 2131100436;
        public static int notification_right_side_padding_top = 2131100437;
        public static int notification_small_icon_background_padding = 2131100438;
        public static int notification_small_icon_size_as_large = 2131100439;
        public static int notification_subtext_size = 2131100440;
        public static int notification_top_pad = 2131100441;
        public static int notification_top_pad_large_text = 2131100442;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131165400;
        public static int notification_bg = 2131165401;
        public static int notification_bg_low = 2131165402;
        public static int notification_bg_low_normal = 2131165403;
        public static int notification_bg_low_pressed = 2131165404;
        public static int notification_bg_normal = 2131165405;
        public static int notification_bg_normal_pressed = 2131165406;
        public static int notification_icon_background = 2131165407;
        public static int notification_template_icon_bg = 2131165409;
        public static int notification_template_icon_low_bg = 2131165410;
        public static int notification_tile_bg = 2131165411;
        public static int notify_panel_notification_icon_bg = 2131165412;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131230779;
        public static int action_divider = 2131230781;
        public static int action_image = 2131230782;
        public static int action_text = 2131230788;
        public static int actions = 2131230789;
        public static int async = 2131230800;
        public static int blocking = 2131230817;
        public static int chronometer = 2131230835;
        public static int forever = 2131230919;
        public static int icon = 2131230950;
        public static int icon_group = 2131230951;
        public static int info = 2131230957;
        public static int italic = 2131230961;
        public static int line1 = 2131230970;
        public static int line3 = 2131230971;
        public static int normal = 2131231048;
        public static int notification_background = 2131231052;
        public static int notification_main_column = 2131231053;
        public static int notification_main_column_container = 2131231054;
        public static int right_icon = 2131231116;
        public static int right_side = 2131231117;
        public static int tag_transition_group = 2131231227;
        public static int tag_unhandled_key_event_manager = 2131231228;
        public static int tag_unhandled_key_listeners = 2131231229;
        public static int text = 2131231231;
        public static int text2 = 2131231232;
        public static int time = 2131231247;
        public static int title = 2131231248;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131296323;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131427435;
        public static int notification_action_tombstone = 2131427436;
        public static int notification_template_custom_big = 2131427437;
        public static int notification_template_icon_group = 2131427438;
        public static int notification_template_part_chronometer = 2131427439;
        public static int notification_template_part_time = 2131427440;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131689953;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131755462;
        public static int TextAppearance_Compat_Notification_Info = 2131755463;
        public static int TextAppearance_Compat_Notification_Line2 = 2131755464;
        public static int TextAppearance_Compat_Notification_Time = 2131755465;
        public static int TextAppearance_Compat_Notification_Title = 2131755466;
        public static int Widget_Compat_NotificationActionContainer = 2131755826;
        public static int Widget_Compat_NotificationActionText = 2131755827;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903084, 2130903620};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530};
        public static int FontFamilyFont_android_font = 0;
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903521, 2130903531, 2130903532, 2130903533, 2130904174};
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColorItem_android_color = 0;
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
