/*
 * Reads a fixed 24-byte block of six 4-byte ints into the record's fields, the same length size()
 * reports.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class IndexInfo {
    public int prevClose;
    public int high;
    public int low;
    public int lastPrice;
    public int open;
    public int volume;

    public static int size() {
        return 24;
    }

    /**
     * Reads prevClose..volume in order as 4-byte ints. Returns -1 when rec is null.
     */
    public static int parse(IndexInfo rec, byte[] data, int offset) {
        if (rec == null) {
            return -1;
        }
        // pos and offset take turns as the read position, one always 4 bytes ahead of the other;
        // starting from offset 0 the return is 24. data must hold 24 bytes from offset.
        int pos = offset + 4;
        rec.prevClose = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.high = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.low = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.lastPrice = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.open = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.volume = ByteCodec.bytesToInt(data, pos);
        return offset;
    }
}
