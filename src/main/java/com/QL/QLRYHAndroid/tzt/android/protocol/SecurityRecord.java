/*
 * Decodes a security entry made of a 16-byte text key, a fixed-width code and two 4-byte integers,
 * and converts it into a QueryResponse.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class SecurityRecord extends BaseRecord
{
    public String		key		= "";
    public FixedString2	code	= new FixedString2();
    public int			rank	= 0;
	public int			count	= 0;

    /**
     * Splits the key at its first NUL character into name and code. Example: key ABC, NUL, 123
     * gives name ABC and code 123, since trim also strips the NUL; with no NUL, or one at index 0,
     * the whole trimmed key becomes the name and code is empty.
     */
    public QueryResponse toParsedRecord() {
        QueryResponse ret = new QueryResponse();
        
        int zeroIndex = key.indexOf(0);
        ret.name = zeroIndex > 0 ? key.substring(0, zeroIndex) : key.trim();
        ret.code = zeroIndex > 0 ? key.substring(zeroIndex).trim() : "";
        ret.header = code;
        ret.flag = count;

        ret.seq = rank;

        return ret;
    }

    public String getCode() {
        return code != null ? code.getName() : "";
    }

    public String getSuffix() {
        if(key.length() >= 16)
        {
            return key.substring(12, 16);
        }
        else{
            return "";
        }
    }

    public static int readFrom(SecurityRecord obj, byte[] abData, int iOffset)
    {
        if(obj == null)
        {
            return -1;
        }
        
        int iReturn = -1;
        
        obj.key = ByteCodec.bytesToGbkString(abData, iOffset, 16);
        iOffset += 16;
        iReturn = FixedString2.parse(obj.code, abData, iOffset);
        // A failed code parse aborts the whole record, so rank and count are left unread.
        if(iReturn < 0)
        {
            return -1;
        }
        else{
            iOffset = iReturn;
        }
        obj.rank = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        obj.count = ByteCodec.bytesToInt(abData, iOffset);
        iOffset += 4;
        
        iReturn = iOffset;
        
        return iReturn;
    }
}
