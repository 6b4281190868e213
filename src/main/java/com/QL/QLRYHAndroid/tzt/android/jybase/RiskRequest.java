/*
 * Sets up a timed request with code "441" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class RiskRequest extends JyRequestHandler {

    public RiskRequest() {
        prepareTimedRequest("441", 0,0);
    }
}
