/*
 * Runs one TCP connection on its own thread, which the constructor starts. enqueue puts packets on
 * sendList, and the run loop drains that list: trySend frames each packet with wrapPacket and
 * writes it, optionally after an HTTP POST header. A written packet moves to reqList until a reply
 * arrives. While replies are pending, the loop polls the socket, readPacket reads one framed
 * reply, dispatchResponse matches it to a pending packet by its Reqno header, and checkTimeouts
 * resends or fails packets older than timeout. sendList and reqList are guarded by this object's
 * monitor, and closeConnection2 nulls the socket and streams, which marks the link for
 * reconnection.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SocketClient extends Thread {
	String host;
	int port;
	/**
	 * Packets already written and waiting for a reply, matched by reqNo.
	 */
	ArrayList<SendDataPacket> reqList = new ArrayList<SendDataPacket>();
	ArrayList<SendDataPacket> sendList = new ArrayList<SendDataPacket>();
	/**
	 * Reused for every reply; parseResponse clears both maps first, so they hold only the latest
	 * reply.
	 */
	Map<String, String> headers = new HashMap<String, String>();
	Map<String, String[]> grids = new HashMap<String, String[]>();
	long lastSendTime = 0;
	long lastRecvTime = 0;
	long connectTime = 0;
	int sessionId;
	boolean useHttp;
	private static final byte[] MAGIC_BYTES = ByteCodec.shortToBytes((short) 2003);
	public Socket socket = null;
	/**
	 * Milliseconds. This one limit is both the deadline for writing a queued packet and the wait
	 * for its reply.
	 */
	int timeout = 5000;
	private InputStream input = null;
	private OutputStream output = null;
	private boolean running;

	public SocketClient(String addr, int port, int sessionId) {
		this.host = addr;
		this.port = port;
		this.sessionId = sessionId;
		useHttp = (AppConfig.serviceMode == 2) ? true : false;
		this.running = true;
		// The thread starts as soon as the fields are set, so the link is live on construction.
		this.start();
	}
	
	public void setAddress(String addr, int port) {
		// An empty address or a non-positive port keeps the current value.
		if (addr.length() > 0)
			this.host = addr;
		if (port > 0)
			this.port = port;
	}
	
	public String resolveHost() {
		AppConfig.addressRetry = 0;
		if (AppConfig.serverConfig != null) {
			// The host becomes whatever rotateHost returns for the current host and this session's
			// id.
			this.host = AppConfig.serverConfig.rotateHost(this.host, this.sessionId);
		}
		return this.host;
	}

	public void enqueue(SendDataPacket pack) {
		synchronized (this) {
			if (pack != null) {
				if (pack.sent == false)
					pack.onStatus(true, true, 0);
			} else {
				return;
			}
		}
		synchronized (this) {
			// The timestamp is reset on every enqueue, so a re-queued packet gets a fresh timeout
			// window for both sending and replying.
			pack.timestamp = System.currentTimeMillis();
			sendList.add(pack);
			// Wakes the run loop if it is blocked in waitForWork.
			wakeUp();
		}
	}

	public synchronized int getSendCount() {
		return sendList.size();
	}

	public synchronized void removeSendAt(int index) {
		if (index < sendList.size()) {
			sendList.remove(index);
		}
	}

	private synchronized SendDataPacket getSendAt(int index) {
		return (index < getSendCount() ? sendList.get(index) : null);
	}

	public synchronized int getReqCount() {
		return reqList.size();
	}

	public synchronized void removeReqAt(int index) {
		if (index < reqList.size()) {
			reqList.remove(index);
		}
	}

	public synchronized void clearReqs() {
		reqList.clear();
	}

	private synchronized SendDataPacket getReqAt(int index) {
		return reqList.get(index);
	}

	public synchronized void putReq(SendDataPacket item) {
		if (item != null) {
			int count = getReqCount();
			if (count > 0) {
				// A packet whose reqNo is already pending replaces that entry in place, so a
				// resent packet is never listed twice.
				for (int i = count - 1; i >= 0; i--) {
					if (getReqAt(i).reqNo == item.reqNo) {
						reqList.remove(i);
						reqList.add(i, item);
						return;
					}
				}
			}
			reqList.add(item);
		}
	}

	public boolean trySend(int idx) {
		boolean ret = true;
		SendDataPacket send = getSendAt(idx);
		// Returns true for an empty slot, so the caller's removeSendAt has nothing to remove.
		if (send == null)
			return ret;
		Logger.log("Link", "req.reqno=" + send.reqNo);
		byte[] reqbyte;
		try {
			reqbyte = wrapPacket(send.getRequestBytes());
		} catch (Exception e) {
			Logger.log("error", Logger.stackTrace(e));
			send.handle("发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备",
					1, send);
			// Returns true so run drops the packet after the failure has been reported.
			return ret;
		}
		if(AppConfig.serviceMode == 1) {
			ret = sendWithRetry(send, reqbyte);
		} else {
			ret = sendPlain(send, reqbyte);
		}
		if (!ret) {
			// The retry path has already reported failure and returned false. The packet moves
			// from the head to the tail with retryable cleared, so it gets at most one more round.
			// run must not remove index 0 again, which is why false is returned.
			removeSendAt(0);
			send.retryable = false;
			enqueue(send);
		}
		return ret;
	}
	
	public boolean sendWithRetry(SendDataPacket send, byte[] reqbyte) {
		boolean ret = false;
		
		boolean resolve = true;
		// Example: a packet stamped at 1000 is given up once the clock reaches 6000.
		long deltaMax = timeout;
		long nStartTime;
		Logger.log("Link", "addr=" + host + ";port=" + port);
		while(running) {
			nStartTime = System.currentTimeMillis();
			nStartTime = nStartTime - send.timestamp;
			Logger.log("Link", "timedelta=" + nStartTime);
			if (send == null || nStartTime >= deltaMax) {
				ret = false;
				if (send != null) {
					closeConnection2();
					send.handle("发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备",
							1, send);
				}
				break;
			}

			try {
				// The first attempt passes false and keeps the current host, unless it is empty.
				// After any failure resolve is false, so every later attempt passes true and
				// rotates the host through resolveHost.
				if (!ensureConnected(!resolve)) { //!connected
					throw new Exception();
				}
				if (useHttp) {
					String s = buildHttpHeader(reqbyte.length, host, port);
					output.write(s.getBytes("GBK"));
				}
				output.write(reqbyte);
				output.flush();
				// Only a complete write and flush puts the packet in the pending-reply list.
				putReq(send);
				this.lastSendTime = System.currentTimeMillis();
				Logger.log("Link", "PublicJYClass:" + host + ":" + port + ";SendTcpData:reqbyte.len=" + reqbyte.length);
				return true;
			} catch (Exception e) {
				closeConnection2();
				resolve = false;
				try {
					sleep(50);
				} catch (InterruptedException ex) {
					
				}
			}
		}
		// Reached only when the thread is stopped. The return value means the caller should drop
		// the packet unless it may still be retried.
		ret = !send.retryable;
		return ret;
	}
	
	/**
	 * Same flow as sendWithRetry, but with less logging. trySend picks this path unless
	 * serviceMode is 1.
	 */
	public boolean sendPlain(SendDataPacket send, byte[] reqbyte) {
		boolean ret = false;
		
		boolean resolve = true;
		long deltaMax = timeout;
		long nStartTime;
		while (running) {
			nStartTime = System.currentTimeMillis();
			nStartTime = nStartTime - send.timestamp;
			if (send == null || nStartTime >= deltaMax) {
				ret = false;
				if (send != null) {
					closeConnection2();
					send.handle("发送数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备",
							1, send);
				}
				break;
			}

			try {
				if (!ensureConnected(!resolve)) {
					throw new Exception();
				}
				if (useHttp) {
					String s = buildHttpHeader(reqbyte.length, host, port);
					byte[] bytes = s.getBytes("GBK");
					output.write(bytes);
				}
				output.write(reqbyte);
				output.flush();
				putReq(send);
				this.lastSendTime = System.currentTimeMillis();
				Logger.log("Link", "SendTcpData:reqbyte.len=" + reqbyte.length);
				return true;
			} catch (Exception e) {
				closeConnection2();
				resolve = false;
				try {
					sleep(50);
				} catch (InterruptedException ex) {
				}
			}
		}
		
		ret = !send.retryable;
		return ret;
	}
	
	public void run() throws NullPointerException {
		while (running) {
			while (getSendCount() > 0) {
				if (trySend(0)) {
					removeSendAt(0);
				}
			}
			
			// With no replies pending the loop idles, then sends a heartbeat only if nothing was
			// queued meanwhile and serviceMode is not 1.
			if ((getReqCount() <= 0)) {
				waitForWork();
				if (getSendCount() <= 0 && AppConfig.serviceMode != 1) {
					sendHeartbeat();
				}
			} else {
				try {
					if (input == null) {
						// Streams are nulled only by closeConnection2, so pending packets are
						// discarded without any callback once the connection is gone.
						clearReqs();
						continue;
					}
					if (input.available() <= 0) {
						// Polls every 10 ms so timeouts are still checked while no bytes arrive.
						checkTimeouts();
						sleep(10);
						continue;
					}
					readPacket();
				} catch (Exception ex) {
					closeConnection2();
					checkTimeouts();
					Logger.log("error", "接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备\r\n" + Logger.stackTrace(ex));
					try {
						sleep(50);
					} catch (Exception e1) {
					}
				}
			}
		}
	}

	public void checkTimeouts() {
		long m = System.currentTimeMillis();
		long nTimeout = timeout;
		SendDataPacket item;
		int len = getReqCount();
		// Walks backwards so removeReqAt does not shift entries still to be visited. Example:
		// stamped at 1000 and checked at 6001, the delta is 5001, which is over 5000, so the
		// packet expires; at exactly 6000 it does not.
		for (int i = len - 1; i >= 0; i--) {
			item = getReqAt(i);
			if (m - item.timestamp > nTimeout) {
				Logger.log("checkReSend", item.reqNo + ";Req.nSendTime="
						+ item.timestamp + ";nCurTime=" + m + ";nTimeout=" + nTimeout
						+ ";nDelta=" + (m - item.timestamp));
				removeReqAt(i);
				closeConnection2();
				// A retryable packet is resent once with the flag cleared; the second expiry
				// reports failure with code 1.
				if (item.retryable == true) {
					item.retryable = false;
					enqueue(item);
				} else {
					item.handle("等待应答超时，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备",
							1, item);
				}
			}
		}
	}

	public boolean ensureConnected(boolean resolve) {
		boolean ret = true;
		
		if (resolve == true || host == null || host.length() <= 0 ||port <= 0) {
			resolveHost();
		}
		
		try {
			// closeConnection2 nulls the streams, so any earlier close forces a fresh socket here.
			// The connect timeout is 3000 ms. Only an IOException gives false; other exceptions
			// reach the callers, which treat them like a false result.
			if (socket == null || socket.isClosed() || !socket.isConnected()
					|| socket.isOutputShutdown() || socket.isInputShutdown()
					|| input == null || output == null) {
				connectTime = System.currentTimeMillis();
				socket = new Socket();
				Logger.log("Link", "########;connect:" + host + ":" + port);
				socket.connect(new InetSocketAddress(host, port), 3*1000);
				input = socket.getInputStream();
				output = socket.getOutputStream();
				try {
					sleep(10);
				} catch (Exception e) {
				}
			}
		} catch (IOException iox) {
			ret = false;
		}
		
		return ret;
	}

	public void readPacket() throws Exception {
		lastRecvTime = System.currentTimeMillis();
		if (useHttp) {
			skipHttpHeader(input);
		}
		byte[] rsphead = new byte[6];
		int HEADER_LEN = 6;
		int len = 0;
		int c;
		// read may return fewer bytes than asked for, so the loop keeps reading until all 6 header
		// bytes are in.
		do {
			try {
				if ((c = input.read(rsphead, len, HEADER_LEN - len)) < 0) {
					throw new Exception();
				}
			} catch (Exception ex) {
				Logger.log("Link", "  readData Exception");
				throw new Exception();
			}

			len += c;
		} while (len < HEADER_LEN);

		SendDataPacket rec = new SendDataPacket();
		if (rec.readPackedInt(rsphead, 0, 2) != 2003) {
			throw new Exception();
		}
		int bodyLen = rec.readPackedInt(rsphead, 2, 4);
		// The total of bodyLen + 6 must fit in an int.
		if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - HEADER_LEN) {
			throw new Exception();
		}
		len = bodyLen + HEADER_LEN;
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
		buf.write(rsphead, 0, rsphead.length);
		// The body is read in chunks of at most 8192 bytes, so no buffer is sized up front from
		// the peer's length field. Example: bodyLen 20000 takes three reads of at most 8192 bytes
		// until pos reaches 20006. With bodyLen 0, pos already equals len and nothing more is
		// read.
		byte[] chunk = new byte[Math.min(bodyLen, 8192)];
		int pos = HEADER_LEN;
		while (pos < len) {
			try {
				c = input.read(chunk, 0, Math.min(chunk.length, len - pos));
				if (c <= 0) {
					throw new Exception();
				}
			} catch (Exception ex) {
				throw new Exception();
			}
			buf.write(chunk, 0, c);
			pos += c;
		}
		byte[] b = buf.toByteArray();
		// A frame that arrives while nothing is pending is read in full but dropped.
		if (b == null || b.length != len || getReqCount() <= 0) {
			return;
		}
		dispatchResponse(b);
	}

	public static int safeParseInt(String s) {
		// Any text that does not parse, including null, gives -1, which dispatchResponse treats as
		// no request number.
		int ret = -1;
		try {
			ret = Integer.parseInt(s);
		} catch (Exception ex) {
		}
		return ret;
	}
	
	public int getHeaderCount() {
		return headers == null ? -1 : headers.size();
	}
	
	public String getHeader(String key) {
		String ret = "";
		if (getHeaderCount() > 0 && key != null) {
			// Lowercased to match the lowercased keys parseResponse stores. A missing key returns
			// "", never null.
			key = key.toLowerCase();
			if (headers.containsKey(key)) {
				ret = headers.get(key);
			}
		}
		return ret;
	}

	private void dispatchResponse(byte[] b) throws Exception {
		try {
			SendDataPacket rec = new SendDataPacket();
			rec.setPayload(b);
			if (rec.checkPacket(SendDataPacket.protocolVersion, 2003)) {
				// The body is decoded as UTF-8, starting at the read position checkPacket leaves
				// behind.
				String data = ByteCodec.bytesToString(rec.getPayload(), rec.getReadPos(),
						rec.getPayload().length, "UTF-8");
				if (data != null && data.length() > 0) {
					Session.parseResponse(data, grids, headers);
					if (getHeaderCount() > 0) {
						String action = getHeader("Action");
						if (action != null && action.length() > 0) {
							String reqno = getHeader("Reqno");
							if (reqno != null && getReqCount() > 0) {
								int iReq = safeParseInt(reqno);
								if (iReq > -1) {
									int count = getReqCount();
									SendDataPacket Req;
									Logger.log("Link", "    req.RecData.length=" + rec.getReadPos() + ";m_pReqList.size()=" + count);
									for (int i = 0; i < count; i++) {
										Req = getReqAt(i);
										if (Req != null) {
											if (Req.reqNo == iReq) {
												// The matching request borrows the reply's payload
												// and read position for its callbacks, and is
												// cleared again afterwards. A reply whose Reqno
												// matches nothing is silently dropped.
												Req.setPayload(rec.getPayload());
												Req.setReadPos(rec.getReadPos());
												removeReqAt(i);
												Req.send(Req);
												Req.onStatus(true, true, 100);
												Req.setPayload((byte[]) null);
												Req.setReadPos(0);
												break;
											}
										}
									}
								}
							} else {
								rec.handle("接收数据失败，可能是长时间未进行操作或无线网络信号意外中断引起的，请重试！如仍然有问题，请检查无线网络信号是否良好或重启设备", 2, rec);
								Logger.log("Link", "      onDealReceiveData:reqNo is empty");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Every error here is logged and swallowed, so a malformed reply neither closes the
			// connection nor stops the loop.
			Logger.log("error", Logger.stackTrace(e));
		}
	}
	
	public boolean sendHeartbeat() {
		Logger.log("Link", "  SendHeart()");
		try {
			// bare packet header: magic 2003, zero payload length
			byte[] action = new byte[]{ (byte) 0xD3, 0x07, 0x00, 0x00, 0x00, 0x00 };
			
			// Not tied to any Session. On a successful write it joins reqList like any request, so
			// the loop then polls for a reply to it.
			SendDataPacket send = new SendDataPacket("", null);
			send.timestamp = System.currentTimeMillis();
			send.retryable = false;
			
			sendWithRetry(send, action);
			
		} catch (Exception e) {
			Logger.log("error", Logger.stackTrace(e));
		}
		return true;
	}
	
	// packet layout: 2-byte magic, 4-byte payload length, encoded payload
	public static final byte[] wrapPacket(byte[] aParamValue) throws Exception {
		byte[] ret = null;
		if (aParamValue != null) {
			// Example: a transformed payload of 10 bytes gives a 16-byte frame. Null input gives
			// null.
			byte[] TempBuf = ByteCodec.rc4Transform(aParamValue, aParamValue.length, "");
			int BufLen = TempBuf.length;
			ret = new byte[BufLen + 6];
			ret[0] = MAGIC_BYTES[0];
			ret[1] = MAGIC_BYTES[1];
			byte[] lenBuf = ByteCodec.intToBytes(BufLen);
			ret[2] = lenBuf[0];
			ret[3] = lenBuf[1];
			ret[4] = lenBuf[2];
			ret[5] = lenBuf[3];
			System.arraycopy(TempBuf, 0, ret, 6, BufLen);
		}
		return ret;
	}
	
	public synchronized void wakeUp() {
		notify();
	}
	
	private synchronized void waitForWork() {
		try {
			// The check runs under the same monitor that enqueue holds while adding and notifying,
			// so a packet added just before the wait is never missed. The 59-second limit sets how
			// often an idle link sends heartbeats.
			if (getSendCount() <= 0) {
				wait(59 * 1000);
			}
		} catch (Exception e) {

		}
	}
	
	public final void closeConnection2() {
		Logger.log("Link", "###########closeConnection()");
		// Each resource is closed with its errors ignored and then nulled. The nulls are what
		// ensureConnected and run test for.
		if (input != null) {
			try {
				input.close();
			} catch (Exception ex) {
				
			}
			input = null;
		}
		
		if (output != null) {
			try {
				output.close();
			} catch (Exception ex) {
				
			}
			output = null;
		}
		
		if (socket != null) {
			try {
				socket.close();
				Logger.log("Link", "closestocket" + connectTime + " close: " + host);
			} catch (Exception ex) {
				
			}
			socket = null;
		}
	}

	private final String buildHttpHeader(int aReqSize, String aHost, int aPort) {
		StringBuffer stbuf = new StringBuffer();
		String bufPort = "" + aPort;
		String bufReqSize = "" + aReqSize;
		stbuf.append("POST ").append("/ HTTP/1.1\r\n");
		stbuf.append("X-Online-Host: ").append(aHost).append(":")
				.append(bufPort).append("\r\n");
		stbuf.append("Content-Type: application/octet-stream\r\n");
		stbuf.append("Accept: application/octet-stream, */*\r\n");
		stbuf.append("User-Agent: Nokia6230i").append(
				"/2.0 (03.25) Profile/MIDP-2.0 Configuration/CLDC-1.1\r\n");
		stbuf.append("LoginType:type=32,Option=32768,ver=774\r\n");
		// The length is the framed packet's size, since the frame follows the blank line as the
		// body. Callers encode this header as GBK.
		stbuf.append("Content-Length: ").append(bufReqSize).append("\r\n");
		stbuf.append("Host: ").append(aHost).append(":").append(bufPort)
				.append("\r\n\r\n");
		return stbuf.toString();
	}

	// consumes bytes up to and including the "\r\n\r\n" ending the HTTP header
	private final void skipHttpHeader(InputStream input) throws Exception {
		int b = 0;
		while (true) {
			b = input.read();
			if (b < 0) {
				// End of stream before the terminator throws, which run treats like any other read
				// failure.
				throw new Exception();
			}
			if (b != 13) {
				continue;
			}

			if ((b = input.read()) != 10) {
				continue;
			}

			if ((b = input.read()) != 13) {
				continue;
			}

			if ((b = input.read()) != 10) {
				continue;
			} else {
				break;
			}
		}
	}

}
