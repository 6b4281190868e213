package com.QL.QLRYHAndroid;

public final class R {

	public static final class id {

		public static final int tztseekbar_r = 0x7f0a070a;

		public static final int tztseekbartext_b = 0x7f0a0710;

		public static final int tztseekbartext_g = 0x7f0a070e;

		public static final int tztseekbartext_r = 0x7f0a070b;

		public static final int tztseekbartitle_g = 0x7f0a070c;

		public static final int tztseekbartitle_r = 0x7f0a0709;

		public static final int tztsell1 = 0x7f0a0556;

		public static final int tztsell2 = 0x7f0a055c;

		public static final int tztsell3 = 0x7f0a0562;

		public static final int tztsell4 = 0x7f0a0568;

		public static final int tztsell5 = 0x7f0a056e;

		public static final int tztsellcount1 = 0x7f0a0558;

		public static final int tztsellcount2 = 0x7f0a055e;

		public static final int tztsellcount3 = 0x7f0a0564;

		public static final int tztsellcount4 = 0x7f0a056a;

		public static final int tztsellcount5 = 0x7f0a0570;

		public static final int tztshengxutext = 0x7f0a0673;

		public static final int tztsplitImage = 0x7f0a0729;

		public static final int tztsplitview = 0x7f0a072a;

		public static final int tzttechlayout = 0x7f0a0785;

		public static final int tzttextDuiShou = 0x7f0a054c;

		public static final int tzttextYueDing = 0x7f0a054a;

		public static final int tzttextcolorid = 0x7f0a0707;

		public static final int tzttextcolorvalue = 0x7f0a0708;

		public static final int tzttexttip = 0x7f0a0726;

		public static final int tzttip = 0x7f0a0725;

		public static final int tzttiptext = 0x7f0a0787;

		public static final int tzttitle = 0x7f0a0537;

		public static final int tzttitlefonttext = 0x7f0a0662;

		public static final int tzttoast_layout_root = 0x7f0a0786;

		public static final int tzttokenstatus_dtpwd1text = 0x7f0a06dd;

		public static final int tzttokenstatus_dtpwd1value = 0x7f0a06de;

		public static final int tzttokenstatus_dtpwd2text = 0x7f0a06e0;

		public static final int tzttokenstatus_dtpwd2value = 0x7f0a06e1;

		public static final int tzttokenstatus_pwdlayout1 = 0x7f0a06dc;

		public static final int tzttokenstatus_pwdlayout2 = 0x7f0a06df;

		public static final int tzttokenstatus_start = 0x7f0a06db;

		public static final int tzttokenstatus_stop = 0x7f0a06da;

		public static final int tzttokenstatus_time = 0x7f0a06d9;

		public static final int tzttoolbar = 0x7f0a0574;

		public static final int tzttraceBGText = 0x7f0a0688;

		public static final int tzttraderzrqjylogin = 0x7f0a0716;

		public static final int tzttraderzrqjylogin_account = 0x7f0a0717;

		public static final int tzttraderzrqjylogin_pwd = 0x7f0a0719;

		public static final int tzttraderzrqjylogin_selaccount = 0x7f0a0718;

		public static final int tzttxtaccount = 0x7f0a053a;

		public static final int tzttxtbuy1 = 0x7f0a055a;

		public static final int tzttxtbuy2 = 0x7f0a0560;

		public static final int tzttxtbuy3 = 0x7f0a0566;

		public static final int tzttxtbuy4 = 0x7f0a056c;

		public static final int tzttxtbuy5 = 0x7f0a0572;

		public static final int tzttxtcancount = 0x7f0a0548;

		public static final int tzttxtcount = 0x7f0a0543;

		public static final int tzttxtmaxprice = 0x7f0a0553;

		public static final int tzttxtminprice = 0x7f0a0555;

		public static final int tzttxtnewcount = 0x7f0a0551;

		public static final int tzttxtnewprice = 0x7f0a054e;

