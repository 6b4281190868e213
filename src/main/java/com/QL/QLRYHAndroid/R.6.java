package com.QL.QLRYHAndroid;

// Resource identifiers for menus, raw files and strings.
public final class R {
    public static final class menu {
    	public static final int tztinfolistmenu=0x7f0c000b;
		public static final int tztjydetailmenu=0x7f0c000c;
		public static final int tztjyquerymenu=0x7f0c000d;
		public static final int tztquickbuysell=0x7f0c000e;
		public static final int tztreporttablemenu=0x7f0c000f;
		public static final int tztsellbuy=0x7f0c0010;
		public static final int tztyesnomenu=0x7f0c0011;
		public static final int tztyesquerymenu=0x7f0c0012;

		public static final int tzt_jyquery_newuser=0x7f0c0004;
		public static final int tztactivitytztbasemenu=0x7f0c0005;
		public static final int tztactivitytztbasemenu_newprice=0x7f0c0006;
		public static final int tztactivitytztbasemenu_tech=0x7f0c0007;
		public static final int tztactivitytztbasemenu_trend=0x7f0c0008;
		public static final int tztfundquerymenu=0x7f0c0009;
		public static final int tztinfocotentmenu=0x7f0c000a;
    	public static final int menu_k_line=0x7f0c0000;
		public static final int menu_min_line=0x7f0c0001;
		public static final int menu_stk_quo=0x7f0c0002;
		public static final int menu_stk_self=0x7f0c0003;
    }
    public static final class raw {
        public static final int shake_sound = 0x7f050000;

