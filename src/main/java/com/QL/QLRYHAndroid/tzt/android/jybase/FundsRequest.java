/*
 * Sets up a timed request with code "402" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class FundsRequest extends JyRequestHandler {

    public FundsRequest() {
        prepareTimedRequest("402", 0,0);
    }
}
