/*
 * Shows and edits the logged-in trading account's contact details: name, mobile, email, street
 * address, and a province and city chosen from two linked spinners. The province list and each
 * province's cities come from the asset tzt_provincecity_cn.ini. onRefresh sends a query and
 * onConfirm sends an update, both tagged with this activity's hashCode. onData accepts only
 * replies carrying that tag. isFinishBlocked then copies the reply into fieldValues and pushes it
 * to the views. Choosing a province rebuilds the city spinner and reselects the stored city.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.IniFile;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class TztJYActivityUserInfo extends tztActivityjyBase {
	/**
	 * Parallel to fieldValues and indexed by the *Index fields below; the state and city slots
	 * stay null because those values live in spinners, so loops over this list skip them.
	 */
	LinkedList<TextView> fieldViews = new LinkedList<TextView>();
	/**
	 * Holds the last known value per slot, filled from query replies in isFinishBlocked or from
	 * the views in readFieldValues before an update.
	 */
	LinkedList<String> fieldValues = new LinkedList<String>();
	TextView titleView3;
	Spinner provinceSpinner;
	Spinner citySpinner;
	ArrayList<String> provinces = new ArrayList<String>();
	ArrayList<String> cities = new ArrayList<String>();
	/**
	 * Maps a province name to its ini section of key/value pairs; only the values (city names) are
	 * used.
	 */
	HashMap<String, HashMap<String, String>> provinceCityMap = new HashMap<String, HashMap<String, String>>();
	int nameIndex = 0;
	int mobileIndex = 1;
	int emailIndex = 2;
	int addressIndex = 3;
	int stateIndex = 4;
	int cityIndex = 5;
	/**
	 * Sizes both lists: the loop in onCreate runs 0..lastIndex, giving six slots.
	 */
	int lastIndex = cityIndex;
	int spinnerLayout2 = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tzt_jy_modifyuserinfo"));

		// Copies the inherited spinner layout once so the listener can build city adapters with
		// the same layout.
		spinnerLayout2 = spinnerLayout;
		setToolButtonDefault("修改", ToolbarConstants.TZTTBAR_LOCATION_1,
				ToolbarConstants.TZTTBAR_ACTION_UPDATE);
		setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_6,
				ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		titleView3 = (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_user_label_title"));
		provinceSpinner = (Spinner) findViewById(AppConfig.getViewId(instance,
				"tzt_user_spinner_province"));
		citySpinner = (Spinner) findViewById(AppConfig.getViewId(instance,
				"tzt_user_spinner_city"));
		activityKind = (short) getIntent().getIntExtra("tztActivityKind", 0);
		// Pre-fills both lists so set(index, ...) works; without this, LinkedList.set would throw
		// for every index.
		for (int i = 0; i <= lastIndex; i++) {
			fieldViews.add(null);
			fieldValues.add("");
		}

		fieldViews.set(nameIndex, (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_user_edit_name")));
		fieldViews.set(mobileIndex, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_user_edit_mobile")));
		fieldViews.set(emailIndex, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_user_edit_email")));
		fieldViews.set(addressIndex, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_user_edit_add")));

		provinces.clear();
		provinceCityMap.clear();
		// If the asset is missing or empty, provinces stays empty and both spinners start with no
		// items.
		byte[] buffer = AppConfig.readAssetBytes("tzt_provincecity_cn.ini");
		if (buffer != null && buffer.length > 0) {
			provinceCityMap = new HashMap<String, HashMap<String, String>>();
			IniFile ini = new IniFile(buffer);
			provinces = ini.sectionOrder;
			provinceCityMap = ini.sections;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				spinnerLayout2, provinces);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(adapter);

		// Seeds the city spinner with the first province's cities; their order follows HashMap
		// iteration, not the ini file order.
		if (provinces.size() > 0) {
			String key = provinces.get(0);
			HashMap<String, String> map = new HashMap<String, String>();
			map = provinceCityMap.get(key);
			String[] value = new String[map.size()];
			map.values().toArray(value);
			cities.clear();
			for (int i = 0; i < value.length; i++) {
				cities.add(value[i]);
			}
		}

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				spinnerLayout2, cities);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(adapter1);

		// One listener serves both spinners; it reacts only when the parent is the province
		// spinner.
		provinceSpinner.setOnItemSelectedListener(itemSelectedListener);
		citySpinner.setOnItemSelectedListener(itemSelectedListener);
		setTitle(titleView3.getText().toString());
		refreshToolButtons();
		// Starts the account query as soon as the screen is built, so the fields fill without user
		// action.
		onRefresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem itemYes = menu.findItem(AppConfig.getViewId(instance, "tzt_menu_yes"));
		MenuItem itemNo = menu.findItem(AppConfig.getViewId(instance, "tzt_menu_no"));

		itemYes.setTitle("修改");
		itemNo.setTitle("刷新");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The yes item submits changes and the no item re-queries, matching the toolbar's two
		// buttons; every selection is reported as handled.
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")) {

			onConfirm();

		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no")) {

			onRefresh();
		}
		return true;
	}

	@Override
	protected void refreshToolButtons() {
		// Translates refreshType into a local numeric code per action state, then defers to the
		// base class for the actual toolbar update.
		int type = 0;
		switch (refreshType) {
		case TConnectNone: {
			type = 1;
			break;
		}
		case TConnectOpen: {
			type = 2;
			break;
		}
		case TConnectConn: {
			type = 3;
			break;
		}
		case TConnectFail: {
			type = 4;
			break;
		}
		case TConnectCancel: {
			type = 5;
			break;
		}
		case TConnectReconn: {
			type = 6;
			break;
		}
		case TConnectExit: {
			type = 7;
			break;
		}
		case TActionDlgOk: {
			type = 8;
			break;
		}
		case TActionDlgCancel: {
			type = 9;
			break;
		}
		case TActionDlgNo: {
			type = 10;
			break;
		}
		case TActionDlgInfo: {
			type = 11;
			break;
		}
		case TActionNone: {
			type = 12;
			break;
		}
		case TActionDo: {
			type = 13;
			break;
		}
		case TActionUserStockAdd: {
			type = 14;
			break;
		}
		case TActionUserStockDel: {
			type = 15;
			break;
		}
		case TActionDelAccount: {
			type = 16;
			break;
		}
		case TActionUserStockClear: {
			type = 17;
			break;
		}
		case TActionRecentClear: {
			type = 18;
			break;
		}
		case TActionStockBuySell: {
			type = 19;
			break;
		}
		case TActionConnOutTime: {
			type = 20;
			break;
		}
		case TActionConnNoConn: {
			type = 21;
			break;
		}
		case TACtionNoConnect: {
			type = 22;
			break;
		}
		case TActionTrade: {
			type = 23;
			break;
		}
		case TActionLogOut: {
			type = 24;
			break;
		}
		case TActionUpdateURL: {
			type = 25;
			break;
		}
		case TActionLoginOk: {
			type = 26;
			break;
		}
		case TActionBUYSALE: {
			type = 27;
			break;
		}
		case TActionWITHDRAW: {
			type = 28;
			break;
		}
		case TActionJJRGFUND: {
			type = 29;
			break;
		}
		case TActionJJREDEEMFUND: {
			type = 30;
			break;
		}
		case TActionJJAPPLYFUND: {
			type = 31;
			break;
		}
		case TActionJJFHTypeChange: {
			type = 32;
			break;
		}
		case TActionJJINZHUCEACCOUNTEx: {
			type = 33;
			break;
		}
		case TACtionQLZJGJ: {
			type = 34;
			break;
		}
		case TActionJJINQUIRETrans: {
			type = 35;
			break;
		}
		case TActionJJSANBANBuy: {
			type = 36;
			break;
		}
		case TActionJJSANBANSell: {
			type = 37;
			break;
		}
		case TRefreshNone: {
			type = 38;
			break;
		}
		case TRefreshToast: {
			type = 39;
			break;
		}
		case TRefreshDealResult: {
			type = 40;
			break;
		}
		case TRefreshMsg: {
			type = 41;
			break;
		}
		case TRefreshProgress: {
			type = 42;
			break;
		}
		case TRefreshDateDialog: {
			type = 43;
			break;
		}
		case TRefreshTopbutton: {
			type = 44;
			break;
		}
		case TRequestAction: {
			type = 45;
			break;
		}
		case TInitAllInfo: {
			type = 46;
			break;
		}
		case TSystemLogin: {
			type = 47;
			break;
		}
		}

		super.refreshToolButtons();
	}

	@Override
	public void onRefresh() {
		AccountUpdateRequest ti = new AccountUpdateRequest();
		// The hashCode tag lets onData recognise replies meant for this activity.
		ti.iphoneKey = hashCode();
		ti.account = AppState.loginInfo.account;
		ti.password = AppState.loginInfo.password;
		// Builds a read-only query from the stored login credentials; the reply is handled in
		// onData and then isFinishBlocked.
		ti.passwordType = "0";
		requestName = TradeRequestBuilder.buildAccountUpdateA(ti, "");
		actionText = "正在查询数据,请稍候..";
		requestData(null);

		return;
	}

	/**
	 * Copies values into views for non-null slots only; state and city are shown through spinner
	 * selection instead.
	 */
	void showFieldValues() {
		for (int i = 0; i < fieldViews.size(); i++) {
			TextView edit = fieldViews.get(i);
			if (edit != null) {
				edit.setText(fieldValues.get(i));
			}
		}
	}

	/**
	 * Reverse of showFieldValues: pulls edited text back into fieldValues before a submit.
	 */
	void readFieldValues() {
		for (int i = 0; i < fieldViews.size(); i++) {
			TextView edit = fieldViews.get(i);
			if (edit != null) {
				fieldValues.set(i, edit.getText().toString());
			}
		}
	}

	@Override
	protected void onConfirm() {
		String strPhone = ((EditText) findViewById(AppConfig.getViewId(instance,
				"tzt_user_edit_mobile"))).getText().toString();
		// Accepts exactly 11 characters, with no check on content: a 10-digit entry is rejected
		// here and nothing is sent.
		if (strPhone.length()!=11) {
			showMessage("请输入正确的手机号");
			return;
		}
		String strEmail = ((EditText) findViewById(AppConfig.getViewId(instance,
				"tzt_user_edit_email"))).getText().toString();
		// Only checks for an '@'; "a@" passes.
		if(!strEmail.contains("@"))
		{
			showMessage("请输入正确的邮箱");	
			return;
		}
		readFieldValues();
		AccountUpdateRequest ti = new AccountUpdateRequest();
		ti.iphoneKey = hashCode();
		ti.account = AppState.loginInfo.account;
		ti.password = AppState.loginInfo.password;
		ti.passwordType = "0";
		ti.mobileCode = fieldValues.get(mobileIndex);
		ti.email = fieldValues.get(emailIndex);
		// State and city come from the spinners' current selections, not from fieldValues, so they
		// reflect the user's last choice.
		ti.state=(String) provinceSpinner.getSelectedItem();
		ti.city=(String) citySpinner.getSelectedItem();
		ti.street=fieldValues.get(addressIndex);
		requestName = TradeRequestBuilder.buildAccountUpdateB(ti, "");
		actionText = "正在提交数据,请稍候...";
		requestData(null);
		return;
	}

	@Override
	public boolean onData(byte[] data, ResponseData ti, int requestType) {
		// The base class processes the reply first; the packetBuffer read below is assumed to hold
		// its result.
		super.onData(data, ti, requestType);
		if (packetBuffer.size() >= 0) {
			// Replies tagged with another object's hashCode fall through and return false.
			if (packetBuffer.checkIphoneKey(hashCode())) {
				stopProgress();
				actionText = packetBuffer.getErrorMessage();
				// Negative error numbers mean failure: the message is toasted, and some codes
				// listed by TradeRequestBuilder also reset the connection state.
				if (packetBuffer.getErrorNo() < 0) {
					refreshType = ActionType.TRefreshToast;
					postRefresh();
					if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo()))
						resetState(TradeRequestBuilder.spareCounter);
				} else {
					// Action "13" marks the update reply, which gets the deal-result refresh;
					// query replies return true without one.
					if (packetBuffer.checkAction("13"))
					{
						refreshType = ActionType.TRefreshDealResult;
						postRefresh();
					}
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected boolean isFinishBlocked() {
		super.isFinishBlocked();

		String strDire = packetBuffer.get("Direction");
		// A reply without Direction is not treated as a data reply and does not block.
		if (strDire == null || strDire.length() <= 0)
			return false;
		int dire = AppConfig.parseIntOrDefault(strDire, -1);
		// Direction 1 carries only a message, which is shown instead of filling the fields.
		if (dire == 1)
		{
			String info = packetBuffer.getErrorMessage();
			showMessage(info);
			return true;
		}

		String name = packetBuffer.get("userName");
		fieldValues.set(nameIndex, name);
		String phone = packetBuffer.get("mobileNo");
		fieldValues.set(mobileIndex, phone);
		String mail = packetBuffer.get("email");
		fieldValues.set(emailIndex, mail);
		// The city is stored before the province is selected, because the listener reads
		// fieldValues[cityIndex] to pick the city to reselect.
		String city = packetBuffer.get("city");
		fieldValues.set(cityIndex, city);
		String state = packetBuffer.get("state");
		fieldValues.set(stateIndex, state);
		if (state != null && state.length() > 0) {
			for (int i = 0; i < provinces.size(); i++) {
				if (provinces.get(i).compareTo(state) == 0) {
					// setSelection on the position already selected does not fire onItemSelected,
					// so the listener is called directly to rebuild the city list for that
					// province.
					if (provinceSpinner.getSelectedItemPosition() == i)
						itemSelectedListener.onItemSelected(provinceSpinner, null, i, i);
					else
						provinceSpinner.setSelection(i);
					break;
				}
			}
		}
		String address = packetBuffer.get("street");
		fieldValues.set(addressIndex, address);

		showFieldValues();
		return true;
	}

	/**
	 * Rebuilding on each province change keeps the city spinner limited to that province's
	 * entries.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent.hashCode() == provinceSpinner.hashCode()) {
				String value = (String) provinceSpinner.getSelectedItem();
				HashMap<String, String> map = new HashMap<String, String>();
				map = provinceCityMap.get(value);
				String[] cityStrings = new String[map.size()];
				map.values().toArray(cityStrings);
				cities.clear();
				String cityName = fieldValues.get(cityIndex);
				// This local shadows the cityIndex field; it starts at 0, so the first city is
				// selected when the stored city is empty or absent.
				int cityIndex = 0;
				for (int i = 0; i < cityStrings.length; i++) {
					String stringCity = cityStrings[i];
					cities.add(stringCity);
					if (cityName != null && cityName.length() > 0) {
						// With cityStrings {"A","B","C"} and stored city "C", the loop ends with
						// cityIndex 2 and "C" is selected; if a name repeats, its last position
						// wins.
						if (stringCity.compareTo(cityName) == 0) {

							cityIndex = i;

						}
					}
				}
				// A new adapter is built each time instead of notifying the old one; the cities
				// list has already been refilled above.
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
						 TztJYActivityUserInfo.this,
						spinnerLayout2, cities);
				adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				citySpinner.setAdapter(adapter1);
				citySpinner.setSelection(cityIndex);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
}
