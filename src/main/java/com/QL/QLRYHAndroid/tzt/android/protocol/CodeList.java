/*
 * Decodes a market id followed by a length-prefixed array of int codes from a byte buffer. It
 * returns the offset just past the last byte read, or -1 on failure.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class CodeList {
    public int marketId;        
    public int count; 
    public int[] codes;         

    public CodeList() {
        this.marketId = 0;
        this.count    = 0;
        this.codes = null;
    }

    /**
     * Layout is a 4-byte marketId, a 4-byte count, then count 4-byte codes. A count of zero or
     * less leaves codes untouched.
     */
    public static int parse(CodeList record, byte[] data, int offset) {
        if (record == null) return -1;
        int offset_field = offset;

        record.marketId  = ByteCodec.bytesToInt(data, offset_field);
        offset_field += 4;
        record.count = ByteCodec.bytesToInt(data, offset_field);
        offset_field += 4;

        if (record.count > 0) {
            // Rejects a count the remaining bytes cannot hold: with 20 bytes from offset 0, 12
            // remain after the header, so at most 3 codes are accepted.
            if (record.count > (data.length - offset_field) / 4) return -1;
            record.codes = new int[record.count];


            for (int i = 0; i < record.count; ++i) {
                record.codes[i] = ByteCodec.bytesToInt(data, offset_field);
                offset_field += 4;
            }
        }

        return offset_field;
    }


}
