/*
 * Request handler whose constructor prepares request "149"; everything else is inherited.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class FundTradeConfigPage extends JyRequestHandler {
    public FundTradeConfigPage() {
        prepareRequest("149");
    }
}