		public static final int tzttxtprice = 0x7f0a053f;

		public static final int tzttxtsell1 = 0x7f0a0557;

		public static final int tzttxtsell2 = 0x7f0a055d;

		public static final int tzttxtsell3 = 0x7f0a0563;

		public static final int tzttxtsell4 = 0x7f0a0569;

		public static final int tzttxtsell5 = 0x7f0a056f;

		public static final int tzttxtstockname = 0x7f0a053e;

		public static final int tztupdowntext = 0x7f0a0671;

		public static final int tztusergallery = 0x7f0a06c5;

		public static final int tztviewhortech = 0x7f0a0784;

		public static final int tztviewprice = 0x7f0a0723;

		public static final int tztviewtech = 0x7f0a0782;

		public static final int tztviewtrend = 0x7f0a0783;

		public static final int tztyzzzlayout = 0x7f0a05c7;

		public static final int tztyzzzscroll = 0x7f0a05c6;

		public static final int tztzjnzlayout = 0x7f0a05d8;

		public static final int tztzjnzscroll = 0x7f0a05d7;

		public static final int umeng_socialize_action_comment_im = 0x7f0a078a;

		public static final int umeng_socialize_action_comment_tv = 0x7f0a078b;

		public static final int umeng_socialize_action_like_tv = 0x7f0a078f;

		public static final int umeng_socialize_action_pv_im = 0x7f0a0797;

		public static final int umeng_socialize_action_pv_tv = 0x7f0a0798;

		public static final int umeng_socialize_action_share_im = 0x7f0a0792;

		public static final int umeng_socialize_action_share_tv = 0x7f0a0793;

		public static final int umeng_socialize_action_user_center_im = 0x7f0a0795;

		public static final int umeng_socialize_action_user_center_tv = 0x7f0a0796;

		public static final int umeng_socialize_alert_body = 0x7f0a07a2;

		public static final int umeng_socialize_alert_button = 0x7f0a07a4;

		public static final int umeng_socialize_alert_footer = 0x7f0a07a3;

		public static final int umeng_socialize_avatar_imv = 0x7f0a079a;

		public static final int umeng_socialize_bind_cancel = 0x7f0a07ab;

		public static final int umeng_socialize_bind_douban = 0x7f0a07a9;

		public static final int umeng_socialize_bind_no_tip = 0x7f0a07aa;

		public static final int umeng_socialize_bind_qzone = 0x7f0a07a5;

		public static final int umeng_socialize_bind_renren = 0x7f0a07a8;

		public static final int umeng_socialize_bind_sina = 0x7f0a07a7;

		public static final int umeng_socialize_bind_tel = 0x7f0a07a6;

		public static final int umeng_socialize_comment_avatar = 0x7f0a07ae;

		public static final int umeng_socialize_comment_bt = 0x7f0a0789;

		public static final int umeng_socialize_comment_item = 0x7f0a07ac;

		public static final int umeng_socialize_comment_item_content = 0x7f0a07b0;

		public static final int umeng_socialize_comment_item_has_location = 0x7f0a07b2;

		public static final int umeng_socialize_comment_item_name = 0x7f0a07af;

		public static final int umeng_socialize_comment_item_profile_gp = 0x7f0a07ad;

		public static final int umeng_socialize_comment_item_time = 0x7f0a07b1;

		public static final int umeng_socialize_comment_list = 0x7f0a07bc;

		public static final int umeng_socialize_comment_list_progress = 0x7f0a07bd;

		public static final int umeng_socialize_comment_more_root = 0x7f0a07b6;

		public static final int umeng_socialize_comment_write = 0x7f0a07bb;

		public static final int umeng_socialize_content = 0x7f0a07b7;

		public static final int umeng_socialize_divider = 0x7f0a07ff;

		public static final int umeng_socialize_first_area = 0x7f0a07c3;

		public static final int umeng_socialize_first_area_title = 0x7f0a07c2;

