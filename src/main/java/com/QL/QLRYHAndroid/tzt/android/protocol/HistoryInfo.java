/*
 * Reads five consecutive 4-byte integers into a history entry and returns the offset 20 bytes
 * further on, or -1 when the target object is null; fields are read in declaration order, so
 * reordering them changes the wire layout.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class HistoryInfo
{
    public int marketId;
    public int time;
    public int price;
    public int volume;
    public int position;

    public static int readFrom(HistoryInfo obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }

        obj.marketId = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.time = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.price = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.volume = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.position = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;

        return iOffset;
    }
}
