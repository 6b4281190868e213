/*
 * Serializes a 4-byte prefix: a fixed short magic value followed by major and minor bytes, both
 * zero after construction.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class MessageMagic {
    short magic;     
    byte major;   
    byte minor;                
    public MessageMagic() {
        magic = (short) 2309;
        major = 0;
        minor = 0;
    }
    
    
    public static int size() {
        return 4;
    }

    /**
     * Byte layout is magic in bytes 0 to 1, major at byte 2 and minor at byte 3.
     */
    public byte[] toBytes() {
        byte[] result = new byte[size()];
        System.arraycopy(ByteCodec.shortToBytes(magic), 0, result, 0, 2);
        result[2] = major ;
        result[3] = minor ;
        return result ;
    }
}