		public static final int umeng_socialize_follow = 0x7f0a07cb;

		public static final int umeng_socialize_follow_check = 0x7f0a07cc;

		public static final int umeng_socialize_follow_layout = 0x7f0a07de;

		public static final int umeng_socialize_full_alert_dialog_divider = 0x7f0a07c9;

		public static final int umeng_socialize_full_alert_dialog_item_icon = 0x7f0a07c6;

		public static final int umeng_socialize_full_alert_dialog_item_status = 0x7f0a07c8;

		public static final int umeng_socialize_full_alert_dialog_item_text = 0x7f0a07c7;

		public static final int umeng_socialize_funcation_area = 0x7f0a0788;

		public static final int umeng_socialize_ic = 0x7f0a07f3;

		public static final int umeng_socialize_icon = 0x7f0a07fc;

		public static final int umeng_socialize_info = 0x7f0a07b5;

		public static final int umeng_socialize_like_bt = 0x7f0a078c;

		public static final int umeng_socialize_like_bt_progress = 0x7f0a0790;

		public static final int umeng_socialize_like_bt_show = 0x7f0a078d;

		public static final int umeng_socialize_like_icon = 0x7f0a078e;

		public static final int umeng_socialize_line_edit = 0x7f0a07ba;

		public static final int umeng_socialize_line_serach = 0x7f0a079c;

		public static final int umeng_socialize_load_error = 0x7f0a07f1;

		public static final int umeng_socialize_location_ic = 0x7f0a07d4;

		public static final int umeng_socialize_location_progressbar = 0x7f0a07d5;

		public static final int umeng_socialize_loginAddr = 0x7f0a07f8;

		public static final int umeng_socialize_loginButton = 0x7f0a07f7;

		public static final int umeng_socialize_loginNm = 0x7f0a07f5;

		public static final int umeng_socialize_login_switch = 0x7f0a07f6;

		public static final int umeng_socialize_map = 0x7f0a07b3;

		public static final int umeng_socialize_map_invisable = 0x7f0a07b4;

		public static final int umeng_socialize_msg = 0x7f0a07fd;

		public static final int umeng_socialize_pb = 0x7f0a07b9;

		public static final int umeng_socialize_post_comment_bottom_area = 0x7f0a07d0;

		public static final int umeng_socialize_post_comment_edittext = 0x7f0a07d7;

		public static final int umeng_socialize_post_comment_fetch_img = 0x7f0a07d1;

		public static final int umeng_socialize_post_comment_location = 0x7f0a07d2;

		public static final int umeng_socialize_post_comment_previewImg = 0x7f0a07d3;

		public static final int umeng_socialize_post_comment_titlebar = 0x7f0a07cf;

		public static final int umeng_socialize_post_cws_ic = 0x7f0a07d8;

		public static final int umeng_socialize_post_cws_selected = 0x7f0a07d9;

		public static final int umeng_socialize_post_fetch_image = 0x7f0a07dd;

		public static final int umeng_socialize_post_ws_area = 0x7f0a07d6;

		public static final int umeng_socialize_progress = 0x7f0a07a0;

		public static final int umeng_socialize_second_area = 0x7f0a07c5;

		public static final int umeng_socialize_second_area_title = 0x7f0a07c4;

		public static final int umeng_socialize_share_area = 0x7f0a07f9;

		public static final int umeng_socialize_share_at = 0x7f0a07e0;

		public static final int umeng_socialize_share_bottom_area = 0x7f0a07dc;

		public static final int umeng_socialize_share_bt = 0x7f0a0791;

		public static final int umeng_socialize_share_config_area = 0x7f0a07fb;

		public static final int umeng_socialize_share_edittext = 0x7f0a07e4;

		public static final int umeng_socialize_share_location = 0x7f0a07df;

		public static final int umeng_socialize_share_previewImg = 0x7f0a07e1;

		public static final int umeng_socialize_share_previewImg_progressbar = 0x7f0a07e3;

