/*
 * Checks that stored messages read back per role: messages after a given id, the unread count and
 * the last content, and that unsent messages each get their own row.
 */
package com.syvania.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Vector;

import com.syvania.ChatTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MESSAGE table: later messages by MessageID as a number, unread counts, unsent messages kept. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest extends ChatTesting {

	private static MessageBean store(int id, String sendFrom, boolean read) {
		MessageBean m = new MessageBean();
		m.MessageID = id;
		m.RoleID = "8";
		m.BrokerID = "201";
		m.SendFrom = sendFrom;
		m.Content = "m" + id;
		m.PostTime = "1400000000";
		m.setReadState(read);
		m.updateMsgState(1);
		m.createData();
		return m;
	}

	@Test
	public void laterMessagesAndUnreadCountsCompareIdsAsNumbers() {
		// Only 99 is read, so 2 are unread. As strings, "100" and "101" sort before "99", so
		// finding both after 99 needs numeric ids.
		store(99, "1", true);
		store(100, "1", false);
		store(101, "1", false);
		Quotations adviser = app.getQuotationByRoleId("8");

		Vector<MessageBean> later = adviser.getMessageQueue(99);
		assertEquals(2, later.size());
		assertEquals(100, later.get(0).MessageID);
		assertEquals(2, adviser.getUnreadMessageCount());
		assertEquals("m101", adviser.getLastMessageContentInfo()[0]);
	}

	@Test
	public void everyUnsentMessageIsStored() {
		// Both messages share MessageID 0 and sender 0. The checks below require each to get its
		// own nonzero mId and both to be returned.
		MessageBean first = store(0, "0", true);
		MessageBean second = store(0, "0", true);
		assertNotEquals(0, second.mId);
		assertNotEquals(first.mId, second.mId);
		assertEquals(2, app.getQuotationByRoleId("8").getMessageQueue(-1).size());
	}
}
