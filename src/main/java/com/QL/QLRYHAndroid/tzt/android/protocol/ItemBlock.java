/*
 * Parses a StockSnapshot followed by two shorts, the record count and the embedded flag, then
 * count TradeInfo records. It returns the offset after the last record, or -1 when any nested
 * parse fails.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class ItemBlock {
    public StockSnapshot header;            // 报价快照
    public short count;               // 列表中记录数量
    public short flag;                // 内嵌标记
    public TradeInfo[] items;            // 详细成交列表

    public ItemBlock() {
        this.header = new StockSnapshot();
        this.count = 0;
        this.flag  = 0;
        this.items = null;
    }

    /**
     * The snapshot must parse first because count and flag start at the offset it returns. With a
     * count of zero or less, items stays null and the result is the offset just after flag.
     */
    public static int parse(ItemBlock record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        pos = StockSnapshot.readFrom(record.header, data, pos);
        if (pos < 0) return -1;
        record.count = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.flag = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        if (record.count > 0) {
            record.items = new TradeInfo[record.count];
            for (int i = 0; i < record.count; ++i) {
                record.items[i] = new TradeInfo();
                pos = TradeInfo.readFrom(record.items[i], data, pos);
                if (pos < 0) return -1;
            }
        }

        return pos;
    }
}