		public static final int umeng_socialize_share_previewImg_remove = 0x7f0a07e2;

		public static final int umeng_socialize_share_root = 0x7f0a07da;

		public static final int umeng_socialize_share_titlebar = 0x7f0a07db;

		public static final int umeng_socialize_share_tv = 0x7f0a07fa;

		public static final int umeng_socialize_share_word_num = 0x7f0a07e5;

		public static final int umeng_socialize_shareboard_image = 0x7f0a07e6;

		public static final int umeng_socialize_shareboard_pltform_name = 0x7f0a07e7;

		public static final int umeng_socialize_spinner_img = 0x7f0a07e8;

		public static final int umeng_socialize_spinner_txt = 0x7f0a07e9;

		public static final int umeng_socialize_text = 0x7f0a07b8;

		public static final int umeng_socialize_text_view = 0x7f0a079b;

		public static final int umeng_socialize_tipinfo = 0x7f0a07a1;

		public static final int umeng_socialize_title = 0x7f0a07c0;

		public static final int umeng_socialize_title_bar_leftBt = 0x7f0a07ea;

		public static final int umeng_socialize_title_bar_middleTv = 0x7f0a07eb;

		public static final int umeng_socialize_title_bar_middle_tab = 0x7f0a07ec;

		public static final int umeng_socialize_title_bar_rightBt = 0x7f0a07ef;

		public static final int umeng_socialize_title_bar_rightBt_progress = 0x7f0a07f0;

		public static final int umeng_socialize_title_middle_left = 0x7f0a07ed;

		public static final int umeng_socialize_title_middle_right = 0x7f0a07ee;

		public static final int umeng_socialize_title_tv = 0x7f0a07f4;

		public static final int umeng_socialize_titlebar = 0x7f0a07ca;

		public static final int umeng_socialize_toggle = 0x7f0a07fe;

		public static final int umeng_socialize_ucenter_info = 0x7f0a07f2;

		public static final int umeng_socialize_user_center_bt = 0x7f0a0794;

		public static final int umeng_xp_ScrollView = 0x7f0a07c1;

		public static final int unbind_or_unloginLayout = 0x7f0a0800;

		public static final int unread_msg_count = 0x7f0a025d;

		public static final int up_page = 0x7f0a0123;

		public static final int update_icon = 0x7f0a01eb;

		public static final int updownRate_chuangyeban = 0x7f0a02ef;

		public static final int updownRate_hushen300 = 0x7f0a02f7;

		public static final int updownRate_middlesmall_company = 0x7f0a02fb;

		public static final int updownRate_shanghai = 0x7f0a02e7;

		public static final int updownRate_shenzhen = 0x7f0a02eb;

		public static final int updownRate_shenzhenzong = 0x7f0a02f3;

		public static final int updown_chuangyeban = 0x7f0a02ee;

		public static final int updown_hushen300 = 0x7f0a02f6;

		public static final int updown_middlesmall_company = 0x7f0a02fa;

		public static final int updown_shanghai = 0x7f0a02e6;

		public static final int updown_shenzhen = 0x7f0a02ea;

		public static final int updown_shenzhenzong = 0x7f0a02f2;

		public static final int upomp_lthj_about_btn = 0x7f0a00a9;

		public static final int upomp_lthj_account_mange_btn = 0x7f0a002e;

		public static final int upomp_lthj_add_bankcard_btn = 0x7f0a0047;

		public static final int upomp_lthj_auto_welcome_btn = 0x7f0a00ae;

		public static final int upomp_lthj_bankcard_info_view = 0x7f0a001f;

		public static final int upomp_lthj_bankcard_listview = 0x7f0a0038;

		public static final int upomp_lthj_bankcard_listview_childicon = 0x7f0a00a2;

		public static final int upomp_lthj_bankcard_listview_childtv = 0x7f0a00a1;

		public static final int upomp_lthj_bind_number_view = 0x7f0a002f;

