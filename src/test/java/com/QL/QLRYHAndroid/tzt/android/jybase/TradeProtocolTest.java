/*
 * Checks the trading link's byte-level rules without a server. It covers how SocketClient wraps a
 * request, how SendDataPacket checks and unpacks a framed reply, how ResponseData parses a reply's
 * key=value lines and grid, and which lines TradeRequestBuilder writes. The builder test writes
 * static AppState fields, which stay set for later tests in the same run.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

/** The trading link's rules: the 2003 frame, the RC4 variant, ZLIB! replies, reply parsing and the request builders. */
@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {

	/**
	 * Builds a reply frame by hand: bytes 0xD3 and 0x07 (2003 read low byte first), then the
	 * 4-byte body length from intToBytes, then the body. A body of 30 bytes gives a 36-byte frame.
	 */
	static byte[] frame(byte[] body) {
		byte[] f = new byte[body.length + 6];
		f[0] = (byte) 0xD3;
		f[1] = 0x07;
		System.arraycopy(ByteCodec.intToBytes(body.length), 0, f, 2, 4);
		System.arraycopy(body, 0, f, 6, body.length);
		return f;
	}

	@Test
	public void requestFrameIsRc4AndRepliesInflateZlib() throws Exception {
		byte[] text = "Action=100\r\naccount=1001\r\n".getBytes("UTF-8");
		// The wrapped frame has the same 6-byte header layout as frame builds.
		byte[] sent = SocketClient.wrapPacket(text);
		assertEquals((byte) 0xD3, sent[0]);
		// The length field counts the body, which is as long as the plain text.
		assertEquals(text.length, ByteCodec.bytesToInt(sent, 2));
		byte[] body = new byte[text.length];
		System.arraycopy(sent, 6, body, 0, body.length);
		// The body must not carry the plain text, shown here by the word "account" being absent.
		assertFalse(new String(body, "ISO-8859-1").contains("account"));
		// The transform run again over the body gives back the text sent.
		assertArrayEquals(text, ByteCodec.rc4Transform(body, body.length, ""));

		byte[] reply = "Action=100\r\nReqno=4\r\nErrorNo=0\r\n".getBytes("UTF-8");
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		// A compressed body is the "ZLIB!" marker, then the length of the text before compression,
		// then the deflate stream.
		z.write("ZLIB!".getBytes("ISO-8859-1"));
		z.write(ByteCodec.intToBytes(reply.length));
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(reply);
		// close finishes the deflate stream; without it the last compressed bytes stay unwritten.
		d.close();
		SendDataPacket p = new SendDataPacket();
		p.setPayload(frame(z.toByteArray()));
		assertTrue(p.checkPacket(SendDataPacket.protocolVersion, 2003));
		// getPayload gives the inflated text, not the compressed bytes.
		assertArrayEquals(reply, p.getPayload());

		// A body without the marker is passed through unchanged.
		p.setPayload(frame(reply));
		assertTrue(p.checkPacket(SendDataPacket.protocolVersion, 2003));
		assertArrayEquals(reply, p.getPayload());
		byte[] bad = frame(reply);
		// Changing the length field makes it disagree with the bytes in the frame, and checkPacket
		// must refuse the frame.
		bad[2]++;
		p.setPayload(bad);
		assertFalse(p.checkPacket(SendDataPacket.protocolVersion, 2003));
	}

	@Test
	public void packetIsMatchedByTheReqnoItCarries() {
		// The builder's static counter is set to another number to show the packet does not take
		// it.
		TradeRequestBuilder.reqNo = 40;
		// The packet takes its number from the Reqno line of its own text, 7, so a reply can be
		// matched to the request that sent it.
		assertEquals(7, new SendDataPacket("Action=117\r\nReqno=7\r\nfrom=x\r\n", null).reqNo);
	}

	@Test
	public void replyGivesErrorNoMessageAndGrid() throws Exception {
		ResponseData r = new ResponseData();
		byte[] b = ("Action=117\r\nErrorNo=0\r\nErrorMessage=ok\r\nStockIndex=1\r\n"
				+ "<GRID0>名称|代码\r\n浦发银行|600000\r\n</GRID0>").getBytes("UTF-8");
		// parse returns true for text that starts with an Action line.
		assertTrue(r.parse(b, b.length));
		assertTrue(r.isAction117());
		assertEquals(0, r.getErrorNo());
		// The key is asked for in lower case and still found, so key lookup here does not depend
		// on case.
		assertEquals(1, r.getInt("stockindex", -1));
		// The grid's header line counts as a row, so one data line gives two rows.
		assertEquals(2, r.getRows().size());
		assertEquals("600000", r.getRows().get(1)[1]);

		b = "Action=110\r\nErrorMessage=资金不足\r\n".getBytes("UTF-8");
		assertTrue(r.parse(b, b.length));
		// A reply without an ErrorNo line gives -1.
		assertEquals(-1, r.getErrorNo());
		assertEquals("资金不足", r.getErrorMessage());
		// With no grid in the reply, getRows is null, not an empty list.
		assertEquals(null, r.getRows());
		b = "ErrorNo=0\r\n".getBytes("UTF-8");
		// Text without an Action line is refused.
		assertFalse(r.parse(b, b.length));
	}

	@Test
	public void loginAndOrderRequestsCarryTheSessionHeader() {
		// The login request's mobilecode, CheckKEY and MobileType come from these fields, and the
		// order's Token from token.
		AppState.clientInfo.mobile = "13912345678";
		AppState.clientInfo.password = "CK1";
		AppState.clientInfo.type = 3;
		AppState.clientInfo.token = "T9";
		LoginRequest login = new LoginRequest();
		login.account = "1001";
		login.accountType = "ZJACCOUNT";
		login.password = "111111";
		login.comPassword = "111111";
		login.direction = 2;
		login.handle = 55;
		// Each line ends in CRLF, which is why each check below adds "\r\n".
		String s = TradeRequestBuilder.buildLogin(login, "", 0);
		for (String line : new String[] { "Action=100", "account=1001", "accounttype=ZJACCOUNT", "password=111111",
				"ComPassword=111111", "Direction=2", "mobilecode=13912345678", "CheckKEY=CK1", "MobileType=3",
				"IphoneKey=55" })
			assertTrue(line, s.contains(line + "\r\n"));
		// A login request carries no Token line.
		assertFalse(s.contains("Token="));

		// The order request's account line comes from loginInfo, not from the order.
		AppState.loginInfo.account = "1001";
		OrderRequest order = new OrderRequest();
		order.stockCode = "600000";
		order.wtAccountType = "SHACCOUNT";
		order.wtAccount = "A001";
		order.price = "10.50";
		order.volume = "100";
		order.commBatch = "0";
		order.iphoneKey = 56;
		// The test expects this builder to write Direction=S.
		s = TradeRequestBuilder.buildStockEntrustB(order, "");
		for (String line : new String[] { "Action=110", "Direction=S", "StockCode=600000", "WTAccountType=SHACCOUNT",
				"WTAccount=A001", "Price=10.50", "Volume=100", "Token=T9", "IphoneKey=56", "account=1001" })
			assertTrue(line, s.contains(line + "\r\n"));
		// A commBatch of "0" leaves the batch line out.
		assertFalse(s.contains("CommBatchEntrustInfo"));
	}
}
