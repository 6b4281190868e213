package com.QL.QLRYHAndroid.tzt.android.jybase;

/**
 * Holds a kind, a text and a level for one item, defaulting to 0, empty and 0.
 */
class ItemTag {
    public int kind = 0;
    public String text = "";
    public int level = 0;

    public ItemTag() {
    }
}
