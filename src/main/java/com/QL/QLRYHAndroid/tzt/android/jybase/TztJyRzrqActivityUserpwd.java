/*
 * Changes a credit account password: a spinner picks the kind, three custom password fields
 * collect the old, new and confirm values, and onConfirm validates them and sends a password
 * update. Choosing a kind through typeSelectedListener stores its position in pwdType and calls
 * updateHints, which relabels and empties all three fields. onData takes replies tagged with this
 * activity's hashCode. After a successful 432 reply, isFinishBlocked clears the fields and shows
 * the server's message.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

public class TztJyRzrqActivityUserpwd extends tztActivityjyBase
{

    private Spinner typeSpinner;
    private TztPassEdit oldPwdEdit;
    private TztPassEdit newPwdEdit;
    private TztPassEdit confirmPwdEdit;

    /**
     * Spinner position of the chosen kind; onConfirm maps it to the code sent in the request.
     */
    private int pwdType = 0;
    /**
     * Item layout for the spinner, taken from the base class's spinnerLayout in onCreate.
     */
    private int initialType = 0;

    AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            // Reacts only to events from typeSpinner; arg2 is the position that was selected.
            if (arg0.hashCode() == typeSpinner.hashCode())
            {
                pwdType = arg2;

                if (pwdType >= 0)
                {
                    updateHints(pwdType);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses 4384 as the kind when the starting intent carries no tztActivityKind extra.
        activityKind = (short) getIntent().getIntExtra("tztActivityKind", 4384);
        int layoutId = AppConfig.getLayoutId(instance, "tztrzrqtrade_modifypwd");
        setContentView(layoutId);

        initialType = this.spinnerLayout;

        /* ToolBar 定义 */
        setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
        setToolButtonDefault("取消", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_CANCEL);

        setDefaultTitle();

        int timSpin = AppConfig.getViewId(instance, "tztrzrqtrade_pwd_spinner_type");
        typeSpinner = (Spinner) this.findViewById(timSpin);

        int passOld = AppConfig.getViewId(instance, "tztrzrqtrade_pwd_edit_old");
        oldPwdEdit = (TztPassEdit) findViewById(passOld);

        int passNew = AppConfig.getViewId(instance, "tztrzrqtrade_pwd_edit_new");
        newPwdEdit = (TztPassEdit) findViewById(passNew);

        int passConfirm = AppConfig.getViewId(instance, "tztrzrqtrade_pwd_edit_confirm");
        confirmPwdEdit = (TztPassEdit) findViewById(passConfirm);

        int scrollId = AppConfig.getViewId(instance, "tztrzrqtrade_pwd_modifypwdscroll");
        keyboardAnchor = (View) findViewById(scrollId);

        // TYPE_NULL together with setFocusable(false) keeps the system keyboard from opening,
        // which leaves input to the base class's focusChangeListener and keyClickListener. The
        // same click listener is also set on the scroll view.
        oldPwdEdit.setInputType(InputType.TYPE_NULL);
        oldPwdEdit.setTag("NUM");
        oldPwdEdit.setFocusable(false);
        oldPwdEdit.setOnFocusChangeListener(focusChangeListener);
        oldPwdEdit.setOnClickListener(keyClickListener);

        newPwdEdit.setInputType(InputType.TYPE_NULL);
        newPwdEdit.setTag("NUM");
        newPwdEdit.setFocusable(false);
        newPwdEdit.setOnFocusChangeListener(focusChangeListener);
        newPwdEdit.setOnClickListener(keyClickListener);

        confirmPwdEdit.setInputType(InputType.TYPE_NULL);
        confirmPwdEdit.setTag("NUM");
        confirmPwdEdit.setFocusable(false);
        confirmPwdEdit.setOnFocusChangeListener(focusChangeListener);
        confirmPwdEdit.setOnClickListener(keyClickListener);

        keyboardAnchor.setOnClickListener(keyClickListener);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, initialType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adapter.add("信用交易密码");
        adapter.add("信用资金密码");

        typeSpinner.setAdapter(adapter);
        // Position 0 is selected, and updateHints(0) is called directly below, so the form starts
        // with the trade password hints whether or not the listener fires for this first
        // selection.
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(typeSelectedListener);

        pwdType = 0;
        updateHints(pwdType);

        postRefresh();
    }

    @Override
    protected void onCancel2()
    {
        sendBackRequest();
    }

    @Override
    protected void onConfirm()
    {
        // The password is read from the view tag stored under the tztpasstag string id, not from
        // the text shown in the field.
        String oldPwd = (String) (oldPwdEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString());

        if (oldPwd == null)
        {
            oldPwd = "";
        }

        if (oldPwd.length() <= 0)
        {
            // The prompt reuses the field's hint, so it follows the chosen kind; for position 1 it
            // reads "请输入旧的资金密码!".
            showMessage("请输入" + oldPwdEdit.getHint().toString() + "!");
            return;
        }

        String newPwd = (String) (newPwdEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString());

        if (newPwd == null)
        {
            newPwd = "";
        }

        if (newPwd.length() <= 0)
        {
            showMessage("请输入" + newPwdEdit.getHint().toString() + "!");
            return;
        }

        String newConfirm = (String) (confirmPwdEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString());

        if (newConfirm == null)
        {
            newConfirm = "";
        }

        if (newConfirm.length() <= 0)
        {
            showMessage("请输入" + confirmPwdEdit.getHint().toString() + "!");
            return;
        }

        // Compared only after all three values are non-empty; the old password is never compared
        // with the new one.
        if (!newConfirm.equals(newPwd))
        {
            showMessage("确认密码和新密码必须相同！");
            return;
        }

        // OrderParams fields carry other meanings here: code holds the old password, name the new
        // one, and type the reply key that onData checks.
        OrderParams req = new OrderParams();

        req.code = oldPwd;  // 旧密码
        req.name = newPwd;  // 新密码
        req.type = hashCode();  //组建发送的包

        // Kind codes run opposite to the positions: position 0 sends 2, position 1 sends 1 and
        // position 2 sends 0. Any other position leaves quantity unset by this method.
        if (pwdType == 0)
        {
            req.quantity = 2;
        }
        else if (pwdType == 1)
        {
            req.quantity = 1;
        }
        else if (pwdType == 2)
        {
            req.quantity = 0;
        }

        requestName = TradeRequestBuilder.buildPasswordUpdate(req, "");
        actionText = "正在提交修改";
        requestData(requestName);
    }

    @Override
    public boolean onData(byte[] body, ResponseData response, int bodyLeftLen)
    {
        super.onData(body, response, bodyLeftLen);

        if (packetBuffer.size() >= 0 && packetBuffer.checkIphoneKey(hashCode()))
        {
            stopProgress();
            actionText = packetBuffer.getErrorMessage();
            int err = packetBuffer.getErrorNo();

            // When TradeRequestBuilder treats the error number as retryable, state is reset with
            // spareCounter before the refresh is posted.
            if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo()))
            {
                resetState(TradeRequestBuilder.spareCounter);
            }

            // Negative errors are shown as a message and all others as a deal result; every reply
            // that reaches this block returns true.
            if (err < 0)
            {
                refreshType = ActionType.TRefreshMsg;
            }
            else
            {
                refreshType = ActionType.TRefreshDealResult;
            }

            postRefresh();
            return true;
        }

        return false;
    }

    @Override
    protected boolean isFinishBlocked()
    {
        super.isFinishBlocked();
        // After a successful 432 reply, both the stored passwords and the shown text of all three
        // fields are cleared before the message appears. The method returns true in every case.
        if (packetBuffer.isAction432() && packetBuffer.getErrorNo() >= 0)
        {
            confirmPwdEdit.clearRealText();
            newPwdEdit.clearRealText();
            oldPwdEdit.clearRealText();

            confirmPwdEdit.setText("");
            newPwdEdit.setText("");
            oldPwdEdit.setText("");

            showMessage(packetBuffer.getErrorMessage());

            return true;
        }
        return true;
    }

    /**
     * Sets the three hints for kind 0, 1 or 2 and empties the shown text each time; any other
     * value keeps the old hints but still clears the text.
     */
    void updateHints(int type)
    {
        if (type == 0)
        {
            oldPwdEdit.setHint("旧的交易密码");
            newPwdEdit.setHint("新的交易密码");
            confirmPwdEdit.setHint("确认交易密码");
        }
        else if (type == 1)
        {
            oldPwdEdit.setHint("旧的资金密码");
            newPwdEdit.setHint("新的资金密码");
            confirmPwdEdit.setHint("确认资金密码");
        }
        else if (type == 2)
        {
            oldPwdEdit.setHint("旧的通讯密码");
            newPwdEdit.setHint("新的通讯密码");
            confirmPwdEdit.setHint("确认通讯密码");
        }

        oldPwdEdit.setText("");
        newPwdEdit.setText("");
        confirmPwdEdit.setText("");
    }
}
