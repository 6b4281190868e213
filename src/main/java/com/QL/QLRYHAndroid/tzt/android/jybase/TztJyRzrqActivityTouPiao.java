/*
 * Lets the user enter a six-digit stock code, looks that code up, and then submits a credit
 * entrust for it with a price, a quantity and a shareholder account. Typing in the code field
 * reaches onEditTextChanged, which calls queryStockInfo. Replies arrive in onData, which accepts
 * only packets tagged with this activity's hashCode and posts a refresh; isFinishBlocked then
 * sends a 428 reply to fillStockInfo. fillStockInfo fills the name and rebuilds three parallel
 * lists (account, type, holder) behind the account spinner, and onConfirm later reads the type
 * list at the spinner's position.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class TztJyRzrqActivityTouPiao extends tztActivityjyBase
{
    private EditText editStockCode;
    private Spinner spinnerAccount;
    private EditText textStockName;
    private EditText editPrice;
    private EditText editCount;

    /**
     * Last code that triggered a lookup; onEditTextChanged compares the field against it so an
     * unchanged code is not queried twice.
     */
    private String stockCode = "";
    /**
     * Spinner position after a lookup: 0 once account rows are loaded, -1 when the code was
     * reported as unknown.
     */
    private int selectedIndex = -1;

    /**
     * fillStockInfo fills these three lists together from the same rows, so index i in each list
     * describes the same account. The spinner shows accountList, so its position also indexes
     * typeList.
     */
    private LinkedList<String> accountList = new LinkedList<String>();
    private LinkedList<String> typeList = new LinkedList<String>();
    private LinkedList<String> holderList = new LinkedList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses 4380 as the kind when the starting intent carries no tztActivityKind extra.
        activityKind = (short) getIntent().getIntExtra("tztActivityKind", 4380);
        int layoutId = AppConfig.getLayoutId(instance, "tztrzrqtrade_toupiao");
        setContentView(layoutId);

        setDefaultTitle();

        int scrollId = AppConfig.getViewId(instance, "tztrzrqtrade_toupiao_scroll");
        keyboardAnchor = findViewById(scrollId);

        int editCodeId = AppConfig.getViewId(instance, "tztrzrqtrade_toupiao_edit_stockcode");
        editStockCode = (EditText) findViewById(editCodeId);
        int spinId = AppConfig.getViewId(instance, "tztrzrqtrade_toupiao_spinner_gdaccount");
        spinnerAccount = (Spinner) findViewById(spinId);
        int textId = AppConfig.getViewId(instance, "tztrzrqtrade_toupiao_text_stockname");
        textStockName = (EditText) findViewById(textId);
        int editId = AppConfig.getViewId(instance, "tztrzrqtrade_toupiao_edit_toupiaoprice");
        editPrice = (EditText) findViewById(editId);
        int edit2Id = AppConfig.getViewId(instance, "tztrzrqtrade_toupiao_edit_wtcount");
        editCount = (EditText) findViewById(edit2Id);

        setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
        setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);

        // Only the code field is watched, so edits to the price and count never start a lookup.
        bindTextWatcher(editStockCode);
    }

    @Override
    protected void onConfirm()
    {
        String scode = editStockCode.getText().toString();
        if (scode == null || scode.length() <= 0)
        {
            showMessage("请输入股票代码");
            return;
        }

        String checkEdit = editPrice.getText().toString();
        if (checkEdit == null || checkEdit.length() <= 0)
        {
            showMessage("请输入股票价格");
            return;
        }

        String countEdit = editCount.getText().toString();
        if (countEdit == null || countEdit.length() <= 0)
        {
            showMessage("请输入委托数量");
            return;
        }

        // A count that does not parse becomes -1, so text such as "abc" and a count of 0 both fail
        // here with the same message as an empty field.
        int vol = AppConfig.parseIntOrDefault(countEdit, -1);
        if (vol <= 0)
        {
            showMessage("请输入委托数量");
            return;
        }

        String accountName = (String) spinnerAccount.getSelectedItem();
        if (accountName == null || accountName.length() <= 0)
        {
            showMessage("请选择股东帐号");
            return;
        }

        // The request carries hashCode as its key, and onData checks that key so only replies
        // meant for this activity are handled.
        CreditEntrust entrust = new CreditEntrust();

        entrust.iphoneKey = hashCode();  //组建发送的包
        entrust.price = checkEdit;
        entrust.stockCode = scode;
        // Sends the count text as typed rather than the parsed vol.
        entrust.volume = editCount.getText().toString();
        // The market comes from the type the stock lookup gave for the chosen account, else from
        // the login info.
        int accountPos = spinnerAccount.getSelectedItemPosition();
        // For example, with two loaded accounts and position 1 selected, typeList.get(1) is sent;
        // with position -1 or empty lists, the login value is used instead.
        entrust.wtAccountType = (accountPos >= 0 && accountPos < typeList.size()) ? typeList.get(accountPos)
                : HqHelper.entrustType;
        entrust.wtAccount = accountName;

        requestName = TradeRequestBuilder.buildCreditEntrust(entrust, "");
        actionText = "正在投票,请稍等..";

        requestData(requestName);
    }

    @Override
    protected void onEditTextChanged(EditText target)
    {
        if (target == editStockCode)
        {
            String tempCode = editStockCode.getText().toString();
            if (stockCode.equals(tempCode))
            {
                return;
            }

            // A lookup starts only at exactly six characters: "60051" does nothing and "600519"
            // queries. stockCode is not cleared on shorter input, so deleting and retyping the
            // same last digit returns early above and does not query again.
            if (tempCode.length() == 6)
            {
                stockCode = tempCode;
                queryStockInfo();
            }
        }
    }

    private void queryStockInfo()
    {
        editPrice.setText("");  //先清空价格

        String code = editStockCode.getText().toString();
        if (code != null)
        {
            code = code.trim();
        }

        // Because the code is trimmed first, one with surrounding spaces still passes if six
        // characters remain; anything else shows an error and sends nothing.
        if (code == null || code.length() != 6)
        {
            showMessage("请输入正确的股票代码！");
            return;
        }

        stockCode = code;

        StockQueryRequest req = new StockQueryRequest();
        req.stockCode = stockCode;
        // Tagged with hashCode, like the entrust, so that onData recognizes the answer.
        req.iphoneKey = hashCode();
        req.startPos = 0;
        req.maxCount = 10;
        req.commBatch = "0";
        req.priceType = "1";
        req.wtAccountType = "";
        req.wtAccount = "";
        req.price = "";

        requestName = TradeRequestBuilder.buildCreditBuy(req, "");
        actionText = "正在查询股票信息,请稍候..";

        // Closes the keyboard popup, if one is open, before the lookup is sent.
        if (keyboardPopup != null)
        {
            keyboardPopup.dismiss();
        }

        requestData(null);
    }

    @Override
    public boolean onData(byte[] body, ResponseData response, int bodyLeftLen)
    {
        super.onData(body, response, bodyLeftLen);

        // Packets that are empty or carry another key are left alone, and the method returns
        // false.
        if (packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(hashCode()))
        {
            stopProgress();
            actionText = packetBuffer.getErrorMessage();

            // A negative error number is shown as a toast and reported as unhandled; any other
            // result is posted as a deal result and reported as handled.
            if (packetBuffer.getErrorNo() < 0)
            {
                refreshType = ActionType.TRefreshToast;
                postRefresh();
                return false;
            }
            else
            {
                refreshType = ActionType.TRefreshDealResult;
                postRefresh();
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isFinishBlocked()
    {
        super.isFinishBlocked();

        // Always returns true. A reply that is not ready is discarded instead of filled in; only
        // the quote (428) fills the form, the vote's own answer (440) is shown as its message.
        if (packetBuffer.getErrorNo() >= 0)
        {
            if (packetBuffer.isAction428()) fillStockInfo();
            else if (packetBuffer.checkAction("440"))
            {
                resumed = true;
                dialogPending = false;
                showMessage(packetBuffer.getErrorMessage());
            }
        }
        else
        {
            packetBuffer.copyFrom(null);
        }

        return true;
    }

    /**
     * Returns true only when the reply has a non-empty Title. A negative error number posts the
     * message and returns false without touching the form, and an empty code field also returns
     * false.
     */
    public boolean fillStockInfo()
    {
        boolean success = false;

        if (packetBuffer.getErrorNo() < 0)
        {
            resumed = true;
            dialogPending = false;

            postMessage(packetBuffer.getErrorMessage(), 1, ActionType.TActionNone);
            return success;
        }

        int i_invalid = 0;

        String code = editStockCode.getText().toString();
        if (code != null)
        {
            code = code.trim();
        }

        if (code == null || code.length() <= 0)
        {
            return success;
        }

        String temp = packetBuffer.get("StockCode");
        // A reply with no StockCode, or with one equal to the trimmed field, is applied. A reply
        // for a different code is ignored, so an answer that arrives after the user typed another
        // code does not overwrite the form.
        if (temp == null || temp.length() <= 0 || temp.compareTo(code) == 0)
        {
            String tmp_name = packetBuffer.get("Title");
            if (tmp_name != null && tmp_name.length() > 0)
            {
                textStockName.setText(tmp_name);
            }
            else
            {
                // A missing Title is treated as an unknown code: the spinner and all three fields
                // are emptied and the result is marked invalid.
                resumed = true;
                dialogPending = false;
                postMessage("该股票代码不存在!", 1, ActionType.TActionNone);

                i_invalid = 1;
                selectedIndex = -1;

                spinnerAccount.setAdapter(null);

                textStockName.setText("");
                editPrice.setText("");
                editCount.setText("");
            }

            // The lists are emptied before the rows are parsed, so accounts from an earlier lookup
            // never remain in them.
            accountList.clear();
            typeList.clear();
            holderList.clear();

            String tmpPrice = packetBuffer.get("Price");
            String tmpOfferPrice = editPrice.getText().toString();
            if (!tmpOfferPrice.equals(""))
            {
            }

            LinkedList<String[]> priceList;
            priceList = packetBuffer.getRows();

            if (priceList.size() > 0)
            {
                // Row 0 of the grid is a header and must split into at least three '|' columns,
                // and at least one row must follow it. Otherwise the spinner keeps its previous
                // adapter while the lists stay empty.
                String data[] = packetBuffer.getGrid(0);
                if (data != null && data.length > 1)
                {
                    String row1 = data[0];
                    String split[] = AppConfig.split(row1, "|");
                    if (split != null && split.length >= 3)
                    {
                        // Each following row holds three '|'-separated columns
                        for (int i = 1; i < data.length; i++)
                        {
                            String row = data[i];
                            split = AppConfig.split(row, "|");
                            // Rows with fewer than three columns are skipped. For example,
                            // "A123|1|H9" adds A123, 1 and H9 to the three lists, while "A123|1"
                            // adds nothing.
                            if (split != null && split.length >= 3)
                            {
                                accountList.add(split[0]);
                                typeList.add(split[1]);
                                holderList.add(split[2]);
                            }
                        }

                        // The first account is selected after each parse that reaches this point.
                        selectedIndex = 0;
                        ArrayAdapter<String> array = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                                accountList);

                        array.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerAccount.setAdapter(array);
                        spinnerAccount.setSelection(selectedIndex);
                    }
                }
            }

            // An unknown code still returns false, even if account rows were parsed.
            if (i_invalid == 0)
            {
                success = true;
            }
        }
        return success;
    }
}
