/*
 * Sets up this handler for request code "408" through prepareRequest, nothing more.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class OrdersRequest extends JyRequestHandler {

    public OrdersRequest() {
        prepareRequest("408");
    }
}
