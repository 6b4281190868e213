package com.QL.QLRYHAndroid.tzt.android.jybase;

/**
 * Timed request "135" with both bounds zero. The first page maps the fund code column.
 */
public class FundInfoQuery extends JyRequestHandler {
    public FundInfoQuery() {
        prepareTimedRequest("135", 0L, 0L);
    }

    @Override
    void onResponseParsed(ResponseData r) {
        if (r != null && this.pageOffset == 0) {
            this.drawIndex = r.getInt("JJDMIndex", -1);
        }
    }
}
