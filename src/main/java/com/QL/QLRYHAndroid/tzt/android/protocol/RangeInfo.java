/*
 * Reads a lower and an upper 4-byte bound in that order and returns the offset 8 bytes further on,
 * or -1 when the target object is null.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class RangeInfo
{
    public int lowerBound;
    public int upperBound;
    
    public static int readFrom(RangeInfo obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }
        
        obj.lowerBound = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.upperBound = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        
        return iOffset;
    }
}
