/*
 * Exercises ConnectionManager from two sides. The first test plays the server itself on a loopback
 * ServerSocket: it reads the link's login frame, then writes one batched frame and one
 * zlib-deflated frame, and checks that a registered ResponseListener sees each inner reply once,
 * in order. The second points AppConfig.session at a link to QuoteServer and checks that a
 * NotifyHandler request comes back to the app's callback as a text grid. Both tests start the link
 * through connect and poll with waitFor.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tztquote.QuoteServer;
import tztquote.QuoteServer.Buf;

/** The quote link: its frames against a raw socket, and a job against the stand-in quote server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteLinkTest {

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppConfig.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs the link on its own daemon thread, so a link left open does not keep the test JVM
	 * alive; the port is assigned before start, so the thread sees it.
	 */
	static ConnectionManager connect(int port) {
		ConnectionManager link = new ConnectionManager();
		link.port = port;
		Thread t = new Thread(link);
		t.setDaemon(true);
		t.start();
		return link;
	}

	/**
	 * Polls done every 50 ms and returns as soon as it is true, failing the test once the deadline
	 * passes; a condition that is already true returns without sleeping.
	 */
	static void waitFor(long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call())
			if (System.currentTimeMillis() < end)
				Thread.sleep(50);
			else
				org.junit.Assert.fail("timed out");
	}

	/**
	 * The header is 16 bytes: type (2), side (1), a zero byte, order id (4), market 0x1101 (2) and
	 * the code 600000 (6); the payload follows with no length of its own.
	 */
	static byte[] reply(int type, int side, int orderId, byte[] payload) {
		return new Buf().i16(type).i8(side).i8(0).i32(orderId).i16(0x1101).bytes("600000".getBytes()).bytes(payload).toBytes();
	}

	@Test
	public void testFramesBatchesAndZlibRepliesReachTheListener() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ConnectionManager link = connect(server.getLocalPort());
		final List<String> got = new ArrayList<String>();
		link.addListener(new ResponseListener() {
			public void onDataReceived(byte[] bytes, RawTradeHeader header, int len) {
				synchronized (got) {
					// Records the type in hex, the order id, the trimmed name, len and the first
					// three payload bytes run together, so reply a with payload 1,2,3,4 reads
					// 201:7:600000:4:123.
					got.add(Integer.toHexString(header.type & 0xFFFF) + ":" + header.orderId + ":" + header.header.name.trim() + ":" + len + ":" + bytes[0] + bytes[1] + bytes[2]);
				}
			}
		});
		Socket s = server.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		// the login frame: "2003", its body length, then the 0x162 request with user and password
		byte[] head = new byte[8];
		in.readFully(head);
		assertEquals("2003", new String(head, 0, 4));
		assertEquals(148, head[4] & 0xFF);
		byte[] login = new byte[148];
		in.readFully(login);
		assertEquals(0x162, (login[0] & 0xFF) | (login[1] & 0xFF) << 8);
		assertEquals("guest", new String(login, 20, 5));

		OutputStream out = s.getOutputStream();
		// a batch of two replies: count, their lengths (each with its 16-byte header), then the replies
		byte[] a = reply(0x201, 0, 7, new byte[] { 1, 2, 3, 4 });
		byte[] b = reply(0x301, 0, 8, new byte[] { 5, 6, 7 });
		// Each length counts the whole reply, header included: 16 + 4 = 20 for a and 16 + 3 = 19
		// for b.
		byte[] batch = new Buf().i16(2).i16(a.length).i16(b.length).bytes(a).bytes(b).toBytes();
		byte[] frame = reply(0x8FFE, 0, 0, batch);
		out.write(new Buf().bytes("2003".getBytes()).i32(frame.length).bytes(frame).toBytes());
		// a zlib reply: 12-byte header with the inflated size, then the deflated reply
		byte[] plain = reply(0x40A, 0, 9, new byte[] { 9, 8, 7, 6 });
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(plain);
		d.close();
		byte[] packed = z.toByteArray();
		// The outer length, 12 + packed.length, covers the 12-byte header and the deflated bytes;
		// the header's last int is the inflated size, 16 + 4 = 20.
		out.write(new Buf().bytes("2003".getBytes()).i32(12 + packed.length).i16(0x8001).i16(0).i32(0).i32(plain.length).bytes(packed).toBytes());
		out.flush();

		waitFor(8000, () -> {
			synchronized (got) {
				return got.size() >= 3;
			}
		});
		synchronized (got) {
			assertEquals(3, got.size());
			// len is the payload length without the 16-byte header, and the listener's bytes start
			// at the payload.
			assertEquals("201:7:600000:4:123", got.get(0));
			assertEquals("301:8:600000:3:567", got.get(1));
			assertEquals("40a:9:600000:4:987", got.get(2));
		}
		s.close();
		server.close();
	}

	@Test
	public void testMyStockListGoesBackToTheAppCallback() throws Exception {
		QuoteServer quotes = QuoteServer.start(0);
		final ConnectionManager link = connect(quotes.getPort());
		ConnectionManager before = AppConfig.session;
		// The link becomes the session that the notify below runs over; the earlier session is put
		// back at the end.
		AppConfig.session = link;
		waitFor(8000, () -> link.connectState == ActionType.TConnectConn);
		assertEquals(ActionType.TConnectConn, link.connectState);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] reply = new String[1];
		NotifyCallback callback = new NotifyCallback() {
			public void onNotify(String result, int len, Activity activity) {
				reply[0] = result;
			}
		};
		NotifyHandler.handleNotify("key=3594\r\nUserStockNum=3\r\n", callback, host);
		waitFor(8000, () -> reply[0] != null);
		assertNotNull(reply[0]);
		assertTrue(reply[0], reply[0].startsWith("key=3594\r\n<GRID0>"));
		// code|symbol|name|price|change rate| for each stock of the list, priced by the stand-in
		assertTrue(reply[0], reply[0].contains("|600000|东方科技|20.04|-6.61"));
		assertTrue(reply[0], reply[0].contains("|1A0001|上证指数|3151.32|"));
		AppConfig.session = before;
		quotes.stop();
	}
}