        public static final int upomp_lthj_authsupport = 0x7f050001;
        public static final int upomp_lthj_config_formal = 0x7f050002;
        public static final int upomp_lthj_config_test = 0x7f050003;
        public static final int upomp_lthj_quicksupport = 0x7f050004;
    }
   public static final class string {
        public static final int app_name = 0x7f080057;
        public static final int hello = 0x7f080056;
        public static final int snake_layout_text_text=0x7f080103;
        public static final int login_server_addr=0x7f080104;
        public static final int login_user_account=0x7f080105;
        public static final int login_user_password=0x7f080106;
        public static final int login_save_password=0x7f080107;
        public static final int	login_btn_login=0x7f080108;
		public static final int login_btn_visitor_login=0x7f080109;
		public static final int login_btn_free_register=0x7f08010a;
		public static final int COMMAND_DELETE=0x7f08010b;
    	public static final int COMMAND_DELETEALL=0x7f08010c;
    	public static final int COMMAND_SEARCH=0x7f08010d;
    	public static final int COMMAND_SEARCHCLOSE=0x7f08010e;
    	public static final int COMMAND_SEARCH_ABC=0x7f08010f;
    	public static final int COMMAND_SEARCH_123=0x7f080110;
    	public static final int back=0x7f080115;
    	public static final int save=0x7f080113;
    	public static final int cancel=0x7f080114;
    	public static final int confirm=0x7f080112;
    	public static final int delete=0x7f080118;
    	public static final int logout=0x7f080116;
    	public static final int out=0x7f080117;
    	public static final int old_password=0x7f080135;
    	public static final int new_password=0x7f080136;
    	public static final int new_password1=0x7f080137;
    	public static final int success=0x7f080138;
    	public static final int error=0x7f080139;
    	public static final int is_not_null=0x7f080145;
    	public static final int selected_name=0x7f08011c;
    	public static final int plate_trade_title=0x7f080119;
    	public static final int plate_concept_title=0x7f08011a;
    	public static final int plate_area_title=0x7f08011b;
    	public static final int exist_plate=0x7f08011d;
    	public static final int system_index_title=0x7f08011e;
    	public static final int parameter_title=0x7f08011f;
    	public static final int macd_title=0x7f080128;
    	public static final int kdj_title=0x7f08012c;
    	public static final int rsi_title=0x7f080130;
    	public static final int rsi_r=0x7f080131;
    	public static final int rsi_s=0x7f080132;
    	public static final int rsi_i=0x7f080133;
    	public static final int kdj_k=0x7f08012d;
    	public static final int kdj_d=0x7f08012e;
    	public static final int kdj_j=0x7f08012f;
    	public static final int set_k_line_title=0x7f080123;
    	public static final int k_count=0x7f080124;
    	public static final int	menu_hurdle_place=0x7f0801b1;
		public static final int	menu_index=0x7f0801b2;
		public static final int	menu_optional_setting=0x7f0801b3;
		public static final int	menu_password=0x7f0801b4;
		public static final int	menu_quit=0x7f0801c4;
		public static final int	menu_top=0x7f0801b8;
		public static final int	menu_or=0x7f0801b9;
		public static final int	menu_decline=0x7f0801ba;
		public static final int	menu_vol_share=0x7f0801bb;
		public static final int	menu_amt=0x7f0801bc;
		public static final int	menu_optional_stk=0x7f0801bd;
		public static final int	menu_minute_hour=0x7f0801be;
		public static final int	menu_k_line=0x7f0801c0;
		public static final int	menu_grail_index=0x7f0801bf;
		public static final int	menu_add_stk=0x7f0801c1;
		public static final int	menu_del_stk=0x7f0801c2;
		public static final int	menu_query_stk=0x7f0801c3;
		public static final int	menu_k_index=0x7f0801c5;
		public static final int	menu_k_vol=0x7f0801c6;
		public static final int	menu_k_rsi=0x7f0801c7;
		public static final int	menu_k_kdj=0x7f0801c8;
		public static final int	menu_k_macd=0x7f0801c9;
		public static final int	menu_k_his=0x7f0801ca;
		public static final int	menu_k_day=0x7f0801cb;
		public static final int	menu_k_week=0x7f0801cc;
		public static final int	menu_k_month=0x7f0801cd;
		public static final int	menu_k_fq=0x7f0801ce;
		public static final int	menu_k_xqfq=0x7f0801cf;
		public static final int	menu_k_xhfq=0x7f0801d0;
		public static final int	menu_k_bufq=0x7f0801d1;
		public static final int	tool_home=0x7f0801d2;
		public static final int	tool_free=0x7f0801d3;
		public static final int	tool_market_index=0x7f0801d4;
		public static final int	tool_trade=0x7f0801d5;
		public static final int	tool_concept=0x7f0801d6;
		public static final int	tool_area=0x7f0801d7;
		public static final int	tool_plate=0x7f0801d8;
		public static final int	tool_minute_hour=0x7f0801d9;
		public static final int	tool_k_line=0x7f0801da;
		public static final int	tool_add_selected=0x7f0801db;
		public static final int	tool_query_stock=0x7f0801dc;
		public static final int	tool_point=0x7f0801dd;
		public static final int	tool_than=0x7f0801de;
		public static final int	tool_price=0x7f0801df;
		public static final int	tool_best=0x7f0801e0;
		public static final int	tool_min=0x7f0801e1;
		public static final int menu_axisChanged=0x7f0801e2;
		public static final int market=0x7f0801e5;
		public static final int news=0x7f0801e6;
		public static final int products=0x7f0801e7;
		public static final int	dre=0x7f0801e8;
		public static final int	change_account=0x7f0801e9;
		public static final int	stk_code=0x7f080165;
		public static final int	stk_name=0x7f080164;
		public static final int	stk_bid=0x7f080166;
		public static final int	stk_optmbidvol=0x7f080167;
		public static final int	stk_optmasked=0x7f080168;
		public static final int	stk_optmaskedvol=0x7f080169;
		public static final int	stk_exec_min_time=0x7f08016a;
		public static final int	stk_exec_last=0x7f08016b;
		public static final int	stk_exec_vol=0x7f08016c;
		public static final int	stk_exec_min_amt=0x7f08016d;
		public static final int	stk_exec_rec_time=0x7f08016e;
		public static final int	stk_exec_rec_vol=0x7f080170;
		public static final int	stk_exec_rec_last=0x7f08016f;
		public static final int	stk_last=0x7f080171;
		public static final int	stk_average=0x7f080172;
		public static final int	stk_change=0x7f080173;
		public static final int	stk_vol_share=0x7f080174;
		public static final int	stk_change_percentage=0x7f080175;
		public static final int	stk_open=0x7f080176;
		public static final int	stk_vol=0x7f080177;
		public static final int	stk_high=0x7f080178;
		public static final int	stk_low=0x7f08017a;
		public static final int	stk_difvol=0x7f080179;
		public static final int	stk_amt=0x7f08017b;
		public static final int	stk_vol_than=0x7f08017c;
		public static final int	stk_upstop=0x7f08017d;
		public static final int	stk_dnstop=0x7f08017e;
		public static final int	stk_in_vol=0x7f08017f;
		public static final int	stk_out_vol=0x7f080180;
		
