package com.QL.QLRYHAndroid.tzt.android.jybase;

public class CapitalAccountQuery extends JyRequestHandler {
    /**
     * Prepares request 197 with zero start and end times and inherits all handling.
     */
    public CapitalAccountQuery() {
        prepareTimedRequest("197", 0L, 0L);
    }
}
