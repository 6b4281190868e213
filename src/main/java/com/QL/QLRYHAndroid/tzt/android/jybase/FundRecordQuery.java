package com.QL.QLRYHAndroid.tzt.android.jybase;

/**
 * Timed request "123" with both bounds set to zero.
 */
public class FundRecordQuery extends JyRequestHandler {
    public FundRecordQuery() {
        prepareTimedRequest("123", 0L, 0L);
    }
}
