/*
 * Login screen that takes a mobile number and a check key, sends a login request and acts on the
 * reply. onCreate finds the views and calls loadSavedLogin, which fills the fields from stored
 * file 18. The confirm button, or Enter on the pass field, runs validateInput, which sends the
 * request tagged with this activity's hashCode. onData acts on the matching reply: it shows an
 * update dialog, an error refresh, or runs saveLoginInfo then onLoginSuccess. The fields
 * mobileCode, checkKey, action and actionText carry state between these steps, and onDialogAction
 * handles the progress and update dialogs.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.chart.Message2;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 登录界面，使用手机号码和验证码登录
 */
public class tztActivityCommLogin extends tztActivityjyBase{
    @Override
    public boolean onCustomClick(View v) {
    	
    	// Every click goes to the base class unchanged.
    	return super.onCustomClick(v);
    }
	private ToggleButton savePwdToggle; //记住登录口令
	private EditText    mobileCodeEdit; //手机号码
	private TztPassEdit passEdit;       //验证码
	private Button regButton;           //确定登录按钮
	private String mobileCode = "";     //手机号码
	private String checkKey = "";       //验证码
	/**
	 * Raw message bytes from the "YlsMsg" extra. When present, a finished login posts this message
	 * instead of opening tztActivityRoot.
	 */
	byte[] ylsMsg = null;
	boolean viewReady = false;
	boolean loginFlag = false;
	/**
	 * 设置控件和菜单
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 3201 when the intent lacks the extra; the int is narrowed to short.
		activityKind = (short)this.getIntent().getIntExtra("tztActivityKind",3201);
		Logger.log("htappdebug","tztActivityLogin onCreate:" + activityKind + "," + this.navBarStyle);
		ylsMsg = this.getIntent().getByteArrayExtra("YlsMsg");
		setContentView(AppConfig.getLayoutId(instance, "tzt_systemlogintzt"));
		setDefaultTitle();
	    keyboardAnchor = findViewById(AppConfig.getViewId(instance, "tztlogin"));
		mobileCodeEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tzt_login_mobilecode"));
		passEdit = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tzt_login_passcode"));
	    regButton = (Button)findViewById(AppConfig.getViewId(instance, "tzt_btnreg"));
		savePwdToggle = (ToggleButton)findViewById(AppConfig.getViewId(instance, "tzt_savepwd"));
		Button btnReg = (Button)findViewById(AppConfig.getViewId(instance, "tzt_btnreguser"));
		if (btnReg != null) {
			btnReg.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		viewReady = true;
		// mobileCode is still its initial empty value here; loadSavedLogin below may overwrite the
		// field.
		if (mobileCodeEdit != null) mobileCodeEdit.setText(mobileCode);
		// TYPE_NULL stops the system soft keyboard, so input on the pass field comes only through
		// the inherited focus and click listeners.
		if (passEdit != null && AppConfig.newAndroidVersion) { //使用自定义数字键盘
			passEdit.setInputType(InputType.TYPE_NULL);
			passEdit.setTag("NUM");
			passEdit.setOnFocusChangeListener(focusChangeListener);
			passEdit.setOnClickListener(keyClickListener);
		}
	    regButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the custom keyboard popup before the input check and the request start.
				if (numKeyboardPopup != null) numKeyboardPopup.dismiss();
				validateInput(); //检查输入项目
			}
		});
		// Must run after the views are found, because it writes into mobileCodeEdit, passEdit and
		// savePwdToggle.
		loadSavedLogin();  //从文件中加载登录信息
	}

	/**
	 * 方向键或回车键的响应
	 */
	@Override
	protected boolean handleKey(View v, int keyCode, KeyEvent event) {
		// On key up, Enter or D-pad centre counts as handled; other key-ups return false, and
		// key-down events go to the base class.
		boolean handled = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
		    switch(keyCode) {
		    case KeyEvent.KEYCODE_ENTER:
		    case KeyEvent.KEYCODE_DPAD_CENTER: //回车键或确定键
		    	// Only the pass field submits; Enter on any other view is consumed without action.
		    	if (v.getId() == AppConfig.getViewId(instance,"tzt_login_passcode")) {
		    		validateInput(); //检查输入项目
		    	}	
		    	break;
			default:
				handled = false;
			}
		}
		else {
			handled = super.handleKey(v, keyCode, event);
		}
		return handled;
	}
	/**
	 * 从文件中加载登录信息
	 */
	protected void loadSavedLogin() {
		// An IOException is swallowed, so an unreadable file simply leaves the fields as they are.
		try {
			boolean savePwd = true;
			// Slot 18 is opened here with false and with true in saveLoginInfo; both methods must
			// use the same id to share the saved login.
			DataFile dataFile = new DataFile(18,false);
			byte[] buffer;
			try {
				buffer = dataFile.readAll();
			} finally {
				// Closed in finally so the file is released even if readAll throws.
				dataFile.close();
			}
			if (buffer != null && buffer.length > 0) {
				String data = new String(buffer);
				Map<String,String> fieldMap = new HashMap<String,String>();
				Session.parseResponse(data, null, fieldMap);
				// Needs at least two parsed fields; with fewer, nothing is restored.
				if (fieldMap.size() > 1) {
					String s = fieldMap.get("savepwd");
					// Only the exact value "1" keeps savePwd true; a missing or different value
					// turns it off.
					if (s == null || s.compareTo("1") != 0) savePwd = false;
					mobileCode = fieldMap.get("mobilecode");
					if (mobileCode != null && mobileCode.length() > 0) {
						checkKey = fieldMap.get("checkkey");
						if (checkKey == null) checkKey = "";
						mobileCodeEdit.setText(mobileCode);
						// The check key goes into the field only when savepwd was "1".
						if (passEdit != null && savePwd) passEdit.setText(checkKey);
						if (savePwdToggle != null) {
							savePwdToggle.setChecked(savePwd);
							AppState.clientInfo.savePwd = savePwd;
						}
					}
				}
			}
		}catch(IOException e) {}
	}
	/**
	 * 对话框按钮响应
	 */
	@Override
	protected void onDialogAction(DialogInterface dialog, ActionType which) {	
		// Dialogs are told apart by comparing hashCode with the progress dialog.
		if (progressDialog != null && (dialog.hashCode() == progressDialog.hashCode())) {
			if (which == ActionType.TActionDlgCancel) { //按取消后关闭登录界面
				// Cancel closes the screen only while the login progress is active; it reconnects
				// first.
				if (progressActive && action == ActionType.TSystemLogin) {
					AppConfig.reconnectAll();
					goBack();
				}
			}
			if (which == ActionType.TActionDlgNo && action == ActionType.TSystemLogin) {
			    openMainScreen();
			}
			else if (which == ActionType.TActionDlgOk && action == ActionType.TSystemLogin) {
				actionText = "正在重新请求,请稍候..";
				requestData(null);
			} 
		}
		else {
			// Handles the dialog opened from onData for update replies. OK posts message 1510, and
			// in either case a positive error number then continues as a successful login.
			if (pendingAction == ActionType.TActionUpdateURL) { //其他动作的对话框
				if (which == ActionType.TActionDlgOk) {
					MessageDispatcher.postMessage(1510,0,0);
				}
				if (packetBuffer.getErrorNo() > 0) {
					onLoginSuccess();
				}
			}
			super.onDialogAction(dialog, which);
		}
	}
	/**
	 * 按钮点击后检查输入项目，通过后发送登录请求
	 */
	protected boolean validateInput() {
		mobileCode = mobileCodeEdit.getText().toString();
		if (passEdit != null) {
			// The check key is read from the tag under "tztpasstag", not from the field's text.
			checkKey = passEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();//获取密码框内容
		}
		// A number that fails isNumericTradeCode shows a message and returns false without sending
		// anything.
		if (!TradeRequestBuilder.isNumericTradeCode(mobileCode)) {
			showMessage("请输入正确的手机号");
			return false;
		}
		AppState.clientInfo.mobile = mobileCode;
		// The hashCode tag lets checkIphoneKey in onData match the reply to this screen.
		requestName = TradeRequestBuilder.buildVersionRequest(hashCode());
		action = ActionType.TSystemLogin;
		actionText = "正在登陆系统,请稍候..";
		requestData(null);
		return true;
	}
	/**
	 * 转发传入的消息，或打开主界面
	 */
	protected void openMainScreen() {
		// When ylsMsg is set but readFrom returns a negative value, nothing is posted and the
		// screen stays open.
		AppState.setFlag(1, 131072L);
		if (ylsMsg != null) {
			Message2 msg = new Message2();
			if (Message2.readFrom(msg, ylsMsg, 0) >= 0) {
			    MessageDispatcher.postMessage(msg.msgId,msg.payload,msg.msgType);
			    ActivityLauncher.getInstance().removeActivity(this);
			    finish();
			}
		}
		else {
			Intent intent = new Intent();
			intent.setClass(this,tztActivityRoot.class);
			intent.putExtra("tztNineCell", "tztfirstnine_cell");
			if (intent != null) {
				ActivityLauncher.getInstance().removeActivity(this);
				startActivity(intent);
				finish();
			}
		}
	}
	/**
	 * 保存账户信息到文件，包括手机号码和验证码
	 */
	protected void saveLoginInfo() {
		// The stored check key comes from the reply's "Password" field, not from what was typed.
		checkKey = packetBuffer.get("Password");
		AppState.clientInfo.password = checkKey;
		try {
			DataFile dataFile = new DataFile(18,true);
			// The mobilecode line is always written. The checkkey and savepwd=1 lines are written
			// only when the toggle is on, e.g. "mobilecode=123\r\ncheckkey=k\r\nsavepwd=1\r\n",
			// the format loadSavedLogin reads back.
			String data = "mobilecode=" + mobileCode + "\r\n";
			if (savePwdToggle != null && savePwdToggle.isChecked()) {
				data += "checkkey=" + checkKey + "\r\n";
				data += "savepwd=1\r\n";
				AppState.clientInfo.savePwd = true;
			}
			else {
				AppState.clientInfo.savePwd = false;
			}
			try {
				dataFile.write(data.getBytes());
			} finally {
				dataFile.close();
			}
		}catch(IOException e) {
			// A write failure is only printed; login still goes on.
			e.printStackTrace();
		}
	}
	
	/**
	 * 登录成功后的处理
	 */
	protected void onLoginSuccess() {
		// Records the number, switches host by it, and if a callback is set, reports success to it
		// as key=value lines.
		AppState.setFlag(1, 65536L);
		AppState.clientInfo.mobile = mobileCode;//记录当前手机号
		AppConfig.getInstance(instance).switchHost(mobileCode);
		if (ActivityLauncher.callback != null) { //调用其他客户端返回数据
			String s = "key=" + activityKind + "\r\n";
			s +=  "errorno=1\r\n";
			s +=  "errormsg=用户登陆成功\r\n";
			s +=  "MOBILE=" + AppState.clientInfo.mobile + "\r\n";
		    // The length passed is the character count of s.
		    ActivityLauncher.callback.onNotify(s, s.length(), ActivityLauncher.getInstance().getTopActivity());
		}
		// There are three ways out: finish for a callback with navBarStyle 1, post ylsMsg, or open
		// the root screen for navBarStyle 0. With another navBarStyle and no ylsMsg, the screen
		// stays open.
		if (ActivityLauncher.callback != null && navBarStyle == 1) {
			finish();
		}
		else if (ylsMsg != null) {
			Message2 msg = new Message2();
			if (Message2.readFrom(msg, ylsMsg, 0) >= 0) {
			    MessageDispatcher.postMessage(msg.msgId,msg.payload,msg.msgType);
			    ActivityLauncher.getInstance().removeActivity(this);
			    finish();
			}
		}
		else if (navBarStyle == 0) {
			Intent intent = new Intent();
		    intent.setClass(instance,tztActivityRoot.class);
			intent.putExtra("tztNineCell", "tztfirstnine_cell");
			if (intent != null) {
				ActivityLauncher.getInstance().removeActivity(this);
				instance.startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * 收到请求数据回执
	 */
	@Override
	public boolean onData(byte[] buffer,ResponseData resultBuffer,int packetType) {
		// The base call fills packetBuffer, which every check below reads.
		super.onData(buffer, resultBuffer, packetType);
		if (packetBuffer.size() < 0) return false;
		// Replies tagged with another hashCode are ignored and return false.
		if (!packetBuffer.checkIphoneKey(this.hashCode())) return false;
		stopProgress();//终止进度框
		actionText = packetBuffer.getErrorMessage();//获取回执信息
		if(packetBuffer.isAction224()){
			// If the server sent no message, the text is picked by the error sign: negative means
			// failure, otherwise success.
			if (actionText == null || actionText.trim().length() <= 0) {
				if (packetBuffer.getErrorNo() < 0) {
					actionText = "注册失败,请重试!";
				}
				else {
					actionText = "注册成功!";
				}
			}
			action = ActionType.TActionNone;
			refreshType = ActionType.TRefreshMsg;
			postRefresh(); //刷新主界面
		}
		else if (packetBuffer.isAction223()) {
			if (packetBuffer.getErrorNo() < 0) { //登录失败
				AppState.setFlag(1, 131072L);
			}
			int errCode = packetBuffer.getErrorNo(); //检查版本更新
			//显示版本更新提醒信息
			if (errCode == -203009 || errCode == 203007) {
				String updateUrl = packetBuffer.get("updateurl");
				if (updateUrl != null && updateUrl.length() > 0) {//版本信息的更新
					AppConfig.updateUrl = updateUrl;
				}
				ActivityLauncher.showActionDialog(this,actionText,2,ActionType.TActionUpdateURL); //提示对话框
				return false;
			}
			else { //失败或成功		
				if (packetBuffer.getErrorNo() < 0) { //登录失败
					refreshType = ActionType.TRefreshDealResult; //显示出错误提示信息
					postRefresh();
				}
				else { //登录请求成功
					// Saved before onLoginSuccess, which may finish the activity.
					saveLoginInfo();//保存账户信息
					onLoginSuccess();
				}
			}
		}
		//判断是否有数据行
		else if(packetBuffer.gridCount() > 0){
			//保存查询的表格数据
			LinkedList<String[]> rows = packetBuffer.getRows();
			// Returning here, before the clear, keeps the old pairList when no rows came back.
			if (rows == null || rows.size() < 1) return false;
			//行循环
			int i,rowCount = rows.size();
			String[] colNames;
			//清空数据表格
			AppState.pairList.clear();
			for (i=0; i<rowCount; i++) {
				colNames = rows.get(i);
				if (colNames != null && colNames.length >= 2) {
					NamePair namePair = new NamePair();
					namePair.key = colNames[0];
					namePair.value = colNames[1];
					AppState.pairList.add(namePair);
				}
			}
		}
		return true;
	}
	/**
	 * 显示回执信息
	 */
	@Override
	protected boolean isFinishBlocked() { 
		super.isFinishBlocked();
		// Always toasts the reply text and returns true.
		Toast.makeText(this, actionText, Toast.LENGTH_LONG).show();
		return true;
	}
	
	/**
	 * 刷新界面
	 */
	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}
}
