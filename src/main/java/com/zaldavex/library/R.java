package com.zaldavex.library;

public final class R
{

    public static final class anim
    {

        public static final int pull_to_refresh_loading = 2130968584;
        public static final int umeng_socialize_fade_in = 2130968595;
        public static final int umeng_socialize_fade_out = 2130968596;
        public static final int umeng_socialize_shareboard_animation_in = 2130968597;
        public static final int umeng_socialize_shareboard_animation_out = 2130968598;
        public static final int umeng_socialize_slide_in_from_bottom = 2130968599;
        public static final int umeng_socialize_slide_out_from_bottom = 2130968600;

        public anim()
        {
        }
    }

    public static final class attr
    {

        public static final int max = 2130771973;
        public static final int pstsDividerColor = 2130771978;
        public static final int pstsDividerPadding = 2130771981;
        public static final int pstsIndicatorColor = 2130771976;
        public static final int pstsIndicatorHeight = 2130771979;
        public static final int pstsScrollOffset = 2130771983;
        public static final int pstsShouldExpand = 2130771985;
        public static final int pstsTabBackground = 2130771984;
        public static final int pstsTabPaddingLeftRight = 2130771982;
        public static final int pstsTextAllCaps = 2130771986;
        public static final int pstsUnderlineColor = 2130771977;
        public static final int pstsUnderlineHeight = 2130771980;
        public static final int roundColor = 2130771968;
        public static final int roundProgressColor = 2130771969;
        public static final int roundWidth = 2130771970;
        public static final int sriv_border_color = 2130771992;
        public static final int sriv_border_width = 2130771991;
        public static final int sriv_left_bottom_corner_radius = 2130771989;
        public static final int sriv_left_top_corner_radius = 2130771987;
        public static final int sriv_oval = 2130771993;
        public static final int sriv_right_bottom_corner_radius = 2130771990;
        public static final int sriv_right_top_corner_radius = 2130771988;
        public static final int style = 2130771975;
        public static final int textColor = 2130771971;
        public static final int textIsDisplayable = 2130771974;
        public static final int textSize = 2130771972;

        public attr()
        {
        }
    }

    public static final class color
    {

        public static final int background_tab_pressed = 2131099660;
        public static final int black = 2131099652;
        public static final int blue = 2131099648;
        public static final int green = 2131099659;
        public static final int grey = 2131099650;
        public static final int orderstate_bg = 2131099658;
        public static final int pink = 2131099651;
        public static final int red = 2131099655;
        public static final int tab_text_color = 2131099729;
        public static final int tabhost_bg = 2131099657;
        public static final int title_bg = 2131099656;
        public static final int translucent = 2131099654;
        public static final int transparency = 2131099653;
        public static final int umeng_socialize_color_group = 2131099662;
        public static final int umeng_socialize_comments_bg = 2131099661;
        public static final int umeng_socialize_divider = 2131099665;
        public static final int umeng_socialize_edit_bg = 2131099672;
        public static final int umeng_socialize_grid_divider_line = 2131099673;
        public static final int umeng_socialize_list_item_bgcolor = 2131099664;
        public static final int umeng_socialize_list_item_textcolor = 2131099663;
        public static final int umeng_socialize_text_friends_list = 2131099668;
        public static final int umeng_socialize_text_share_content = 2131099669;
        public static final int umeng_socialize_text_time = 2131099666;
        public static final int umeng_socialize_text_title = 2131099667;
        public static final int umeng_socialize_text_ucenter = 2131099671;
        public static final int umeng_socialize_ucenter_bg = 2131099670;
        public static final int white = 2131099649;

        public color()
        {
        }
    }

    public static final class dimen
    {

