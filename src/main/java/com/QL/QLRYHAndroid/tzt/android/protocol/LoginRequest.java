/*
 * Builds and reads a fixed 400-byte login record: four ints (session, branch, client type,
 * version), then account, password and extra text in GBK, in fields of 128, 64 and 192 bytes.
 * toBytes writes the fields in that order, cutting longer text and zero-filling shorter text.
 * parse reads them back from the same offsets after checking that the buffer holds the whole
 * record.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

import java.nio.charset.Charset;

public class LoginRequest extends BaseRecord {
    public int sessionId ;       // 会话标识
    public int branchId  ;       // 分支机构
    public int clientType;       // 登录客户端类型
    public int version;          // 请求的版本
    public String account;                // 帐户信息
    public String password;               // 密码
    public String extra;                  // 额外的内容

    public LoginRequest() {
        this.sessionId = 0;
        this.branchId  = 0;
        this.clientType = 0;
        this.version = 0;
        this.account = "";
        this.password = "";
        this.extra = "";
    }

    
    /**
     * Sum of the field widths: 4 * 4 + 128 + 64 + 192 = 400 bytes.
     */
    public static int size() {
        int pos = 0;
        pos += 4;
        pos += 4;
        pos += 4;
        pos += 4;
        pos += 128;
        pos += 64;
        pos += 192;
        return pos;
    }
    
    public int getSize(){
        return LoginRequest.size();
    }
    
    /**
     * A null account, password or extra makes getBytes throw NullPointerException.
     */
    public byte[] toBytes() throws NullPointerException{

        byte[] result = new byte[this.getSize()];

        int pos = 0;
        
        System.arraycopy(ByteCodec.intToBytes(sessionId), 0, result, pos, 4);
        pos += 4;
        System.arraycopy(ByteCodec.intToBytes(branchId), 0, result, pos, 4);
        pos += 4;
        System.arraycopy(ByteCodec.intToBytes(clientType), 0, result, pos, 4);
        pos += 4;
        System.arraycopy(ByteCodec.intToBytes(version), 0, result, pos, 4);
        pos += 4;
        byte[] accountBytes = account.getBytes(Charset.forName("GBK"));
        // Text longer than the field is cut to its width; for example, a 130-byte encoded account
        // keeps only its first 128 bytes.
        int accountLen = Math.min(accountBytes.length, 128);
        System.arraycopy(accountBytes, 0, result, pos, accountLen);
        pos += accountLen;
        // Zero-fills the rest of the field so pos ends at the field's fixed boundary, keeping the
        // later fields at fixed offsets.
        for(int i = accountLen; i < 128; i++){
            result[pos++] = 0;
        }
        byte[] passwordBytes = password.getBytes(Charset.forName("GBK"));
        int passwordLen = Math.min(passwordBytes.length, 64);
        System.arraycopy(passwordBytes, 0, result, pos, passwordLen);
        pos += passwordLen;
        for(int i = passwordLen; i < 64; i++){
            result[pos++] = 0;            
        }
        byte[] extraBytes = extra.getBytes(Charset.forName("GBK"));
        int extraLen = Math.min(extraBytes.length, 192);
        System.arraycopy(extraBytes, 0, result, pos, extraLen);
        pos += extraLen;
        for(int i = extraLen; i < 192; i++){
            result[pos++] = 0;            
        }
        return result;
    }

    public static int parse(LoginRequest record, byte[] data, int offset) {
        if (record == null) return -1;
        // Rejects the buffer unless all 400 bytes fit from offset, so every field read below lies
        // inside data.
        if(offset+size()>data.length)
            return -1;
        int pos = offset;
        record.sessionId = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        record.branchId = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        record.clientType = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        record.version = ByteCodec.bytesToInt(data, pos);
        pos += 4;
        record.account = ByteCodec.bytesToGbkString(data, pos, 128);
        pos += 128;
        record.password = ByteCodec.bytesToGbkString(data, pos, 64);
        pos += 64;
        record.extra = ByteCodec.bytesToGbkString(data, pos, 192);
        pos += 192;

        return pos;
    }

}
