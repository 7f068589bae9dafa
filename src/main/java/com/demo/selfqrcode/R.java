package com.demo.selfqrcode;

public final class R {

    public static final class attr {
        public static final int font = 2130903154;
        public static final int fontProviderAuthority = 2130903156;
        public static final int fontProviderCerts = 2130903157;
        public static final int fontProviderFetchStrategy = 2130903158;
        public static final int fontProviderFetchTimeout = 2130903159;
        public static final int fontProviderPackage = 2130903160;
        public static final int fontProviderQuery = 2130903161;
        public static final int fontStyle = 2130903162;
        public static final int fontWeight = 2130903163;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int contents_text = 2131034150;
        public static final int encode_view = 2131034155;
        public static final int help_button_view = 2131034159;
        public static final int help_view = 2131034160;
        public static final int line = 2131034163;
        public static final int notification_action_color_filter = 2131034176;
        public static final int notification_icon_bg_color = 2131034177;
        public static final int notification_material_background_media_default_color = 2131034178;
        public static final int possible_result_points = 2131034179;
        public static final int primary_text_default_material_dark = 2131034184;
        public static final int result_image_border = 2131034188;
        public static final int result_minor_text = 2131034189;
        public static final int result_points = 2131034190;
        public static final int result_text = 2131034191;
        public static final int result_view = 2131034192;
        public static final int ripple_material_light = 2131034194;
        public static final int sbc_header_text = 2131034195;
        public static final int sbc_header_view = 2131034196;
        public static final int sbc_layout_view = 2131034197;
        public static final int sbc_list_item = 2131034198;
        public static final int sbc_page_number_text = 2131034199;
        public static final int sbc_snippet_text = 2131034200;
        public static final int secondary_text_default_material_dark = 2131034201;
        public static final int secondary_text_default_material_light = 2131034202;
        public static final int share_text = 2131034205;
        public static final int share_view = 2131034206;
        public static final int status_text = 2131034207;
        public static final int status_view = 2131034208;
        public static final int transparent = 2131034217;
        public static final int viewfinder_frame = 2131034218;
        public static final int viewfinder_laser = 2131034219;
        public static final int viewfinder_mask = 2131034220;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099724;
        public static final int activity_vertical_margin = 2131099725;
        public static final int compat_button_inset_horizontal_material = 2131099726;
        public static final int compat_button_inset_vertical_material = 2131099727;
        public static final int compat_button_padding_horizontal_material = 2131099728;
        public static final int compat_button_padding_vertical_material = 2131099729;
        public static final int compat_control_corner_material = 2131099730;
        public static final int notification_action_icon_size = 2131099740;
        public static final int notification_action_text_size = 2131099741;
        public static final int notification_big_circle_margin = 2131099742;
        public static final int notification_content_margin_start = 2131099743;
        public static final int notification_large_icon_height = 2131099744;
        public static final int notification_large_icon_width = 2131099745;
        public static final int notification_main_column_padding_top = 2131099746;
        public static final int notification_media_narrow_margin = 2131099747;
        public static final int notification_right_icon_size = 2131099748;
        public static final int notification_right_side_padding_top = 2131099749;
        public static final int notification_small_icon_background_padding = 2131099750;
        public static final int notification_small_icon_size_as_large = 2131099751;
        public static final int notification_subtext_size = 2131099752;
        public static final int notification_top_pad = 2131099753;
        public static final int notification_top_pad_large_text = 2131099754;
    }

    public static final class drawable {
        public static final int button_bg = 2131165291;
        public static final int button_normal = 2131165295;
        public static final int done = 2131165334;
        public static final int et_half_bg = 2131165341;
        public static final int ic_launcher = 2131165371;
        public static final int mo_scanner_album = 2131165433;
        public static final int mo_scanner_arrow = 2131165434;
        public static final int mo_scanner_back_img = 2131165435;
        public static final int mo_scanner_bg = 2131165436;
        public static final int mo_scanner_light = 2131165437;
        public static final int mo_scanner_light_light = 2131165438;
        public static final int notification_action_background = 2131165454;
        public static final int notification_bg = 2131165455;
        public static final int notification_bg_low = 2131165456;
        public static final int notification_bg_low_normal = 2131165457;
        public static final int notification_bg_low_pressed = 2131165458;
        public static final int notification_bg_normal = 2131165459;
        public static final int notification_bg_normal_pressed = 2131165460;
        public static final int notification_icon_background = 2131165461;
        public static final int notification_template_icon_bg = 2131165462;
        public static final int notification_template_icon_low_bg = 2131165463;
        public static final int notification_tile_bg = 2131165464;
        public static final int notify_panel_notification_icon_bg = 2131165465;
        public static final int r = 2131165486;
        public static final int text_bg = 2131165550;
        public static final int text_color = 2131165551;
    }

