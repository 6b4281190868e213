package com.QL.QLRYHAndroid.tzt.android.jybase;

public class HoldQuery extends JyRequestHandler {
    public HoldQuery() {
        // Prepares request 115 with zero start and end times and inherits all handling.
        prepareTimedRequest("115", 0L, 0L);
    }
}
