package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.NotifyConfig;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.chart.Message2;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

public class tztActivityjylogin extends tztActivityjyBase{
	
	EditText accountEdit;//交易帐号输入框
	EditText pwdEdit;//密码输入框
	EditText captchaEdit;//验证码输入框
	EditText dtPwdEdit;//动态密码输入框
	TextView captchaText;//验证码显示
	TextView pwdLabel;//交易密码的Label
	Button loginButton;
	Spinner safeSpinner;
	LinearLayout captchaLayout, dtPwdLayout, safeLayout;
	String accountNo = "";
	private String pwdText = "";
	byte[] ylsMsg = null;
	Message2 tradeSession = null;
	boolean tradePending = false;
	LinkedList<String> accountList = new LinkedList<String>();
	LinkedList<AccountEntry>  accountEntries = new LinkedList<AccountEntry>();
	int selectedIndex = -1;
	//显示的帐号与安全方式
	Map<String, Integer> accountPosMap = new HashMap<String, Integer>();
	//显示的帐号与实际帐号的对照
	Map<String, String> accountNameMap = new HashMap<String, String>();
	//帐号与安全方式
	Map<String, Integer> accountTypeMap = new HashMap<String, Integer>();
	String captchaCode = "";//验证码
	int loginMode = 0;//安全方式,0-验证码,1-动态密码加交易密码,2-动态密码
	String dtPwdValue = "";
	String inputBuffer = "";
	LinkedList<String> accountNames = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityKind = (short) getIntent().getIntExtra("tztActivityKind", 3801);
		ylsMsg = getIntent().getByteArrayExtra("YlsMsg");
		setContentView(AppConfig.getLayoutId(instance, "tzt_jylogintzt"));
		setToolButtonDefault("登录", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("连心锁", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_TOKENSTATUS);
		setToolButtonDefault("取消", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);
		setDefaultTitle();

		keyboardAnchor = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztjyloginlayout"));
		accountEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tzt_logname_in"));
		pwdEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tzt_pwd_in"));
		captchaText = (TextView) findViewById(AppConfig.getViewId(instance, "tztaccountyzm"));
		pwdLabel = (TextView) findViewById(AppConfig.getViewId(instance, "tzt_pwd_in_key"));
		loginButton = (Button) findViewById(AppConfig.getViewId(instance, "tzt_login_buttonsel"));
		safeSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tzt_safe_sel_spinner"));
		captchaEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tzt_safe_sel_yzm_edit"));
		dtPwdLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_safe_select_dtpwd2_layout"));
		captchaLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_safe_select_yzm_layout"));
		safeLayout =  (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_safe_select_layout"));
		dtPwdEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tzt_safe_sel_dtpwd2_edit"));

		String modeDddata[] = AppConfig.split(AppConfig.getSetting("tzttokenstatustype"), "|");
		ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this, spinnerLayout, modeDddata);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		safeSpinner.setAdapter(arrayAdapter);
		safeSpinner.setOnItemSelectedListener(safeSelectListener);
		
		inputBuffer = "";
		AppState.accountListFlag = 0;
		//处理账号显示输入框
        accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if (s != null && s.length() > 0) {
	            	if (inputBuffer == null  || inputBuffer.length()<=0) {
	            		if (accountNameMap != null && accountNameMap.size() > 0) {
		            		inputBuffer = accountNameMap.get(s.toString());
		            	}
	            		if (inputBuffer == null) {
	            			inputBuffer = "";
	            		}
	            	}
	            	
	            	if (start==0  && count != inputBuffer.length()) {
	            		inputBuffer = s.toString().substring(start, count) + inputBuffer.substring(Math.min(before, inputBuffer.length()));
	            	}else if (start==inputBuffer.length() && start==s.toString().length()-count) {	//增加输入
	            		inputBuffer += s.toString().substring(start);
	            	}else if (start>0 && start<inputBuffer.length() && count>0 ) {//修改
	            		inputBuffer =  inputBuffer.substring(0,start) + s.toString().substring(start, start+count) +inputBuffer.substring(Math.min(start+before, inputBuffer.length()));
	            	}else if (start>0 && start<inputBuffer.length() && count==0 ) {//删除
	            		inputBuffer =  inputBuffer.substring(0,start) + inputBuffer.substring(Math.min(start+before, inputBuffer.length()));
	            	}
				}
	        }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (accountNames != null && accountNames.size() >0) {
					final String items[] = new String[accountNames.size()];
					for (int i = 0; i < accountNames.size(); i++) {
						items[i] = accountNames.get(i);
					}
					AlertDialog.Builder listDlg = new AlertDialog.Builder(tztActivityjylogin.this);
					listDlg.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (accountNames != null && items.length > 0 && which >= 0 && which < items.length) {
								if (accountPosMap != null && accountPosMap.size() > 0) {
									inputBuffer = "";
									accountEdit.setText(items[which]);
									int direct = accountPosMap.get(items[which]) != null ? accountPosMap.get(items[which]) : 0;
									safeSpinner.setSelection(direct);
								}
							}
						}
					});
					AlertDialog al = listDlg.create();
					al.show();
				}
			}
		});
		
		refreshCaptcha();
		loadSavedAccounts();
		refreshToolButtons();
		AppState.setFlag(0, 1L);
		tradeSession = null;
		tradePending = false;
	}

	
	// 对帐号进行掩掉
		String getMaskAccount(String text,int index) {
			String nameDate = "";
			if (text != null && text.length()>0) {
				if(index<0)
					index = 0;
				String[] arrAc = text.split("\\|");
				
				char[] charArray = arrAc[index].toCharArray(); //获取字符数组
		        String newname = "";
		        
				for (int i = 0; i < charArray.length; i++) {
					if (i > 1 && i < 6)
						newname += "*";
					else
						newname += charArray[i];
				}
				
				nameDate = newname ;
			}
			return nameDate;
		}
		
	
	AdapterView.OnItemSelectedListener safeSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parentView,View selectedView, int position, long id) {
			if (position == 0) {
				captchaLayout.setVisibility(View.VISIBLE);
				dtPwdLayout.setVisibility(View.GONE);
 				captchaEdit.setText("");
 				dtPwdEdit.setText("");
 				pwdEdit.setHint("请输入交易密码");
 				pwdLabel.setText("交易密码");
 				safeLayout.setBackgroundDrawable(getResources().getDrawable(AppConfig.getDrawableId(instance, "tzttablegroupcellcenter")));
				refreshCaptcha();
			} else if (position == 1) {
				captchaLayout.setVisibility(View.GONE);
				dtPwdLayout.setVisibility(View.GONE);
				captchaEdit.setText("");
 				dtPwdEdit.setText("");
				pwdEdit.setHint("请连续输入6位动态密码和交易密码");
				pwdLabel.setText("登录密码");
				safeLayout.setBackgroundDrawable(getResources().getDrawable(AppConfig.getDrawableId(instance, "tzttablegroupcellfooter")));
			} else if (position == 2) {
				captchaLayout.setVisibility(View.GONE);
				dtPwdLayout.setVisibility(View.VISIBLE);
				captchaEdit.setText("");
 				dtPwdEdit.setText("");
				pwdEdit.setHint("请输入交易密码");
				pwdLabel.setText("交易密码");
				safeLayout.setBackgroundDrawable(getResources().getDrawable(AppConfig.getDrawableId(instance, "tzttablegroupcellcenter")));
			}
			loginMode = position;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};

	@Override
	protected void onConfirm() {
		if (keyboardPopup != null) {
			keyboardPopup.dismiss();
		}
		submitTradeLogin();
		hideSoftInput(dtPwdEdit);
		hideSoftInput(captchaEdit);
		hideSoftInput(pwdEdit);
		hideSoftInput(accountEdit);
	}

	@Override
	protected void onTokenStatus() {
		super.onTokenStatus();

		submitLogin();
		hideSoftInput(dtPwdEdit);
		hideSoftInput(captchaEdit);
		hideSoftInput(pwdEdit);
		hideSoftInput(accountEdit);
	}

	void submitLogin(){
		accountNo = accountEdit.getText().toString();
		if (accountNameMap != null && accountNameMap.size() >0) {
			accountNo = accountNameMap.get(accountNo);
		}
		if (accountNo == null) {
			accountNo = accountEdit.getText().toString();
		}
		 
		if (accountNo.indexOf("*") > 0 && inputBuffer != null && inputBuffer.length()>0 && inputBuffer.indexOf("*")<0) {
			accountNo = inputBuffer;
		}
		pwdText = pwdEdit.getText().toString();
		if (accountNo == null || accountNo.length() == 0){
			showMessage("请输入交易账号");
			return;
		}
		if (pwdText == null || pwdText.length() == 0){
			showMessage("请输入交易密码");
			return;
		}else{
			String yzmText = captchaEdit.getText().toString();
			if (loginMode == 0) {//验证码
				if (yzmText == null || yzmText.length() <= 0) {
					showMessage("请输入验证码");
					refreshCaptcha();
					captchaEdit.setText("");
					return;
				}
				if (!yzmText.equals(captchaCode)) {
					showMessage("请输入正确的验证码");
					refreshCaptcha();
					captchaEdit.setText("");
					return;
				}
			} else if (loginMode == 1) {
				yzmText = "";
				dtPwdValue = pwdText.length() > 6 ? pwdText.substring(0, 6) : pwdText;
			} else if (loginMode == 2) {//动态密码登录
				yzmText = dtPwdEdit.getText().toString();
				dtPwdValue = yzmText == null ? "" : yzmText;
			}
			SecurityRequest req = new SecurityRequest();
			req.account = accountNo;
			req.iphoneKey = this.hashCode();
			req.comPassword = (loginMode == 2 || loginMode == 1) ? yzmText : pwdText;
			req.direction = (loginMode == 2 || loginMode == 1) ? 1 : 2;
			req.password = pwdEdit.getText().toString();
			req.accountType = "ZJACCOUNT";
			req.yybCode = getConfigString("tztcellindex", "-1");
			AppState.loginInfo.account = req.account;
			AppState.loginInfo.accountType = "ZJACCOUNT";
			AppState.loginInfo.cellIndex = getConfigString("tztcellindex", "-1");
			AppState.loginInfo.verifyCode = req.comPassword;
			AppState.loginInfo.password = req.password;
			AppState.loginInfo.verifyType = req.direction;
			requestName = TradeRequestBuilder.buildSecurityQuery(req, "");
			actionText = "正在密码校验...";
			requestData(null);
		}
	}
	
	@Override
	public void onRefresh(){
		requestData(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshCaptcha();
		AppState.accountListFlag = 0;
		pwdEdit.setText("");
		dtPwdEdit.setText("");
		captchaEdit.setText("");

	}
	
	@Override
	protected void onDestroy() {
		if (tradePending) {
			Message2 tmpSession = null;
			if (tradeSession != null) {
				tmpSession = tradeSession;
			}
			if (tmpSession != null) {
				MessageDispatcher.postMessage(tmpSession.msgId, tmpSession.payload, tmpSession.msgType);
			}
		}
		super.onDestroy();
	}

	private void loadSavedAccounts() {
		DataFile df = new DataFile(19, false);
		try {
			byte[] datas = df.readAll();
			df.close();
			if (datas != null && datas.length > 0) {
				String respText = new String(datas);
				Map<String, String> accounts = new HashMap<String, String>();
				Session.parseResponse(respText, null, accounts);
				if (accounts.size() > 0) {
					String accountText = accounts.get(AppState.clientInfo.mobile);
					if (accountText != null && accountText.length() > 0) {
						String[] accountData = AppConfig.split(accountText, "|");
						accountPosMap.clear();
						accountNameMap.clear();
						accountTypeMap.clear();
						accountNames = new LinkedList<String>();
						LinkedList<String> typeData = new LinkedList<String>();
						for (int i=0;i<accountData.length;i++) {
							if (accountData[i]!=null && accountData[i].length()==1) {
								typeData.add(accountData[i]);//安全性模式
							}else {
								accountList.add(accountData[i]);//其他为帐号
								String shownName = getMaskAccount(accountData[i],-1);
								accountNames.add(shownName);
							}
						}
						
						//加载显示的帐号
						for (int i=0;i<accountList.size();i++) {
							String shownName = getMaskAccount(accountList.get(i).toString(),-1);
							if (shownName != null && shownName.length() >0) {
								accountNameMap.put(shownName, accountList.get(i).toString());
								if (i >= typeData.size()) {
									accountPosMap.put(shownName,0);
									accountTypeMap.put(accountList.get(i).toString(), 0);//安全性模式
								} else {
				                  accountPosMap.put(shownName,AppConfig.parseIntOrDefault(typeData.get(i).toString(),-1));
				                  accountTypeMap.put(accountList.get(i).toString(),AppConfig.parseIntOrDefault(typeData.get(i).toString(),-1));//安全性模式
								}
							}
						}
						if (accountData.length > 0) {
							inputBuffer = "";
							accountEdit.setText(getMaskAccount(accountData[0],-1));
							int direct = accountPosMap.get(getMaskAccount(accountData[0],-1)) != null ? accountPosMap.get(getMaskAccount(accountData[0],-1)) : 0;
							safeSpinner.setSelection(direct);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void refreshToolButtons(){
		switch (refreshType) {
			case TRefreshDealResult: {
			} break;
			default:
				break;
		}
		super.refreshToolButtons();
	}
	
	@Override
	public boolean onData(byte[] pBuffer, ResponseData pPacket, int length) {
		boolean ret = false;
		super.onData(pBuffer, pPacket, length);
		if(packetBuffer.size() >= 0 && packetBuffer.checkIphoneKey(hashCode())){
			stopProgress();
			actionText = packetBuffer.getErrorMessage();
			if(packetBuffer.getErrorNo() < 0){
				AppState.loginInfo = null;
				AppState.loginInfo = new LoginInfo();
				refreshType = ActionType.TRefreshToast;
				postRefresh();
			}else if(packetBuffer.isAction100()){
				buildLoginEcho();
				fillAccountInfo(pPacket);
				onLoginSucceeded();
			}else if(packetBuffer.isAction681()){
				if(accountList.size() > 0)
					accountList.remove(accountNo);
				accountList.addFirst(accountNo);
				if(accountTypeMap!=null&&accountTypeMap.size()>0)
					accountTypeMap.remove(accountNo);
				if(accountTypeMap!=null)
					accountTypeMap.put(accountNo, loginMode);
				saveAccountList();
				returnToCaller();
			}else if(packetBuffer.isAction207()){
				loadAccountList();
			}else if(packetBuffer.isAction209()){
				refreshType = ActionType.TRefreshDealResult;
				postRefresh();
			}
			ret = true;
		}
		return ret;
	}
	
	void returnToCaller(){
		packetBuffer.getInt("tokenuser", 1);
		Intent intent = ActivityLauncher.createIntent(4351, "");
		if(intent != null){
			String accountStatus = packetBuffer.get("Answerno");
			intent.putExtra("accountstatus", accountStatus == null ? "" : accountStatus);
			if (loginMode == 2 || loginMode == 1) {
				intent.putExtra("tokensdtpwd", dtPwdValue);
			}
			dtPwdValue = "";
			ActivityLauncher.getInstance().launch(intent);
		}
	}

	void submitTradeLogin(){
		accountNo = accountEdit.getText().toString();
		if (accountNameMap != null && accountNameMap.size() >0) {
			accountNo = accountNameMap.get(accountNo);
		}
		if (accountNo == null) {
			accountNo = accountEdit.getText().toString();
		}
		
		if (accountNo.indexOf("*") > 0 && inputBuffer != null && inputBuffer.length()>0 && inputBuffer.indexOf("*")<0) {
			accountNo = inputBuffer;
		}
		pwdText = pwdEdit.getText().toString();
		if (accountNo == null || accountNo.length() == 0){
			showMessage("请输入交易账号");
			return;
		}
		if (pwdText == null || pwdText.length() == 0){
			showMessage("请输入交易密码");
			return;
		}else{
			String yzmText = captchaEdit.getText().toString();
			if (loginMode == 0) {//验证码
				if (yzmText == null || yzmText.length() <= 0) {
					showMessage("请输入验证码");
					refreshCaptcha();
					captchaEdit.setText("");
					return;
				}
				if (!yzmText.equals(captchaCode)) {
					showMessage("请输入正确的验证码");
					refreshCaptcha();
					captchaEdit.setText("");
					return;
				}
			} else if (loginMode == 1) {
				yzmText = "";
			} else if (loginMode == 2) {//动态密码登录
				yzmText = dtPwdEdit.getText().toString();
				if (yzmText == null || yzmText.length() <= 0) {
					showMessage("请输入动态密码");
					return;
				}
			}
			LoginRequest req = new LoginRequest();
			req.account = accountNo;
			req.handle = this.hashCode();
			req.comPassword = (loginMode == 2 || loginMode == 1) ? yzmText : pwdText;
			req.direction = (loginMode == 2 || loginMode == 1) ? 1 : 2;
			req.password = pwdEdit.getText().toString();
			req.accountType = "ZJACCOUNT";
			req.yybCode = getConfigString("tztcellindex", "-1");
			AppState.setAccount(accountNo);
			AppState.setPassword(pwdText);
			AppState.loginInfo.accountType = req.accountType;
			AppState.loginInfo.cellIndex = req.yybCode;
			AppState.loginInfo.verifyCode = req.comPassword;
			requestName = TradeRequestBuilder.buildLogin(req, "", 0);
			actionText = "正在登陆交易..";
			requestData(null);
		}
	}

	@Override
	protected void onDialogAction(DialogInterface dialog, ActionType action) {
		if (progressDialog != null && dialog.hashCode() == progressDialog.hashCode()) {
			if (action == ActionType.TActionDlgCancel && progressActive) {
				AppConfig.reconnectAll();
			}
		} else if (action == ActionType.TActionDlgOk && pendingAction == ActionType.TActionDelAccount) {
			String selectedAccount = accountEdit.getText().toString();
			if (accountNameMap.get(selectedAccount) != null) {
				selectedAccount = accountNameMap.get(selectedAccount);
			}
			if (selectedAccount != null && accountList.size() > 0) {
				if (!dialog.equals(progressDialog)) {
					accountList.remove(selectedAccount);
					accountTypeMap.remove(selectedAccount);
					saveAccountList();
					if (accountList.size() > 0) {
						inputBuffer = "";
						accountEdit.setText(accountList.getFirst());
					}else {
						inputBuffer = "";
						accountEdit.setText("");
					}
				}
			}
			if (!AppConfig.skipAccountAction) submitAccountAction();
		}
		super.onDialogAction(dialog, action);
	}
	
	void submitAccountAction(){
		if(selectedIndex >= 0 && selectedIndex < accountEntries.size()){
			AccountEntry entry = accountEntries.get(selectedIndex);
			AccountYybQuery req = new AccountYybQuery();
			req.id = hashCode();
			req.code = entry.accountType;
			req.name = entry.account;
			req.memo = entry.holderName;
			requestName = TradeRequestBuilder.buildAccountQuery(req, "");
			actionText = "正在提交数据..";
			requestData(null);
		}else{
			showMessage("没有账号可以操作");
		}
	}
	
	void saveAccountList(){
		try {
			DataFile df = new DataFile(19, true);
			String accountBuffer = "";//需要保存的帐号
            String editBuffer = "";
			String accountText = AppState.clientInfo.mobile + "=";
			if (accountTypeMap != null && accountList != null && accountList.size() == accountTypeMap.size()) {
				for (int i=0;i<accountList.size();i++) {
					accountBuffer +=  accountList.get(i) + "|";
				}
				for (int i=0;i<accountTypeMap.size();i++) {
					accountBuffer +=  accountTypeMap.get(accountList.get(i)) + "|";//安全性模式
				}
			}
			accountText += accountBuffer + "\r\n";
			df.write(accountText.getBytes());
			df.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	void onLoginSucceeded(){
		AppState.setFlag(1, 1L);
		AppState.loginInfo.account = accountNo;
		AppState.loginInfo.password = pwdText;
		if (accountList.size() > 0)
			accountList.remove(accountNo);
		accountList.addFirst(accountNo);
		if (accountTypeMap.size() > 0)
			accountTypeMap.remove(accountNo);
		accountTypeMap.put(accountNo, loginMode);

		saveAccountList();
		if (ylsMsg != null) {
			tradePending = true;
			tradeSession = new Message2();
			if(Message2.readFrom(tradeSession, ylsMsg, 0) < 0)
				tradeSession = null;
		}else{
			tradeSession = null;
		}
		if(ActivityLauncher.callback != null){
			String echoText = buildEchoText();
			ActivityLauncher.callback.onNotify(echoText, echoText.length(), ActivityLauncher.getInstance().getTopActivity());
		}
		int nextAction = packetBuffer.getInt("DisplayPreset", 1);
		if(nextAction == 1){
			Intent intent = ActivityLauncher.createIntent(4352, "");
			if(intent != null){
				intent.putExtra("YlsMsg", ylsMsg);
				tradePending = false;
				ActivityLauncher.getInstance().launch(intent);
			}
		}else if(nextAction == 0){
			finish();
		}
	}
	
	
	void loadAccountList(){
		if(packetBuffer == null) return;
		accountEntries.clear();
		selectedIndex = -1;
		String userName = accountEdit.getText().toString();
		LinkedList<String[]> data = packetBuffer.getRows();
		if(data != null){
			String[] item;
			int line, count = data.size();
			for(line = 0; line < count; line++){
				item = data.get(line);
				int items = item.length;
				if(items >= 4){
					AccountEntry entry = new AccountEntry();
					entry.account = item[0];
					if(userName != null && userName.length() > 0 && userName.compareTo(entry.account) == 0){
						selectedIndex = line;
					}
					entry.accountType = item[1];
					entry.holderName = item[2];
					entry.holderAccount = item[3];
					if(items >= 5)
						entry.safeMode = item[4];
					accountEntries.add(entry);
				}
			}
		}
		refreshType = ActionType.TRefreshDealResult;
		postRefresh();
	}
	
	
	public void fillAccountInfo(ResponseData pPacket){
		if(pPacket == null) return;
		AppState.clearAll();
		AppState.setAccountHeader(pPacket.getHeader());
		LinkedList<String[]> data = pPacket.getRows();
		if(data != null){
			String[] item;
			int line, count = data.size();
			for(line = 1; line < count; line++){
				item = data.get(line);
				int items = item.length;
				if(items >= 4){
					String clientId = item[0];
					if(line == 1){
						if(clientId != null && clientId.length() >= 1){
							AppState.setResult(true);
						}else{
							AppState.setResult(false);
						}
					}
					if(items > 4){
						AppState.addValue(item[1], item[0], item[4]);
					}else{
						AppState.addValue(item[1], item[0], "");
					}
					AppState.addMoneyType(item[3], item[2]);
					AppState.addRow(item[1], item[3]);
					AppState.addAltRow(item[3], item[1]);
				}
			}
		}
		AppState.setAccount(accountNo);
		AppState.setPassword(pwdEdit.getText().toString());
	}
	
	@Override
	protected Dialog onCreateDialog(int pId){
		if (pId == AppConfig.getViewId(instance, "tzt_logname_in")) {
			String[] items = new String[accountEntries.size()];
			for(int n = 0; n < accountEntries.size(); n++){
				items[n] = accountEntries.get(n).account;
			}
			ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this, spinnerTextId, items);
	        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        return new AlertDialog.Builder(this).setTitle("请选择交易帐号").setAdapter(arrayAdapter, accountDialogListener).create();
		}
		return super.onCreateDialog(pId);
	}
	
	private DialogInterface.OnClickListener accountDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int clickedIndex) {
			if(accountEntries.size() > clickedIndex){
				selectedIndex = clickedIndex;
				inputBuffer = "";
				accountEdit.setText(accountEntries.get(selectedIndex).account);
			}
		}
	};
	
	/**
	 * 设置验证码
	 */
	private void refreshCaptcha() {
		StringBuffer sb = new StringBuffer();
		Random random = new Random();
		for (int i=0;i<4;i++) {
			sb.append(random.nextInt(10));
		}
		captchaCode = sb.toString();
		captchaText.setText(sb);
	}
	
	void buildLoginEcho(){
		String echoText = packetBuffer.get("LoginEcho");
		String welcome;
		if(echoText != null && echoText.length() > 0){
			echoText = echoText.replace("\u0003", "\r\n");
			welcome = echoText;
		}else{
			String lastDate = packetBuffer.get("LastLoginTime");
			String lastIp = packetBuffer.get("LastNetAddr");
			String lastMAC = packetBuffer.get("LastLoginMAC");
			if(lastDate == null){lastDate = "";}
			if(lastIp == null){lastIp = "";}
			if(lastMAC == null){lastMAC = "";}
			StringBuffer sb = new StringBuffer();
			sb.append("上次登录时间:");
			sb.append(lastDate);
			sb.append("\r\n上一次登录IP:");
			sb.append(lastIp);
			sb.append("\r\n上一次登录MAC:");
			sb.append(lastMAC);
			sb.append("\r\n");
			welcome = sb.toString();
		}
		AppState.loginEcho = "";
		AppState.loginEcho = welcome;
	}

	private String buildEchoText(){
		String user;
		if(NotifyConfig.mobile != null && NotifyConfig.mobile.length() > 0) {
			user = NotifyConfig.mobile;
		}else {
			user = AppState.clientInfo.mobile;
		}
		String echoText= "key=" +activityKind + "\r\n"
		+"errorno=1\r\n"
		+"errormsg=交易登陆成功\r\n"
		+"jyaccount="+ accountNo + "\r\n";
		String fundaccount = packetBuffer.get("fundaccount");
		if(fundaccount == null){fundaccount = "";}
		String account1 = packetBuffer.get("UserCode");
		if(account1 == null){account1 = "";}
		String account2 = packetBuffer.get("UserName");
		if(account2 == null){account2 = "";}
		String account3 = packetBuffer.get("KHBranch");
		if(account3 == null){account3 = "";}
		echoText += "FundAccount=" + fundaccount + "\r\n";
		echoText +="UserCode=" +account1 + "\r\n" ;
		echoText +="UserName="+account2 + "\r\n"; 
		echoText +="KHBranch="+account3 + "\r\n"; 
		return echoText;
	}

	public View.OnClickListener logNameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId() == AppConfig.getViewId(instance, "tzt_logname_in")){
				if(accountEntries.size() <= 0){
					onRefresh();
				}else{
					showDialog(view.getId());
				}
			}
		}
	};

}
