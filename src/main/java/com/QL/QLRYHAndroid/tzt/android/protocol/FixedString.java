/*
 * Holds a 20-byte GBK text field read from a buffer at a given offset.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class FixedString extends BaseRecord {
    String text;              

    FixedString() {
        this.text = "";
    }

    public static int size() {
        
        return 20 + 0;
    }

    
    public int getSize() {
        return size();
    }

    
    /**
     * A null record gives -1; otherwise the returned offset is offset plus 20, whatever the
     * decoded text length, and no bounds check is made here.
     */
    public static int parse(FixedString record, byte[] data, int offset) {
        
        if (record == null) return -1;
        
        record.text = ByteCodec.bytesToGbkString(data, offset, record.getSize());
        return offset + record.getSize();    
    }
}
