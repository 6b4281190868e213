/*
 * Reads a list header of two shorts, the record count and the market kind. Only when subReq is 1
 * does it also read that many ListSnapshot records back to back. The parse returns the next
 * offset, or -1 on failure.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class ExtendedList {
    public short count;               // 列表中记录数量
    public short kind;                // 市场分类
    public QuoteSnapshot[] items;                // 报价快照列表
    public ListSnapshot[] details;               // 列表详细报价

    public ExtendedList() {
        this.count = 0;
        this.kind  = 0;
        this.items = null;
        this.details = null;
    }

    /**
     * For any other subReq only the 4-byte header is consumed and details stays as it was, so the
     * returned offset then points at the first record.
     */
    public static int parse(ExtendedList record, byte[] data, int offset, int subReq) {
        if (record == null) return -1;
        int pos = offset;
        record.count = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.kind = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        // 详细的列表类型
        if (record.count > 0 && subReq == 1) {
            record.details = new ListSnapshot[record.count];
            for (int i = 0; i < record.count; ++i) {
                record.details[i] = new ListSnapshot();
                // Each ListSnapshot.parse continues from the previous record's end, and a negative
                // offset aborts the whole list.
                pos = ListSnapshot.parse(record.details[i], data, pos);
                if (pos < 0) return -1;
            }
        }

        return pos;
    }
}
