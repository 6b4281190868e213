/*
 * Reads eight consecutive 4-byte price fields, 32 bytes in all, and offers helpers that split
 * packed values into a 4-bit flag part and a 28-bit magnitude.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class PriceInfo
{
    public int open;
    public int high;
    public int low;
    public int close;
    public int prevClose;
    public int volume;
    public int amount;
    public int openInterest;

    public static int readFrom(PriceInfo obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }

        obj.open = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.high = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.low = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.close = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.prevClose = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.volume = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.amount = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.openInterest = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;

        return iOffset;
    }

    /**
     * With iByte 0 the value is returned as its low 32 bits; otherwise any bit in the top four
     * marks it negative and the low 28 bits give the magnitude, so 0x00000007 gives 7.
     */
    public static int decodeSigned(long uValue, int iByte)
    {
        long unSign = 0;

        unSign = uValue;

        if (iByte == 0)
        {
            return (int) unSign;
        }

        // Example: 0x10000005 gives -5. 0x80000005 also gives -5.
        if ((unSign & 0xf0000000L) != 0)
        {
            return -(int) (unSign & 0x0fffffffL);
        }
        else
        {
            return (int) (unSign & 0x0fffffffL);
        }
    }

    /**
     * Keeps the low 28 bits, so 0x3000000A gives 10; getFlagBits keeps the top four, giving
     * 0x30000000 for the same input.
     */
    public static int getValue(int uValue)
    {
        return (uValue & 0x0fffffff);
    }

    public static int getFlagBits(int uValue)
    {
    	return (uValue & 0xf0000000);
    }
}
