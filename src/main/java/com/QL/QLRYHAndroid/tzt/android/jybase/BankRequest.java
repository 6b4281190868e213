/*
 * Sets up a timed request with code "437" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class BankRequest extends JyRequestHandler {

    public BankRequest() {
        prepareTimedRequest("437", 0,0);
    }
}
