/*
 * Reads ten 4-byte ints into value1 through value10, in numeric order rather than declaration
 * order. It returns the offset just past them, or -1 when rec is null.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class MarketInfo {
    public int value1;
    public int value10;
    public int value2;
    public int value3;
    public int value4;
    public int value5;
    public int value6;
    public int value7;
    public int value8;
    public int value9;

    public static int parse(MarketInfo rec, byte[] data, int offset) {
        if (rec == null) {
            return -1;
        }
        // pos and offset alternate as the read position, each 4 bytes past the other. From offset
        // 8 the fields sit at 8, 12 and so on up to 44, and the return is 48, so data needs 40
        // bytes from the start offset.
        int pos = offset + 4;
        rec.value1 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value2 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value3 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value4 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value5 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value6 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value7 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value8 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value9 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value10 = ByteCodec.bytesToInt(data, pos);
        return offset;
    }
}
