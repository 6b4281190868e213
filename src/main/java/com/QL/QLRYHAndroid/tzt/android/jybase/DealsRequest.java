/*
 * Sets up this handler for request code "405" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class DealsRequest extends JyRequestHandler {

    public DealsRequest() {
        prepareRequest("405");
    }
}
