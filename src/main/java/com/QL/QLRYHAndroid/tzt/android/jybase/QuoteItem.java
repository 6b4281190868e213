package com.QL.QLRYHAndroid.tzt.android.jybase;

/**
 * Holds one quote's code, name and value, with flag defaulting to "1".
 */
public class QuoteItem {
    public String code = "";
    public String name = "";
    public String value = "";
    public String flag = "1";
}
