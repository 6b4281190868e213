/*
 * Stores one intraday tick: time, current price, money and volume totals, bid and ask price and
 * size, and current-hand volume. Both toArray overloads read a record count and then that many
 * records in one fixed field order, one from a binary DataInputStream and one from text tokens via
 * RequestUtil.recvString.
 */
package com.stock.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DayStatusValue {
    public int time; // 刷新时间
    public float curPrice; // 当前价
    public float totalMoney; // 成交金额
    public float totalAmount; // 成交量
    public float buyPrice; // 买方申请价
    public float sellPrice; // 卖方申请价
    public float buyAmount; // 买方申请量
    public float sellAmount; // 卖方申请量
    public float revenue; // 现手

    @Override
    public String toString() {
        return "\r\n" +
                "time:" + time + "\r\n" +
                "curPrice:" + curPrice + "\r\n" +
                "totalMoney:" + totalMoney + "\r\n" +
                "totalAmount:" + totalAmount + "\r\n" +
                "buyPrice:" + buyPrice + "\r\n" +
                "sellPrice:" + sellPrice + "\r\n" +
                "buyAmount:" + buyAmount + "\r\n" +
                "sellAmount:" + sellAmount + "\r\n" +
                "revenue:" + revenue;
    }

    /**
     * Binary layout: a 4-byte big-endian count, then per record one int and eight floats, 36
     * bytes, so a count of 2 reads 4 + 72 = 76 bytes; a stream that ends early fails with
     * EOFException from the reads.
     */
    public static DayStatusValue[] toArray(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        // A negative count is rejected before any record is read; zero yields an empty array.
        if (count < 0) {
            throw new IOException("invalid count: " + count);
        }
        List<DayStatusValue> list = new ArrayList<DayStatusValue>();
        for (int i = 0; i < count; i++) {
            DayStatusValue value = new DayStatusValue();
            value.time = dis.readInt();
            value.curPrice = dis.readFloat();
            value.totalMoney = dis.readFloat();
            value.totalAmount = dis.readFloat();
            value.buyPrice = dis.readFloat();
            value.sellPrice = dis.readFloat();
            value.buyAmount = dis.readFloat();
            value.sellAmount = dis.readFloat();
            value.revenue = dis.readFloat();
            list.add(value);
        }
        return list.toArray(new DayStatusValue[list.size()]);
    }

	/**
	 * Text variant: every value, the count included, is its own recvString token, parsed by
	 * Integer.parseInt or the Float String constructor, so a non-numeric token throws
	 * NumberFormatException.
	 */
	public static DayStatusValue[] toArray(InputStream inputStream)
			throws Exception {
		int count = Integer.parseInt(RequestUtil.recvString(inputStream));
		if (count < 0) {
			throw new IOException("invalid count: " + count);
		}
		List<DayStatusValue> list = new ArrayList<DayStatusValue>();
		for (int i = 0; i < count; i++) {
			DayStatusValue value = new DayStatusValue();
			value.time = Integer.parseInt(RequestUtil
					.recvString(inputStream));
			// new Float(String) parses the token and the result is unboxed into the float field.
			value.curPrice = new Float(RequestUtil
					.recvString(inputStream));
			value.totalMoney = new Float(RequestUtil
					.recvString(inputStream));
			value.totalAmount = new Float(RequestUtil
					.recvString(inputStream));
			value.buyPrice = new Float(RequestUtil
					.recvString(inputStream));
			value.sellPrice = new Float(RequestUtil
					.recvString(inputStream));
			value.buyAmount = new Float(RequestUtil
					.recvString(inputStream));
			value.sellAmount = new Float(RequestUtil
					.recvString(inputStream));
			value.revenue = new Float(RequestUtil
					.recvString(inputStream));
			list.add(value);
		}
		return list.toArray(new DayStatusValue[list.size()]);
	}
}
