package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class IndexInfo {
    public int value1;
    public int value2;
    public int value3;
    public int value4;
    public int value5;
    public int value6;

    /**
     * 24 = 6 ints x 4 bytes, which matches the offset + 24 that parse returns.
     */
    public static int size() {
        return 24;
    }

    /**
     * Reads value1..value6 in order as 4-byte ints. Returns -1 when rec is null.
     */
    public static int parse(IndexInfo rec, byte[] data, int offset) {
        if (rec == null) {
            return -1;
        }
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
        return offset;
    }
}
