/*
 * Holds an int code, a string label and an int flag, starting zero or empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class OrderParams2 {

    public int code = 0;
    public String label = "";
    public int flag = 0;

    public OrderParams2() {
    }
}
