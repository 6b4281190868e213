/*
 * Runs the dynamic-password token screen: it reads an account status and an optional current
 * password from the launching intent, lets the user pick one of three modes with image buttons,
 * and on confirm builds and sends one trade request. refreshView redraws the buttons and password
 * rows for the current mode, and onConfirm checks the fields that mode needs before choosing a
 * request builder. onData accepts only replies tagged with this activity's hashCode.
 * isFinishBlocked then wipes both fields, shows the result and, after a stop or start reply,
 * records the chosen mode in MarketCodes.tokenMode.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

public class tztActivityTokenStatus extends tztActivityjyBase {
	// 0: 时间同步, 1: 停用, 2: 启用
	int mode = 0;
	/**
	 * Parsed from the "accountstatus" extra with -1 given as the default; a value of 3 leaves the
	 * stop and start buttons without click handlers.
	 */
	int accountStatus = 0;
	/**
	 * Never null after onCreate; while non-empty, refreshView copies it into the first password
	 * field on every redraw.
	 */
	String tokenPwd = "";
	ImageView timeButton, stopButton, startButton;
	LinearLayout pwdLayout1, pwdLayout2;
	TextView dtpwd1Text, dtpwd2Text;
	EditText dtpwd1Value, dtpwd2Value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to kind 4351 when the intent carries no "tztActivityKind" extra.
		activityKind = (short) getIntent().getIntExtra("tztActivityKind",
				4351);
		accountStatus = 0;
		accountStatus = AppConfig.parseIntOrDefault(
				getIntent().getStringExtra("accountstatus"), -1);
		tokenPwd = "";
		tokenPwd = getIntent().getStringExtra("tokensdtpwd");
		if (tokenPwd == null)
			tokenPwd = "";

		// The layout must be set before the findViewById calls below, or every view lookup would
		// find nothing.
		this.setContentView(AppConfig.getLayoutId(instance,
				"tzt_tokenstatuslayout"));

		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1,
				ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("取消", ToolbarConstants.TZTTBAR_LOCATION_6,
				ToolbarConstants.TZTTBAR_ACTION_BACK);
		// 设置默认titlebar
		setDefaultTitle();

		pwdLayout1 = (LinearLayout) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_pwdlayout1"));
		pwdLayout2 = (LinearLayout) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_pwdlayout2"));
		timeButton = (ImageView) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_time"));
		stopButton = (ImageView) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_stop"));
		startButton = (ImageView) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_start"));

		dtpwd1Text = (TextView) this.findViewById(AppConfig.getViewId(instance,
				"tzttokenstatus_dtpwd1text"));
		dtpwd2Text = (TextView) this.findViewById(AppConfig.getViewId(instance,
				"tzttokenstatus_dtpwd2text"));
		dtpwd1Value = (EditText) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_dtpwd1value"));
		dtpwd2Value = (EditText) this.findViewById(AppConfig.getViewId(
				instance, "tzttokenstatus_dtpwd2value"));	
		
		// Mode is reset before the first redraw, so the screen always opens on mode 0 with both
		// password rows shown.
		mode = 0;
		timeButton.setOnClickListener(modeClickListener);
		// With account status 3 only the time button responds, so mode can never leave 0 on that
		// account.
		if (accountStatus != 3){
			stopButton.setOnClickListener(modeClickListener);
			startButton.setOnClickListener(modeClickListener);
		}
		refreshView();
		refreshToolButtons();
	}

	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}

	/**
	 * One listener serves all three mode buttons; it compares the clicked id with each resolved
	 * view id and redraws. A view matching none of them leaves mode unchanged.
	 */
	View.OnClickListener modeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == null)
				return;

			int id = v.getId();
			if (id == AppConfig.getViewId(instance, "tzttokenstatus_time")) {
				mode = 0;
				refreshView();
			} else if (id == AppConfig.getViewId(instance,
					"tzttokenstatus_stop")) {
				mode = 1;
				refreshView();
			} else if (id == AppConfig.getViewId(instance,
					"tzttokenstatus_start")) {
				mode = 2;
				refreshView();
			}
		}
	};

	/**
	 * Each case shows one button with its "_on" image and the other two plain. Mode 0 shows both
	 * rows with header and footer backgrounds and clears the second field. Modes 1 and 2 hide the
	 * second row, so only the first password is asked for.
	 */
	void refreshView() {
		switch (mode) {
		case 0:
			timeButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance,
							"tzttokenstatustime_on")));
			stopButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance, "tzttokenstatusstop")));
			startButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance, "tzttokenstatusstart")));

			pwdLayout1.setVisibility(LinearLayout.VISIBLE);
			pwdLayout2.setVisibility(LinearLayout.VISIBLE);

			pwdLayout1.setBackgroundDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance,
							"tzttablegroupcellheader")));
			pwdLayout2.setBackgroundDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance,
							"tzttablegroupcellfooter")));
			dtpwd1Text.setText("当前动态密码");
			dtpwd2Text.setText("下个动态密码");
			// Until onConfirm empties tokenPwd, switching modes puts the intent password back into
			// the first field.
			if (tokenPwd != null && tokenPwd.length() > 0)
				dtpwd1Value.setText(tokenPwd);
			dtpwd2Value.setText("");

			break;
		case 1:
			timeButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance, "tzttokenstatustime")));
			stopButton.setImageDrawable(getResources()
					.getDrawable(
							AppConfig.getDrawableId(instance,
									"tzttokenstatusstop_on")));
			startButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance, "tzttokenstatusstart")));

			pwdLayout1.setVisibility(LinearLayout.VISIBLE);
			pwdLayout1.setBackgroundDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance,
							"tzttablegroupcellheader")));
			pwdLayout2.setVisibility(LinearLayout.GONE);
			if (tokenPwd != null && tokenPwd.length() > 0)
				dtpwd1Value.setText(tokenPwd);

			break;
		case 2:
			timeButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance, "tzttokenstatustime")));
			stopButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance, "tzttokenstatusstop")));
			startButton.setImageDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance,
							"tzttokenstatusstart_on")));

			pwdLayout1.setVisibility(LinearLayout.VISIBLE);
			pwdLayout1.setBackgroundDrawable(getResources().getDrawable(
					AppConfig.getDrawableId(instance,
							"tzttablegroupcellheader")));
			pwdLayout2.setVisibility(LinearLayout.GONE);
			if (tokenPwd != null && tokenPwd.length() > 0)
				dtpwd1Value.setText(tokenPwd);
			break;
		}
	}

	// 校验输入并按当前模式发送请求
	@Override
	protected void onConfirm() {
		super.onConfirm();

		String text0 = "";
		String text1 = "";
		text0 = dtpwd1Value.getText().toString();
		text1 = dtpwd2Value.getText().toString();
		// Mode 0 needs both fields and sends a dynamic-password verify request. Modes 1 and 2 need
		// only the first field and share one token-status request, told apart by flag: 7 for mode
		// 1, 0 for mode 2.
		switch (mode) {
		case 0:
			if (text0 == null || text0.length() <= 0) {
				showMessage("请输入当前动态密码");
				return;
			}
			if (text1 == null || text1.length() <= 0) {
				showMessage("请输入下个动态密码");
				return;
			}

			DynamicPasswordVerify dynamicPasswordVerify = new DynamicPasswordVerify();
			dynamicPasswordVerify.dynPwd1 = text0;
			dynamicPasswordVerify.dynPwd2 = text1;
			// The activity's hashCode tags the request so onData can pick out the matching reply
			// with checkIphoneKey.
			dynamicPasswordVerify.iphoneKey = this.hashCode();
			requestName = TradeRequestBuilder.buildDynamicVerify(dynamicPasswordVerify,
					null);
			break;
		case 2:
		case 1:
			if (text0 == null || text0.length() <= 0) {
				showMessage("请输入当前动态密码");
				return;
			}

			OrderParams2 orderParams2 = new OrderParams2();
			orderParams2.label = text0;
			orderParams2.code = this.hashCode();
			if (mode == 1)
				orderParams2.flag = 7;
			else
				orderParams2.flag = 0;

			requestName = TradeRequestBuilder.buildTokenStatus(orderParams2, null);
			break;
		}
		// The password passed in by the intent is used only once. After this, a mode switch leaves
		// the field as it is.
		tokenPwd = "";
		// An empty required field returns earlier, so no request is sent and tokenPwd keeps its
		// value.
		this.requestData(requestName);

		// The keyboard is hidden for both fields, since either may have had focus.
		hideSoftInput(dtpwd1Value);
		hideSoftInput(dtpwd2Value);
	}

	@Override
	public boolean onData(byte[] data, ResponseData requestData, int error) {
		boolean handled = false;
		super.onData(data, requestData, error);

		if (packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(this.hashCode())) {
			this.stopProgress();

			actionText = packetBuffer.getErrorMessage();

			if (packetBuffer.getErrorNo() < 0){
				refreshType = ActionType.TRefreshToast;
				postRefresh();
			} else {
				refreshType = ActionType.TRefreshDealResult;
				postRefresh();
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected boolean isFinishBlocked() {
		dtpwd1Value.setText("");
		dtpwd2Value.setText("");
		if (packetBuffer.getErrorNo() >= 0) {
			String answerno = packetBuffer.get("answerno");
			if (answerno == null)
				answerno = "";

			if (!packetBuffer.isAction682()) {
				// For an action 683 reply the mode used here is stored in MarketCodes.tokenMode;
				// mode 0 leaves it unchanged.
				if (packetBuffer.isAction683()) {
					if (mode == 1)
						MarketCodes.tokenMode = 1;
					else if (mode == 2)
						MarketCodes.tokenMode = 2;
				}
				showMessage(actionText);
			} else {
				// 动态密码解锁成功
				int iNo = AppConfig.parseIntOrDefault(answerno, -1);
				if (iNo == 410306)
					showMessage("解锁成功");
				else
					showMessage(actionText);
			}
			return true;
		}

		return false;
	}

}
