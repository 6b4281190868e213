/*
 * Parses a StockSnapshot, then a count and a flag as shorts, then count groups of four ints stored
 * flat in values. Group i occupies values[i*4] to values[i*4+3]. The parse returns the offset
 * after the last int read.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class TableBlock {
    public StockSnapshot header;            // 报价快照
    public short count;               // 列表中记录数量
    public short flag;                // 内嵌标记
    public RangeInfo[] items;            // 数据列表
    public int[] values;

    public TableBlock() {
        this.header = new StockSnapshot();
        this.count = 0;
        this.flag  = 0;
        this.items = null;
        this.values = null;
    }

    public static int parse(TableBlock record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        pos = StockSnapshot.readFrom(record.header, data, pos);
        if (pos < 0) return -1;
        record.count = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.flag = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        if (record.count > 0) {
            // Sized count * 4; for example, a count of 3 gives 12 slots, filled in order.
            record.values = new int[record.count * 4];
            for (int i = 0; i < record.count; ++i) {
                record.values[i*4] = ByteCodec.bytesToInt(data, pos);
                pos += 4;
                // After each int, if pos has reached the end of data, parsing stops and returns
                // pos, leaving any later slots at zero.
                if(pos >= data.length )
                    return pos;
                record.values[i*4 + 1] = ByteCodec.bytesToInt(data, pos);
                pos += 4;
                if(pos >= data.length )
                    return pos;
                record.values[i*4 + 2] = ByteCodec.bytesToInt(data, pos);                
                pos += 4;
                if(pos >= data.length )
                   return pos;
                record.values[i*4 + 3] = ByteCodec.bytesToInt(data, pos);                
                pos += 4;
                if(pos >= data.length )
                    return pos;
            }
        }

        return pos;
    }
}
