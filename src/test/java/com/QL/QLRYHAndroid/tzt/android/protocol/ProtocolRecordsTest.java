/*
 * Reads quote packets laid out as a little-endian count followed by fixed-size records, without
 * the app or a server. Each test fills a ByteBuffer by hand and checks what parse returns and
 * builds: the bytes read, or -1 when the buffer is too short.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** Quote packets hold a little-endian count and then fixed-size records. */
public class ProtocolRecordsTest {

	@Test
	public void eachNoticeRecordReadsItsOwnNameAndDescription() throws Exception {
		// A 4-byte count and two 256-byte records: 516 bytes.
		ByteBuffer b = ByteBuffer.allocate(4 + 2 * 256).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(2);
		for (String name : new String[] { "开盘公告", "收盘公告" }) {
			int start = b.position();
			// Each record begins with 11 bytes: three single bytes and two ints.
			b.put(new byte[] { 1, 2, 0 }).putInt(7).putInt(93015);
			// The name starts at offset 11 of the record and takes 64 bytes, so the description
			// starts at 75; position skips the unused bytes, which stay zero.
			b.put(name.getBytes("GBK")).position(start + 11 + 64);
			b.put("说明".getBytes("GBK")).position(start + 256);
		}
		ItemList2 list = new ItemList2();
		// parse returns how many bytes it read, here the whole 516.
		assertEquals(b.capacity(), ItemList2.parse(list, b.array(), 0));
		// trim drops the zero bytes that pad the name's field.
		assertEquals("开盘公告", list.items[0].name.trim());
		assertEquals("说明", list.items[0].description.trim());
		assertEquals("收盘公告", list.items[1].name.trim());
	}

	@Test
	public void aQuoteListLongerThanItsRecordsIsRefused() {
		// The count announces 3 records but the buffer holds only 22 bytes for each.
		ByteBuffer b = ByteBuffer.allocate(4 + 3 * 22).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(3);
		// parse must return -1 rather than read past the end.
		assertEquals(-1, QuoteList.parse(new QuoteList(), b.array(), 0));
	}
}
