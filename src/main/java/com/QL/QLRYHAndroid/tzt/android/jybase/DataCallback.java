/*
 * Declares callbacks for byte data at an index with its response, plus a final success flag.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

public interface DataCallback {

    public abstract boolean onData(byte[] value, ResponseData response, int index);

    public abstract void onResult(boolean success);
}
