/*
 * Callback that receives raw response bytes, their trade header and length.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;

public interface ResponseListener {

    void onDataReceived(byte[] bytes, RawTradeHeader header, int len);
}
