/*
 * Holds a hash with code and name strings; OrderModifyRequest and WithdrawRequest fill one per
 * selected row.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class RequestItem {

    public int hash = 0;
    public String code = "";
    public String name = "";

    public RequestItem() {
    }
}
