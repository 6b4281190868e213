/*
 * Reads a 2-byte count and a 2-byte type, then count Range items back to back through Range.parse.
 * It returns the offset after the last item, or -1 on a null rec or a failed item.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class RecordList {
    public short count;
    public short type;
    public Range[] items;

    public RecordList() {
        this.count = 0;
        this.type = 0;
        this.items = null;
    }

    public static int parse(RecordList rec, byte[] data, int offset) {
        if (rec == null) {
            return -1;
        }
        int pos = offset + 2;
        rec.count = ByteCodec.bytesToShort(data, offset);
        offset = pos + 2;
        rec.type = ByteCodec.bytesToShort(data, pos);
        pos = offset;
        // A count of zero or less, including a negative short, reads no items, leaves items as it
        // was and returns offset + 4.
        if (rec.count > 0) {
            rec.items = new Range[rec.count];
            for (int i = 0; i < rec.count; i++) {
                rec.items[i] = new Range();
                pos = Range.parse(rec.items[i], data, pos);
                if (pos < 0) {
                    return -1;
                }
            }
        }
        return pos;
    }
}
