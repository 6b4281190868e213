/*
 * Runs a screen for adding a trading account, with three dependent spinners and account and
 * password fields. resetForm sends the action200 request, and its reply fills the broker list.
 * Picking a broker sends queryAccountType, and the action201 reply fills the branch and
 * account-type lists and sets whether the communication-password row is visible. Confirm sends an
 * account-password check, and its action208 reply only shows a toast. onData parses every reply
 * into the shared AppState lists and this screen's name lists, then posts a refresh, while
 * isFinishBlocked checks the same action codes to bind those name lists to the spinners. The
 * selected indexes are the state that all these steps share.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Each name list is filled in the same loop as its AppState list, so a spinner position, a name
 * index and an AppState index all point to the same entry.
 */
public class TztJYActivityAddAccount extends tztActivityjyBase {

    TextView                        titleLabel;
    Spinner                         qsListSpinner;// 券商列表
    Spinner                         yybSpinner;// 营业部列表
    Spinner                         zhKindSpinner;// 帐号类型列表

    EditText                        accountEdit;//帐号
    TztPassEdit                     passwordEdit;//密码
    TztPassEdit                     compassEdit;//通信密码

    LinearLayout                    passwordLayout;
    LinearLayout                    compassLayout;

    /**
     * These hold the display text only; the matching keys sent to the server sit at the same index
     * in AppState.qsList, yybList and zhKindList.
     */
    ArrayList<String>               qsNames = new ArrayList<String>();
    ArrayList<String>               yybNames = new ArrayList<String>();
    ArrayList<String>               zhKindNames = new ArrayList<String>();

    /**
     * -1 means nothing is chosen; resetForm puts all three back to -1, and submitAddAccount
     * refuses to send while yybIndex or zhKindIndex is below 0.
     */
    int                             qsIndex = -1;
    int                             yybIndex = -1;
    int                             zhKindIndex = -1;

