/*
 * Sets up a timed request with code "433" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class TransferRequest extends JyRequestHandler {

    public TransferRequest() {
        prepareTimedRequest("433", 0,0);
    }
}
