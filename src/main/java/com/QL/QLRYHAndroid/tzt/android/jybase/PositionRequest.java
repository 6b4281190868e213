/*
 * Sets up this handler for request code "403" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class PositionRequest extends JyRequestHandler {

    public PositionRequest() {
        prepareRequest("403");
    }
}
