/*
 * Decodes one fixed-layout 256-byte account block from a byte array into public fields. readFrom
 * walks a cursor through the buffer in wire order and returns the offset just past the block, so a
 * caller can chain the next read from it, or -1 when no target object is given.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class AccountInfo
{
    public byte marketType;
    public byte category;
    public byte flag;
    public int serial;
    public int date;
    public String name;
    public String description;
    public int lotSize;
    public int tickSize;
    /**
     * Filled row by row by readFrom, nine bytes per row, 36 bytes in total; the array is allocated
     * here so readFrom can write into it directly, and the same holds for tableData.
     */
    public byte schedule[][] = new byte[4][9];
    public byte tableData[] = new byte[55];
    public byte reserved1;
    public byte reserved2;
    
    public static int readFrom(AccountInfo obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }
        
        int i, j;
        
        obj.marketType = (byte)abData[iOffset];
        iOffset++;
        obj.category = (byte)abData[iOffset];
        iOffset++;
        obj.flag = abData[iOffset];
        iOffset++;
        obj.serial = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.date = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        
        obj.name = ByteCodec.bytesToGbkString(abData, iOffset, 64);
        iOffset += 64;
        
        obj.description =ByteCodec.bytesToGbkString(abData, iOffset, 80);
        iOffset += 80;
        obj.lotSize = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.tickSize = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        for(i = 0; i < 4; i++)
        {
            for(j = 0; j < 9; j++)
            {
                obj.schedule[i][j] = abData[iOffset];
                iOffset++;
            }
        }
        for(i = 0; i < 55; i++)
        {
            obj.tableData[i] = abData[iOffset];
            iOffset++;
        }
        obj.reserved1 = abData[iOffset];
        iOffset++;
        obj.reserved2 = abData[iOffset];
        iOffset++;
        
        // Example: a block read starting at offset 10 returns 266.
        return iOffset;
    }
}