		public static final int myservice=0x7f0801e4;
		public static final int market_1=0x7f080181;
		public static final int market_2=0x7f080182;
		public static final int progress_getdata=0x7f0801e3;
		public static final int load_data=0x7f0801ee;
		public static final int load_data_online=0x7f0801ef;
		public static final int pull_to_refresh_last_update=0x7f0801f0;
		public static final int pull_to_refresh_release_label=0x7f08001c;
		public static final int pull_to_refresh_footer_pull_label=0x7f0801f2;
		public static final int pull_to_refresh_footer_refreshing_label=0x7f0801f3;
		public static final int app_cancel=0x7f0801ec;
		public static final int app_send=0x7f0801ed;
		public static final int app_back=0x7f0801eb;
		public static final int app_ok=0x7f0801ea;
		public static final int app_list_header_refresh_down=0x7f0801f4;
		public static final int app_list_header_refresh_up=0x7f0801f6;
		public static final int app_list_header_refreshing=0x7f0801f5;
		public static final int app_list_footer_loading=0x7f0801f7;
		public static final int app_list_header_refresh_last_update=0x7f0801f8;
		public static final int app_list_footer_more=0x7f0801f9;
		public static final int app_list_footer_more_ing=0x7f0801fa;
		public static final int app_list_footer_more_over=0x7f0801fb;
		public static final int	choose_stk_code=0x7f080149;
		public static final int add_stk_code_success=0x7f08014c;
		public static final int add_stk_code_error=0x7f08014d;
		public static final int	rqt_gateway_data_error=0x7f08014e;
		public static final int add_selected_success=0x7f080150;
		public static final int add_selected_error=0x7f080151;
		public static final int	selected_is_exist=0x7f08014f;
		public static final int	selected_stk_is_null=0x7f080152;
		public static final int	open_session_error=0x7f080153;
		public static final int dialog_delete_selected=0x7f080159;
		public static final int	dialog_down_data_message=0x7f08015b;
		public static final int dialog_down_data_title=0x7f08015a;
		public static final int dialog_down_plate_title=0x7f08015c;
		public static final int dialog_open_session_error=0x7f08015d;
		public static final int dialog_is_restart_session=0x7f08015e;
		public static final int dialog_user_restart_login=0x7f08015f;
		public static final int dialog_connecting_failed=0x7f080160;
		public static final int	rqt_stk_exec_rec_error=0x7f080161;
		public static final int	start_rtquo_error=0x7f080162;
		public static final int start_rqt_stock_filter_error=0x7f080163;
		public static final int dre_layout=0x7f080208;
		public static final int f10_layout=0x7f08020e;
		public static final int hangye_layout=0x7f08020f;
		public static final int kline_layout=0x7f08020d;
		public static final int market_layout=0x7f080204;
		public static final int menulist_layout=0x7f080205;
		public static final int myaccount_layout=0x7f080200;
		public static final int mynews_layout=0x7f0801ff;
		public static final int myservice_layout=0x7f0801fc;
		public static final int mystockedit_layout=0x7f0801fe;
		public static final int news_layout=0x7f080206;
		public static final int products_layout=0x7f080207;
		public static final int search_layout=0x7f080209;
		public static final int searchitem_layout=0x7f08020a;
		public static final int stock_search = 0x7f080195;
		public static final int stock_shen = 0x7f080197;
		
		public static final int bind_fenghuotai=0x7f080222;
		public static final int bind_accountcheck=0x7f080221;
		public static final int bind_chicang=0x7f080220;
		public static final int timedivision_layout=0x7f08020c;
		