        public static final int alphabet_size = 2131165205;
        public static final int item_height = 2131165203;
        public static final int margin_jiaodu = 2131165204;
        public static final int margin_large = 2131165191;
        public static final int margin_larger = 2131165190;
        public static final int margin_nomarl = 2131165193;
        public static final int margin_nomarli = 2131165194;
        public static final int margin_nomarlr = 2131165192;
        public static final int margin_small = 2131165195;
        public static final int margin_smaller = 2131165196;
        public static final int mall_order_btn_width = 2131165200;
        public static final int share_ewm_width = 2131165199;
        public static final int share_width = 2131165198;
        public static final int text_size_large = 2131165185;
        public static final int text_size_larger = 2131165184;
        public static final int text_size_min = 2131165189;
        public static final int text_size_normal = 2131165187;
        public static final int text_size_slightlybigger = 2131165186;
        public static final int text_size_small = 2131165188;
        public static final int title_height = 2131165201;
        public static final int title_heightr = 2131165202;
        public static final int umeng_socialize_pad_window_height = 2131165206;
        public static final int umeng_socialize_pad_window_width = 2131165207;
        public static final int view_min_width = 2131165197;

        public dimen()
        {
        }
    }

    public static final class drawable
    {

        public static final int background_tab = 2130837523;
        public static final int bg_edittext = 2130837525;
        public static final int bg_edittext_focused = 2130837526;
        public static final int bg_edittext_normal = 2130837527;
        public static final int device = 2130837617;
        public static final int emotionstore_progresscancelbtn = 2130837658;
        public static final int ic_launcher = 2130837676;
        public static final int nocar = 2130837728;
        public static final int pull_to_refresh_arrow = 2130837761;
        public static final int pull_to_refresh_loading_0 = 2130837762;
        public static final int pull_to_refresh_loading_1 = 2130837763;
        public static final int pull_to_refresh_loading_2 = 2130837764;
        public static final int pull_to_refresh_loading_3 = 2130837765;
        public static final int pull_to_refresh_loading_4 = 2130837766;
        public static final int pull_to_refresh_loading_5 = 2130837767;
        public static final int pull_to_refresh_loading_6 = 2130837768;
        public static final int pull_to_refresh_loading_7 = 2130837769;
        public static final int sidebar_background = 2130837812;
        public static final int sousuo = 2130837819;
        public static final int umeng_common_gradient_green = 2130837850;
        public static final int umeng_common_gradient_orange = 2130837851;
        public static final int umeng_common_gradient_red = 2130837852;
        public static final int umeng_socialize_action_back = 2130837853;
        public static final int umeng_socialize_action_back_normal = 2130837854;
        public static final int umeng_socialize_action_back_selected = 2130837855;
        public static final int umeng_socialize_at_button = 2130837856;
        public static final int umeng_socialize_at_normal = 2130837857;
        public static final int umeng_socialize_at_selected = 2130837858;
        public static final int umeng_socialize_bind_bg = 2130837859;
        public static final int umeng_socialize_button_blue = 2130837860;
        public static final int umeng_socialize_button_grey = 2130837861;
        public static final int umeng_socialize_button_grey_blue = 2130837862;
        public static final int umeng_socialize_button_login = 2130837863;
        public static final int umeng_socialize_button_login_normal = 2130837864;
        public static final int umeng_socialize_button_login_pressed = 2130837865;
        public static final int umeng_socialize_button_red = 2130837866;
        public static final int umeng_socialize_button_red_blue = 2130837867;
        public static final int umeng_socialize_button_white = 2130837868;
        public static final int umeng_socialize_button_white_blue = 2130837869;
        public static final int umeng_socialize_default_avatar = 2130837870;
        public static final int umeng_socialize_douban_off = 2130837871;
        public static final int umeng_socialize_douban_on = 2130837872;
        public static final int umeng_socialize_facebook = 2130837873;
        public static final int umeng_socialize_fetch_image = 2130837874;
        public static final int umeng_socialize_follow_check = 2130837875;
        public static final int umeng_socialize_follow_off = 2130837876;
        public static final int umeng_socialize_follow_on = 2130837877;
        public static final int umeng_socialize_google = 2130837878;
        public static final int umeng_socialize_light_bar_bg = 2130837879;
        public static final int umeng_socialize_light_bar_bg_pad = 2130837880;
        public static final int umeng_socialize_location_ic = 2130837881;
        public static final int umeng_socialize_location_off = 2130837882;
        public static final int umeng_socialize_location_on = 2130837883;
        public static final int umeng_socialize_nav_bar_bg = 2130837884;
        public static final int umeng_socialize_nav_bar_bg_pad = 2130837885;
        public static final int umeng_socialize_oauth_check = 2130837886;
        public static final int umeng_socialize_oauth_check_off = 2130837887;
        public static final int umeng_socialize_oauth_check_on = 2130837888;
        public static final int umeng_socialize_qq_off = 2130837889;
        public static final int umeng_socialize_qq_on = 2130837890;
        public static final int umeng_socialize_qzone_off = 2130837891;
        public static final int umeng_socialize_qzone_on = 2130837892;
        public static final int umeng_socialize_refersh = 2130837893;
        public static final int umeng_socialize_renren_off = 2130837894;
        public static final int umeng_socialize_renren_on = 2130837895;
        public static final int umeng_socialize_search_icon = 2130837896;
        public static final int umeng_socialize_shape_solid_black = 2130837897;
        public static final int umeng_socialize_shape_solid_grey = 2130837898;
        public static final int umeng_socialize_share_music = 2130837899;
        public static final int umeng_socialize_share_pic = 2130837900;
        public static final int umeng_socialize_share_to_button = 2130837901;
        public static final int umeng_socialize_share_transparent_corner = 2130837902;
        public static final int umeng_socialize_share_video = 2130837903;
        public static final int umeng_socialize_shareboard_item_background = 2130837904;
        public static final int umeng_socialize_sidebar_normal = 2130837905;
        public static final int umeng_socialize_sidebar_selected = 2130837906;
        public static final int umeng_socialize_sidebar_selector = 2130837907;
        public static final int umeng_socialize_sina_off = 2130837908;
        public static final int umeng_socialize_sina_on = 2130837909;
        public static final int umeng_socialize_title_back_bt = 2130837910;
        public static final int umeng_socialize_title_back_bt_normal = 2130837911;
        public static final int umeng_socialize_title_back_bt_selected = 2130837912;
        public static final int umeng_socialize_title_right_bt = 2130837913;
        public static final int umeng_socialize_title_right_bt_normal = 2130837914;
        public static final int umeng_socialize_title_right_bt_selected = 2130837915;
        public static final int umeng_socialize_title_tab_button_left = 2130837916;
        public static final int umeng_socialize_title_tab_button_right = 2130837917;
        public static final int umeng_socialize_title_tab_left_normal = 2130837918;
        public static final int umeng_socialize_title_tab_left_pressed = 2130837919;
        public static final int umeng_socialize_title_tab_right_normal = 2130837920;
        public static final int umeng_socialize_title_tab_right_pressed = 2130837921;
        public static final int umeng_socialize_twitter = 2130837922;
        public static final int umeng_socialize_tx_off = 2130837923;
        public static final int umeng_socialize_tx_on = 2130837924;
        public static final int umeng_socialize_wechat = 2130837925;
        public static final int umeng_socialize_wechat_gray = 2130837926;
        public static final int umeng_socialize_window_shadow_pad = 2130837927;
        public static final int umeng_socialize_wxcircle = 2130837928;
        public static final int umeng_socialize_wxcircle_gray = 2130837929;
        public static final int umeng_socialize_x_button = 2130837930;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837931;
        public static final int umeng_update_btn_check_off_holo_light = 2130837932;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837933;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837934;
        public static final int umeng_update_btn_check_on_holo_light = 2130837935;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837936;
        public static final int umeng_update_button_cancel_bg_focused = 2130837937;
        public static final int umeng_update_button_cancel_bg_normal = 2130837938;
        public static final int umeng_update_button_cancel_bg_selector = 2130837939;
        public static final int umeng_update_button_cancel_bg_tap = 2130837940;
        public static final int umeng_update_button_check_selector = 2130837941;
        public static final int umeng_update_button_close_bg_selector = 2130837942;
        public static final int umeng_update_button_ok_bg_focused = 2130837943;
        public static final int umeng_update_button_ok_bg_normal = 2130837944;
        public static final int umeng_update_button_ok_bg_selector = 2130837945;
        public static final int umeng_update_button_ok_bg_tap = 2130837946;
        public static final int umeng_update_close_bg_normal = 2130837947;
        public static final int umeng_update_close_bg_tap = 2130837948;
        public static final int umeng_update_dialog_bg = 2130837949;
        public static final int umeng_update_title_bg = 2130837950;
        public static final int umeng_update_wifi_disable = 2130837951;

