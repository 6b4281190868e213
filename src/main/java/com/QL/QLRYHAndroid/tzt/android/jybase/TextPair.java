/*
 * Holds a string key and value, both starting as empty strings.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class TextPair {

    public String key = "";
    public String value = "";

    public TextPair() {
    }
}