		public static final int kdj_k_not_null=0x7f080146;
		public static final int	kdj_d_not_null=0x7f080147;
		public static final int	kdj_j_not_null=0x7f080148;
		public static final int	rsi_r_not_null=0x7f080142;
		public static final int	rsi_i_not_null=0x7f080144;
		public static final int	rsi_s_not_null=0x7f080143;
		public static final int	selected_name_not_null=0x7f08013a;
		public static final int	macd_macd_not_null=0x7f08013d;
		public static final int	macd_dea_not_null=0x7f08013c;
		public static final int	macd_dif_not_null=0x7f08013b;
		public static final int	macd_dif=0x7f080129;
		public static final int	macd_dea=0x7f08012a;
		public static final int ma1=0x7f080121;
		public static final int	ma2=0x7f080122;
		public static final int	ma_ma1_not_null=0x7f08013e;
		public static final int	ma_ma2_not_null=0x7f08013f;
		public static final int	ma_title=0x7f080120;
		
		public static final int stock_id=0x7f080190;
		public static final int stock_py=0x7f080191;
		public static final int stock_name=0x7f080192;
		public static final int stock_result_title=0x7f080193;
		public static final int stock_result_id=0x7f080194;
		public static final int stock_hu=0x7f080196;
		public static final int stock_back=0x7f080198;
		public static final int stocklist_layout=0x7f080203;
		public static final int topbarcommon_layout=0x7f080202;
		public static final int menucommon_layout=0x7f080201;
		public static final int stockrankinglist_layout=0x7f0801fd;
		public static final int	about_ryh_info=0x7f080218;
		public static final int	about_ryh_website=0x7f080219;
		public static final int	about_ryh_tel=0x7f08021a;
		public static final int	about_ryh_copyright=0x7f08021b;
		
		public static final int menu_plate_trade=0x7f0801b5;
		public static final int menu_plate_concept=0x7f0801b6;
		public static final int menu_plate_area=0x7f0801b7;
		public static final int stocklisthead_layout=0x7f080210;
		public static final int stocklistitem_layout=0x7f080211;


		public static final int rtquo_user_acci=0x7f0801a0;


		public static final int rtquo_login_type=0x7f0801a2;


		public static final int session_user_account=0x7f080199;


		public static final int session_timeout=0x7f08019c;


		public static final int session_alive_time=0x7f08019d;


		public static final int login_url=0x7f0801a6;


		public static final int session_port=0x7f08019b;


		public static final int session_user_pwd=0x7f08019a;


		public static final int stock_list=0x7f080212;


		public static final int login_brokerId=0x7f0801a4;


		public static final int login_byLoginType=0x7f0801a3;


		public static final int login_apType=0x7f0801a5;


		public static final int login_recommand=0x7f08022b;


		public static final int forget_pass=0x7f080228;


		public static final int connected_account=0x7f08021c;


		public static final int exclusive_login=0x7f08021f;


		public static final int no_zixuan=0x7f080223;


		public static final int time_out=0x7f080224;


		public static final int order=0x7f080225;


		public static final int order_account=0x7f080226;


		public static final int order_success=0x7f080227;


		public static final int partnerHint=0x7f08022d;


		public static final int sellerHint=0x7f08022e;


		public static final int out_trade_noHint=0x7f08022f;


		public static final int subjectHint=0x7f080230;


		public static final int bodyHint=0x7f080231;


		public static final int total_feeHint=0x7f080232;


		public static final int notify_urlHint=0x7f080233;


		public static final int charsetHint=0x7f080234;


		public static final int signTypeHint=0x7f080235;


		public static final int confirm_install_hint=0x7f080236;


		public static final int confirm_install=0x7f080237;


		public static final int check_sign_failed=0x7f08023a;


		public static final int title=0x7f080183;


		public static final int Cancel=0x7f080239;


		public static final int Ensure=0x7f080238;


		public static final int main_menu_login=0x7f08023b;


		public static final int main_menu_myinfo=0x7f08023c;


		public static final int main_menu_software=0x7f08023d;


		public static final int fenxiang=0x7f08023e;


		public static final int errcode_success=0x7f08023f;


		public static final int errcode_cancel=0x7f080240;


		public static final int errcode_deny=0x7f080241;


		public static final int errcode_unknown=0x7f080242;


		public static final int com_facebook_dialogloginactivity_ok_button=0x7f080000;


		public static final int com_facebook_loginview_log_in_button=0x7f080002;


		public static final int com_facebook_loginview_logged_in_as=0x7f080003;


		public static final int com_facebook_loginview_logged_in_using_facebook=0x7f080004;


		public static final int com_facebook_loginview_log_out_button=0x7f080001;


		public static final int com_facebook_loginview_log_out_action=0x7f080005;


