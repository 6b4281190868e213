/*
 * Sets up a timed request with code "426" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class ContractRequest extends JyRequestHandler {

    public ContractRequest() {
        prepareTimedRequest("426", 0,0);
    }
}