        public drawable()
        {
        }
    }

    public static final class id
    {

        public static final int FILL = 2131492864;
        public static final int STROKE = 2131492865;
        public static final int delete = 2131493278;
        public static final int head_arrowImageView = 2131493233;
        public static final int head_contentLayout = 2131493232;
        public static final int head_lastUpdatedTextView = 2131493236;
        public static final int head_progressBar = 2131493234;
        public static final int head_tipsTextView = 2131493235;
        public static final int header = 2131493241;
        public static final int holder = 2131493277;
        public static final int listView = 2131493307;
        public static final int old_car_tab_iv = 2131493280;
        public static final int old_car_tab_tv = 2131493281;
        public static final int progress_bar_parent = 2131493330;
        public static final int search_text = 2131493306;
        public static final int section = 2131493304;
        public static final int slideBar = 2131493308;
        public static final int title = 2131492886;
        public static final int umeng_common_icon_view = 2131493296;
        public static final int umeng_common_notification = 2131493300;
        public static final int umeng_common_notification_controller = 2131493297;
        public static final int umeng_common_progress_bar = 2131493303;
        public static final int umeng_common_progress_text = 2131493302;
        public static final int umeng_common_rich_notification_cancel = 2131493299;
        public static final int umeng_common_rich_notification_continue = 2131493298;
        public static final int umeng_common_title = 2131493301;
        public static final int umeng_socialize_alert_body = 2131493311;
        public static final int umeng_socialize_alert_button = 2131493313;
        public static final int umeng_socialize_alert_footer = 2131493312;
        public static final int umeng_socialize_avatar_imv = 2131493287;
        public static final int umeng_socialize_bind_cancel = 2131493320;
        public static final int umeng_socialize_bind_douban = 2131493318;
        public static final int umeng_socialize_bind_no_tip = 2131493319;
        public static final int umeng_socialize_bind_qzone = 2131493314;
        public static final int umeng_socialize_bind_renren = 2131493317;
        public static final int umeng_socialize_bind_sina = 2131493316;
        public static final int umeng_socialize_bind_tel = 2131493315;
        public static final int umeng_socialize_first_area = 2131493323;
        public static final int umeng_socialize_first_area_title = 2131493322;
        public static final int umeng_socialize_follow = 2131493328;
        public static final int umeng_socialize_follow_check = 2131493329;
        public static final int umeng_socialize_follow_layout = 2131493334;
        public static final int umeng_socialize_full_alert_dialog_divider = 2131493326;
        public static final int umeng_socialize_full_alert_dialog_item_icon = 2131493289;
        public static final int umeng_socialize_full_alert_dialog_item_status = 2131493291;
        public static final int umeng_socialize_full_alert_dialog_item_text = 2131493290;
        public static final int umeng_socialize_line_serach = 2131493305;
        public static final int umeng_socialize_list_fds = 2131493284;
        public static final int umeng_socialize_list_fds_root = 2131493286;
        public static final int umeng_socialize_list_progress = 2131493285;
        public static final int umeng_socialize_list_recently_fds_root = 2131493283;
        public static final int umeng_socialize_location_ic = 2131493336;
        public static final int umeng_socialize_location_progressbar = 2131493337;
        public static final int umeng_socialize_platforms_lv = 2131493294;
        public static final int umeng_socialize_platforms_lv_second = 2131493295;
        public static final int umeng_socialize_post_fetch_image = 2131493344;
        public static final int umeng_socialize_progress = 2131493309;
        public static final int umeng_socialize_second_area = 2131493325;
        public static final int umeng_socialize_second_area_title = 2131493324;
        public static final int umeng_socialize_share_at = 2131493338;
        public static final int umeng_socialize_share_bottom_area = 2131493333;
        public static final int umeng_socialize_share_edittext = 2131493342;
        public static final int umeng_socialize_share_info = 2131493293;
        public static final int umeng_socialize_share_location = 2131493335;
        public static final int umeng_socialize_share_previewImg = 2131493339;
        public static final int umeng_socialize_share_previewImg_progressbar = 2131493341;
        public static final int umeng_socialize_share_previewImg_remove = 2131493340;
        public static final int umeng_socialize_share_root = 2131493331;
        public static final int umeng_socialize_share_titlebar = 2131493332;
        public static final int umeng_socialize_share_word_num = 2131493343;
        public static final int umeng_socialize_shareboard_image = 2131493345;
        public static final int umeng_socialize_shareboard_pltform_name = 2131493346;
        public static final int umeng_socialize_spinner_img = 2131493347;
        public static final int umeng_socialize_spinner_txt = 2131493348;
        public static final int umeng_socialize_switcher = 2131493282;
        public static final int umeng_socialize_text_view = 2131493288;
        public static final int umeng_socialize_tipinfo = 2131493310;
        public static final int umeng_socialize_title = 2131493292;
        public static final int umeng_socialize_title_bar_leftBt = 2131493349;
        public static final int umeng_socialize_title_bar_middleTv = 2131493350;
        public static final int umeng_socialize_title_bar_middle_tab = 2131493351;
        public static final int umeng_socialize_title_bar_rightBt = 2131493354;
        public static final int umeng_socialize_title_bar_rightBt_progress = 2131493355;
        public static final int umeng_socialize_title_middle_left = 2131493352;
        public static final int umeng_socialize_title_middle_right = 2131493353;
        public static final int umeng_socialize_titlebar = 2131493327;
        public static final int umeng_update_content = 2131493358;
        public static final int umeng_update_id_cancel = 2131493361;
        public static final int umeng_update_id_check = 2131493359;
        public static final int umeng_update_id_close = 2131493357;
        public static final int umeng_update_id_ignore = 2131493362;
        public static final int umeng_update_id_ok = 2131493360;
        public static final int umeng_update_wifi_indicator = 2131493356;
        public static final int umeng_xp_ScrollView = 2131493321;
        public static final int view_content = 2131493276;
        public static final int webView = 2131493002;

