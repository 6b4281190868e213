package com.QL.QLRYHAndroid.tzt.android.jybase;

public class EntrustQuery extends JyRequestHandler {
    /**
     * Prepares request 114 when constructed and inherits all response handling.
     */
    public EntrustQuery() {
        prepareRequest("114");
    }
}
