package com.QL.QLRYHAndroid;

public final class R {


	public static final class styleable {
		public static final int TileView_tileSize = 0;
		public static final int[] TileViewAttributes = { 0x7f010000 };

	}

	public static final class style {
		public static final int AlipayInputLongNameText320x480 = 0x7f05005c;
		public static final int AlipayInputCanvas320x480 = 0x7f050059;
		public static final int AlipayInputContentText320x480 = 0x7f05005e;
		public static final int AlipayDealQueryContentText320x480 = 0x7f05005f;
		public static final int AlipayNormalText320x480 = 0x7f050060;
		public static final int AlipayListInfoMoneyText320x480 = 0x7f050061;
		public static final int AlipayListInfoCenterText320x480 = 0x7f050062;
		public static final int AlipayListInfoLineText320x480 = 0x7f050063;
		public static final int AlipayMoneyUnit320x480 = 0x7f050064;
		public static final int AlipayEditText320x480 = 0x7f050067;
		public static final int AlipayInputEditText320x480 = 0x7f050065;
		public static final int AlipayLoginPasswordInputEditText320x480 = 0x7f050066;
		public static final int AlipayMoneyInputEditText320x480 = 0x7f050068;
		public static final int AlipayNormalButtonStyle320x480 = 0x7f050069;
		public static final int AlipayRadioButtonStyle320x480 = 0x7f05006a;
		public static final int AlipayInfoText320x480 = 0x7f05006b;
		public static final int InfoText320x480 = 0x7f05005b;
		public static final int InputLongNameBeforeEditText320x480 = 0x7f05005d;
		public static final int InputLongNameTextBeforeEdit320x480 = 0x7f05005a;
		public static final int Transparent = 0x7f050057;
		public static final int listViewStyle = 0x7f050036;
		public static final int AppTheme = 0x7f050035;
		
		
		/**
		 * UPOMP
		 */
		public static final int upomp_lthj_layout_width_height_ff = 0x7f050013;
		public static final int upomp_lthj_layout_width_height_fw = 0x7f050014;
		public static final int upomp_lthj_layout_width_height_ww = 0x7f050015;
		public static final int upomp_lthj_layout_width_height_wf = 0x7f050016;
		public static final int upomp_lthj_layout_padding = 0x7f050017;
		public static final int upomp_lthj_input_layout = 0x7f050018;
		public static final int upomp_lthj_input_edittext = 0x7f050019;
		public static final int upomp_lthj_info_layout = 0x7f05001a;
		public static final int upomp_lthj_info_textview = 0x7f05001b;
		public static final int upomp_lthj_about_textview = 0x7f05001c;
		public static final int upomp_lthj_about_item = 0x7f05001d;
		public static final int upomp_lthj_tablelayout = 0x7f05001e;
		public static final int upomp_lthj_tablerow = 0x7f05001f;
		public static final int upomp_lthj_input_help_btn = 0x7f050020;
		public static final int upomp_lthj_verifycode_btn = 0x7f050021;
		public static final int upomp_lthj_button_big_single = 0x7f050022;
		public static final int upomp_lthj_comstominput = 0x7f050023;
		public static final int upomp_lthj_rowline = 0x7f050024;
		public static final int upomp_lthj_light_blue_btn = 0x7f050025;
		public static final int upomp_lthj_watermark = 0x7f050026;
		public static final int upomp_lthj_dialog_content = 0x7f050027;
		public static final int upomp_lthj_dialog_icon = 0x7f050028;
		public static final int upomp_lthj_dialog_button = 0x7f050029;
		public static final int upomp_lthj_common_dialog = 0x7f05002b;
		public static final int upomp_lthj_button_light_blue = 0x7f05002c;
		
		public static final int scrshot_dlg_style = 0x7f050000;
		public static final int lan_DialogWindowAnim = 0x7f050001;
		public static final int snapshotDialogWindowAnim = 0x7f050002;
		public static final int notitleDialog = 0x7f050003;
		public static final int Dialog_Fullscreen = 0x7f050004;
		public static final int Notitle_Fullscreen = 0x7f050005;
		public static final int Theme_UMDialog = 0x7f05000e;
		public static final int Theme_UMDefault = 0x7f05000f;

