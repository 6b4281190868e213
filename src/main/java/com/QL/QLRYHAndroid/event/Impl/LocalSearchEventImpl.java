/*
 * Handles the click events of the local search screen, where each handler gets the clicked view
 * and a map holding the LocalSearchActivity under "activity", plus other views. Search results and
 * list rows are comma-separated strings, and fields 0, 1 and 3 go to moveToRT. moveToRT stores
 * them on the activity's shared app object, opens TimeImageActivity and finishes the search
 * screen. The keypad handlers (key press, delete, delete all) share the buffer sb. After each
 * change they copy it into an EditText, which they take from the map under "searchTextView" the
 * first time one of them needs it.
 */
package com.QL.QLRYHAndroid.event.Impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.QL.QLRYHAndroid.LocalSearchActivity;
import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.activity.basic.AppState;
import com.stock.ui.stocklist.TimeImageActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索页面事件具体实现类
 */
public class LocalSearchEventImpl {

	/**
	 * Holds the characters typed on the on-screen keypad, at most six, and is mirrored into
	 * searchTextView after every change; onClickSearchCloseBtn sets it to null.
	 */
	private StringBuffer sb =new StringBuffer();
	/**
	 * Cached the first time a keypad handler needs it, so later calls keep using this view and
	 * ignore what the map holds.
	 */
	private EditText searchTextView;


	/**
	 * "搜索"按钮点击
	 */
	public void onClickSearchOK(View viewObj,
                                HashMap<String, Object> hashMapObj) {
		LocalSearchActivity activity = (LocalSearchActivity) hashMapObj
				.get("activity");

		// A null or empty result list leaves nothing to open, so the click is ignored.
		if (activity.getResults() == null || activity.getResults().size() < 1) {
			return;
		}
		// Only the first result is used, and it needs at least four comma-separated fields; for
		// "12,3,a,b", id is "12", defaultIndex is "3" and platformName is "b", while field 2 is
		// not read.
		String s = activity.getResults().get(0);
		String[] arrayStrings = s.split(",");
		final String id = arrayStrings[0];
		final String defaultIndex = arrayStrings[1];

		this.moveToRT(activity, id, arrayStrings[3], defaultIndex);
	}

	public void onClickSearchImage(View viewObj,
                                   HashMap<String, Object> hashMapObj) {
	}

	/**
	 * 搜索框点击
	 */
	public void onClickSearchTextView(View viewObj,
                                      HashMap<String, Object> hashMapObj) {

		LocalSearchActivity activity = (LocalSearchActivity) hashMapObj
				.get("activity");
		activity.setKeyboardVisible(true);
	}

	/**
	 * 搜索列表点击
	 */
	public void onClickSearchItem(View viewObj,
                                  HashMap<String, Object> hashMapObj) {
		// Any failure here (missing map entry, non-numeric position, a row with fewer than four
		// fields, a non-numeric id) is caught and ignored, so the click then does nothing.
		try {
			LocalSearchActivity activity = (LocalSearchActivity) hashMapObj
					.get("activity");
			AdapterView<?> adapterView = (AdapterView<?>) hashMapObj
					.get("adapterView");
			// The position is taken from its string form, so either an Integer or a numeric String
			// works.
			int position = Integer.valueOf(hashMapObj.get("position")
					.toString());
			// Rows use the same comma layout as the search results and map to moveToRT in the same
			// way as onClickSearchOK.
			String str = (String) adapterView.getItemAtPosition(position);
			String[] arrayStrings = str.split(",");
			moveToRT(activity, arrayStrings[0], arrayStrings[3], arrayStrings[1]);
		} catch (Exception e) {
		}

	}

	/**
	 * 自定义对话框
	 */
	public void showCustomeDialog(HashMap<String,Object> hashMapObj,LocalSearchActivity activity,String flag){
		
	}
	
	/**
	 * 一键添加更多点击
	 */
	public void onClickAddMore(DialogInterface dialog,HashMap<String,Object> hashMap){
		
		// Only closes the dialog; the map is not read.
		dialog.dismiss();
	}
	
