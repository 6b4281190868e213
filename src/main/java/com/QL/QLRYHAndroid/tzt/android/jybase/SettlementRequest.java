/*
 * Sets up this handler for request code "406" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class SettlementRequest extends JyRequestHandler {

    public SettlementRequest() {
        prepareRequest("406");
    }
}
