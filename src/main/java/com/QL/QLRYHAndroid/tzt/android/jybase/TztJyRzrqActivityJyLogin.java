/*
 * Runs a login screen for a trading account that remembers earlier accounts and shows them with
 * their middle characters replaced by '*'. loadAccountHistory fills accountHistory, accountChoices
 * and maskedAccountMap, which map each masked form back to its real account. The text watcher
 * keeps unmaskedAccount in step with edits to the field, and submitLogin uses the map or that
 * value to recover the real account before building the request. The reply arrives in onData, and
 * isFinishBlocked then applies its rows. onLoginSuccess saves the history and either finishes,
 * opens another screen, or keeps a decoded message that onDestroy posts.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.chart.Message2;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TztJyRzrqActivityJyLogin extends tztActivityjyBase {
    /**
     * Reads the activity kind and the optional "YlsMsg" bytes from the intent, then binds the
     * views. The watcher is attached before loadAccountHistory runs, so the masked account that
     * method puts in the field is resolved through maskedAccountMap at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityKind = (short) getIntent().getIntExtra("tztActivityKind", 0);
        this.msgBytes = getIntent().getByteArrayExtra("YlsMsg");
        setContentView(AppConfig.getLayoutId(this.instance, "tztjyrzrqjylogin"));
        setDefaultTitle();
        setToolButtonDefault("登录", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
        setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);
        this.accountInput = (EditText) findViewById(AppConfig.getViewId(this.instance, "tzttraderzrqjylogin_account"));
        this.selectAccountButton = (Button) findViewById(AppConfig.getViewId(this.instance, "tzttraderzrqjylogin_selaccount"));
        this.passwordInput = (EditText) findViewById(AppConfig.getViewId(this.instance, "tzttraderzrqjylogin_pwd"));
        // Tracks the real account behind the masked text shown in the input
        this.accountInput.addTextChangedListener(new TextWatcher() {
            // Only a non-empty text is handled. Clearing the field leaves unmaskedAccount
            // unchanged, and the next edit is worked against that older value.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    // An empty tracked value is looked up by the whole field text. A text that is
                    // not in the map leaves it as "", so the first branch below then copies the
                    // typed text in as it stands.
                    if (TztJyRzrqActivityJyLogin.this.unmaskedAccount == null || TztJyRzrqActivityJyLogin.this.unmaskedAccount.length() <= 0) {
                        if (TztJyRzrqActivityJyLogin.this.maskedAccountMap != null && TztJyRzrqActivityJyLogin.this.maskedAccountMap.size() > 0) {
                            TztJyRzrqActivityJyLogin.this.unmaskedAccount = (String) TztJyRzrqActivityJyLogin.this.maskedAccountMap.get(s.toString());
                        }
                        if (TztJyRzrqActivityJyLogin.this.unmaskedAccount == null) {
                            TztJyRzrqActivityJyLogin.this.unmaskedAccount = "";
                        }
                    }
                    // Text that starts at position 0 and whose length differs from the tracked
                    // value has its new prefix put in front of the tracked account, in place of the
                    // characters it replaced.
                    if (start == 0 && count != TztJyRzrqActivityJyLogin.this.unmaskedAccount.length()) {
                        // For example, when setText("12****7890") is resolved through the map to
                        // "1234567890", count 10 equals the tracked length 10. No branch matches,
                        // so the resolved real account is kept.
                        TztJyRzrqActivityJyLogin.this.unmaskedAccount = new StringBuilder(String.valueOf(s.toString().substring(start, count))).append(TztJyRzrqActivityJyLogin.this.unmaskedAccount.substring(Math.min(before, TztJyRzrqActivityJyLogin.this.unmaskedAccount.length()))).toString();
                    } else if (start == TztJyRzrqActivityJyLogin.this.unmaskedAccount.length() && start == s.toString().length() - count) {
                        TztJyRzrqActivityJyLogin tztJyRzrqActivityJyLogin = TztJyRzrqActivityJyLogin.this;
                        tztJyRzrqActivityJyLogin.unmaskedAccount = new StringBuilder(String.valueOf(tztJyRzrqActivityJyLogin.unmaskedAccount)).append(s.toString().substring(start)).toString();
                    } else if (start > 0 && start < TztJyRzrqActivityJyLogin.this.unmaskedAccount.length() && count > 0) {
                        // Characters inserted inside the text are spliced into the tracked account
                        // at the same position, in place of the characters they replaced.
                        TztJyRzrqActivityJyLogin.this.unmaskedAccount = new StringBuilder(String.valueOf(TztJyRzrqActivityJyLogin.this.unmaskedAccount.substring(0, start))).append(s.toString().substring(start, start + count)).append(TztJyRzrqActivityJyLogin.this.unmaskedAccount.substring(Math.min(start + before, TztJyRzrqActivityJyLogin.this.unmaskedAccount.length()))).toString();
                    } else if (start > 0 && start < TztJyRzrqActivityJyLogin.this.unmaskedAccount.length() && count == 0) {
                        // A removal inside the text (count 0) drops the removed characters from the
                        // tracked account at that position.
                        TztJyRzrqActivityJyLogin.this.unmaskedAccount = new StringBuilder(String.valueOf(TztJyRzrqActivityJyLogin.this.unmaskedAccount.substring(0, start))).append(TztJyRzrqActivityJyLogin.this.unmaskedAccount.substring(Math.min(start + before, TztJyRzrqActivityJyLogin.this.unmaskedAccount.length()))).toString();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Does nothing while accountChoices is null or empty, which is the case when no saved
        // history was read.
        this.selectAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TztJyRzrqActivityJyLogin.this.accountChoices != null && TztJyRzrqActivityJyLogin.this.accountChoices.size() > 0) {
                    final String[] items = new String[TztJyRzrqActivityJyLogin.this.accountChoices.size()];
                    for (int i = 0; i < TztJyRzrqActivityJyLogin.this.accountChoices.size(); i++) {
                        items[i] = (String) TztJyRzrqActivityJyLogin.this.accountChoices.get(i);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(TztJyRzrqActivityJyLogin.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (TztJyRzrqActivityJyLogin.this.accountChoices != null && items.length > 0 && which >= 0 && which < items.length) {
                                // Clearing the tracked value first makes the watcher look the
                                // chosen masked text up again, instead of splicing it into the
                                // previous account.
                                TztJyRzrqActivityJyLogin.this.unmaskedAccount = "";
                                TztJyRzrqActivityJyLogin.this.accountInput.setText(items[which]);
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        });
        // Must follow the watcher setup above; refreshToolButtons and the pending-record reset run
        // after the history is loaded.
        loadAccountHistory();
        refreshToolButtons();
        HqHelper.setFlag(0, 1L);
        this.pendingRecord = null;
        this.hasPendingRecord = false;
    }

    protected void onDestroy() {
        // The stored message is posted only when a login succeeded with message bytes that
        // decoded, and when no follow-up screen has taken those bytes over.
        if (this.hasPendingRecord) {
            Message2 msg = null;
            if (this.pendingRecord != null) {
                msg = this.pendingRecord;
            }
            if (msg != null) {
                MessageDispatcher.postMessage(msg.msgId, msg.payload, msg.msgType);
            }
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        HqHelper.createReq = 0;
        this.passwordInput.setText("");
        // The tracked account is cleared and the field is reset to the latest saved entry, so the
        // watcher resolves it again through maskedAccountMap.
        this.unmaskedAccount = "";
        // When no history exists, accountChoices is null and the field is emptied.
        this.accountInput.setText((this.accountChoices != null && this.accountChoices.size() > 0) ? this.accountChoices.get(0) : "");
    }

    protected void onConfirm() {
        // The popup is closed before submitting, and both soft keyboards are hidden after the
        // request is started.
        if (this.keyboardPopup != null) {
            this.keyboardPopup.dismiss();
        }
        submitLogin();
        hideSoftInput(this.accountInput);
        hideSoftInput(this.passwordInput);
    }

    private void submitLogin() {
        this.account = this.accountInput.getText().toString();
        // A text found in maskedAccountMap, such as a chosen "12****7890", is replaced by its real
        // account. A text not found there yields null and falls back to the raw text below.
        if (this.maskedAccountMap != null && this.maskedAccountMap.size() > 0) {
            this.account = (String) this.maskedAccountMap.get(this.account);
        }
        if (this.account == null) {
            this.account = this.accountInput.getText().toString();
        }
        // Covers a masked text that is not in the map. A '*' after the first character marks the
        // text as masked, and a star-free tracked value is used instead. A '*' at index 0 alone
        // does not count.
        if (this.account.indexOf("*") > 0 && this.unmaskedAccount != null && this.unmaskedAccount.length() > 0 && this.unmaskedAccount.indexOf("*") < 0) {
            this.account = this.unmaskedAccount;
        }
        this.password = this.passwordInput.getText().toString();
        if (this.account == null || this.account.length() == 0) {
            showMessage("请输入交易账号");
        } else if (this.password == null || this.password.length() == 0) {
            showMessage("请输入交易密码");
        } else {
            LoginRequest loginReq = new LoginRequest();
            loginReq.account = this.account;
            // onData compares the reply against this activity's hashCode through checkIphoneKey,
            // so only replies to this request are handled.
            loginReq.handle = hashCode();
            loginReq.password = this.password;
            // The same password fills comPassword here and verifyCode in loginInfo below. The
            // branch code comes from the "tztrzrqcellindex" setting, with "-1" when it is unset.
            loginReq.comPassword = this.password;
            loginReq.accountType = "RZRQZJACCOUNT";
            loginReq.yybCode = getConfigString("tztrzrqcellindex", "-1");
            HqHelper.setAccount(this.account);
            HqHelper.setPassword(this.password);
            HqHelper.loginInfo.accountType = loginReq.accountType;
            HqHelper.loginInfo.cellIndex = loginReq.yybCode;
            HqHelper.loginInfo.verifyCode = loginReq.password;
            // requestData sends whatever request requestName now holds, and actionText is the
            // progress text shown meanwhile.
            this.requestName = TradeRequestBuilder.buildLogin(loginReq, "", 1);
            this.actionText = "正在登陆交易..";
            requestData(null);
        }
    }

    /**
     * Returns true only for a matching reply with error number 0 or above. A negative error number
     * replaces loginInfo with a fresh LoginInfo and shows the error text as a toast.
     */
    public boolean onData(byte[] data, ResponseData respData, int subscribedId) {
        boolean isHqData = false;
        super.onData(data, respData, subscribedId);
        if (this.packetBuffer.size() > 0 && this.packetBuffer.checkIphoneKey(hashCode())) {
            stopProgress();
            this.actionText = this.packetBuffer.getErrorMessage();
            if (this.packetBuffer.getErrorNo() < 0) {
                HqHelper.loginInfo = null;
                HqHelper.loginInfo = new LoginInfo();
                this.refreshType = ActionType.TRefreshToast;
                postRefresh();
            } else {
                this.refreshType = ActionType.TRefreshDealResult;
                postRefresh();
                isHqData = true;
            }
        }
        return isHqData;
    }

    /**
     * Always returns true. On success it applies the reply rows before onLoginSuccess, so the row
     * data is stored before the history is saved or the screen changes.
     */
    protected boolean isFinishBlocked() {
        super.isFinishBlocked();
        if (this.packetBuffer.getErrorNo() >= 0) {
            applyResultData(this.packetBuffer);
            onLoginSuccess();
        }
        return true;
    }

    private void onLoginSuccess() {
        HqHelper.setFlag(1, 1L);
        HqHelper.loginInfo.account = this.account;
        HqHelper.loginInfo.password = this.password;
        // Removing before addFirst keeps one copy of the account, at the front. For example,
        // history [B, A] and a login with A gives [A, B].
        if (this.accountHistory.size() > 0) {
            this.accountHistory.remove(this.account);
        }
        this.accountHistory.addFirst(this.account);
        saveAccountHistory();
        // The bytes are decoded into pendingRecord for onDestroy to post. A negative readFrom
        // result drops the record, so nothing is posted.
        if (this.msgBytes != null) {
            this.hasPendingRecord = true;
            this.pendingRecord = new Message2();
            if (Message2.readFrom(this.pendingRecord, this.msgBytes, 0) < 0) {
                this.pendingRecord = null;
            }
        } else {
            this.pendingRecord = null;
        }
        // 1 opens the screen built by ActivityLauncher and passes it the message bytes. 0 closes
        // this screen. Any other value leaves it open.
        int switchView = this.packetBuffer.getInt("DisplayPreset", 0);
        if (switchView == 1) {
            Intent newIntent = ActivityLauncher.createIntent(4352, "");
            if (newIntent != null) {
                newIntent.putExtra("YlsMsg", this.msgBytes);
                // The launched screen receives the bytes, so onDestroy must not post them a second
                // time.
                this.hasPendingRecord = false;
                ActivityLauncher.getInstance().launch(newIntent);
            }
        } else if (switchView == 0) {
            finish();
        }
    }

    private void saveAccountHistory() {
        try {
            DataFile file = new DataFile(20, true);

            String newStr = "";
            for(int i = 0; i < accountHistory.size(); i++) {
                newStr = newStr + accountHistory.get(i) + "|";
            }

            // Writes one line keyed by the client mobile, each account followed by '|'. For
            // example, history [A, B] gives "<mobile>=A|B|" plus CRLF, which replaces the file
            // contents.
            String configText = HqHelper.clientInfo.mobile + "="+newStr+"\r\n";
            file.write(configText.getBytes());
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the single line that saveAccountHistory writes, parses it into key/value pairs and
     * takes the entry for the current mobile. An empty file, a missing key or an empty value
     * returns early, leaving the lists and map untouched.
     */
    private void loadAccountHistory() {
        DataFile file = new DataFile(20, false);
        try{
            byte[] buffer = file.readAll();
            file.close();
            if(buffer == null || buffer.length <= 0)
                return;

            String configInfo = new String(buffer);
            Map<String, String> props = new HashMap<String, String>();
            Session.parseResponse(configInfo, null, props);
            if(props.size() <= 0)
                return;

            String values = props.get(HqHelper.clientInfo.mobile);
            if(values == null || values.length() <=0)
                return;

            String[] history = AppConfig.split(values, "|");
            maskedAccountMap.clear();
            accountChoices = new LinkedList<>();
            LinkedList<String> qsList = new LinkedList<>();
            for (int i = 0; i < history.length; i++) {
                // Entries exactly one character long are kept apart in qsList. All other entries,
                // including null, become history entries with their masked form in accountChoices,
                // in the same order.
                if (history[i] == null || history[i].length() != 1) {
                    accountHistory.add(history[i]);
                    String maskStr = maskAccount(history[i], -1);
                    accountChoices.add(maskStr);
                } else {
                    qsList.add(history[i]);
                }
            }
            // Empty masked forms are not stored. Two accounts with the same mask, such as
            // "1234567890" and "1299997890", both give "12****7890", and the later one wins in the
            // map.
            for (int i = 0; i < accountHistory.size(); i++) {
                String maskStr = maskAccount(accountHistory.get(i).toString(), -1);
                if (maskStr != null && maskStr.length() > 0) {
                    maskedAccountMap.put(maskStr, accountHistory.get(i).toString());
                }
            }
            if(history.length > 0) {
                // Masking the first saved entry and setting it fires the watcher, which resolves
                // it to the real account through the map just filled.
                accountInput.setText(maskAccount(history[0], -1));
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    // Masks characters 2..5 of the selected "|"-separated field with '*'
    String maskAccount(String strValue, int nFormat) {
        String addr = "";
        if (strValue != null && strValue.length() > 0) {
            if (nFormat < 0) {
                nFormat = 0;
            }
            // A negative nFormat selects the first '|'-separated field. A null or empty input
            // returns "".
            addr = strValue.split("\\|")[nFormat];
            char[] charAddr = addr.toCharArray();
            addr = "";
            for (int i = 0; i < charAddr.length; i++) {
                // Indices 0 and 1 and those from 6 on are kept, and indices 2 to 5 become '*'. For
                // example, "1234567890" gives "12****7890", and "12345" gives "12***".
                if (i <= 1 || i >= 6) {
                    addr = new StringBuilder(String.valueOf(addr)).append(charAddr[i]).toString();
                } else {
                    addr = new StringBuilder(String.valueOf(addr)).append("*").toString();
                }
            }
        }
        return addr;
    }

    /**
     * Clears the stored results, then records the host name from "QsName" and the reply rows.
     */
    public void applyResultData(ResponseData r) {
        if (r != null) {
            HqHelper.clearAll();
            HqHelper.hostName = r.get("QsName");

            LinkedList tmp = r.getRows();
            if (tmp != null && tmp.size() > 0) {
                // Row 0 is skipped, so only rows from index 1 on are stored.
                int i = 1;
                for (int iCount = tmp.size(); i < iCount; i++) {
                    String[] item = (String[]) tmp.get(i);
                    int itCount = item.length;
                    // Rows with fewer than 4 columns are ignored. If row 1 is such a row,
                    // setResult is never called.
                    if (itCount >= 4) {
                        String item0 = item[0];
                        if (i == 1) {
                            // The first data row carries the guarantee flag
                            if (item0 != null && item0.length() >= 1) {
                                HqHelper.setResult(true);
                            } else {
                                HqHelper.setResult(false);
                            }
                        }
                        // A fifth column is passed as the third value when present, otherwise "".
                        // For example, row ["X", "A1", "M", "C"] stores addValue("A1", "X", ""),
                        // addMoneyType("C", "M"), addRow("A1", "C") and addAltRow("C", "A1").
                        if (itCount > 4) {
                            HqHelper.addValue(item[1], item[0], item[4]);
                        } else {
                            HqHelper.addValue(item[1], item[0], "");
                        }
                        HqHelper.addMoneyType(item[3], item[2]);
                        HqHelper.addRow(item[1], item[3]);
                        HqHelper.addAltRow(item[3], item[1]);
                    }
                }
            }

            // The resolved account is stored here, not the visible field text, which may be the
            // masked form.
            HqHelper.setAccount(this.account);
            HqHelper.setPassword(this.passwordInput.getText().toString());
        }
    }


    /**
     * Message bytes from the intent. After a successful login they are either decoded for
     * onDestroy or handed to the next screen.
     */
    private byte[] msgBytes = null;
    /**
     * Real accounts, newest first. The history is saved to file after each successful login.
     */
    private LinkedList<String> accountHistory = new LinkedList<>();
    /**
     * Masked forms shown in the choice dialog. The list stays null until a history has been read.
     */
    private LinkedList<String> accountChoices = null;
    /**
     * Maps each masked form to its real account. It is filled only by loadAccountHistory.
     */
    private Map<String, String> maskedAccountMap = new HashMap<>();
    private EditText accountInput;
    private Button selectAccountButton;
    private EditText passwordInput;
    /**
     * Set together by onLoginSuccess and read by onDestroy. hasPendingRecord alone does not mean a
     * record exists, since a failed decode leaves it null.
     */
    private Message2 pendingRecord = null;
    private boolean hasPendingRecord = false;
    /**
     * Set by submitLogin, then reused by onLoginSuccess and applyResultData once the reply has
     * arrived.
     */
    private String account = "";
    private String password = "";
    /**
     * The real account behind the field text, kept current by the watcher and cleared before each
     * programmatic setText.
     */
    private String unmaskedAccount = "";
}
