/*
 * Reads a 4-byte count and that many 24-byte QuoteRecord entries. It returns the offset after the
 * last entry, or a negative value on failure.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class QuoteList {
    public int count;         // 包含的数据数量
    public QuoteRecord[] items;      // 数据

    public QuoteList() {
        this.count = 0;
        this.items = null;
    }

    public static int parse(QuoteList record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        record.count = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        // 每条 QuoteRecord 占 24 字节
        if (record.count < 0 || record.count > (data.length - pos) / 24) return -1;
        record.items = new QuoteRecord[record.count];
        for (int i = 0; i < record.count; ++i) {
            record.items[i] = new QuoteRecord();
            pos = QuoteRecord.parse(record.items[i], data, pos);
            if (pos < 0) return pos;
        }
        return pos;
    }
}
