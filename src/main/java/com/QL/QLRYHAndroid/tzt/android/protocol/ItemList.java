/*
 * Reads a 4-byte count followed by that many QuoteSnapshot records, each parsed from where the
 * previous one ended.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class ItemList {
    public int count;                   // 列表中记录数量
    public QuoteSnapshot[] items;                // 报价快照列表

    public ItemList() {
        this.count = 0;
        this.items = null;
    }

    public static int parse(ItemList record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        record.count = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        if (record.count > 0) {
            // The guard compares count against the number of remaining bytes, so a larger count is
            // rejected before the array is allocated.
            if (record.count > data.length - pos) return -1;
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