    public static final class id {
        public static final int action0 = 2131230749;
        public static final int action_container = 2131230757;
        public static final int action_divider = 2131230759;
        public static final int action_image = 2131230760;
        public static final int action_text = 2131230767;
        public static final int actions = 2131230769;
        public static final int async = 2131230791;
        public static final int auto_focus = 2131230796;
        public static final int blocking = 2131230807;
        public static final int cancel_action = 2131230868;
        public static final int chronometer = 2131230888;
        public static final int decode = 2131230912;
        public static final int decode_failed = 2131230913;
        public static final int decode_succeeded = 2131230914;
        public static final int encode_failed = 2131230959;
        public static final int encode_succeeded = 2131230960;
        public static final int end_padder = 2131230965;
        public static final int forever = 2131230997;
        public static final int icon = 2131231020;
        public static final int icon_group = 2131231021;
        public static final int info = 2131231037;
        public static final int italic = 2131231045;
        public static final int launch_product_query = 2131231116;
        public static final int line1 = 2131231122;
        public static final int line3 = 2131231123;
        public static final int media_actions = 2131231151;
        public static final int mo_scanner_back = 2131231160;
        public static final int mo_scanner_light = 2131231161;
        public static final int mo_scanner_photo = 2131231162;
        public static final int mo_scanner_preview_view = 2131231163;
        public static final int mo_scanner_viewfinder_view = 2131231164;
        public static final int name = 2131231185;
        public static final int namelayout = 2131231186;
        public static final int normal = 2131231201;
        public static final int notification_background = 2131231202;
        public static final int notification_main_column = 2131231203;
        public static final int notification_main_column_container = 2131231204;
        public static final int password = 2131231226;
        public static final int preview_view = 2131231261;
        public static final int pwlayout = 2131231295;
        public static final int quit = 2131231296;
        public static final int restart_preview = 2131231342;
        public static final int return_scan_result = 2131231345;
        public static final int right_icon = 2131231348;
        public static final int right_side = 2131231349;
        public static final int sc = 2131231361;
        public static final int search_book_contents_failed = 2131231372;
        public static final int search_book_contents_succeeded = 2131231373;
        public static final int status_bar_latest_event_content = 2131231463;
        public static final int step2 = 2131231465;
        public static final int tag_transition_group = 2131231474;
        public static final int text = 2131231490;
        public static final int text2 = 2131231494;
        public static final int time = 2131231528;
        public static final int title = 2131231548;
        public static final int uid = 2131231644;
        public static final int viewfinder_view = 2131231684;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296260;
    }

    public static final class layout {
        public static final int activity_capture_barcode = 2131361828;
        public static final int fragment_main = 2131361907;
        public static final int mo_scanner_main = 2131361939;
        public static final int notification_action = 2131361951;
        public static final int notification_action_tombstone = 2131361952;
        public static final int notification_media_action = 2131361953;
        public static final int notification_media_cancel_action = 2131361954;
        public static final int notification_template_big_media = 2131361955;
        public static final int notification_template_big_media_custom = 2131361956;
        public static final int notification_template_big_media_narrow = 2131361957;
        public static final int notification_template_big_media_narrow_custom = 2131361958;
        public static final int notification_template_custom_big = 2131361959;
        public static final int notification_template_icon_group = 2131361960;
        public static final int notification_template_lines_media = 2131361961;
        public static final int notification_template_media = 2131361962;
        public static final int notification_template_media_custom = 2131361963;
        public static final int notification_template_part_chronometer = 2131361964;
        public static final int notification_template_part_time = 2131361965;
    }

    public static final class raw {
        public static final int beep = 2131492864;
        public static final int mo_scanner_beep = 2131492866;
    }

    public static final class string {
        public static final int action_settings = 2131558433;
        public static final int app_name = 2131558482;
        public static final int btn_confirm = 2131558527;
        public static final int camera_password = 2131558530;
        public static final int hint_camera_name = 2131558634;
        public static final int hint_camera_password = 2131558635;
        public static final int hint_camera_uid = 2131558636;
        public static final int name = 2131558702;
        public static final int next = 2131558704;
        public static final int password = 2131558723;
        public static final int qr = 2131558732;
        public static final int qr_pwd_default = 2131558733;
        public static final int qr_tips = 2131558734;
        public static final int qr_uid_null = 2131558735;
        public static final int scan_text = 2131558762;
        public static final int scan_text1 = 2131558763;
        public static final int scan_text2 = 2131558764;
        public static final int scan_text3 = 2131558765;
        public static final int scan_text4 = 2131558766;
        public static final int set_name = 2131558773;
        public static final int status_bar_notification_info_overflow = 2131558783;
        public static final int uid = 2131558957;
        public static final int warn_camera_name_empty = 2131559043;
        public static final int warn_camera_password_empty = 2131559046;
        public static final int warn_camera_uid_empty = 2131559047;
        public static final int warn_camera_uid_length_wrong = 2131559049;
        public static final int warn_failed_open_camera = 2131559055;
        public static final int warn_permission_updated = 2131559067;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623941;
        public static final int AppTheme = 2131623942;
        public static final int TextAppearance_Compat_Notification = 2131624187;
        public static final int TextAppearance_Compat_Notification_Info = 2131624188;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624189;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624190;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624191;
        public static final int TextAppearance_Compat_Notification_Media = 2131624192;
        public static final int TextAppearance_Compat_Notification_Time = 2131624193;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624194;
        public static final int TextAppearance_Compat_Notification_Title = 2131624195;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624196;
        public static final int Widget_Compat_NotificationActionContainer = 2131624301;
        public static final int Widget_Compat_NotificationActionText = 2131624302;
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