        public id()
        {
        }
    }

    public static final class layout
    {

        public static final int pull_to_refresh_foot = 2130903157;
        public static final int pull_to_refresh_head = 2130903158;
        public static final int slide_view_merge = 2130903180;
        public static final int tab_view = 2130903184;
        public static final int tabhost = 2130903185;
        public static final int umeng_bak_at_list = 2130903186;
        public static final int umeng_bak_at_list_item = 2130903187;
        public static final int umeng_bak_platform_item_simple = 2130903188;
        public static final int umeng_bak_platform_selector_dialog = 2130903189;
        public static final int umeng_common_download_notification = 2130903190;
        public static final int umeng_socialize_at_item = 2130903191;
        public static final int umeng_socialize_at_overlay = 2130903192;
        public static final int umeng_socialize_at_view = 2130903193;
        public static final int umeng_socialize_base_alert_dialog = 2130903194;
        public static final int umeng_socialize_base_alert_dialog_button = 2130903195;
        public static final int umeng_socialize_bind_select_dialog = 2130903196;
        public static final int umeng_socialize_composer_header = 2130903197;
        public static final int umeng_socialize_failed_load_page = 2130903198;
        public static final int umeng_socialize_full_alert_dialog = 2130903199;
        public static final int umeng_socialize_full_alert_dialog_item = 2130903200;
        public static final int umeng_socialize_full_curtain = 2130903201;
        public static final int umeng_socialize_oauth_dialog = 2130903202;
        public static final int umeng_socialize_post_share = 2130903203;
        public static final int umeng_socialize_shareboard_item = 2130903204;
        public static final int umeng_socialize_simple_spinner_item = 2130903205;
        public static final int umeng_socialize_titile_bar = 2130903206;
        public static final int umeng_update_dialog = 2130903207;

