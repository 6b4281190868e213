/*
 * Prepares request 10 and, once the request text is ready, appends account credentials built from
 * NotifyConfig.zjAccount and NotifyConfig.zjAccountPw.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.NotifyConfig;

public class SignedRequest extends JyRequestHandler {
    public String pwd = "";

    public SignedRequest() {
        prepareRequest("10");
    }

    @Override
    void onRequestReady() {
        AccountCredentials accountCredentials = new AccountCredentials();
        // The credentials carry this object's hashCode as type; the built text is kept in pwd as
        // well as appended to requestData.
        accountCredentials.type = hashCode();
        accountCredentials.account = NotifyConfig.zjAccount;
        accountCredentials.password = NotifyConfig.zjAccountPw;
        this.pwd = TradeRequestBuilder.buildAccountCredentials(accountCredentials, "");
        this.requestData = String.valueOf(this.requestData) + this.pwd;
    }
}
