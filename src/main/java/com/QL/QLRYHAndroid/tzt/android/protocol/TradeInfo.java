/*
 * Reads an entry of two 4-byte integers followed by four 2-byte values, 16 bytes in total, and
 * returns the offset just past it or -1 when the target object is null; fields are consumed in
 * declaration order, so a read at offset 4 returns 20.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class TradeInfo
{
    public int id;
    public int time;
    public short status;
    public short kind;
    public short level;
    public short flags;

    public static int readFrom(TradeInfo obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }

        obj.id = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.time = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.status = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.kind = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.level = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.flags = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;

        return iOffset;
    }
}
