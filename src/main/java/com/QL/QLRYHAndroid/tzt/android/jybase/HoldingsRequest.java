/*
 * Sets up a timed request with code "412" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class HoldingsRequest extends JyRequestHandler {

    public HoldingsRequest() {
        prepareTimedRequest("412", 0,0);
    }
}
