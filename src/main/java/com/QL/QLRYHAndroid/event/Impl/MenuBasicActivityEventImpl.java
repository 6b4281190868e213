/*
 * Handles the bottom menu of a menu activity, which has five buttons (indices 0 to 4), and its
 * back button. Each onClickBtn_* passes its index to setOnClickEvent, which stores it in the
 * static currentID. Only indices 2 and 4 leave the screen: they start TimeImageActivity or
 * DrEActivity with a fade animation and finish the current activity. setMenuBg and changeMenuBg
 * refill the five button fields inherited from MenuBasicEventImpl from the map and reset all of
 * them to their normal backgrounds.
 */
package com.QL.QLRYHAndroid.event.Impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.activity.basic.MenuBasicActivity;
import com.QL.QLRYHAndroid.event.Impl.basic.MenuBasicEventImpl;
import com.stock.activity.DrEActivity;
import com.stock.ui.stocklist.TimeImageActivity;

import java.util.HashMap;

/**
 * 菜单事件具体实现类
 */
public class MenuBasicActivityEventImpl extends MenuBasicEventImpl {

	private LinearLayout.LayoutParams btnParams;
	private boolean isSubMenuVisible = false;
	private String editName, editPassword;
	private boolean autoLogin;
	private String stockCode, stockMark, stockInnerCode, blogstockName;

	/**
	 * Static, so the last chosen menu index is shared across instances; it is set before the
	 * navigation check, so indices 0, 1 and 3 also update it.
	 */
	public static int currentID = 0;
	/**
	 * Package-private field that hides the same-named field of MenuBasicEventImpl; setOnClickEvent
	 * fills it from the map.
	 */
	MenuBasicActivity activity;

	/**
	 * 主菜单点击动画
	 */
	@SuppressLint("NewApi")
	private void setOnClickEvent(View viewObj,
			HashMap<String, Object> hashMapObj, int id) {
		activity = (MenuBasicActivity) hashMapObj.get("activity");
		Intent intent = new Intent();

		// An index outside 0 to 4 matches no case and leaves currentID unchanged.
		switch (id) {

		case 0:
			currentID = 0;

			break;
		case 1:
			currentID = 1;

			break;
		case 2:// 自选
			currentID = 2;

			intent.setClass(activity, TimeImageActivity.class);

			break;
		case 3:// 产品
			currentID = 3;

			break;
		case 4:
			intent.setClass(activity, DrEActivity.class);

			currentID = 4;

			break;

		}
		// Indices 0, 1 and 3 leave the Intent without a target class, so nothing starts and the
		// current screen stays.
		if (intent.getComponent() == null) {
			return;
		}
		activity.startActivity(intent);
		// Called right after startActivity so that this switch uses the fade animations.
		activity.overridePendingTransition(R.anim.enteralpha,
				R.anim.exitalpha);
		// Finishing makes the new screen replace this one rather than stack on it.
		activity.finish();
	}

	private void setMoreOnClickEvent(View viewObj,
			HashMap<String, Object> hashMapObj, int id) {

	}

	private void setSubmenu(HashMap<String, Object> hashMapObj) {

	}

	private void setSubMenuMore(HashMap<String, Object> hashMapObj) {

	}

	@Override
	public void setMenuBgReturn(View viewObj,
			HashMap<String, Object> hashMapObj) {

	}

	private void setMenuBg(HashMap<String, Object> hashMapObj, boolean flag1,
			boolean flag2) {
		// Overwrites the shared inherited button fields; the map must hold all five keys, or the
		// background calls below hit a null.
		btn_zs = (ImageButton) hashMapObj.get("btn_zs");
		btn_hq = (ImageButton) hashMapObj.get("btn_hq");
		btn_zx = (ImageButton) hashMapObj.get("btn_zx");
		btn_cp = (ImageButton) hashMapObj.get("btn_cp");
		btn_dre = (ImageButton) hashMapObj.get("btn_dre");

		// All five buttons get their normal drawables; flag1 and flag2 do not affect the result.
		btn_zs.setBackgroundResource(R.drawable.btn_nav1);
		btn_hq.setBackgroundResource(R.drawable.btn_nav2);
		btn_zx.setBackgroundResource(R.drawable.btn_nav3);
		btn_cp.setBackgroundResource(R.drawable.btn_nav4);
		btn_dre.setBackgroundResource(R.drawable.btn_nav5);
	}

	private void changeMenuBg(int currentMenuId,
			HashMap<String, Object> hashMapObj) {
		// Gives the same result as setMenuBg; currentMenuId is not read, so no button is marked as
		// selected.
		btn_zs = (ImageButton) hashMapObj.get("btn_zs");
		btn_zs.setBackgroundResource(R.drawable.btn_nav1);
		btn_hq = (ImageButton) hashMapObj.get("btn_hq");
		btn_hq.setBackgroundResource(R.drawable.btn_nav2);
		btn_zx = (ImageButton) hashMapObj.get("btn_zx");
		btn_zx.setBackgroundResource(R.drawable.btn_nav3);
		btn_cp = (ImageButton) hashMapObj.get("btn_cp");
		btn_cp.setBackgroundResource(R.drawable.btn_nav4);
		btn_dre = (ImageButton) hashMapObj.get("btn_dre");
		btn_dre.setBackgroundResource(R.drawable.btn_nav5);

	}

	public void onClickBtn_zs(View viewObj,
			HashMap<String, Object> hashMapObj) {

		// Index 0 only records currentID.
		setOnClickEvent(viewObj, hashMapObj, 0);

	}

	public void onClickBtn_hq(View viewObj,
			HashMap<String, Object> hashMapObj) {
		setOnClickEvent(viewObj, hashMapObj, 1);

	}

	public void onClickBtn_zx(View viewObj,
			HashMap<String, Object> hashMapObj) {
		// Index 2 opens TimeImageActivity.
		setOnClickEvent(viewObj, hashMapObj, 2);
	}

	public void onClickBtn_cp(View viewObj,
			HashMap<String, Object> hashMapObj) {
		setOnClickEvent(viewObj, hashMapObj, 3);
	}

	public void onClickBtn_dre(View viewObj,
			HashMap<String, Object> hashMapObj) {
		// Index 4 opens DrEActivity.
		setOnClickEvent(viewObj, hashMapObj, 4);
	}

	/**
	 * 返回
	 */
	public void onClickBack(View viewObj,
			HashMap<String, Object> hashMapObj) {
		((MenuBasicActivity) hashMapObj.get("activity")).finish();

	}

}
