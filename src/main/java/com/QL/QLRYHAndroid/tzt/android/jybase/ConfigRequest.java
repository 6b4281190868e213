/*
 * Sets up a timed request with code "127" and both extra arguments zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public class ConfigRequest extends JyRequestHandler {

    public ConfigRequest() {
        prepareTimedRequest("127", 0,0);
    }
}