    @Override
    public boolean onCustomClick(View argView)
    {
        return super.onCustomClick(argView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and every view below are looked up by resource name through AppConfig rather
        // than by compiled R ids.
        setContentView(AppConfig.getLayoutId(instance, "tzt_jy_addaccount"));
        setDefaultTitle();
        // The three toolbar slots map to the yes, refresh and cancel actions, which reach
        // onConfirm, onRefresh and onCancel2.
        setToolButtonDefault("添加", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
        setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
        setToolButtonDefault("取消", ToolbarConstants.TZTTBAR_LOCATION_5, ToolbarConstants.TZTTBAR_ACTION_CANCEL);

        // keyboardAnchor is an inherited field; it is set here because the keyboard setup below
        // attaches listeners to it.
        keyboardAnchor = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_addaccountlay"));
        titleLabel = (TextView)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_label_title"));
        qsListSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_spinner_qslist"));
        yybSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_spinner_yyb"));
        zhKindSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_spinner_zhkind"));
        accountEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_edit_account"));
        passwordEdit = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_edit_password"));
        compassEdit = (TztPassEdit)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_edit_compass"));
        // The activity kind comes from the launching intent and falls back to 0 when the extra is
        // absent.
        activityKind = (short)getIntent().getIntExtra("tztActivityKind", 0);
        passwordLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_layout_password"));
        compassLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_addaccount_layout_compass"));
        // The communication-password row starts collapsed and is shown only when an action201
        // reply carries ComPassword equal to "1".
        compassLayout.setLayoutParams(zeroLayoutParams);
        // 配置键盘
        if(AppConfig.newAndroidVersion){
            accountEdit.setInputType(InputType.TYPE_NULL);
            passwordEdit.setInputType(InputType.TYPE_NULL);
            compassEdit.setInputType(InputType.TYPE_NULL);
            accountEdit.setTag("STOCK");
            passwordEdit.setTag("STOCK");
            compassEdit.setTag("STOCK");
            accountEdit.setOnFocusChangeListener(focusChangeListener);
            passwordEdit.setOnFocusChangeListener(focusChangeListener);
            compassEdit.setOnFocusChangeListener(focusChangeListener);
            keyboardAnchor.setOnFocusChangeListener(focusChangeListener);
            accountEdit.setOnClickListener(keyClickListener);
            passwordEdit.setOnClickListener(keyClickListener);
            compassEdit.setOnClickListener(keyClickListener);
            keyboardAnchor.setOnClickListener(keyClickListener);
        }
        // The screen title is copied from the label text defined in the layout.
        setTitle(titleLabel.getText().toString());
        // This first call starts the broker-list request, so the form is empty until that reply
        // arrives.
        resetForm();
        refreshToolButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu argMenu)
    {
        MenuInflater t_inflater = getMenuInflater();
        // The inflated menu provides the tzt_menu_yes and tzt_menu_no items that
        // onOptionsItemSelected handles.
        t_inflater.inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), argMenu);
        return super.onCreateOptionsMenu(argMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu argMenu)
    {
        return super.onPrepareOptionsMenu(argMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem argItem)
    {
        // Item ids are compared with ids looked up by name: yes submits the account and no goes
        // back. The method returns true for every item, including ones it does not handle.
        if(argItem.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")){
            onConfirm();
        }
        else if(argItem.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no")){
            onCancel2();
        }
        return true;
    }

    @Override
    protected void refreshToolButtons()
    {
        // Every case, including default, only breaks, so refreshType changes nothing here and the
        // result comes entirely from the super call.
        switch(refreshType)
        {
            case TActionNone :
                break;
            case TRequestAction :// 发送请求

                break;
            case TActionDo :
                break;
            case TActionDelAccount :
                break;
            case TActionDlgOk :
                break;
            case TActionDlgCancel :
                break;
            case TActionDlgNo :
                break;
            case TActionDlgInfo :
                break;
            case TActionLoginOk :// 登录成功
                break;
            case TActionUserStockAdd :
                break;
            case TActionUserStockDel :
                break;
            case TActionUserStockClear :
                break;
            case TActionRecentClear :
                break;
            case TActionUpdateURL :
                break;
            case TActionTrade :
                break;
            case TActionStockBuySell :
                break;
            case TSystemLogin :// 登录
                break;
            case TActionLogOut :// 注销
                break;
            case TActionBUYSALE :// 买卖
                break;
            case TActionConnNoConn :// 连接不上网络
                break;
            case TActionJJAPPLYFUND :// 申购
                break;
            case TActionJJREDEEMFUND :// 赎回
                break;
            case TActionJJSANBANBuy :// 三板买
                break;
            case TActionJJSANBANSell :// 三板卖
                break;
            case TActionJJRGFUND :
                break;
            case TActionJJINZHUCEACCOUNTEx :// 开通帐户
                break;
            case TActionJJINQUIRETrans :
                break;
            case TActionJJFHTypeChange :
                break;
            case TActionConnOutTime :
                break;
            case TActionWITHDRAW :
                break;
            case TInitAllInfo :// 初始化所有信息
                break;
            case TACtionQLZJGJ :
                break;
            case TACtionNoConnect :
                break;
            case TConnectNone :
                break;
            case TConnectConn :
                break;
            case TConnectReconn :
                break;
            case TConnectCancel :
                break;
            case TConnectOpen :
                break;
            case TConnectExit :
                break;
            case TConnectFail :
                break;
            case TRefreshNone :// 不刷新任何数据
                break;
            case TRefreshTopbutton :
                break;
            case TRefreshMsg :// 刷新信息
                break;
            case TRefreshProgress :
                break;
            case TRefreshToast :// 刷新 Toast
                break;
            case TRefreshDateDialog :
                break;
            case TRefreshDealResult :// 处理结果
                break;
            default :
                break;
        }
        super.refreshToolButtons();
    }

    @Override
    protected boolean isFinishBlocked()
    {
        ArrayAdapter<String> t_adapter = null;
        // For the broker list, the adapter wraps qsNames, so it shows whatever loadQsList stored.
        // The shared listener is attached after the adapter is set.
        if(packetBuffer.isAction200()){
            t_adapter = new ArrayAdapter<String>(this, spinnerLayout, qsNames);
            t_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            qsListSpinner.setAdapter(t_adapter);
            qsListSpinner.setOnItemSelectedListener(itemSelectedListener);
        }
        else if(packetBuffer.isAction201()){
            String t_comPassword = packetBuffer.get("ComPassword");
            // Only the exact string "1" shows the communication-password row; null or any other
            // value collapses it. The password row's background switches between the center and
            // footer cell drawables so that the last visible row gets the footer style.
            if(t_comPassword != null && t_comPassword.compareTo("1") == 0){
                passwordLayout.setBackgroundResource(AppConfig.getDrawableId(instance, "tzttablegroupcellcenter"));
                compassLayout.setLayoutParams(matchHeightParams);
            }
            else{
                passwordLayout.setBackgroundResource(AppConfig.getDrawableId(instance, "tzttablegroupcellfooter"));
                compassLayout.setLayoutParams(zeroLayoutParams);
            }
            // New adapters are built for the branch and account-type lists from the names filled
            // by loadYybList and loadZhKindList for the same packet.
            t_adapter = new ArrayAdapter<String>(this, spinnerLayout, yybNames);
            t_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            yybSpinner.setAdapter(t_adapter);
            yybSpinner.setOnItemSelectedListener(itemSelectedListener);
            t_adapter = new ArrayAdapter<String>(this, spinnerLayout, zhKindNames);
            t_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            zhKindSpinner.setAdapter(t_adapter);
            zhKindSpinner.setOnItemSelectedListener(itemSelectedListener);
        }
        else if(packetBuffer.isAction208()){

        }
        // The super call still decides the result after the spinners are bound.
        return super.isFinishBlocked();
    }

    @Override
    protected void onCancel2()
    {
        goBack();
    }

    @Override
    protected void onConfirm()
    {
        submitAddAccount();
    }

    @Override
    public void onRefresh()
    {
        resetForm();
    }

    @Override
    public boolean onData(byte[] argData, ResponseData argRepData,
                          int argReqNo)
    {
        super.onData(argData, argRepData, argReqNo);
        boolean t_isHanded = false;
        // A reply is ignored unless checkIphoneKey matches this activity's hashCode, which
        // resetForm, queryAccountType and submitAddAccount each put into their requests.
        if(packetBuffer.size() < 0 || !packetBuffer.checkIphoneKey(hashCode()))
        {
            return t_isHanded;
        }
        stopProgress();
        // The error message is stored before the error check so that both the error toast and the
        // action208 toast show the server's text.
        actionText = packetBuffer.getErrorMessage();
        //错误处理
        if(packetBuffer.getErrorNo() < 0)
        {
            refreshType = ActionType.TRefreshToast;
            postRefresh();
            //实现错误请求回调
            if(TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())){
                resetState(TradeRequestBuilder.spareCounter);
            }
            return t_isHanded;
        }
        //一切正常
        if(packetBuffer.isAction200()){
            loadQsList();
        }
        else if(packetBuffer.isAction201()){
            loadYybList();
            loadZhKindList();
        }
        else if(packetBuffer.isAction208()){
            refreshType = ActionType.TRefreshToast;
            postRefresh();
            return true;
        }
        //回调刷新
        refreshType = ActionType.TRefreshDealResult;
        postRefresh();
        t_isHanded = true;
        return t_isHanded;
    }

    //加载券商列表
    boolean loadQsList(){
        LinkedList<String[]> t_rows = packetBuffer.getRows();
        if(t_rows == null || t_rows.size() < 1){
            return false;
        }
        int t_size = t_rows.size();
        TextPair t_pair = null;
        String[] t_exItem = null;
        AppState.qsList.clear();
        qsNames.clear();
        for(int i = 0; i < t_size; ++i){
            t_exItem = t_rows.get(i);
            if(t_exItem == null || t_exItem.length < 2){
                continue;
            }
            t_pair = new TextPair();
            t_pair.key = t_exItem[0];
            t_pair.value = t_exItem[1];
            //加入券商列表
            qsNames.add(t_pair.value);
            AppState.qsList.add(t_pair);
        }
        // The old branch and account-type names are cleared because a new broker list makes them
        // stale until the next action201 reply.
        yybNames.clear();
        zhKindNames.clear();
        return true;
    }

    //加载营业部列表
    boolean loadYybList(){
        // This follows the same row rules as loadQsList, but for branches.
        LinkedList<String[]> t_rows = packetBuffer.getRows();
        if(t_rows == null || t_rows.size() < 1){
            return false;
        }
        int t_size = t_rows.size();
        TextPair t_pair = null;
        String[] t_exItem = null;
        AppState.yybList.clear();
        yybNames.clear();
        for(int i = 0; i < t_size; ++i){
            t_exItem = t_rows.get(i);
            if(t_exItem == null || t_exItem.length < 2){
                continue;
            }
            t_pair = new TextPair();
            t_pair.key = t_exItem[0];
            t_pair.value = t_exItem[1];
            //加入营业部列表
            yybNames.add(t_pair.value);
            AppState.yybList.add(t_pair);
        }
        return true;
    }

    //加载帐号种类列表
    boolean loadZhKindList(){
        // accounttype is split on "|" into alternating key and name items; for example
        // "k1|n1|k2|n2" gives two pairs. Integer division drops a trailing odd item, so five items
        // give two pairs. AppState.zhKindList is cleared before the null check, but zhKindNames is
        // cleared only after it.
        String t_accountType = packetBuffer.get("accounttype");
        AppState.zhKindList.clear();
        String[] t_plist = AppConfig.split(t_accountType, "|");
        if(t_plist == null){
            return false;
        }
        zhKindNames.clear();
        StringPair t_pair = null;
        int t_size = t_plist.length / 2;
        for(int i = 0; i < t_size; ++i){
            t_pair = new StringPair();
            t_pair.key = t_plist[i * 2];
            t_pair.value = t_plist[i * 2 + 1];
            //种类列表
            AppState.zhKindList.add(t_pair);
            //帐号种类名
            zhKindNames.add(t_pair.value);
        }
        return true;
    }

    //初始化表单
    void resetForm(){
        // The indexes go back to -1 before the new broker list is requested, and the request
        // carries hashCode so that onData accepts its reply.
        qsIndex = -1;
        yybIndex = -1;
        zhKindIndex = -1;
        requestName = TradeRequestBuilder.buildAction200(hashCode());
        actionText = "正在提交数据,请稍候...";
        requestData("");
    }

    //查询帐号类型
    void queryAccountType(){
        // This does nothing until a broker is selected and the broker list is not empty. It sends
        // that broker's key as the query text, with hashCode as the code.
        if(qsIndex < 0 || AppState.qsList.size() < 1){
            return;
        }
        QueryRequest t_query = new QueryRequest();
        TextPair t_pair = AppState.qsList.get(qsIndex);
        t_query.code = hashCode();
        t_query.text = t_pair.key;
        requestName = TradeRequestBuilder.buildPagedQuery(t_query, null);
        actionText = "正在提交数据,请稍候...";
        requestData("");
    }

    //提交添加帐号
    void submitAddAccount(){
        // These checks need a non-empty broker list, a chosen branch and an account-type index
        // that is inside zhKindList. yybIndex has no upper-bound check here because the listener
        // only sets it below yybList's size when the branch is selected.
        if(AppState.qsList.size() < 1 || yybIndex < 0 || zhKindIndex < 0 || zhKindIndex >= AppState.zhKindList.size()){
            showMessage("没有相应的信息来添加账号！");
            return;
        }
        String t_account = accountEdit.getText().toString();
        // An empty account stops the request with a message before any request object is built.
        if(t_account == null || t_account.length() < 1){
            showMessage("账号不能为空！");
            return;
        }
        AccountPasswordCheck t_request = new AccountPasswordCheck();
        t_request.iphoneKey = hashCode();
        TextPair t_yyb = AppState.yybList.get(yybIndex);
        t_request.accountType = AppState.zhKindList.get(zhKindIndex).key;
        t_request.account = t_account;
        t_request.yybCode = t_yyb.key;
        // Both passwords are read from each field's tag stored under the tztpasstag string id, not
        // from getText. The value is converted with toString.
        t_request.password = passwordEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
        t_request.comPassword = compassEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
        requestName = TradeRequestBuilder.buildAccountPasswordCheck(t_request, null);
        actionText = "正在提交数据,请稍候...";
        requestData("");
    }

    /**
     * One listener serves all three spinners and tells them apart by comparing hashCode values.
     * The index comes from indexOf on the displayed text, so when two entries share a name, the
     * first one is chosen.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            String t_curValue = null;
            if(parent.hashCode() == qsListSpinner.hashCode()){
                t_curValue = (String) qsListSpinner.getSelectedItem();
                if(t_curValue == null || t_curValue.length() < 1){
                    return;
                }
                int i = qsNames.indexOf(t_curValue);
                // The index is checked against the AppState list as well, so a name list that is
                // longer than its AppState list cannot produce a bad lookup later. Each accepted
                // broker selection sends a new account-type query.
                if(i >= 0 && i < AppState.qsList.size()){
                    qsIndex = i;
                    //加载相关信息
                    queryAccountType();
                }
            }
            else if(parent.hashCode() == yybSpinner.hashCode()){
                t_curValue = (String) yybSpinner.getSelectedItem();
                if(t_curValue == null || t_curValue.length() < 1){
                    return;
                }
                int i = yybNames.indexOf(t_curValue);
                // Choosing a branch only records the index; nothing is requested until the account
                // is submitted.
                if(i >= 0 && i < AppState.yybList.size()){
                    yybIndex = i;
                }
            }
            else if(parent.hashCode() == zhKindSpinner.hashCode()){
                t_curValue = (String) zhKindSpinner.getSelectedItem();
                if(t_curValue == null || t_curValue.length() < 1){
                    return;
                }
                int i = zhKindNames.indexOf(t_curValue);
                // Choosing an account type only records the index that submitAddAccount reads
                // later.
                if(i >= 0 && i < AppState.zhKindList.size()){
                    zhKindIndex = i;
                }
            }
        }

        // Clearing the selection leaves the stored indexes unchanged.
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    };
}
