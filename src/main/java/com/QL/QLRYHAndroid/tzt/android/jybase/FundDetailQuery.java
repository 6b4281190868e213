/*
 * Prepares request 136 with zero times and, when pageOffset is 0, sets drawIndex from the
 * JJDMIndex key, -1 when absent.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class FundDetailQuery extends JyRequestHandler {
    public FundDetailQuery() {
        prepareTimedRequest("136", 0L, 0L);
    }

    @Override
    void onResponseParsed(ResponseData r) {
        if (r != null && this.pageOffset == 0) {
            this.drawIndex = r.getInt("JJDMIndex", -1);
        }
    }
}
