/*
 * Decodes a fixed 112-byte block of 28 4-byte ints into the int fields of one record. size() gives
 * the block length so a caller can step past it, and parse returns the same end offset.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class QuoteDetail {
    public int prevClose;
    public int askPrice;
    public int prevOpenInterest;
    public int openInterest;
    public int bidVolume;
    public int askVolume;
    public int lotSize;
    public int tradeCount;
    public int bidPrice;
    public int settlement;
    public int prevSettle;
    public int high;
    public int buyVolume2;
    public int buyVolume3;
    public int buyVolume4;
    public int buyVolume5;
    public int sellVolume2;
    public int sellVolume3;
    public int sellVolume4;
    public int sellVolume5;
    public int tickVolume;
    public int low;
    public int lastPrice;
    public int openPrice;
    public int changeRateBits;
    public int volume;
    public int amount;
    public int turnover;

    public static int size() {
        // 28 ints of 4 bytes each; this must match the span that parse reads.
        return 112;
    }

    /**
     * Reads 28 4-byte ints into prevClose..tickVolume in numeric order, which is not the order the
     * fields are declared. Returns offset + 112; for example, starting at offset 10 it returns
     * 122. Returns -1 when rec is null.
     */
    public static int parse(QuoteDetail rec, byte[] data, int offset) {
        // Only rec is checked here, so data must hold 112 bytes from offset.
        if (rec == null) {
            return -1;
        }
        // pos and offset alternate roles. Each read uses one of them while the other already
        // points 4 bytes further. After tickVolume, offset sits 112 bytes past the start.
        int pos = offset + 4;
        rec.prevClose = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.high = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.low = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.lastPrice = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.openPrice = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.changeRateBits = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        // volume, amount and turnover are ints 7 to 9, at start + 24, + 28 and + 32.
        rec.volume = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.amount = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.turnover = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        // askPrice is the tenth int, at start + 36, while bidPrice comes later at start + 64, so
        // the two prices are not next to each other.
        rec.askPrice = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.prevOpenInterest = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.openInterest = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        // bidVolume and askVolume are ints 13 and 14, at start + 48 and + 52.
        rec.bidVolume = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.askVolume = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.lotSize = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.tradeCount = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.bidPrice = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.settlement = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.prevSettle = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        // buyVolume2 through buyVolume5 fill start + 76 to + 88, then sellVolume2 through
        // sellVolume5 fill + 92 to + 104.
        rec.buyVolume2 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.buyVolume3 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.buyVolume4 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.buyVolume5 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.sellVolume2 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.sellVolume3 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        rec.sellVolume4 = ByteCodec.bytesToInt(data, pos);
        pos = offset + 4;
        rec.sellVolume5 = ByteCodec.bytesToInt(data, offset);
        offset = pos + 4;
        // tickVolume is the last int, at start + 108.
        rec.tickVolume = ByteCodec.bytesToInt(data, pos);
        return offset;
    }
}
