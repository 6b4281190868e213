/*
 * Like RequestItem with an added int amount; all fields start zero or empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class RequestItemEx {

    public int hash = 0;
    public String code = "";
    public String name = "";
    public int amount = 0;

    public RequestItemEx() {
    }
}
