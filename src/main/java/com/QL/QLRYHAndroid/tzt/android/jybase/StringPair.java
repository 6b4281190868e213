/*
 * Plain key/value pair of strings, both starting empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class StringPair
{
    public String key = "";
    public String value = "";

    public StringPair() {}
}
