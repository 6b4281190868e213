package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class QuoteDetail {
    public int value1;
    public int value10;
    public int value11;
    public int value12;
    public int value13;
    public int value14;
    public int value15;
    public int value16;
    public int value17;
    public int value18;
    public int value19;
    public int value2;
    public int value20;
    public int value21;
    public int value22;
    public int value23;
    public int value24;
    public int value25;
    public int value26;
    public int value27;
    public int value28;
    public int value3;
    public int value4;
    public int value5;
    public int value6;
    public int value7;
    public int value8;
    public int value9;

    /**
     * 112 = 28 ints x 4 bytes, which is exactly what parse consumes. Change both together.
     */
    public static int size() {
        return 112;
    }

    /**
     * Reads 28 4-byte ints into value1..value28 in numeric order, which is not the order the
     * fields are declared. Returns offset + 112; for example, starting at offset 10 it returns
     * 122. Returns -1 when rec is null.
     */
    public static int parse(QuoteDetail rec, byte[] data, int offset) {
        if (rec == null) {
            return -1;
        }
        // pos and offset alternate roles. Each read uses one of them while the other already
        // points 4 bytes further. After value28, offset sits 112 bytes past the start.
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
        pos = offset + 4;
        rec.value11 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value12 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value13 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value14 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value15 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value16 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value17 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value18 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value19 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value20 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value21 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value22 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value23 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value24 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value25 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value26 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.value27 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.value28 = ByteCodec.bytesToInt(data, pos);
        return offset;
    }
}
