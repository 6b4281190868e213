/*
 * Reads a count and a market kind as shorts, then count QuoteSnapshot records back to back. It
 * returns the offset after the last record, or -1 on failure.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class RecordList3 {
    public short count;               // 列表中记录数量
    public short kind;                // 市场分类
    public QuoteSnapshot[] items;                // 报价快照列表

    public RecordList3() {
        this.count = 0;
        this.kind  = 0;
        this.items = null;
    }

    public static int parse(RecordList3 record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        record.count = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.kind = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        // A count of zero or less, including negative values from the signed short, leaves items
        // null and returns the offset after the 4-byte header.
        if (record.count > 0) {
            record.items = new QuoteSnapshot[record.count];
            for (int i = 0; i < record.count; ++i) {
                record.items[i] = new QuoteSnapshot();
                pos = QuoteSnapshot.parse(record.items[i], data, pos);
                if (pos < 0) return -1;
            }
        }

        return pos;
    }
}
