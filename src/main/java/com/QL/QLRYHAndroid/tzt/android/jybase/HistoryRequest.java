/*
 * Sets up this handler for request code "407" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class HistoryRequest extends JyRequestHandler {

    public HistoryRequest() {
        prepareRequest("407");
    }
}
