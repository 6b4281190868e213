/*
 * Holds a query reply entry: a FixedString2 header, 16-byte GBK name and code fields, and two
 * ints, seq and flag. toBytes and parse share this layout, with the header first and the ints
 * last, and size() gives its total width. getName and getHeaderName clean up decoded text.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import java.io.UnsupportedEncodingException;

public class QueryResponse {
    public FixedString2 header;     // 标头信息
    public String name;                  // 名称
    public String code;             // 代码
    public int seq;                 // 序号
    public int flag;                // 标记

    public QueryResponse() {
        this.header = new FixedString2();
        this.name = "";
        this.code = "";
        this.seq = 0;
        this.flag = 0;
    }
    
    
    /**
     * Cuts the name at its first NUL and trims it, so "ABC" followed by a NUL and padding gives
     * "ABC". A NUL at index 0 is not treated as a terminator; the whole string is trimmed instead.
     */
    public String getName() {
        if ( name == null ){
            return "";
        }
        int nEnd = name.indexOf(0);
        if ( nEnd > 0 ){
            return name.substring(0, nEnd).trim();
        }
        else{
            return name.trim();
        }
    }
    
    /**
     * Applies the same cleanup as getName to the header's name.
     */
    public String getHeaderName() {
        if ( header.name == null ){
            return "";
        }
        int nEnd = header.name.indexOf(0);
        if ( nEnd > 0 ){
            return header.name.substring(0, nEnd).trim();
        }
        else{
            return header.name.trim();
        }
    }
    
    
    /**
     * Matching is left entirely to the header's own matches method.
     */
    public boolean matches(FixedString2 field) {
        return header.matches(field);
    }
    
    /**
     * Copies references field by field, including the header's name and code. A null argument
     * leaves this entry unchanged.
     */
    public void copyFrom(QueryResponse other) {
        if ( other == null ){
            return ;
        }
        header.name = other.header.name;
        header.code = other.header.code;
        name = other.name;
        code = other.code;
        seq = other.seq;
        flag = other.flag;
    }
    
    
    /**
     * Header width plus 16 + 16 + 4 + 4 = 40 bytes for the remaining fields.
     */
    public static int size() {
        int pos = 0;
        pos += FixedString2.size();          // 标头信息
        pos += 16;               // 名称
        pos += 16;               // 代码
        pos += 4;                // 序号
        pos += 4;                // 标记
        return pos;
    }
    
    /**
     * Name and code are GBK-encoded and cut to 16 bytes. Shorter text leaves the rest of its field
     * zero because the new array starts zeroed, and a null string leaves the whole field zero.
     */
    public byte[] toBytes() {
        byte[] result = new byte[size()];
        int pos = 0;
        System.arraycopy(header.toFixedBytes(), 0, result, pos, FixedString2.size());
        pos += FixedString2.size();
        try {
            if ( name != null ) {
                byte[] key = name.getBytes("GBK");
                int keyLen = Math.min(key.length, 16);
                if (keyLen > 0) {
                    System.arraycopy(key, 0, result, pos, keyLen);
                }
            }
            // pos advances by the full field width whatever was copied, so code starts 16 bytes
            // after name.
            pos += 16;
            if ( code != null ) {
                byte[] pwd = code.getBytes("GBK");
                int pwdLen = Math.min(pwd.length, 16);
                if (pwdLen > 0) {
                    System.arraycopy(pwd, 0, result, pos, pwdLen);
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        pos += 16;
        System.arraycopy(ByteCodec.intToBytes(seq), 0, result, pos, 4);
        pos += 4;
        System.arraycopy(ByteCodec.intToBytes(flag), 0, result, pos, 4);
        pos += 4;
        return result;
    }
    
    
    /**
     * A failed header parse returns its negative result; no buffer-length check is made before the
     * fixed fields.
     */
    public static int parse(QueryResponse record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        pos = FixedString2.parse(record.header, data, pos);
        if (pos < 0) return pos;
        record.name = ByteCodec.bytesToGbkString(data, pos, 16);
        pos += 16;
        record.code = ByteCodec.bytesToGbkString(data, pos, 16);
        pos += 16;
        record.seq = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        record.flag = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        return pos;
    }
}
