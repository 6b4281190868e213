/*
 * Converts a 24-byte header of six ints (session, user, timestamp, length, checksum and status) to
 * and from bytes. toBytes and parse use the same order and offsets.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class ProtocolHeader {
    public int sessionId; 
    public int userId; 
    public int timestamp; 
    public int length; 
    public int checksum; 
    public int status; 

    
    /**
     * Keeps only the low 16 bits, so a sessionId of -1 yields 65535 and 70000 yields 4464.
     */
    public int getUnsignedSessionId() {
        return (sessionId  & 0x0000FFFF);
    }

    
    public static int size() {
        return 24;
    }
    public byte[] toBytes() throws NullPointerException {
        byte[] result = new byte[size()];
        System.arraycopy(ByteCodec.intToBytes(sessionId), 0, result, 0, 4);
        System.arraycopy(ByteCodec.intToBytes(userId), 0, result, 4, 4);
        System.arraycopy(ByteCodec.intToBytes(timestamp), 0, result, 8, 4);
        System.arraycopy(ByteCodec.intToBytes(length), 0, result, 12, 4);
        System.arraycopy(ByteCodec.intToBytes(checksum), 0, result, 16, 4);
        System.arraycopy(ByteCodec.intToBytes(status), 0, result, 20, 4);
        return result;
    }
    /**
     * No length check is made; parse fails only on a null record and otherwise returns offset plus
     * 24.
     */
    public static int parse(ProtocolHeader record, byte[] data, int offset) {
        if (record == null) return -1;
        record.sessionId = ByteCodec.bytesToInt(data, offset);
        offset += 4;
        record.userId = ByteCodec.bytesToInt(data, offset);
        offset += 4;
        record.timestamp = ByteCodec.bytesToInt(data, offset);
        offset += 4;
        record.length = ByteCodec.bytesToInt(data, offset);
        offset += 4;
        record.checksum = ByteCodec.bytesToInt(data, offset);
        offset += 4;
        record.status = ByteCodec.bytesToInt(data, offset);
        offset += 4;

        return offset;
    }

}
