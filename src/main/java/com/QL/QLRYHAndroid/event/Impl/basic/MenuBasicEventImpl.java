/*
 * Base class holding the five menu buttons, the submenu layouts and the map of menu views as
 * public fields, which subclasses such as MenuBasicActivityEventImpl fill and read. Its private
 * setMenuBg takes the buttons from the nested map stored under "viewHashMapObj". The two public
 * hooks have empty bodies, and subclasses may override them.
 */
package com.QL.QLRYHAndroid.event.Impl.basic;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.QL.QLRYHAndroid.activity.basic.MenuBasicActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜单事件基础实现类
 */
public class MenuBasicEventImpl {


	public ImageButton btn_zs, btn_hq, btn_zx, btn_cp, btn_dre;

	public LinearLayout submenu;
	public LinearLayout subrowLayout1;
	public LinearLayout subrowLayout2;
	public LinearLayout rowLayout;

	public HashMap<String, Object> menuviewHashMapObj;
	MenuBasicActivity activity;

	private void setMenuBg(HashMap<String, Object> hashMapObj, boolean flag) {
		// Unchecked cast: the entry must be a HashMap, or a ClassCastException follows.
		menuviewHashMapObj = (HashMap<String, Object>) hashMapObj
				.get("viewHashMapObj");

		btn_zs = (ImageButton) menuviewHashMapObj.get("btn_zs");
		btn_hq = (ImageButton) menuviewHashMapObj.get("btn_hq");
		btn_zx = (ImageButton) menuviewHashMapObj.get("btn_zx");
		btn_cp = (ImageButton) menuviewHashMapObj.get("btn_cp");
		btn_dre = (ImageButton) menuviewHashMapObj.get("btn_dre");
	}

	private void setSubMoreMenuBg(int moreViewId) {

	}

	public void onDataRefeshHandle(HashMap<String, Object> hashMapObj,
            int length, int id, ArrayList<?> listValues, boolean flag) {

	}

	public void setMenuBgReturn(View viewObj,
			HashMap<String, Object> hashMapObj) {

	}

}