        public layout()
        {
        }
    }

    public static final class string
    {

        public static final int UMAppUpdate = 2131230818;
        public static final int UMBreak_Network = 2131230810;
        public static final int UMDialog_InstallAPK = 2131230822;
        public static final int UMGprsCondition = 2131230816;
        public static final int UMIgnore = 2131230820;
        public static final int UMNewVersion = 2131230812;
        public static final int UMNotNow = 2131230819;
        public static final int UMTargetSize = 2131230815;
        public static final int UMToast_IsUpdating = 2131230821;
        public static final int UMUpdateCheck = 2131230823;
        public static final int UMUpdateContent = 2131230813;
        public static final int UMUpdateNow = 2131230817;
        public static final int UMUpdateSize = 2131230814;
        public static final int UMUpdateTitle = 2131230811;
        public static final int cancel = 2131230728;
        public static final int cancel_install_alipay = 2131230735;
        public static final int cancel_install_msp = 2131230734;
        public static final int com_facebook_loading = 2131230809;
        public static final int confirm_title = 2131230726;
        public static final int content_description_icon = 2131230729;
        public static final int download = 2131230732;
        public static final int download_fail = 2131230733;
        public static final int ensure = 2131230727;
        public static final int install_alipay = 2131230738;
        public static final int install_msp = 2131230737;
        public static final int processing = 2131230731;
        public static final int pull_to_refresh_load_label = 2131230725;
        public static final int pull_to_refresh_pull_label = 2131230720;
        public static final int pull_to_refresh_refreshing_label = 2131230722;
        public static final int pull_to_refresh_release_label = 2131230721;
        public static final int pull_to_refresh_tap_label = 2131230723;
        public static final int pull_to_refresh_update = 2131230724;
        public static final int redo = 2131230736;
        public static final int refresh = 2131230730;
        public static final int umeng_common_action_cancel = 2131230743;
        public static final int umeng_common_action_continue = 2131230742;
        public static final int umeng_common_action_info_exist = 2131230739;
        public static final int umeng_common_action_pause = 2131230741;
        public static final int umeng_common_download_failed = 2131230749;
        public static final int umeng_common_download_finish = 2131230750;
        public static final int umeng_common_download_notification_prefix = 2131230744;
        public static final int umeng_common_icon = 2131230753;
        public static final int umeng_common_info_interrupt = 2131230740;
        public static final int umeng_common_network_break_alert = 2131230748;
        public static final int umeng_common_patch_finish = 2131230751;
        public static final int umeng_common_pause_notification_prefix = 2131230745;
        public static final int umeng_common_silent_download_finish = 2131230752;
        public static final int umeng_common_start_download_notification = 2131230746;
        public static final int umeng_common_start_patch_notification = 2131230747;
        public static final int umeng_example_home_btn_plus = 2131230802;
        public static final int umeng_socialize_back = 2131230757;
        public static final int umeng_socialize_cancel_btn_str = 2131230805;
        public static final int umeng_socialize_comment = 2131230755;
        public static final int umeng_socialize_comment_detail = 2131230756;
        public static final int umeng_socialize_content_hint = 2131230804;
        public static final int umeng_socialize_friends = 2131230759;
        public static final int umeng_socialize_img_des = 2131230807;
        public static final int umeng_socialize_login = 2131230770;
        public static final int umeng_socialize_login_qq = 2131230769;
        public static final int umeng_socialize_msg_hor = 2131230765;
        public static final int umeng_socialize_msg_min = 2131230764;
        public static final int umeng_socialize_msg_sec = 2131230763;
        public static final int umeng_socialize_near_At = 2131230758;
        public static final int umeng_socialize_network_break_alert = 2131230754;
        public static final int umeng_socialize_send = 2131230760;
        public static final int umeng_socialize_send_btn_str = 2131230806;
        public static final int umeng_socialize_share = 2131230808;
        public static final int umeng_socialize_share_content = 2131230768;
        public static final int umeng_socialize_text_add_custom_platform = 2131230801;
        public static final int umeng_socialize_text_authorize = 2131230772;
        public static final int umeng_socialize_text_choose_account = 2131230771;
        public static final int umeng_socialize_text_comment_hint = 2131230776;
        public static final int umeng_socialize_text_douban_key = 2131230798;
        public static final int umeng_socialize_text_friend_list = 2131230777;
        public static final int umeng_socialize_text_loading_message = 2131230792;
        public static final int umeng_socialize_text_login_fail = 2131230775;
        public static final int umeng_socialize_text_qq_key = 2131230795;
        public static final int umeng_socialize_text_qq_zone_key = 2131230796;
        public static final int umeng_socialize_text_renren_key = 2131230797;
        public static final int umeng_socialize_text_sina_key = 2131230794;
        public static final int umeng_socialize_text_tencent_key = 2131230793;
        public static final int umeng_socialize_text_tencent_no_connection = 2131230779;
        public static final int umeng_socialize_text_tencent_no_install = 2131230782;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131230780;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131230781;
        public static final int umeng_socialize_text_ucenter = 2131230774;
        public static final int umeng_socialize_text_unauthorize = 2131230773;
        public static final int umeng_socialize_text_visitor = 2131230778;
        public static final int umeng_socialize_text_waitting = 2131230783;
        public static final int umeng_socialize_text_waitting_message = 2131230791;
        public static final int umeng_socialize_text_waitting_qq = 2131230788;
        public static final int umeng_socialize_text_waitting_qzone = 2131230789;
        public static final int umeng_socialize_text_waitting_redirect = 2131230790;
        public static final int umeng_socialize_text_waitting_share = 2131230803;
        public static final int umeng_socialize_text_waitting_weixin = 2131230784;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131230785;
        public static final int umeng_socialize_text_waitting_yixin = 2131230786;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131230787;
        public static final int umeng_socialize_text_weixin_circle_key = 2131230800;
        public static final int umeng_socialize_text_weixin_key = 2131230799;
        public static final int umeng_socialize_tip_blacklist = 2131230761;
        public static final int umeng_socialize_tip_loginfailed = 2131230762;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131230766;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131230767;

