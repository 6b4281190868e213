/*
 * Login screen that takes a mobile number and, when the login op type is "1", a six-character
 * activation code, then sends a login request and acts on the reply. The buttons and Enter keys
 * lead to onGetActive or onLoginClick, which store the input in fields and call requestData. The
 * reply comes back through onData, which calls saveLoginInfo and onLoginSuccess or opens a dialog
 * that onDialogAction later resolves. The credentials are shared by copying them into both
 * AppState.clientInfo and HqHelper.clientInfo, and TradeRequestBuilder.opType is a static that
 * decides which fields are shown and checked.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.chart.Message2;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class tztActivityLogin extends tztActivityjyBase
{
	LoginType loginType = LoginType.TLoginNone;
	private EditText mobileCodeEdit;
	private TztPassEdit passCodeEdit;
	private Button getActiveButton;
	private Button regButton;
	private String mobileCode = "";
	private String checkCode = "";
	private String password = "";
	private ImageView itemImage;
	byte[] ylsMsg = null;
	boolean initialized = false;
	boolean isFirstLaunch = false;
	
	public ConnectionConfig serverConfig = AppConfig.serverConfig;
	
	public boolean onCustomClick(View v)
	{
		return super.onCustomClick(v);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kind 0 means the intent carried no kind, so the launch counts as the first one; this
		// flag later lets onLoginSuccess open the root screen.
		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 0);
		if(activityKind==0)
		{
			isFirstLaunch = true;
			activityKind = 3201;
		}
		
		Logger.info("htappdebug", "tztActivityLogin onCreate:"+activityKind+","+navBarStyle);
		
		// Optional serialized Message2; when present, a successful login posts it instead of
		// opening the root screen.
		ylsMsg = getIntent().getByteArrayExtra("YlsMsg");
		// "0" hides the pass code field and the activation button below; "1" makes onLoginClick
		// demand a six-character code.
		TradeRequestBuilder.opType = getConfigString("tztloginoptype", "0");

		if(AppConfig.commLoginEnabled && (!AppConfig.htcEnabled))
			setContentView(AppConfig.getLayoutId(instance, "tzt_systemlogintzt"));
		else
			setContentView(AppConfig.getLayoutId(instance, "tzt_systemlogin"));
		initialized = false;
		setDefaultTitle();
		keyboardAnchor = findViewById(AppConfig.getViewId(instance, "tztlogin"));
		itemImage = (ImageView)findViewById(AppConfig.getViewId(instance, "tztItemImage"));
		itemImage.setImageResource(AppConfig.getDrawableId(instance, "tztdefault"));
		mobileCodeEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tzt_login_mobilecode"));
		passCodeEdit = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tzt_login_passcode"));
		getActiveButton = (Button)findViewById(AppConfig.getViewId(instance, "tzt_btngetactive"));
		regButton = (Button)findViewById(AppConfig.getViewId(instance, "tzt_btnreg"));
		
		View domView = findViewById(AppConfig.getViewId(instance, "tzt_loginregtip"));
		String regTip = getAppConfig("tztloginnotice");
		// The notice is set only on a TextView and only when non-empty, but a WebView loads the
		// bundled page whatever the notice holds.
		if(domView != null && regTip.length() > 0) {
			if(domView instanceof TextView)
				((TextView)domView).setText(regTip);
		}
		if(domView instanceof WebView) {
			domView.setBackgroundColor(0); // 背景色
			((WebView)domView).loadUrl("file:///android_asset/tzt_loginregtip.html");
		}
		
		if(TradeRequestBuilder.opType.equals("0"))
		{
			if(passCodeEdit != null)
				passCodeEdit.setVisibility(android.view.View.GONE);
			if(getActiveButton != null)
				getActiveButton.setVisibility(android.view.View.GONE);
		}
		// Input type 0 keeps the system keyboard away, and the "NUM" tag with the base listeners
		// drives the numeric popup keyboard instead.
		if(passCodeEdit != null && AppConfig.newAndroidVersion) {
			passCodeEdit.setInputType(0/*InputType.TYPE_NULL*/);
			passCodeEdit.setTag("NUM");
			passCodeEdit.setOnFocusChangeListener(focusChangeListener);
			passCodeEdit.setOnClickListener(keyClickListener);
			passCodeEdit.setOnKeyListener(keyListener);			
		}
		if(getActiveButton != null)
			getActiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					// The popup keyboard is closed before the request so it does not cover the
					// progress dialog.
					if(numKeyboardPopup != null) numKeyboardPopup.dismiss();
					onGetActive(); 
				}
			});
		regButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if(numKeyboardPopup != null) numKeyboardPopup.dismiss();
				onLoginClick(); 
			}
		});
		AppState.initClient(0);
	}

	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Copies the credentials into both client holders and then sends the version request tagged
	 * with this instance's hashCode, which onData checks before using a reply.
	 */
	void startLogin()
	{
		AppState.clientInfo.mobile = mobileCode;
		AppState.clientInfo.checkCode = checkCode;
		AppState.clientInfo.password = password;
		
		HqHelper.clientInfo.mobile = mobileCode;
		HqHelper.clientInfo.checkCode = checkCode;
		HqHelper.clientInfo.password = password;
		
		requestName = TradeRequestBuilder.buildVersionRequest(hashCode());
	
		loginType = LoginType.TLoginAutoLogin;
		action = ActionType.TSystemLogin;
		actionText = "正在登陆系统,请稍候..";
		requestData(null);
	}
	/**
	 * On key up, Enter or DPAD centre in the mobile field asks for a code, and in the pass field
	 * starts the login, returning true; other key-up events return false, and key-down events go
	 * to the base class.
	 */
	protected boolean handleKey(View v, int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if(event.getAction()==KeyEvent.ACTION_UP)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if(v.getId() == AppConfig.getViewId(instance, "tzt_login_mobilecode"))
				{
					onGetActive();
					return ret;
				}
				if(v.getId() == AppConfig.getViewId(instance, "tzt_login_passcode"))
				{
					onLoginClick();
					return ret;
				}
				break;
			default:
				break;
			}
			ret = false;
		}
		else
		{
			ret = super.handleKey(v, keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Dialogs are told apart by hashCode: the progress dialog can abort or skip login, and any
	 * other dialog goes through the pending action and then the base handler.
	 */
	protected void onDialogAction(android.content.DialogInterface dialog, ActionType actionType)
	{
		if(progressDialog != null && dialog.hashCode() == progressDialog.hashCode())
		{
			if(actionType == ActionType.TActionDlgCancel && progressActive)
			{
				// Cancelling only resets config and goes back for a login in progress; cancelling
				// an activation request does nothing here, because onGetActive sets the action to
				// TActionNone.
				if(action == ActionType.TSystemLogin)
				{
					AppConfig.getInstance(instance).init();
					goBack();
				}
			}			
			if(actionType == ActionType.TActionDlgNo)
			{
				if(action == ActionType.TSystemLogin)
				{
					finishLogin();
				}
			}
			else 
			{
				actionType = ActionType.TActionDlgOk;
			}
		}
		else 
		{
			// Update dialog from onData: a reply with error 203007 is positive, so here login info
			// is saved and success runs, while -203009 only gets the update message.
			if(pendingAction == ActionType.TActionUpdateURL)
			{
				if(actionType == ActionType.TActionDlgOk)
				{
					MessageDispatcher.postMessage(1510, 0, 0);
				}
				if(packetBuffer != null && packetBuffer.getErrorNo() > 0)
				{
					saveLoginInfo();
					onLoginSuccess();
				}	
					
			}
			else if(pendingAction == ActionType.TActionLoginOk)
			{
				onLoginSuccess();
			}	
			super.onDialogAction(dialog, actionType);
		}
	}
	/**
	 * textMode false gives the keyboard anchor the full height and the image zero height, and true
	 * swaps them.
	 */
	protected void switchLayout(boolean textMode)
	{//切换布局样式
		LinearLayout.LayoutParams fullParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams fullParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		        0);
		
		if(!textMode)
		{
			keyboardAnchor.setLayoutParams(fullParams1);
			keyboardAnchor.setVisibility(android.view.View.VISIBLE);
			itemImage.setLayoutParams(fullParams2);
		}
		else 
		{
			itemImage.setLayoutParams(fullParams1);
			itemImage.setVisibility(android.view.View.VISIBLE);
			keyboardAnchor.setLayoutParams(fullParams2);
		}
	}
	/**
	 * Returns false only for an invalid number; a valid one either skips straight to finishLogin
	 * or sends a code request.
	 */
	protected boolean onGetActive()
	{
		boolean ret = true;
		mobileCode = mobileCodeEdit.getText().toString();
		
		if(TradeRequestBuilder.isNumericTradeCode(mobileCode) == false)
		{
			showMessage("请输入正确的手机号");
			ret = false;
		}
		else if(mobileCode.compareTo("13500000000") == 0)
		{//该号码跳过激活直接进入
			finishLogin();
		}
		else 
		{
			// The tag kind is this instance's hashCode, so the code reply passes the same key
			// check in onData as the login reply.
			ItemTag tag = new ItemTag();
			tag.text = mobileCode;
			tag.kind = hashCode();
			requestName = TradeRequestBuilder.buildMobileCodeRequest(tag, "");
			loginType = LoginType.TLoginGetActive;
			actionText = "正在获取激活码,请稍候..";
			action = ActionType.TActionNone;
			requestData(null);
		}
		return ret;
	}
	
	protected boolean onLoginClick()
	{
		boolean ret = false;
		mobileCode = mobileCodeEdit.getText().toString();
		
		if(passCodeEdit != null)
		{
			// The code is read from the view's tag stored under the tztpasstag id, not from
			// getText; with no pass field, checkCode keeps its last value, which starts as "".
			checkCode = passCodeEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
		}

		if(TradeRequestBuilder.isNumericTradeCode(mobileCode) == false)
		{
			showMessage("请输入正确的手机号");
		}
		else if(TradeRequestBuilder.opType.equals("1") && checkCode.length() != 6)
		{
			showMessage("请输入正确的激活码");
		}
		else			
		{
			ret = true;
			startLogin();
		}
		return ret;
	}
	
	/**
	 * Sets bit 131072 on flag 1, then either posts the stored message or opens the root screen; if
	 * the message fails to parse, nothing further happens and this screen stays open.
	 */
	protected void finishLogin()
	{
		AppState.setFlag(1, 131072L);
		if(ylsMsg != null)
		{
			Message2 msg = new Message2();
			if(Message2.readFrom(msg, ylsMsg, 0) >= 0)
			{
				MessageDispatcher.postMessage(msg.msgId, msg.payload, msg.msgType);
				// The activity is registered with the launcher before finish so the launcher knows
				// about it as it closes.
				ActivityLauncher.getInstance().addActivity(this);
				finish();
			}
		}
		else 
		{
			Intent intent = new Intent();
			intent.setClass(this, tztActivityRoot.class);
			intent.putExtra("tztNineCell", "tztfirstnine_cell");
			
			if(intent != null) 
			{
				ActivityLauncher.getInstance().addActivity(this);
				startActivity(intent);
				finish();
			}
		}		
	}
	protected void saveLoginInfo()
	{
		// The password sent to the server is replaced by the one in the reply's "Password" field
		// before it is stored.
		password = packetBuffer.get("Password");
		AppState.clientInfo.password = password;
		HqHelper.clientInfo.password = password;
		try { 
			String numcode = "mobilecode=" + mobileCode; 
			String numkey = "checkkey=" + password; 
			
			if(numcode.length() > 1) {
				SharedPreferences settings = getSharedPreferences("codekey", 0); 
				SharedPreferences.Editor editor = settings.edit(); 
				editor.putString("numcode", numcode); 
				editor.putString("numkey", numkey); 

				editor.commit(); 
			}
			
			// Also written to data file 18 as two CRLF-ended key=value lines; an IOException is
			// printed, and the server and host updates below still run.
			DataFile file = new DataFile(18, true);
			numcode = "mobilecode=" + mobileCode + "\r\n" + "checkkey=" + password + "\r\n";
			file.write(numcode.getBytes());
			file.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		} 

		String tmpValue = "";
		// A server value such as "a:1&b:2" splits into two entries that replace every existing
		// host.
		if(packetBuffer.values.containsKey("server")) tmpValue = packetBuffer.values.get("server").toString();
		if(tmpValue != null && tmpValue.length()>0) {
			serverConfig.hosts.clear();
			ArrayList<String> serverEntrys = new ArrayList<String>();
			serverEntrys.clear();
			AppConfig.splitInto(tmpValue, "&", serverEntrys);
			serverConfig.addHosts(serverEntrys);
		}
		
		AppState.setFlag(1, 65536L);
		AppState.clientInfo.mobile = mobileCode;
		HqHelper.clientInfo.mobile = mobileCode;
		// Sets bit 65536 on flag 1 and then switches host by mobile number, after the host list
		// above has been replaced.
		AppConfig.getInstance(instance).switchHost(mobileCode);
	}

	protected void onLoginSuccess()
	{
		// The callback gets CRLF-separated key=value text with errorno=1, the activity kind and
		// the mobile number, plus its length and the top activity.
		if(ActivityLauncher.callback != null)
		{
			String request = "key=" + activityKind + "\r\n" + 
							 "errorno=1" + "\r\n" + 
							 "errormsg=用户登陆成功" + "\r\n" +
							 "MOBILE=" + AppState.clientInfo.mobile + "\r\n";
			ActivityLauncher.callback.onNotify(request, request.length(), ActivityLauncher.getInstance().getTopActivity());
		}
		// Routing order: callback with nav style 1 finishes first and then posts the stored
		// message; otherwise a stored message is posted; otherwise a first launch with nav style 0
		// opens the root screen; anything else finishes and posts message 3400.
		if(ActivityLauncher.callback != null && navBarStyle == 1)
		{
			finish();
			if(ylsMsg != null)
			{
				Message2 msg = new Message2();
				if(Message2.readFrom(msg, ylsMsg, 0) >= 0)
				{
					MessageDispatcher.postMessage(msg.msgId, msg.payload, msg.msgType);
				}
			}
		}
		else if(ylsMsg != null)
		{
			Message2 msg = new Message2();
			if(Message2.readFrom(msg, ylsMsg, 0) >= 0)
			{
				MessageDispatcher.postMessage(msg.msgId, msg.payload, msg.msgType);
				ActivityLauncher.getInstance().addActivity(this);
				finish();
			}
		}
		else if(navBarStyle == 0 && isFirstLaunch)
		{
			Intent intent = new Intent();
			intent.setClass(instance, tztActivityRoot.class);
			intent.putExtra("tztNineCell", "tztfirstnine_cell");
			
			if(intent != null) 
			{
				ActivityLauncher.getInstance().addActivity(this);
				instance.startActivity(intent);
				finish();
			}
		}
		else 
		{			
			finish();
			MessageDispatcher.postMessage(3400, 0, 0);
		}
	}
	
	public boolean onData(byte[] responseData, ResponseData pb, int len)
	{
		// The base class fills packetBuffer first; replies whose key is not this instance's
		// hashCode are ignored.
		super.onData(responseData, pb, len);
		if(packetBuffer.size() < 0) return false;
		if(!packetBuffer.checkIphoneKey(hashCode())) return false;
		
		stopProgress();
		actionText = packetBuffer.getErrorMessage();
		
		if(packetBuffer.isAction223())
		{
			if(packetBuffer.getErrorNo() < 0)
			{
				AppState.setFlag(1, 131072L);
			}
			
			// An update reply saves the URL only if it is non-empty and returns false right after
			// opening the dialog, leaving onDialogAction to finish the flow.
			if(!AppConfig.htcEnabled && (packetBuffer.getErrorNo() == -203009 || packetBuffer.getErrorNo() == 203007))
			{
				String url = packetBuffer.get("updateurl");
				if(url != null && url.length() > 0)
				{
					AppConfig.updateUrl = url;
				}					
				
				ActivityLauncher.showActionDialog(this, actionText, 2, ActionType.TActionUpdateURL);
				return false;
			}
			else if(packetBuffer.getErrorNo() < 0)
			{
				refreshType = ActionType.TRefreshDealResult;
				postRefresh();
			}
			else 
			{
				saveLoginInfo();
				// Success runs at once when no message text came back; otherwise it waits for the
				// user to confirm the dialog.
				if(AppConfig.htcEnabled || actionText == null || actionText.trim().length() <= 0)
					onLoginSuccess();
				else ActivityLauncher.showActionDialog(this, actionText, 1, ActionType.TActionLoginOk);
			}
		}
		else if(packetBuffer.isAction224())
		{
			refreshType = ActionType.TRefreshToast;
			postRefresh();
		}
		else if (packetBuffer.gridCount() > 0)
		{
			LinkedList<String[]> tmpList = packetBuffer.getRows();
			if(tmpList == null || tmpList.size() < 1) return false;
			int count = tmpList.size();
			AppState.pairList.clear();
			
			for(int i=0; i<count; i++)
			{
				final String[] list = tmpList.get(i);
				if(list == null || list.length < 2) continue;
				NamePair pair = new NamePair();
				pair.key = list[0];
				pair.value = list[1];
				AppState.pairList.add(pair);
			}
		}
		return true;
	}	

	/**
	 * Always returns true after running the current action text; a failed login reply also
	 * switches back to the keyboard layout.
	 */
	protected boolean isFinishBlocked()
	{
		super.isFinishBlocked();
		runAction(actionText);
		if(packetBuffer != null && packetBuffer.isAction223() && packetBuffer.getErrorNo() < 0)
			switchLayout(false);
		return true;
	}
	
	protected void refreshToolButtons()
	{
		super.refreshToolButtons();
	}
	
}
