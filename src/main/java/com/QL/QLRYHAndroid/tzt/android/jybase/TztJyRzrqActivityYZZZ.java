/*
 * Moves funds between a bank and the securities account, in the direction set by activityKind 4381
 * or 4382. onCreate fills a currency spinner and a bank spinner from HqHelper lists. Picking a
 * currency rebuilds the bank list, and picking a bank calls updateLayoutByKind, which shows the
 * amount row and one of the two password rows. onConfirm checks the visible fields, stores them in
 * HqHelper, builds the request and sends it. onData handles only replies keyed by this activity's
 * hashCode, and isFinishBlocked clears the inputs after an action-426 reply.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

public class TztJyRzrqActivityYZZZ extends tztActivityjyBase
{
	private LinearLayout fundPasswordLayout;
	private LinearLayout bankPasswordLayout;
	private LinearLayout amountLayout;
	private Spinner currencySpinner;
	private Spinner bankSpinner;
	private TztPassEdit fundPasswordEdit;
	private TztPassEdit bankPasswordEdit;
	private EditText amountEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(AppConfig.getLayoutId(instance, "tztrzrqtrade_yzzz"));
		
		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);	
		setToolButtonDefault("取消", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_CANCEL);

		// The default of 0 matches neither 4381 nor 4382, so the layout is never switched and
		// onConfirm builds no request.
		activityKind  = (short) getIntent().getIntExtra("tztActivityKind", 0);
		setDefaultTitle();
	
		amountLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_layout_amount"));		
		bankPasswordLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_layout_bankpassword"));
		fundPasswordLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_layout_fundpassword"));
		currencySpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_spinner_currency"));
		bankSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_spinner_bank"));
		amountEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_edit_amount"));
		bankPasswordEdit = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_edit_bankpassword"));
		fundPasswordEdit = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_edit_fundpassword"));		
		keyboardAnchor = findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_yzzz_yzzzscroll"));		
		
		// TYPE_NULL stops the system soft keyboard, so input comes only through the shared focus
		// and click listeners; the tag marks the amount as POINTNUM and the passwords as NUM.
		amountEdit.setInputType(InputType.TYPE_NULL);
		amountEdit.setTag("POINTNUM");
		amountEdit.setOnFocusChangeListener(focusChangeListener);
		amountEdit.setOnClickListener(keyClickListener);
		
		bankPasswordEdit.setInputType(InputType.TYPE_NULL);
		bankPasswordEdit.setTag("NUM");
		bankPasswordEdit.setOnFocusChangeListener(focusChangeListener);
		bankPasswordEdit.setOnClickListener(keyClickListener);
		
		fundPasswordEdit.setInputType(InputType.TYPE_NULL);
		fundPasswordEdit.setTag("NUM");
		fundPasswordEdit.setOnFocusChangeListener(focusChangeListener);
		fundPasswordEdit.setOnClickListener(keyClickListener);	
		
		keyboardAnchor.setOnFocusChangeListener(focusChangeListener);
		keyboardAnchor.setOnClickListener(keyClickListener);	
		
		// Adapters are attached only when both lists are non-empty. Otherwise the spinners stay
		// empty, getSelectedItem yields null and onConfirm returns at its first check.
		if (HqHelper.keyList.size() > 0 && HqHelper.keyOrder.size() > 0)
		{
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
					spinnerLayout, HqHelper.keyList);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currencySpinner.setAdapter(spinnerAdapter);
			currencySpinner.setOnItemSelectedListener(itemSelectedListener);	
			
			ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this, spinnerLayout, HqHelper.keyOrder);
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bankSpinner.setAdapter(bankAdapter);
			bankSpinner.setOnItemSelectedListener(itemSelectedListener);	
			
			postRefresh();
		}			
	}
	
	private Spinner.OnItemSelectedListener itemSelectedListener = new Spinner.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{	
			String selectedItem = "";
			// Tells the two spinners apart, since both share this one listener.
			if (parent.hashCode() == currencySpinner.hashCode())
			{
				selectedItem = (String)currencySpinner.getSelectedItem();
				if (null != selectedItem && selectedItem.length() >= 1)
				{
					// The bank list is replaced with the entry looked up under the chosen
					// currency, so the banks offered follow the currency.
					ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(TztJyRzrqActivityYZZZ.this, spinnerLayout, HqHelper.altRowsByKey.get(selectedItem));
					bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					bankSpinner.setAdapter(bankAdapter);
					bankSpinner.setOnItemSelectedListener(itemSelectedListener);					
				}
			}
			else if (parent.hashCode() == bankSpinner.hashCode())
			{
				selectedItem = (String)bankSpinner.getSelectedItem();
				if (null == selectedItem || selectedItem.length() < 1) selectedItem = "";
				flagValid = HqHelper.isFlagOn(selectedItem);
				// The password rows are laid out only here, so they take their final state once a
				// bank item has been selected.
				updateLayoutByKind();
			}
		}
		
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};	
	
	boolean flagValid = true;
	@Override
	protected void onCancel2()
	{
		goBack();
	}
	
	@Override
	protected void onConfirm()
	{
		// A selected bank is required; without one the method returns before anything is stored in
		// HqHelper.
		String selectedItem = (String)bankSpinner.getSelectedItem();
		if (null == selectedItem || selectedItem.length() < 1) return;
		
		HqHelper.selectBankKey(selectedItem);
		
		// The password is read from the tag stored under the tztpasstag string id rather than from
		// the visible text; isFinishBlocked clears that real text separately.
		String fundPass = fundPasswordEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
		if (null == fundPass) fundPass = "";
		// A hidden row's password is blanked, so only the password the layout shows is ever sent.
		if (fundPasswordLayout.getVisibility() == View.GONE) fundPass = "";
		
		String bankPass = bankPasswordEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
		if (null == bankPass) bankPass = "";
		if (bankPasswordLayout.getVisibility() == View.GONE) bankPass = "";
		
		String currency  = (String)currencySpinner.getSelectedItem();
		if (null == currency || currency.length() < 1) return;
		HqHelper.selectMoneyKey(currency);
		
		// Stays "0" when the amount row is hidden, so that value is what setBankVolume receives.
		String amount = "0";
		
		if (amountLayout.getVisibility() == View.VISIBLE)
		{
			amount = amountEdit.getText().toString();
			// Every rejection path resets resumed and dialogPending before reporting and
			// returning, so confirm can be pressed again.
			if (null != amount && amount.length() <= 0)
			{
				resumed = true;
				dialogPending = false;				
				postMessage("输入金额无效", 1, ActionType.TActionNone);
				return;
			}
			// Unparsable text falls back to 0.0 and is rejected, as is anything under 0.0001:
			// "0.00001" fails, while "0.01" passes.
			if (AppConfig.parseDoubleOrDefault(amount, 0.0) < 0.0001)
			{
				resumed = true;
				dialogPending = false;
				
				postMessage("输入金额无效", 1, ActionType.TActionNone);
				return;
			}
		}
		
		if (fundPass.length() < 1 && fundPasswordLayout.getVisibility() == View.VISIBLE)
		{
			resumed = true;
			dialogPending = false;
			showMessage("请输入资金密码");
			return;
		}
		if (bankPass.length() < 1 && bankPasswordLayout.getVisibility() == View.VISIBLE)
		{
			resumed = true;
			dialogPending = false;
			showMessage("请输入银行密码");
			return;
		}
		
		// The fields are stored in HqHelper first because the build calls below take no arguments.
		// setFuncNo(hashCode()) tags the request with the key that onData later checks.
		HqHelper.setBankVolume(amount);
		HqHelper.setBankPassword(bankPass);
		HqHelper.setFetchPassword(fundPass);	
		HqHelper.setFuncNo(hashCode());
		// 4382: securities to bank, 4381: bank to securities
		if (activityKind == 4382)
		{
			requestName = HqHelper.buildFundIn();
		}
		else if (activityKind == 4381)
		{
			requestName = HqHelper.buildFundOut();
		}
		else
		{
			// Any other kind clears requestName and returns without sending.
			requestName = "";
			return;
		}
		actionText = "正在提交数据,请稍候...";
		requestData("");			
	}
	
	@Override
	public boolean onData(byte[] pByteResult, ResponseData pPacket, int type)
	{
		// super.onData runs first and fills packetBuffer. A packet whose key is not this
		// activity's hashCode returns false, leaving it to other handlers.
		super.onData(pByteResult, pPacket, type);
		if (packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(hashCode()))
		{
			stopProgress();
			actionText = packetBuffer.getErrorMessage();
			if (packetBuffer.getErrorNo() < 0)
			{
				// Retry error codes also reset the base state with
				// TradeRequestBuilder.spareCounter before the toast is shown.
				if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo()))
				{
					resetState(TradeRequestBuilder.spareCounter);
				}
				refreshType = ActionType.TRefreshToast;
			}
			else if (packetBuffer.isAction426())
			{
				refreshType = ActionType.TRefreshDealResult;
			}
			// A matched packet always gets a refresh and returns true. When the error number is
			// non-negative and it is not action 426, refreshType keeps its previous value.
			postRefresh();
			return true;
		}

		return false;
	}
	
	@Override
	protected boolean isFinishBlocked()
	{	
		super.isFinishBlocked();
		// After an action-426 reply, the amount and both passwords are cleared, including their
		// real text, so another transfer needs fresh input. The method returns true in every case.
		if (packetBuffer.isAction426())
		{
			showMessage(packetBuffer.getErrorMessage());
			
			amountEdit.setText("");
			bankPasswordEdit.setText("");
			fundPasswordEdit.setText("");
			bankPasswordEdit.clearRealText();
			fundPasswordEdit.clearRealText();
		}
		return true;
	}
	
	void updateLayoutByKind()
	{
		// 4381 asks for the amount and the bank password, and 4382 for the amount and the fund
		// password. onConfirm sends only what is visible, so this choice decides which password
		// goes out. Any other kind leaves the layout as it was.
		if (activityKind == 4381)
		{
			amountLayout.setVisibility(View.VISIBLE);
			fundPasswordLayout.setVisibility(View.GONE);
			bankPasswordLayout.setVisibility(View.VISIBLE);
			bankPasswordLayout.setBackgroundResource(AppConfig.getDrawableId(instance, "tzttablegroupcellfooter"));
			setTitle("银行转证券");
		}
		else if (activityKind == 4382)
		{
			amountLayout.setVisibility(View.VISIBLE);
			fundPasswordLayout.setVisibility(View.VISIBLE);
			bankPasswordLayout.setVisibility(View.GONE);
			setTitle("证券转银行");
		}
	}
}