		public static final int upomp_lthj_bottom_line = 0x7f0a0002;

		public static final int upomp_lthj_build_no = 0x7f0a00aa;

		public static final int upomp_lthj_button_bankcard_manage = 0x7f0a0032;

		public static final int upomp_lthj_button_cancel = 0x7f0a001b;

		public static final int upomp_lthj_button_change_mobile = 0x7f0a0031;

		public static final int upomp_lthj_button_change_pwd = 0x7f0a0030;

		public static final int upomp_lthj_button_ok = 0x7f0a001a;

		public static final int upomp_lthj_card_menu_drop = 0x7f0a00a5;

		public static final int upomp_lthj_card_num_edit = 0x7f0a0016;

		public static final int upomp_lthj_confirm_pwd_input = 0x7f0a0033;

		public static final int upomp_lthj_container = 0x7f0a0001;

		public static final int upomp_lthj_cupsqid_tv = 0x7f0a0095;

		public static final int upomp_lthj_custominput_et = 0x7f0a000b;

		public static final int upomp_lthj_custominput_tv = 0x7f0a000a;

		public static final int upomp_lthj_cvn2_edit = 0x7f0a0017;

		public static final int upomp_lthj_cvn2_help = 0x7f0a00a7;

		public static final int upomp_lthj_cvn2_layout = 0x7f0a0024;

		public static final int upomp_lthj_date_edit = 0x7f0a0019;

		public static final int upomp_lthj_date_help = 0x7f0a00a8;

		public static final int upomp_lthj_date_layout = 0x7f0a0023;

		public static final int upomp_lthj_default_card = 0x7f0a0037;

		public static final int upomp_lthj_default_checkbox = 0x7f0a00a0;

		public static final int upomp_lthj_desc_line = 0x7f0a0093;

		public static final int upomp_lthj_dialog_message = 0x7f0a001e;

		public static final int upomp_lthj_dialog_progress = 0x7f0a001d;

		public static final int upomp_lthj_error_desc = 0x7f0a0098;

		public static final int upomp_lthj_forget_pwd = 0x7f0a0029;

		public static final int upomp_lthj_get_imgcode = 0x7f0a00b0;

		public static final int upomp_lthj_get_mac_btn = 0x7f0a0025;

		public static final int upomp_lthj_help_btn = 0x7f0a0040;

		public static final int upomp_lthj_homebackbutton = 0x7f0a0004;

		public static final int upomp_lthj_imgview_checkword = 0x7f0a0090;

		public static final int upomp_lthj_keyboardButtonNum = 0x7f0a0056;

		public static final int upomp_lthj_keyboard_button0 = 0x7f0a0052;

		public static final int upomp_lthj_keyboard_button1 = 0x7f0a0049;

		public static final int upomp_lthj_keyboard_button2 = 0x7f0a004a;

		public static final int upomp_lthj_keyboard_button3 = 0x7f0a004b;

		public static final int upomp_lthj_keyboard_button4 = 0x7f0a004c;

		public static final int upomp_lthj_keyboard_button5 = 0x7f0a004d;

		public static final int upomp_lthj_keyboard_button6 = 0x7f0a004e;

		public static final int upomp_lthj_keyboard_button7 = 0x7f0a004f;

		public static final int upomp_lthj_keyboard_button8 = 0x7f0a0050;

		public static final int upomp_lthj_keyboard_button9 = 0x7f0a0051;

		public static final int upomp_lthj_keyboard_buttonC = 0x7f0a0053;

		public static final int upomp_lthj_keyboard_buttonLetter = 0x7f0a0057;

		public static final int upomp_lthj_keyboard_buttonOK = 0x7f0a0054;

		public static final int upomp_lthj_keyboard_buttonSign = 0x7f0a0058;

		public static final int upomp_lthj_keyboard_button_a = 0x7f0a0059;

		public static final int upomp_lthj_keyboard_button_b = 0x7f0a005a;

