/*
 * Decodes a response entry: two 4-byte integers, a type-dependent body parsed by
 * PacketBody.readBody, then two 2-byte values.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class ResponseRecord
{
    public int id;
    public int time;
    public PacketBody body;
    public short kind;
    public short level;
    
    public ResponseRecord()
    {
        this.body = new PacketBody();
    }
    
    public static int readFrom(ResponseRecord obj, byte[] abData, int iOffset, short sType)
    {
        if(obj == null)
        {
            return -1;
        }
        
        int iReturn = -1;
        
        obj.id = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.time = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        
        // isStock true makes readBody return the body start plus QuoteDetail.size(), so kind and
        // level are read from there whatever layout the type selected; any negative result becomes
        // -1.
        iReturn = PacketBody.readBody(obj.body, abData, iOffset, sType, true);
        if(iReturn < 0)
        {
            return -1;
        }
        
        obj.kind = ByteCodec.bytesToShort(abData, iReturn);
        iReturn += 2;
        obj.level = ByteCodec.bytesToShort(abData, iReturn);
        iReturn += 2;
        
        return iReturn;
    }
}
