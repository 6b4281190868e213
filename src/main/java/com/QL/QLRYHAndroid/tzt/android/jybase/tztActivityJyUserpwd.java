/*
 * Lets the user change one of several account passwords. The type to change comes first from the
 * launching activity kind and then from a spinner. onCreate stores the old, new and confirm fields
 * in pwdViews and fills their hints from pwdType. onConfirm checks the three fields and sends a
 * change request tagged with this activity's hashCode. onData takes only the reply carrying that
 * key, shows its message, and on success for type 2 stores the new password in AppState.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

import java.util.LinkedList;

public class tztActivityJyUserpwd extends tztActivityjyBase {
	Spinner spinner;
	
	//index仅用于索引hintTexts，pwdViews
	LinkedList<TextView> pwdViews = new LinkedList<TextView>();
	LinkedList<String> hintTexts = new LinkedList<String>();
	
	/**
	 * Holds the selected password type. onCreate sets it from activityKind, the spinner listener
	 * overwrites it, and onConfirm, onData and setHintTexts all read it.
	 */
	int pwdType = 0xff00;
	/**
	 * Only 0x1000 and 0x4000 change the request amount in onConfirm.
	 */
	public short pwdFlag = (short)0x1000;
	int oldIndex = 0;
	int newIndex = 1;
	int confirmIndex = 2;
	int lastIndex = confirmIndex;
	int spinnerItemLayout = 0;
	
	@Override
	public boolean onCustomClick(View v) {
		return super.onCustomClick(v);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kinds not listed in the switch leave pwdType at its default of 0xff00.
		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 3807);
		
		switch(activityKind) {
		case 3831:
			pwdType = 2;
			break;
		case 3832:
			pwdType = 1;
			break;
		case 3833:
			pwdType = 4;
			break;
		case 3807:
			pwdType = 0xff00;
			break;
		case 3446:
			pwdType = 0xff00;
			break;
		}
		
		setContentView(AppConfig.getLayoutId(instance, "tzt_jy_modifypwd"));
		spinnerItemLayout = spinnerLayout;
		setToolButtonDefault(
				"确定",
				ToolbarConstants.TZTTBAR_LOCATION_1,
				ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault(
				"取消",
				ToolbarConstants.TZTTBAR_LOCATION_6,
				ToolbarConstants.TZTTBAR_ACTION_CANCEL);
		keyboardAnchor = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tztmodifypwdlayout"));
		spinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_pwd_spinner_type"));
		
		// Adds lastIndex+1 placeholder entries so that oldIndex, newIndex and confirmIndex are
		// valid positions for the set calls below.
		for(int i=0; i<=lastIndex; i++) {
			pwdViews.add(null);
			hintTexts.add("");
		}
		
		TextView oldView = (TextView)findViewById(AppConfig.getViewId(instance, "tzt_pwd_edit_old"));
		pwdViews.set(oldIndex, oldView);
		TztPassEdit newView = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tzt_pwd_edit_new"));
		pwdViews.set(newIndex, newView);
		TztPassEdit confirmView = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tzt_pwd_edit_confirm"));
		pwdViews.set(confirmIndex, confirmView);
		
		for(int i=oldIndex; i<=confirmIndex; i++) {
			TextView v = pwdViews.get(i);
			// TYPE_NULL turns off the system input method, so entry goes through the focus and
			// click listeners instead.
			if (v != null && AppConfig.newAndroidVersion) {
				v.setInputType(InputType.TYPE_NULL);
				v.setTag("NUM");
				v.setOnFocusChangeListener(focusChangeListener);
				v.setOnClickListener(this.keyClickListener);
			}
		}
		
		if (AppConfig.newAndroidVersion) {
        	keyboardAnchor.setOnClickListener(this.keyClickListener);
		}
		
		String pwdTypeList = getAppConfig("tztpwdtypelist");
		String[] pwdListItems = AppConfig.split(pwdTypeList, "|");
		
		int i = 0;
		// Finds the spinner entry whose mapped type equals pwdType. If none matches, the fallback
		// below selects entry 0.
		for(; i<=pwdListItems.length-1; i++) {
			if (AppConfig.passwordTypes.get(pwdListItems[i]) == pwdType)
				break;
		}
		// no matching type: fall back to the first entry
		if (i > pwdListItems.length-1)
			i = 0;
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, spinnerItemLayout, pwdListItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this.itemSelectedListener);
		// Selecting an item fires itemSelectedListener, which sets pwdType again from the chosen
		// entry.
		spinner.setSelection(i);
		
		refreshToolButtons();
		
		setTitle(((TextView)findViewById(AppConfig.getViewId(instance, "tzt_pwd_label_title"))).getText().toString());
	}
	
	void updateHints() {
		for(int i=0; i<pwdViews.size(); i++) {
			TextView v = pwdViews.get(i);
			if (v != null) {
				v.setHint(hintTexts.get(i));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes"))
			onConfirm();
        else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no"))
        	onCancel2();
		
		return true;
	}

	@Override
	protected void onCancel2() {
		goBack();
	}
	
	@Override
	protected void onConfirm() {
		if (validateInputs() == false)
			return;
		
		RequestItemEx item = new RequestItemEx();
		item.code = getPwdText(oldIndex);
		item.name = getPwdText(newIndex);
		// onData uses this key to match the reply to this activity.
		item.hash = hashCode();
		// Example: pwdType 2 with pwdFlag 0x1000 gives amount 0x100 | 2 = 0x102. Type 0xff00 is
		// sent unchanged.
		if(pwdType == 0xff00) {
			item.amount = pwdType;
		} else {
			if(pwdFlag == 0x1000)
				item.amount = 0x100;
			else if(pwdFlag == 0x4000)
				item.amount = 0x200;
			item.amount |= pwdType;
		}
		requestName = TradeRequestBuilder.buildPasswordChange(item, "");
		actionText = "正在提交修改,请稍候..";
		
		// The reply comes back through onData.
		requestData(null);
	}

	@Override
	public boolean onData(byte[] data, ResponseData pbuf, int cbData) {
		super.onData(data, pbuf, cbData);
		
		// Replies whose key does not match this activity's hashCode return false and are left for
		// other handlers.
		if ((packetBuffer.size() >= 0) && (packetBuffer.checkIphoneKey(this.hashCode()))) {
			stopProgress();
			
			actionText = packetBuffer.getErrorMessage();
			// A non-negative error number counts as success. Only then, and only for type 2, is
			// the new password saved. The message is shown in both cases.
			if (packetBuffer.getErrorNo() >= 0) {
				if (pwdType == 2)
					AppState.setPassword(getPwdText(newIndex));
			}
			
			refreshType = ActionType.TRefreshMsg;
			postRefresh();
			return true;
		}
		return false;
	}
	
	@Override
	protected void refreshToolButtons() {
		// Hints are rebuilt only for these two refresh types. After a reply, TRefreshMsg leaves
		// the hints as they are.
		switch(refreshType) {
		case TRefreshNone:
		case TRefreshDealResult:
			setHintTexts();
			updateHints();
			break;
		}
		
		super.refreshToolButtons();
	}
	
	private void setHintTexts() {
		String str = "";
		switch(pwdType) {
		case 1:
			str = "资金密码";
			break;
		case 2:
			str = "交易密码";
			break;
		case 4:
			str = "服务密码";
			break;
		case 0xff00:
			str = "通讯密码";
			break;
		}
		
		// Each hint joins a fixed prefix to the type label. For a pwdType outside the switch the
		// label is empty and only the prefixes show.
		hintTexts.set(oldIndex, "旧的"+str);
		hintTexts.set(newIndex, "新的"+str);
		hintTexts.set(confirmIndex, "确认"+str);
	}
	
	/**
	 * Returns the password text, or "" when the slot is missing or empty, so callers can call
	 * length() without a null check.
	 */
	String getPwdText(int whichPwd) {
		String str = "";
		if (whichPwd >=0 && whichPwd<=pwdViews.size()) {
			TextView v = pwdViews.get(whichPwd);
			if (v != null) {
				if (v instanceof TztPassEdit) {
					// For TztPassEdit, the value stored under the tztpasstag tag is used first,
					// and the visible text only when no tag is set.
					Object tag = ((TztPassEdit) v).getTag(AppConfig.getStringId(instance, "tztpasstag"));
					if (tag != null)
						str = tag.toString();
					else if (v.getText() != null)
						str = v.getText().toString();
				} else if (v.getText() != null)
					str = v.getText().toString();
			}
		}
		return str;
	}
	
	/**
	 * Checks the fields in order: old, new, then confirm, then that new equals confirm. It stops
	 * at the first failure and shows only that message.
	 */
	boolean validateInputs() {
		boolean result = false;
		String inputText = getPwdText(oldIndex);
		if (inputText.length() <= 0) {
			showMessage("请输入旧密码！");
		} else {
			String newPwd = getPwdText(newIndex);
			if (newPwd.length() <= 0) {
				showMessage("请输入新密码！");
			} else {
				inputText = getPwdText(confirmIndex);
				if (inputText.length() <= 0) {
					showMessage("请输入确认密码！");
				} else {
					// The comparison is exact and case-sensitive.
					if (newPwd.compareTo(inputText) != 0) {
						showMessage("确认密码和新密码必须相同！");
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the entry's text as the key into AppConfig.passwordTypes to get the new type,
			// then calls postRefresh.
			pwdType = AppConfig.passwordTypes.get((String) spinner.getSelectedItem()).intValue();
			postRefresh();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