		public static final int upomp_lthj_keyboard_button_c = 0x7f0a005b;

		public static final int upomp_lthj_keyboard_button_d = 0x7f0a005c;

		public static final int upomp_lthj_keyboard_button_e = 0x7f0a005d;

		public static final int upomp_lthj_keyboard_button_f = 0x7f0a005e;

		public static final int upomp_lthj_keyboard_button_g = 0x7f0a005f;

		public static final int upomp_lthj_keyboard_button_h = 0x7f0a0060;

		public static final int upomp_lthj_keyboard_button_i = 0x7f0a0061;

		public static final int upomp_lthj_keyboard_button_j = 0x7f0a0062;

		public static final int upomp_lthj_keyboard_button_k = 0x7f0a0063;

		public static final int upomp_lthj_keyboard_button_l = 0x7f0a0064;

		public static final int upomp_lthj_keyboard_button_m = 0x7f0a0065;

		public static final int upomp_lthj_keyboard_button_n = 0x7f0a0066;

		public static final int upomp_lthj_keyboard_button_o = 0x7f0a0067;

		public static final int upomp_lthj_keyboard_button_p = 0x7f0a0068;

		public static final int upomp_lthj_keyboard_button_q = 0x7f0a0069;

		public static final int upomp_lthj_keyboard_button_r = 0x7f0a006a;

		public static final int upomp_lthj_keyboard_button_s = 0x7f0a006b;

		public static final int upomp_lthj_keyboard_button_shift = 0x7f0a0073;

		public static final int upomp_lthj_keyboard_button_sign1 = 0x7f0a0074;

		public static final int upomp_lthj_keyboard_button_sign10 = 0x7f0a007d;

		public static final int upomp_lthj_keyboard_button_sign11 = 0x7f0a007e;

		public static final int upomp_lthj_keyboard_button_sign12 = 0x7f0a007f;

		public static final int upomp_lthj_keyboard_button_sign13 = 0x7f0a0080;

		public static final int upomp_lthj_keyboard_button_sign14 = 0x7f0a0081;

		public static final int upomp_lthj_keyboard_button_sign15 = 0x7f0a0082;

		public static final int upomp_lthj_keyboard_button_sign16 = 0x7f0a0083;

		public static final int upomp_lthj_keyboard_button_sign17 = 0x7f0a0084;

		public static final int upomp_lthj_keyboard_button_sign18 = 0x7f0a0085;

		public static final int upomp_lthj_keyboard_button_sign19 = 0x7f0a0086;

		public static final int upomp_lthj_keyboard_button_sign2 = 0x7f0a0075;

		public static final int upomp_lthj_keyboard_button_sign20 = 0x7f0a0087;

		public static final int upomp_lthj_keyboard_button_sign21 = 0x7f0a0088;

		public static final int upomp_lthj_keyboard_button_sign22 = 0x7f0a0089;

		public static final int upomp_lthj_keyboard_button_sign23 = 0x7f0a008a;

		public static final int upomp_lthj_keyboard_button_sign24 = 0x7f0a008b;

		public static final int upomp_lthj_keyboard_button_sign25 = 0x7f0a008c;

		public static final int upomp_lthj_keyboard_button_sign3 = 0x7f0a0076;

		public static final int upomp_lthj_keyboard_button_sign4 = 0x7f0a0077;

		public static final int upomp_lthj_keyboard_button_sign5 = 0x7f0a0078;

		public static final int upomp_lthj_keyboard_button_sign6 = 0x7f0a0079;

		public static final int upomp_lthj_keyboard_button_sign7 = 0x7f0a007a;

		public static final int upomp_lthj_keyboard_button_sign8 = 0x7f0a007b;

		public static final int upomp_lthj_keyboard_button_sign9 = 0x7f0a007c;

		public static final int upomp_lthj_keyboard_button_signnext = 0x7f0a008d;

		public static final int upomp_lthj_keyboard_button_t = 0x7f0a006c;

