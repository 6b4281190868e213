/*
 * Parses a quote reply: count and market-kind shorts, a 24-byte ProtocolHeader, a PacketBody, then
 * count RangeInfo entries. Each step starts at the offset returned by the previous one, and any
 * negative result makes the whole parse return -1.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class FullQuote {
    public short count;               // 列表中记录数量
    public short kind;                // 市场分类
    public ProtocolHeader header;            // 报文头
    public PacketBody body;                // 应答的报文体
    public RangeInfo[] entries;              // 列表中的记录

    public FullQuote() {
        this.count = 0;
        this.kind  = 0;
        this.header = new ProtocolHeader();
        this.body = new PacketBody();
        this.entries = null;
    }

    public static int parse(FullQuote record, byte[] data, int offset, short rspCode) {
        if (record == null) return -1;
        int pos = offset;
        record.count = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.kind = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        pos = ProtocolHeader.parse(record.header, data, pos);
        if (pos < 0) return -1;

        // rspCode is only passed through to PacketBody.readBody; this class does not inspect it.
        pos = PacketBody.readBody(record.body, data, pos, rspCode);
        if (pos < 0) return -1;

        // A count of zero or less leaves entries null, and the result is the offset just past the
        // body.
        if (record.count > 0) {
            record.entries = new RangeInfo[record.count];
            for (int i = 0; i < record.count; ++i) {
                record.entries[i] = new RangeInfo();
                pos = RangeInfo.readFrom(record.entries[i], data, pos);
                if (pos < 0) return -1;
            }
        }

        return pos;
    }
}