		public static final int button_height = 0x7f05004f;
		public static final int button_height_margin = 0x7f050050;
		public static final int exclusive_viewpager_button_height = 0x7f050051;
		public static final int image = 0x7f05004e;
		public static final int normal_textSize = 0x7f05004b;
		public static final int small_textSize = 0x7f05004c;
		public static final int normal_textSize_margin = 0x7f05004d;
		public static final int custom_button = 0x7f050052;
		public static final int item_margin = 0x7f050053;
		public static final int item_inner_margin = 0x7f050054;
		public static final int item_inner_padding = 0x7f050055;
		public static final int dialog = 0x7f050056;
		public static final int spinner_style = 0x7f050058;
		public static final int upomp_lthj_drop_button = 0x7f05002a;
		public static final int upomp_lthj_right_arrows = 0x7f05002d;
		public static final int upomp_lthj_lineframe_icon = 0x7f05002e;
		public static final int upomp_lthj_scrollview_big = 0x7f05002f;
		public static final int upomp_lthj_keyboard_radio = 0x7f050030;
		public static final int upomp_lthj_keyboard_dialog = 0x7f050031;
		public static final int upomp_lthj_dialog_tv = 0x7f050032;
		public static final int upomp_lthj_dialog = 0x7f050033;
		public static final int upomp_lthj_checkbox = 0x7f050034;

		public static final int top_leftButtonMargin = 0x7f050049;
		public static final int top_rightButtonMargin = 0x7f05004a;
		public static final int top_titleTextSize = 0x7f050048;
		public static final int top_titleHeight = 0x7f050047;
		public static final int main_tab_bottom = 0x7f050037;

		public static final int marginTLR = 0x7f050041;
		public static final int marginTLR_Big = 0x7f050042;
		public static final int marginT = 0x7f050043;
		public static final int marginLR = 0x7f050044;
		public static final int marginL = 0x7f050045;
		public static final int marginR = 0x7f050046;

		public static final int hangqing_relativeLayout_stockshortname = 0x7f050038;
		public static final int hangqing_button_stockshortname = 0x7f050039;
		public static final int hangqing_relativeLayout_title = 0x7f05003a;
		public static final int hangqing_listview1 = 0x7f05003b;
		public static final int hangqing_rightArrow_marginTop = 0x7f05003c;
		public static final int hangqing_listitem_title_layout = 0x7f05003d;
		public static final int hangqing_listitem_textview = 0x7f05003e;
		public static final int hangqing_listitem_bg_layout = 0x7f05003f;
		public static final int hangqing_listitem_bg_textview = 0x7f050040;

		public static final int tztTheme_Black = 0x7f050081;

		public static final int tztTheme_White = 0x7f050082;

		public static final int tztdialogtitleviewstyle = 0x7f05008a;
		public static final int tztbuttonfillstyle = 0x7f0500a3;
		public static final int tzteditfillenablestyle = 0x7f05009f;
		public static final int tzteditfillenablestylewhite = 0x7f0500a0;

		public static final int tzttexteditlayoutnopadstyle = 0x7f050083;
		public static final int tzttexteditlayoutstyle = 0x7f050084;
		public static final int tzttextviewnopadstyle = 0x7f05008d;
		public static final int tzttextviewnopadstylewhite = 0x7f05008e;
		public static final int tzttextviewstyle = 0x7f05008f;
		public static final int tzttextviewstylewhite = 0x7f050090;
		public static final int tzttextviewwidthstyle = 0x7f050091;
		public static final int tzttextviewwidthstylewhite = 0x7f050093;
		public static final int tzttextviewwidth4style = 0x7f050092;
		public static final int tztvaluebasestyle = 0x7f050094;
		public static final int tztvaluenopadviewstyle = 0x7f050095;
		public static final int tztbuysellimgbtnstyle = 0x7f0500b3;
		public static final int tztbuyselltipstyle = 0x7f0500b5;
		public static final int tztbuysellviewstyle = 0x7f0500b4;
		public static final int tztinfoaboutlayoustyle = 0x7f0500b2;

		public static final int tzttexteditheaderstyle = 0x7f050085;
		public static final int tzttexteditcenterstyle = 0x7f050086;
		public static final int tzttexteditfooterstyle = 0x7f050087;

		public static final int tzttitleviewstyle = 0x7f05008b;
		public static final int tzttitleviewstylewhite = 0x7f05008c;

		public static final int tztzjpaddingstylewhite = 0x7f0500b6;
		public static final int tztzjtextviewwidthstylewhite = 0x7f0500b7;

		public static final int tztkeybtnstyle = 0x7f0500b8;

