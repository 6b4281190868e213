package com.QL.QLRYHAndroid.tzt.android.jybase;

public class TradeConfigQuery extends JyRequestHandler {
    public TradeConfigQuery() {
        // Prepares request 116 when constructed and inherits all handling.
        prepareRequest("116");
    }
}
