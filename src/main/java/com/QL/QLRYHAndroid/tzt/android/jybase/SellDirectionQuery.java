package com.QL.QLRYHAndroid.tzt.android.jybase;

/**
 * Plain request "122" with no custom parsing or actions.
 */
public class SellDirectionQuery extends JyRequestHandler {
    public SellDirectionQuery() {
        prepareRequest("122");
    }
}
