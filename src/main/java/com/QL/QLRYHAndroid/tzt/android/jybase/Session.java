/*
 * Connects request text to a SocketClient and response bytes to a single DataCallback. connect
 * must run before sendRequest, because sendRequest calls link.enqueue and link stays null until
 * connect creates the client. Incoming bytes go through handleResponse: a successful ResponseData
 * parse sets state to TConnectConn, reports connected via onResult, and hands the parsed content
 * to the listener. parseResponse is a static text splitter that SocketClient uses to decode each
 * reply's headers and grids.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.TcpChannel;
import java.util.LinkedList;
import java.util.Map;

public class Session {
	private final short protocolId;
	private final byte[] magicBytes;
	private final byte[] headerEnd;

	private byte[] buffer = null;
	private int bufferPos = 0;

	private int sessionId = 1;
	public SocketClient link;
	long lastAccess = 0;
	public int successCount = 0;
	public int errorCount = 0;
	boolean closed = false;
	public boolean ready = true;

	private long startTime = 0;
	private long endTime = 0;
	private DataCallback listener;
	TcpChannel codec;
	public ActionType state = ActionType.TConnectNone;

	public Session(int sessionId) {
		this.protocolId = 2003;
		this.magicBytes = ByteCodec.shortToBytes(this.protocolId);
		this.headerEnd = new String("\r\n\r\n").getBytes();
		this.buffer = null;
		this.bufferPos = 0;
		this.ready = true;

		this.codec = new TcpChannel(AppConfig.serviceMode, true);
		this.state = ActionType.TConnectNone;
		this.sessionId = sessionId;
	}
	
	/**
	 * A later call only retargets the existing client; the same sending thread is reused.
	 */
	public void connect(String addr, int port) {
		if (link == null) {
			link = new SocketClient(addr, port, this.sessionId);
		} else {
			link.setAddress(addr, port);
		}
	}
	
	public boolean sendRequest(String request) {
		// A request without its own "Reqno=" line gets the next number from TradeRequestBuilder
		// appended, so every queued packet can be matched to its reply.
		if (request.indexOf("\r\nReqno=") < 0) {
			request += TradeRequestBuilder.nextReqNo();
		}
		SendDataPacket sd = new SendDataPacket(request, this);
		sd.retryable = TradeRequestBuilder.isUnhandledAction(request);
		link.enqueue(sd);
		// Always true: delivery and failures are reported later through the packet's callbacks,
		// not here.
		return true;
	}

	// splits "<GRIDn>...</GRIDn>" blocks into grids and "key=value" lines into params
	public static void parseResponse(String aResponse,
			Map<String, String[]> grids, Map<String, String> params) {
		// Trace for "Action=1\r\n<GRID0>a\r\nb</GRID0>\r\nReqno=5": the text before "<GRID0>" goes
		// to others, grids gets "grid0" mapped to ["a","b"], and the rest goes to others, so
		// params ends up with action=1 and reqno=5.
		int len = 0;
		String s = aResponse;
		int start = -1;
		int end = -1;
		start = s.indexOf("<GRID");

		String name;
		int pos = 0;

		LinkedList<String> others = new LinkedList<String>();

		if (grids != null) {
			grids.clear();
		}

		if (params != null) {
			params.clear();
		}

		len = s.length();
		while (pos < len) {
			if (start >= 0) {
				end = s.indexOf(">", start);
			} else {
				end = -1;
			}
			if (end < pos) {
				others.add(s.substring(pos));
				break;
			}
			if (end > pos) {
				others.add(s.substring(pos, start));
			}

			name = s.substring(start + 1, end);
			int close = s.indexOf("</" + name + ">", end);

			if (close < pos) {
				others.add(s.substring(pos));
				break;
			}

			if (grids != null) {
				String t = s.substring(start + name.length() + 2, close);
				String lines[] = t.split("\r\n");
				grids.put(name.toLowerCase(), lines);
			}

			// Skips past "</" + name + ">", which is name length + 3 characters.
			pos = close + name.length() + 3;
			start = s.indexOf("<GRID", pos);
		}

		int index;
		String ss;
		String lines[];

		int n = others.size();
		if (params != null) {
			for (int i = 0; i < n; i++) {
				ss = others.get(i);
				lines = AppConfig.split(ss, "\r\n");
				for (int j = 0; j < lines.length; j++) {
					ss = lines[j];
					index = ss.indexOf("=");
					// Lines with no '=' or with '=' first are skipped. Keys are lowercased, and a
					// repeated key keeps its last value.
					if (index > 0 && index < ss.length()) {
						name = ss.substring(0, index);
						name = name.toLowerCase();
						String value = ss.substring(index + 1);
						params.put(name, value);
					}
				}
			}
		}
	}

	public final void setListener(DataCallback listener) {
		if (listener != null) {
			this.listener = listener;
		}
	}

	/**
	 * Returns false only when a different listener is registered. Because setListener ignores
	 * null, this is the way to clear the slot.
	 */
	public final boolean removeListener(DataCallback listener) {
		boolean ok = true;

		if (this.listener != null) {
			if (this.listener == listener) {
				this.listener = null;
			} else {
				ok = false;
			}
		}

		return ok;
	}

	public final boolean dispatchData(byte[] response, ResponseData content,
			int reqno) {
		boolean b = false;
		if (this.listener == null) {
			b = false;
		} else {
			boolean isAnswer = this.listener.onData(response, content, reqno);
			b = isAnswer;
		}
		return b;
	}

	public boolean handleResponse(byte[] response, int reqno) {
		boolean Processed = true;
		ResponseData content = new ResponseData();
		// On a failed parse the listener still sees the raw bytes with null content, but the
		// method returns false whatever the listener answers.
		if (!content.parse(response, reqno)) {
			Processed = false;
			dispatchData(response, null, reqno);
		} else {
			state = ActionType.TConnectConn;
			setConnected(true);
			Processed = dispatchData(response, content, reqno);
		}
		return Processed;
	}

	public final void setConnected(boolean connected) {
		if (listener != null) {
			listener.onResult(connected);
		}
	}
}
