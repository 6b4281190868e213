package com.stock.utils;

import android.os.Handler;

/**
 * Hands the search worker's results to the screen that waits for them, through that screen's
 * Handler (the result list in msg.obj).
 */
public class MessageDispatcher {

	private static MessageDispatcher instance;

	private Handler handler;

	private MessageDispatcher() {
	}

	public static synchronized MessageDispatcher getInstance() {
		if (instance == null)
			instance = new MessageDispatcher();
		return instance;
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Drops the waiting screen's handler, so no result reaches a closed screen. Each screen calls it
	 * from onPause, before the next screen can set its own; the name is not used.
	 */
	public synchronized void reset(String name) {
		this.handler = null;
	}

	public synchronized void dispatch(Object result) {
		if (handler != null)
			handler.obtainMessage(0, result).sendToTarget();
	}
}