        public string()
        {
        }
    }

    public static final class style
    {

        public static final int Theme_UMDefault = 2131296266;
        public static final int Theme_UMDialog = 2131296265;
        public static final int pull_to_refresh_progressbar = 2131296256;
        public static final int umeng_socialize_action_bar_item_im = 2131296258;
        public static final int umeng_socialize_action_bar_item_tv = 2131296259;
        public static final int umeng_socialize_action_bar_itemlayout = 2131296257;
        public static final int umeng_socialize_dialog_anim_fade = 2131296263;
        public static final int umeng_socialize_dialog_animations = 2131296262;
        public static final int umeng_socialize_divider = 2131296267;
        public static final int umeng_socialize_edit_padding = 2131296269;
        public static final int umeng_socialize_list_item = 2131296268;
        public static final int umeng_socialize_popup_dialog = 2131296261;
        public static final int umeng_socialize_popup_dialog_anim = 2131296260;
        public static final int umeng_socialize_shareboard_animation = 2131296264;

        public style()
        {
        }
    }

    public static final class styleable
    {

        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int PagerSlidingTabStrip[] = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int RoundProgressBar[] = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int SelectableRoundedImageView_android_scaleType = 0;
        public static final int SelectableRoundedImageView_sriv_border_color = 6;
        public static final int SelectableRoundedImageView_sriv_border_width = 5;
        public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
        public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
        public static final int SelectableRoundedImageView_sriv_oval = 7;
        public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
        public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;
        public static final int SelectableRoundedImageView[] = {
            0x101011d, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };

        public styleable()
        {
        }
    }


    public R()
    {
    }
}