		public static final int com_facebook_loginview_cancel_action=0x7f080006;


		public static final int com_facebook_logo_content_description=0x7f080007;


		public static final int com_facebook_usersettingsfragment_log_in_button=0x7f080008;


		public static final int com_facebook_usersettingsfragment_logged_in=0x7f080009;


		public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f08000a;


		public static final int com_facebook_placepicker_subtitle_format=0x7f08000b;


		public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f08000c;


		public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f08000d;


		public static final int com_facebook_picker_done_button_text=0x7f08000e;


		public static final int com_facebook_choose_friends=0x7f08000f;


		public static final int com_facebook_nearby=0x7f080010;


		public static final int com_facebook_internet_permission_error_title=0x7f080011;


		public static final int com_facebook_internet_permission_error_message=0x7f080012;


		public static final int com_facebook_requesterror_web_login=0x7f080013;


		public static final int com_facebook_requesterror_relogin=0x7f080014;


		public static final int com_facebook_requesterror_password_changed=0x7f080015;


		public static final int com_facebook_requesterror_reconnect=0x7f080016;


		public static final int com_facebook_requesterror_permissions=0x7f080017;


		public static final int com_facebook_loading=0x7f080055;


		public static final int remote_call_failed=0x7f08022a;


		public static final int tzt_fs_sz=0x7f080275;


		public static final int tzt_fs_keymodel=0x7f080276;


		public static final int tzt_fs_leftprice=0x7f080277;


		public static final int tzt_fs_clock=0x7f080278;


		public static final int tzt_fs_jishu=0x7f080279;


		public static final int tzt_fs_comcount=0x7f08027a;


		public static final int tzt_fs_titlefont=0x7f08027b;


		public static final int tzt_fs_font=0x7f08027c;


		public static final int tzt_fs_leftkedu=0x7f08027d;


		public static final int tzt_fs_kxfuquan=0x7f08027e;


		public static final int tzt_fs_rzlog=0x7f08027f;


		public static final int tzt_fs_zhutui=0x7f080280;


		public static final int tzt_color_sz=0x7f080286;


		public static final int tzt_col_text=0x7f080289;


		public static final int tzt_col_rixianxy=0x7f080287;


		public static final int tzt_col_rixiantext=0x7f080288;


		public static final int tzt_col_shzh=0x7f08028a;


		public static final int tzt_col_xiadie=0x7f08028b;


		public static final int tzt_col_title=0x7f08028c;


		public static final int tzt_col_tabxian=0x7f08028d;


		public static final int tzt_col_back=0x7f08028e;


		public static final int tzt_col_traceback=0x7f08028f;


		public static final int tzt_col_pingpan=0x7f080290;


		public static final int tzt_col_buy=0x7f080291;


		public static final int tzt_col_sell=0x7f080292;


		public static final int tzt_col_fsprice=0x7f080293;


		public static final int tzt_col_zoushi=0x7f080294;


		public static final int tzt_col_fscenter=0x7f080295;


		public static final int tzt_col_fsdibu=0x7f080296;


		public static final int tzt_col_comxy=0x7f080297;


		public static final int tzt_col_zbjx1=0x7f080298;


		public static final int tzt_col_zbjx2=0x7f080299;


		public static final int tzt_col_zbjx3=0x7f08029a;


		public static final int tzt_col_zbjx4=0x7f08029b;


		public static final int tzt_col_zbjx5=0x7f08029c;


		public static final int tzt_col_neibuback=0x7f08029d;


		public static final int tzt_col_neibubk=0x7f08029e;


		public static final int tzt_col_kxtc=0x7f08029f;


		public static final int tzt_col_jine=0x7f0802a0;


		public static final int tzt_col_xs=0x7f0802a1;


		public static final int tzt_col_zs=0x7f0802a2;


		public static final int tztKeyboard=0x7f080258;


		public static final int tzt_accountkind=0x7f08025c;


		public static final int tzt_jjcompany=0x7f08026a;


		public static final int tzt_jjtype=0x7f08026b;


		public static final int tzt_fundfhfs=0x7f08026c;


		public static final int tzt_fundopen=0x7f08026d;


		public static final int tzt_currency=0x7f08026e;


		public static final int tzt_bank=0x7f08026f;


		public static final int tzt_cancle=0x7f080273;


