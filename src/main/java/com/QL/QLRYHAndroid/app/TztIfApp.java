/*
 * Test activity that builds a form from the "tztmain" layout, whose resources are found by name
 * through AppConfig. A spinner lists actions, each written as a four-digit code followed by a
 * label. Pressing OK turns the chosen code and the form fields into a CRLF-separated key=value
 * request. That request goes to NotifyHandler.handleNotify with this activity as the callback.
 * Replies arrive in onNotify, which only logs them.
 */
package com.QL.QLRYHAndroid.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;

import java.util.LinkedList;

public class TztIfApp extends Activity implements NotifyCallback {

	/**
	 * Holds this activity for use inside the anonymous listeners, where "this" would refer to the
	 * listener.
	 */
	Activity activity = null;
	LinkedList<String> actionList = new LinkedList<String>();
	int selectedIndex = 0;
	Spinner actionSpinner;

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i,
				long l) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String currentAction = (String) actionSpinner.getSelectedItem();
			// Entries shorter than four characters are rejected with a toast, because substring(0,
			// 4) below needs at least four characters.
			if (currentAction.length() < 4) {
				Toast.makeText(activity, "请选择正确的功能", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Selecting "3814-…" puts "key=3814\r\n" first, followed by one line per field.
			String response = "key=" + currentAction.substring(0, 4) + "\r\n";
			response += "JYAccount=" + accountField.getText().toString()
					+ "\r\n";
			response += "StockCode=" + stockCodeField.getText().toString()
					+ "\r\n";
			response += "MobileCode=" + mobileCodeField.getText().toString()
					+ "\r\n";
			// A checked toggle sends 0 and an unchecked one sends 1, for example
			// "FundAccountState=1\r\n" when it is off.
			response += "FundAccountState="
					+ (fundStateToggle.isChecked() ? 0 : 1) + "\r\n";

			NotifyHandler.handleNotify(response, callback, activity);
		}
	};

	EditText accountField;
	EditText stockCodeField;
	EditText mobileCodeField;
	ToggleButton fundStateToggle;
	/**
	 * Assigned in onCreate, before any click can reach okClickListener, so handleNotify always
	 * gets a non-null callback.
	 */
	private NotifyCallback callback;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		activity = this;
		// Layout and view ids are looked up by name at runtime rather than through generated R
		// constants.
		setContentView(AppConfig.getLayoutId(activity, "tztmain"));
		callback = this;
		actionList.add("3814-快速买入");
		actionList.add("3815-快速卖出");
		actionList.add("3817-委托交易");
		actionList.add("3802-交易登出");
		actionList.add("4002-基金申购");
		actionList.add("4005-场内申购");

		Button testbtnOK = (Button) this.findViewById(AppConfig.getViewId(
				activity, "testbtnOK"));
		testbtnOK.setOnClickListener(okClickListener);
		accountField = (EditText) this.findViewById(AppConfig.getViewId(
				activity, "testaccount"));
		stockCodeField = (EditText) this.findViewById(AppConfig.getViewId(
				activity, "teststockcode"));
		mobileCodeField = (EditText) this.findViewById(AppConfig.getViewId(
				activity, "testmobilecode"));
		fundStateToggle = (ToggleButton) this.findViewById(AppConfig
				.getViewId(activity, "testfundaccountstate"));
		actionSpinner = (Spinner) this.findViewById(AppConfig.getViewId(
				activity, "testactionlist"));

		// An array of the exact size lets toArray fill it directly, giving the adapter one label
		// per action in insertion order.
		String[] strings = new String[actionList.size()];
		ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, actionList.toArray(strings));
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(spinnerAdapter);
		actionSpinner.setOnItemSelectedListener(itemSelectedListener);

		// Starting on the first entry means getSelectedItem returns "3814-…" when the user presses
		// OK without choosing an action.
		selectedIndex = 0;
		actionSpinner.setSelection(selectedIndex);
	}

	@Override
	public void onNotify(String s, int i, Activity activity) {
		// Logs each reply text at error level under the "IFAppDealData" tag; the code and activity
		// arguments are not used.
		Log.e("IFAppDealData", new String(s));

	}

}
