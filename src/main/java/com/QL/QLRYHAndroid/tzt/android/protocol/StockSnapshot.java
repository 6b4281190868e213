/*
 * Holds one quote snapshot decoded from an 80-byte block: readFrom reads its fields in wire order
 * and returns the offset past the block, and copyFrom copies another snapshot's values into this
 * one. The two gaps readFrom skips are where levelCodes and levelVolumes sit in the field order,
 * so readFrom never fills those arrays and they keep whatever they held.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class StockSnapshot
{
    public static int getSize()
    {
        return 80;
    }
    
    public int code;
    public int open;
    public int high;
    public int low;
    public int close;
    public int volume;
    public short flagA;
    public short flagB;
    public int amount;
    public int bidPrice;
    public int askPrice;
    public short bidVolume;
    public short askVolume;
    public short tradeCount;
    public short openInterest;
    public int settlement;
    public short levelCodes[] = new short[3];
    public short status;
    public int turnover;
    public int levelVolumes[] = new int[3];
    public int extra;
    
    /**
     * Copies array elements into this object's own arrays rather than sharing the source's arrays,
     * so later edits to either snapshot stay separate; a null source leaves this object unchanged.
     */
    public void copyFrom(StockSnapshot source)
    {
    	if(source != null)
    	{
    		this.code 			= source.code;
    		this.open 			= source.open;
    		this.high 			= source.high;
			this.low 			= source.low;
			this.close 			= source.close;
			this.volume 		= source.volume;
			this.flagA 			= source.flagA;
			this.flagB 			= source.flagB;
			this.amount 		= source.amount;
			this.bidPrice 		= source.bidPrice;
			this.askPrice 		= source.askPrice;
			this.bidVolume 		= source.bidVolume;
			this.askVolume 		= source.askVolume;
			this.tradeCount 	= source.tradeCount;
			this.openInterest 	= source.openInterest;
			this.settlement 	= source.settlement;
			this.levelCodes[0] 	= source.levelCodes[0];
			this.levelCodes[1] 	= source.levelCodes[1];
			this.levelCodes[2] 	= source.levelCodes[2];
			this.status 		= source.status;
			this.turnover 		= source.turnover;
			this.levelVolumes[0] = source.levelVolumes[0];
			this.levelVolumes[1] = source.levelVolumes[1];
			this.levelVolumes[2] = source.levelVolumes[2];
			this.extra 			= source.extra;
    	}
    }
    
    
    
    /**
     * Running total: six ints reach 24 bytes, two shorts 28, three ints 40, four shorts 48,
     * settlement 52, the 6-byte gap 58, status 60, turnover 64, the 12-byte gap 76 and extra 80,
     * matching getSize, so a read at offset 0 returns 80; a null target returns -1.
     */
    public static int readFrom(StockSnapshot obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }
        
        obj.code = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.open = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.high = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.low = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.close = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.volume = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.flagA = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.flagB = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.amount = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.bidPrice = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.askPrice = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.bidVolume = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.askVolume = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.tradeCount = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.openInterest = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2;
        obj.settlement = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        iOffset += 6;
        obj.status = ByteCodec.bytesToShort(abData, iOffset);
        iOffset += 2; 
        obj.turnover = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        // The cursor must still advance over skipped bytes so that extra is read at byte 76 of the
        // block.
        iOffset += 12;
        obj.extra = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        
        return iOffset;
    }
}
