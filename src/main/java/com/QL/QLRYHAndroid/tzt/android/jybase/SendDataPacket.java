/*
 * Carries one request to the server and, once filled with reply bytes, validates and unpacks them.
 * The string constructor keeps the request bytes and the request number. setPayload stores
 * received bytes, checkPacket checks the 6-byte header and reduces the payload to the body, and
 * send passes that body to the owning Session's handleResponse. readPos is a cursor shared by
 * readPackedInt and readString, and each advances it by the bytes consumed.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.util.Log;

import com.Encrypt;
import com.QL.QLRYHAndroid.tzt.android.ByteRangeInputStream;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class SendDataPacket {
    private byte[] payload;
    private int readPos;
    public boolean sent;
    public int reqNo;
    public boolean retryable;
    public long timestamp;
    public boolean pending;
    public Session session;
    private byte[] requestBytes;
    public static int defaultFlag = 1;
    public static String protocolVersion = "2";
    /**
     * A new packet starts as not sent, retryable, with no timestamp and not pending.
     */
    public SendDataPacket() {
        sent = false;
        retryable = true;
        timestamp = 0;
        pending = false;
    }

    /**
     * The text is encoded with the platform default charset. reqNo is the text's own Reqno line
     * (the counter when it has none). reqSession must be a Session, or the cast throws
     * ClassCastException.
     */
    public SendDataPacket(String dataStr, Object reqSession) {
        this();
        requestBytes = dataStr.getBytes();
        // 8 is the length of "\r\nReqno=", so for "...\r\nReqno=17\r\n..." the text between it and
        // the next line break, 17, becomes reqNo.
        int at = dataStr.indexOf("\r\nReqno=");
        this.reqNo = at < 0 ? TradeRequestBuilder.reqNo : AppConfig.parseIntOrDefault(
                dataStr.substring(at + 8, dataStr.indexOf("\r\n", at + 8)), TradeRequestBuilder.reqNo);
        Log.e("JYSendData", "reqno=" + this.reqNo+"\r\n" + "DataStr=" + dataStr);
        this.session = (Session) reqSession;
    }

    public void setPayload(byte[] bPayload) {
        payload = bPayload;
    }

    public void setReadPos(int pos) {
        readPos = pos;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getReadPos() {
        return readPos;
    }

    /**
     * Reposts MessageDispatcher.pendingMessage, when one exists, with its own id, payload and
     * type.
     */
    public void handle(String host, int port, SendDataPacket HeadPacket) {
        if (MessageDispatcher.pendingMessage != null) {
            MessageDispatcher.postMessage(MessageDispatcher.pendingMessage.msgId,
                    MessageDispatcher.pendingMessage.payload, MessageDispatcher.pendingMessage.msgType);
        }
    }

    public void onStatus(boolean status, boolean retired, int vBlock) {
    }

    /**
     * Passes this packet's payload and its full length to the session.
     */
    public synchronized void send(SendDataPacket packet) {
        session.handleResponse(payload, payload.length);
    }

    public byte[] getRequestBytes() throws Exception {
        return requestBytes;
    }

    /**
     * Reads the bytes little-endian: each byte adds its low nibble at bit 8i and its high nibble
     * at bit 8i+4, which is the whole byte shifted by 8i. Bytes 0x34, 0x12 give 0x1234 = 4660, and
     * readPos advances by len whatever offset is passed.
     */
    public int readPackedInt(byte[] buffer, int offset, int len) throws Exception {
        int val = 0;
        byte value;
        for (int i = 0; i < len; ++i) {
            value = buffer[offset + i];
            val = val + ((value & 0x0F) << i * 8);
            val = val + (((value >> 4) & 0x0F) << (i * 8 + 4));
        }
        readPos += len;
        return val;
    }

    /**
     * Reads size bytes as chars, two little-endian bytes per char when twoBytesPerChar is set (so
     * size 7 yields at most 3 chars), and stops at the first zero char; readPos still advances by
     * the full size.
     */
    public String readString(byte[] buffer, int offset, int size, boolean twoBytesPerChar) throws Exception {
        StringBuffer result = new StringBuffer();
        char ch;
        int tmp0;
        int tmp1;
        int charLimit;
        int cnt = 0;

        charLimit = size;
        if (twoBytesPerChar) {
            charLimit /= 2;
        }

        for (int i = 0; i < charLimit; i++) {
            if (twoBytesPerChar) {
                tmp0 = buffer[cnt++ + offset] & 0xff;
                tmp1 = buffer[cnt++ + offset] & 0xff;

                ch = (char) (tmp0 | (tmp1 << 8));
            } else {
                ch = (char) buffer[cnt++ + offset];
            }
            if (ch == 0) {
                break;
            }
            result.append(ch);
        }
        readPos += size;

        return result.toString();
    }

    /**
     * Returns false on a header mismatch or on any exception, such as a payload shorter than the
     * header.
     */
    public boolean checkPacket(String isQss3, int host) {
        boolean r = false;
        try {
            readPos = 0;
            // The header is a 2-byte value that must equal host, then a 4-byte body length that
            // must be non-zero and equal the payload length minus 6.
            int val = readPackedInt(payload, readPos, 2);
            if (val != host) {
                return false;
            } else {
                val = readPackedInt(payload, readPos, 4);
                if (val == 0) {
                    return false;
                }
                // 校验包长度（含 6 字节包头）
                val += 6;
                if (val != payload.length) {
                    return false;
                }
                // 解密
                if (isQss3.equals("3")) {
                    byte[] deci = new byte[payload.length - 6];
                    System.arraycopy(payload, 6, deci, 0, deci.length);

                    // The bytes after the header go through Encrypt.a and replace the payload, so
                    // the cursor restarts at 0.
                    payload = Encrypt.a(deci);

                    readPos = 0;
                }

                // Peeks 5 bytes for the "ZLIB!" marker; when the marker is there, a 4-byte length
                // follows and inflate builds the new payload from that point.
                String str = readString(payload, readPos, 5, false);
                if (str.indexOf("ZLIB!") >= 0) {
                    val = readPackedInt(payload, readPos, 4);
                    payload = inflate(payload, readPos, val);
                    readPos = 0;
                } else {
                    // 数据没有压缩
                    readPos -= 5;
                    val = payload.length - readPos;
                    byte[] realData = new byte[val];
                    System.arraycopy(payload, readPos, realData, 0, val);
                    payload = realData;
                    readPos = 0;
                }
                r = true;
            }
        } catch (Exception e) {
            r = false;
        }
        return r;
    }

    /**
     * Reads up to compressedLen bytes from a ByteRangeInputStream over data from offset to the
     * end, stopping early when a read returns 0 or less. Unfilled positions stay zero, and the
     * stream is closed even when a read throws.
     */
    public byte[] inflate(byte[] data, int offset, int compressedLen) throws Exception {
        byte[] result = new byte[compressedLen];
        int cnt = 0;
        ByteRangeInputStream inputStream = new ByteRangeInputStream(data, offset, data.length - offset);

        try {
            while (cnt < result.length) {
                int r = inputStream.read(result, cnt, result.length - cnt);
                if (r <= 0) {
                    break;
                }
                cnt += r;
            }
        } finally {
            inputStream.close();
        }

        return result;
    }
}
