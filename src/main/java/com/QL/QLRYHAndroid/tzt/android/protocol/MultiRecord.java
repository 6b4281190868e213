/*
 * Builds a request buffer of a 16-byte fixed header followed by fixed-width item strings.
 * getTotalSize sizes the buffer, then toBytes writes each header field at a fixed offset and
 * appends the items in array order.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class MultiRecord extends BaseRecord
{
    public short            marketId    = 0;
    public short            sequence    = 0;
    public short            version     = 0;
    public byte             flagA       = 0;
    public byte             flagB       = 0;
    public int              orderId     = 0;
    public short            itemCount   = 0;    //items个数。
    public short            checksum    = 0;
    public FixedString2     items[]     = null;
    
    public byte[] toBytes() throws NullPointerException
    {
        // alloc
        byte[] ret = new byte[getTotalSize()];
        
        // marketId
        System.arraycopy(ByteCodec.shortToBytes(marketId), 0, ret, 0, 2);
        // sequence
        System.arraycopy(ByteCodec.shortToBytes(sequence), 0, ret, 2, 2);
        // version
        System.arraycopy(ByteCodec.shortToBytes(version), 0, ret, 4, 2);
        // flagA
        ret[6] = flagA;
        // flagB
        ret[7] = flagB;
        // orderId
        System.arraycopy(ByteCodec.intToBytes(orderId), 0, ret, 8, 4);
        // itemCount
        System.arraycopy(ByteCodec.shortToBytes(itemCount), 0, ret, 12, 2);
        // checksum
        System.arraycopy(ByteCodec.shortToBytes(checksum), 0, ret, 14, 2);
        // items
        int itemOffset = 16;
        // Loops on itemCount, not items.length, so items must hold at least itemCount entries; a
        // zero or negative count writes no items.
        for (int i = 0; i < itemCount; i++)
        {
            System.arraycopy(items[i].toFixedBytes(), 0, ret, itemOffset, items[i].getSize());
            itemOffset += items[i].getSize();
        }
        
        return ret;
    }
    
    public static int getHeaderSize()
    {
        // Counts the first item as part of the header, so even a record with no items reserves
        // room for one item.
        return 16 + FixedString2.size(); // fixed fields + first item
    }
    
    public int getTotalSize()
    {
        if(itemCount > 0)
        {
            // Example: with itemCount 3 the size is 16 plus three item widths; with zero the
            // single reserved item slot stays zero-filled.
            return getHeaderSize() + FixedString2.size() * (itemCount - 1);
        }
        else
        {
            return getHeaderSize();
        }
    }
}
