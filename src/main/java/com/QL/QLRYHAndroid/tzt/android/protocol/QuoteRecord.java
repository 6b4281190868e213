/*
 * Decodes one 24-byte quote entry: two shorts, market and type, then five ints, price, open, high,
 * low and volume, in that order.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class QuoteRecord {
    public short market;            
    public short type;              
    public int price;               
    public int open;                
    public int high;                
    public int low;                 
    public int volume;              

    public QuoteRecord() {
        this.market = 0        ;
        this.type = 0                  ;
        this.price = 0                 ;
        this.open = 0                  ;
        this.high = 0          ;
        this.low = 0            ;
        this.volume = 0              ;
    }

    
    /**
     * Makes no length check of its own; QuoteList bounds the record count before calling it. For a
     * non-null record it returns offset plus 24.
     */
    public static int parse(QuoteRecord record, byte[] data, int offset) {
        if (record == null) return -1;
        int ptr = offset;
        
        record.market = ByteCodec.bytesToShort(data, ptr);
        ptr += 2;
        
        record.type = ByteCodec.bytesToShort(data, ptr);
        ptr += 2;
        
        record.price = ByteCodec.bytesToInt(data, ptr);
        ptr += 4;
        
        record.open = ByteCodec.bytesToInt(data, ptr);
        ptr += 4;
        
        record.high = ByteCodec.bytesToInt(data, ptr);
        ptr += 4;
        
        record.low = ByteCodec.bytesToInt(data, ptr);
        ptr += 4;
        
        record.volume = ByteCodec.bytesToInt(data, ptr);
        ptr += 4;

        return ptr;
    }
}
