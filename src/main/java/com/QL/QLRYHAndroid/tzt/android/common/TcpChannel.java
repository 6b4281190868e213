package com.QL.QLRYHAndroid.tzt.android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket of a link. A packet is collected (writeHead, write...) and sent in one piece by
 * send(); in service mode 2 it goes to the APN proxy as an HTTP POST naming the server.
 */
public class TcpChannel {
	int serviceMode;
	boolean trade;
	String host = "";
	int port = 0;
	Socket socket;
	InputStream in;
	OutputStream out;
	final ByteArrayOutputStream packet = new ByteArrayOutputStream();

	public TcpChannel(int serviceMode, boolean trade) {
		this.serviceMode = serviceMode;
		this.trade = trade;
	}

	public void setAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public boolean open(String host, int port) {
		close();
		setAddress(host, port);
		try {
			socket = new Socket();
			if (serviceMode == 2)
				socket.connect(new InetSocketAddress(AppConfig.defaultHost, 80), 20000);
			else
				socket.connect(new InetSocketAddress(host, port), 20000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
		in = null;
		out = null;
	}

	/** Starts a new packet with its frame header. */
	public void writeHead(byte[] b, int off, int len, boolean heartbeat) throws IOException {
		packet.reset();
		write(b, off, len);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		packet.write(b, off, len);
	}

	public void writeString(String s) throws IOException {
		byte[] b = s.getBytes("GBK");
		write(b, 0, b.length);
	}

	public void writeByte(int b) throws IOException {
		packet.write(b);
	}

	/** Sends the collected packet; false when there is no connection or the write fails. */
	public boolean send() throws IOException {
		if (out == null)
			return false;
		byte[] body = packet.toByteArray();
		packet.reset();
		try {
			if (serviceMode == 2) {
				String head = "POST / HTTP/1.1\r\nX-Online-Host: " + host + ":" + port
						+ "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
						+ "\r\nHost: " + host + ":" + port + "\r\n\r\n";
				out.write(head.getBytes("ISO-8859-1"));
			}
			out.write(body);
			out.flush();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	public void flush() {
		try {
			if (out != null)
				out.flush();
		} catch (IOException e) {
		}
	}

	public int available() {
		try {
			return in == null ? 0 : in.available();
		} catch (IOException e) {
			return 0;
		}
	}

	/** Waits a moment for bytes to arrive. */
	public void waitForData() {
		try {
			Thread.sleep(in == null ? 500 : 20);
		} catch (InterruptedException e) {
		}
	}

	public int read(byte[] b, int off, int len) {
		try {
			return in == null ? 0 : in.read(b, off, len);
		} catch (IOException e) {
			close();
			return 0;
		}
	}
}