		public static final int upomp_lthj_keyboard_button_u = 0x7f0a006d;

		public static final int upomp_lthj_keyboard_button_v = 0x7f0a006e;

		public static final int upomp_lthj_keyboard_button_w = 0x7f0a006f;

		public static final int upomp_lthj_keyboard_button_x = 0x7f0a0070;

		public static final int upomp_lthj_keyboard_button_y = 0x7f0a0071;

		public static final int upomp_lthj_keyboard_button_z = 0x7f0a0072;

		public static final int upomp_lthj_keyboard_editText = 0x7f0a0055;

		public static final int upomp_lthj_keyboard_layoutRight = 0x7f0a0048;

		public static final int upomp_lthj_keyboard_title = 0x7f0a008e;

		public static final int upomp_lthj_keyboard_view = 0x7f0a008f;

		public static final int upomp_lthj_lineframe_image = 0x7f0a0005;

		public static final int upomp_lthj_lineframe_title = 0x7f0a0006;

		public static final int upomp_lthj_lineframe_tv = 0x7f0a0007;

		public static final int upomp_lthj_list_openview = 0x7f0a003a;

		public static final int upomp_lthj_macprompt = 0x7f0a0026;

		public static final int upomp_lthj_merchant_tv = 0x7f0a000c;

		public static final int upomp_lthj_mobile_num_edit = 0x7f0a0015;

		public static final int upomp_lthj_mobile_number_view = 0x7f0a0020;

		public static final int upomp_lthj_mobilemac_edit = 0x7f0a001c;

		public static final int upomp_lthj_myinfo_view = 0x7f0a00ab;

		public static final int upomp_lthj_new_mobilenum_edit = 0x7f0a0036;

		public static final int upomp_lthj_new_pwd_input = 0x7f0a0034;

		public static final int upomp_lthj_next_btn = 0x7f0a0009;

		public static final int upomp_lthj_no_card_layout = 0x7f0a00a3;

		public static final int upomp_lthj_old_pwd_input = 0x7f0a0035;

		public static final int upomp_lthj_orderamt_tv = 0x7f0a000d;

		public static final int upomp_lthj_orderno_row = 0x7f0a0014;

		public static final int upomp_lthj_orderno_tv = 0x7f0a000e;

		public static final int upomp_lthj_ordertime_tv = 0x7f0a000f;

		public static final int upomp_lthj_password_edit = 0x7f0a002b;

		public static final int upomp_lthj_pay_desc = 0x7f0a0094;

		public static final int upomp_lthj_pay_state = 0x7f0a0092;

		public static final int upomp_lthj_pin_edit = 0x7f0a0018;

		public static final int upomp_lthj_pin_layout = 0x7f0a0022;

		public static final int upomp_lthj_progress = 0x7f0a0091;

		public static final int upomp_lthj_quickpaycard_layout = 0x7f0a00a4;

		public static final int upomp_lthj_refrush_btn = 0x7f0a009f;

		public static final int upomp_lthj_reg_pro_btn = 0x7f0a00ac;

		public static final int upomp_lthj_reg_prompt = 0x7f0a0099;

		public static final int upomp_lthj_rel_above_bottom = 0x7f0a00af;

		public static final int upomp_lthj_relative_arrows = 0x7f0a0039;

		public static final int upomp_lthj_relative_toleft = 0x7f0a00b1;

		public static final int upomp_lthj_safe_ask_drop = 0x7f0a00a6;

		public static final int upomp_lthj_safe_ask_view = 0x7f0a0096;

		public static final int upomp_lthj_safe_asw_view = 0x7f0a0097;

		public static final int upomp_lthj_safe_prompt_view = 0x7f0a0021;

		public static final int upomp_lthj_savecard_listview = 0x7f0a003f;

		public static final int upomp_lthj_splash_seekbar = 0x7f0a0011;

		public static final int upomp_lthj_state_view = 0x7f0a009a;

	}

}