	/**
	 * 返回自选股列表点击
	 */
	public void onClickBack(DialogInterface dialog,HashMap<String,Object> hashMap){
		LocalSearchActivity activity = (LocalSearchActivity) hashMap.get("activity");
		activity.finish();
	}
	/**
	 * 一键添加单个股票
	 */
	public void onClickAddStock(View view,HashMap<String,Object> hashMap){
		LocalSearchActivity activity = (LocalSearchActivity) hashMap.get("activity");
		// The button's tag carries the stock code to add.
		String stockCode = view.getTag().toString();
		// Only the exact status text "添加成功" counts as success; any other returned text is treated
		// as a failure message.
		String result = AppState.formatInput(stockCode, AppState.inputHistory,false);
		if ("添加成功".equals(result)) {

			// On success the button shows the added image and is disabled, so the same row cannot
			// add the code again.
			ImageButton addStock = (ImageButton)view;
			addStock.setBackgroundResource(R.drawable.addsuccess);
			addStock.setEnabled(false);

		}
		// The status text is handed on for both success and failure.
		showCustomeDialog(hashMap, activity, result);
		
	}
	
	public void onDataRefeshHandle(HashMap<String,Object> hashMapObj,int length,int id,ArrayList<?> listValues,boolean flag){
		
	}
	
	/**
	 * 搜索类型切换
	 */
	public void onClickSearchTypeChange(View viewObj,
                                        HashMap<String, Object> hashMapObj) {

		LocalSearchActivity activity = (LocalSearchActivity) hashMapObj.get("activity");
		activity.toggleKeyboard();

	}

	/**点击键盘 只能输入6位
	 */
	public void onClickKeyborad(View viewObj,
                                         HashMap<String, Object> hashMapObj) {

        // Once six characters are held, further key presses are ignored.
        if(sb.length()<6) {
            if (searchTextView == null) {
                searchTextView = (EditText) hashMapObj.get("searchTextView");
            }

            // A key label can be longer than one character: "12345" plus "00" gives "1234500",
            // which the next step trims to "123450".
            sb.append(((TextView) viewObj).getText());

            if (sb.length() >= 6) {
                // Trims to exactly six; when the length is already six, nothing is deleted.
                sb.delete(6, sb.length());
            }

            searchTextView.setText(sb.toString());
            // Puts the cursor after the last character so the field reads like typed input.
            searchTextView.setSelection(sb.length());
        }
	}

	/**点击全部删除
	 */
	public void onClickSearchDelAll(View viewObj,
									HashMap<String, Object> hashMapObj) {

		// With an empty buffer there is nothing to clear, and the text view is not touched.
		if(null!=sb&&0!=sb.length()) {
			if (searchTextView == null) {
				searchTextView = (EditText) hashMapObj.get("searchTextView");
			}

			sb.delete(0, sb.length());

			searchTextView.setText(sb.toString());
		}
	}

	/**
	 * 删除最后一个字符
	 */
	public void onClickSearchDel(View viewObj,
											   HashMap<String, Object> hashMapObj) {
		if(null!=sb&&0!=sb.length()) {
			if (searchTextView == null) {
				searchTextView = (EditText) hashMapObj.get("searchTextView");
			}

			// The emptiness check above keeps this from running at index -1.
			sb.deleteCharAt(sb.length() - 1);

			searchTextView.setText(sb.toString());
			searchTextView.setSelection(sb.length());
		}
	}

	/**
	 * 退出关闭搜索框
	 */
	public void onClickSearchClose(View viewObj,
                                   HashMap<String, Object> hashMapObj) {

		LocalSearchActivity activity = (LocalSearchActivity) hashMapObj
				.get("activity");
		// Hides the keypad but keeps the screen and the typed text, unlike onClickSearchCloseBtn,
		// which finishes the activity.
		activity.setKeyboardVisible(false);
	}

	/**
	 * 退出关闭搜索框
	 */
	public void onClickSearchCloseBtn(View viewObj,
									  HashMap<String, Object> hashMapObj) {
		LocalSearchActivity activity = (LocalSearchActivity) hashMapObj
				.get("activity");

		activity.finish();
		// The buffer goes with the screen; both delete handlers check it for null before use.
		sb=null;
	}

	/**
	 * 进入实时
	 */
	private void moveToRT(LocalSearchActivity activity, String id,
						  String platformName, String defaultIndex) {

		// The selection reaches the next screen through the shared app object, since the Intent
		// carries no extras.
		activity.app.filterText = platformName;
		activity.app.lastQuery = defaultIndex;
		// id must be numeric, or parseInt throws NumberFormatException.
		activity.app.sortIndex = Integer.parseInt(id);
		Intent intent = new Intent();
		intent.setClass(activity, TimeImageActivity.class);
		activity.startActivity(intent);

		// Removes the search screen, so it is not left under TimeImageActivity.
		activity.finish();

	}

}
