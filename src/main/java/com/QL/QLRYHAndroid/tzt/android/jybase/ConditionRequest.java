/*
 * Sets up this handler for request code "415" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class ConditionRequest extends JyRequestHandler {

    public ConditionRequest() {
        prepareRequest("415");
    }
}
