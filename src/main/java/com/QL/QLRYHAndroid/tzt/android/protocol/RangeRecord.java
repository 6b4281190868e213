/*
 * Reads start and then end as two 2-byte shorts and returns offset + 4, or -1 when rec is null.
 * start comes first in the data although end is declared first.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class RangeRecord extends BaseRecord {
    public short end;
    public short start;

    public static int parse(RangeRecord rec, byte[] data, int offset) {
        if (rec == null) {
            return -1;
        }
        int pos = offset + 2;
        rec.start = ByteCodec.bytesToShort(data, offset);
        offset = pos + 2;
        rec.end = ByteCodec.bytesToShort(data, pos);
        return offset;
    }
}