		public static final int tztkeybtntogstyle = 0x7f0500b9;
		public static final int tztkeynumbtntogstyle = 0x7f0500bb;
		public static final int tztkeynumbtnstyle = 0x7f0500ba;
		public static final int tztkeynumbtntoglowstyle = 0x7f0500bd;
		public static final int tztkeynumbtntoglowlpstyle = 0x7f0500be;
		public static final int tztkeynumbtnlowstyle = 0x7f0500bc;

		public static final int tzttextnopadstyle = 0x7f050096;
		public static final int tzttextvaluestyle = 0x7f050097;
		public static final int tzteditnopadstyle = 0x7f050098;
		public static final int tzteditnopadstylewhite = 0x7f050099;
		public static final int tzteditstyle = 0x7f05009b;
		public static final int tzteditstylewhite = 0x7f05009c;
		public static final int tzteditfillstyle = 0x7f05009d;
		public static final int tzteditfillstylewhite = 0x7f05009e;
		public static final int tzteditnopadfillstyle = 0x7f05009a;
		public static final int tzttitlelinelaystyle = 0x7f050088;
		public static final int tzttextviewtipstyle = 0x7f050089;
		public static final int tztspinnernopadstyle = 0x7f0500a1;
		public static final int tztspinnernopadstylewhite = 0x7f0500a2;
		public static final int tztszvaluestyle = 0x7f0500a4;
		public static final int tztspinnerstyle = 0x7f0500a6;
		public static final int tztspinnerstylewhite = 0x7f0500a7;
		public static final int tztspinnernopadfillstyle = 0x7f0500a5;
		public static final int tztspinnerfillstyle = 0x7f0500a8;
		public static final int tztspinnerfillstylewhite = 0x7f0500a9;
		public static final int tzthqszlayouttextstyle = 0x7f0500aa;
		public static final int tzthqszlayouttextstylewhite = 0x7f0500ab;
		public static final int tzthqsztextviewstyle = 0x7f0500ac;
		public static final int tzthqsztextviewstylewhite = 0x7f0500ad;
		public static final int tzttoolbarstyle = 0x7f0500b1;
		public static final int tzthqsztogglebuttonstyle = 0x7f0500b0;
		public static final int tzthqszcolortextviewstyle = 0x7f0500af;
		public static final int tzthqszfontviewstyle = 0x7f0500ae;

		public static final int GreenDroid = 0x7f05006c;
		public static final int GreenDroid_Widget = 0x7f05006d;
		public static final int GreenDroid_Widget_QuickAction = 0x7f05006e;
		public static final int GreenDroid_Widget_QuickAction_Bar = 0x7f05006f;
		public static final int GreenDroid_Widget_QuickAction_Grid = 0x7f050070;
		public static final int GreenDroid_Widget_QuickAction_Item = 0x7f050071;
		public static final int GreenDroid_Widget_QuickAction_Bar_Item = 0x7f050072;
		public static final int GreenDroid_Widget_QuickAction_Grid_Item = 0x7f050073;
		public static final int GreenDroid_Animation = 0x7f050074;
		public static final int GreenDroid_Animation_PopDown = 0x7f050075;
		public static final int GreenDroid_Animation_PopDown_Left = 0x7f050076;
		public static final int GreenDroid_Animation_PopDown_Right = 0x7f050077;
		public static final int GreenDroid_Animation_PopDown_Center = 0x7f050078;
		public static final int GreenDroid_Animation_PopUp = 0x7f050079;
		public static final int GreenDroid_Animation_PopUp_Left = 0x7f05007a;
		public static final int GreenDroid_Animation_PopUp_Right = 0x7f05007b;
		public static final int GreenDroid_Animation_PopUp_Center = 0x7f05007c;

		public static final int NoTitleDialog = 0x7f05007d;
		public static final int AnimBottom = 0x7f05007e;
		public static final int MyDialogStyleBottom = 0x7f05007f;
		public static final int ProgressBarHorizontal_color = 0x7f050080;

		// begin umeng
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f050006;
		public static final int umeng_socialize_action_bar_item_im = 0x7f050007;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f050008;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f050009;
		public static final int umeng_socialize_popup_dialog = 0x7f05000a;
		public static final int umeng_socialize_dialog_animations = 0x7f05000b;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f05000c;
		public static final int umeng_socialize_shareboard_animation = 0x7f05000d;
		public static final int umeng_socialize_divider = 0x7f050010;
		public static final int umeng_socialize_list_item = 0x7f050011;
		public static final int umeng_socialize_edit_padding = 0x7f050012;
		// end umeng
	}

}
