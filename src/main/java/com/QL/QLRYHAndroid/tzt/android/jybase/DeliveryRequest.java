/*
 * Sets up this handler for request code "411" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class DeliveryRequest extends JyRequestHandler {

    public DeliveryRequest() {
        prepareRequest("411");
    }
}