		public static final int tzt_ok=0x7f080272;


		public static final int tzt_CompanyInfo_head=0x7f080244;


		public static final int tzt_CompanyInfo_UserTitle=0x7f080245;


		public static final int tzt_CompanyInfo_NameTitle=0x7f080246;


		public static final int tzt_CompanyInfo_NameNumTitle=0x7f080247;


		public static final int tzt_CompanyInfo_InNameNumTitle=0x7f080248;


		public static final int tzt_CompanyInfo_User=0x7f080249;


		public static final int tzt_CompanyInfo_Name=0x7f08024a;


		public static final int tzt_CompanyInfo_NameWhite=0x7f08024b;


		public static final int tzt_CompanyInfo_KeFu=0x7f08024c;


		public static final int tzt_CompanyInfo_PhoneNet=0x7f08024d;


		public static final int tzt_CompanyInfo_Phone=0x7f08024e;


		public static final int tzt_CompanyInfo_Href=0x7f08024f;


		public static final int tzt_CompanyInfo_HrefUrl=0x7f080250;


		public static final int tzt_CompanyInfo_SkypeInfo=0x7f080251;


		public static final int tzt_CompanyInfo_SkypeInfo1=0x7f080252;


		public static final int tzt_CompanyInfo_SkypeInfo2=0x7f080253;


		public static final int tzt_CompanyInfo_Notice=0x7f080254;


		public static final int tzt_CompanyInfo_Notice1=0x7f080255;


		public static final int tzt_CompanyInfo_Notice2=0x7f080256;


		public static final int tzt_CompanyInfo_Notice3=0x7f080257;


		public static final int tzt_ci_spinner_title1=0x7f0802b1;


		public static final int tzt_ci_spinner_title2=0x7f0802b2;


		public static final int tzt_button_ok=0x7f0802b3;


		public static final int tzt_button_cancel=0x7f0802b4;


		public static final int tzt_addservice=0x7f0802a9;


		public static final int tzt_addduankou=0x7f0802aa;


		public static final int tzt_addfaild=0x7f0802ab;


		public static final int tzt_addfaildformat=0x7f0802ac;


		public static final int tzt_addfaildycz=0x7f0802ad;


		public static final int activity_remote_service_binding=0x7f080229;


		public static final int btn_1=0x7f080184;


		public static final int btn_2=0x7f080185;


		public static final int btn_3=0x7f080186;


		public static final int btn_4=0x7f080187;


		public static final int btn_5=0x7f080188;


		public static final int btn_6=0x7f080189;


		public static final int btn_7=0x7f08018a;


		public static final int btn_8=0x7f08018b;


		public static final int btn_9=0x7f08018c;


		public static final int btn_10=0x7f08018d;


		public static final int btn_11=0x7f08018e;


		public static final int btn_12=0x7f08018f;


		public static final int connectFenghuotai=0x7f08021e;


		public static final int connectTijian=0x7f08021d;


		public static final int default_selected_value=0x7f0801ac;


		public static final int gateway_ap_type=0x7f0801ab;


		public static final int gateway_server_ip=0x7f0801a9;


		public static final int gateway_setup_group_id=0x7f0801aa;


		public static final int guest_account=0x7f08019e;


		public static final int guest_account_pwd=0x7f08019f;


		public static final int home=0x7f0801b0;


		public static final int macd=0x7f08012b;


		public static final int mode_lose_prefix=0x7f080101;


		public static final int mode_lose_suffix=0x7f080102;


		public static final int mode_pause=0x7f080100;


		public static final int mode_ready=0x7f0800ff;


		public static final int pull_to_refresh_footer_release_label=0x7f0801f1;


		public static final int pull_to_refresh_pull_label=0x7f08001b;


		public static final int pull_to_refresh_refreshing_label=0x7f08001d;


		public static final int pull_to_refresh_tap_label=0x7f08001e;


		public static final int rtquo_brokerid=0x7f0801a1;


		public static final int selected_1=0x7f0801ad;


		public static final int selected_2=0x7f0801ae;


		public static final int selected_3=0x7f0801af;


		public static final int timeimage_layout=0x7f08020b;


		public static final int tztFundCompany=0x7f0802b8;


		public static final int tztZjFundCode=0x7f0802b7;


		public static final int tzt_qslist=0x7f08025a;
   }
}
