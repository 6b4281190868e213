/*
 * Queues outgoing chat messages and sends them one at a time from a background thread. enqueue
 * adds a MessageBean to a shared static Vector, ignoring one already queued, and restarts the
 * thread when needed. run waits on that Vector while a send is in flight or the queue is empty,
 * then takes the head into current and calls sendMessage outside the lock. onSuccess copies the
 * server-assigned fields into current, marks it sent and removes it; onError, an empty reply or a
 * not-logged-in reply only clear sending, so the same head is sent again on the next pass.
 */
package com.syvania.engine.messaging;

import android.content.Intent;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.ui.view.AccountErrorHandler;
import com.syvania.DataSender;
import com.syvania.base.MessageListener;
import com.syvania.models.MessageBean;
import com.syvania.util.Logger;
import com.syvania.util.TextUtil;

import java.util.Vector;

import org.json.JSONObject;

public class MessageSender implements MessageListener, Runnable {
	private static MessageSender instance;
	private static Thread pollThread;
	/**
	 * Serves as both the FIFO and the lock. The head stays queued until a reply is handled by
	 * onSuccess or its voice file is missing.
	 */
	private static final Vector<MessageBean> queue = new Vector<MessageBean>();
	private DataSender client;
	private DeviceIdHelper macProvider;
	private boolean stopped = false;
	/**
	 * Set by sendMessage; reset by each callback path and by sendVoice's early return.
	 */
	private boolean sending = false;
	/**
	 * The head being sent; onSuccess writes the server's fields into it.
	 */
	private MessageBean current = null;
	private MessageSender() {

	}

	/**
	 * Initialize the message sender
	 */
	public static void init() {
		if (instance == null) {
			instance = new MessageSender();
			instance.startThread();
		}
	}

	/**
	 * Get message sender's instance
	 */
	public static synchronized MessageSender getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	
	public void startThread() {
		if (pollThread == null) {
			pollThread = new Thread(this);
			pollThread.setPriority(Thread.MAX_PRIORITY);
			pollThread.start();
		}
	}

	/**
	 * Thread Job method
	 */
	@Override
	public void run() {
		while (!stopped) {
			synchronized (queue) {

				if (!stopped) {
					try {
						Logger.info("SendMessageService", "send ----wait前");
						// After a completed send the queue may be empty, and then the thread waits
						// a second time for enqueue.
						if (sending) {
							queue.wait();
						

						}
						if (queue.isEmpty()) {
							queue.wait();
						}
						
						Logger.info("SendMessageService", "send ----wait后");
						// This sleep holds the queue lock, so enqueue and the callbacks wait for
						// up to one second.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						if (stopped)
							return;
					}
				}
				// clearQueue and stop notify with an empty queue; continue goes back to the
				// stopped test.
				if (queue.isEmpty())
					continue;

				// Reads the head without removing it, and sendMessage runs after the lock is
				// released so the callbacks can take it.
				current = queue.elementAt(0);

			}
			sendMessage(current);
		}
	}

	private void sendMessage(MessageBean message) {
		// 标记发送中
		Logger.info("SendMessageService", "发送一条消息");
		sending = true;
		if (client == null) {
			client = new DataSender();
		}
		if (macProvider == null) {
			macProvider = new DeviceIdHelper(
					QLRYHAndroidApp.instance.getApplicationContext());
		}
		// Text goes as form parameters with contenttype 0; voice goes to sendVoice.
		if (!message.isVoice()) {
			client.addParam("type", "sendmessage");
			client.addParam("sessionID", message.SessionID);
			client.addParam("ryhclienttoken",
					QLRYHAndroidApp.instance.userInfo.getTokenValue());
			client.addParam("version", CommonUtils
					.getAppVersionName(QLRYHAndroidApp.instance
							.getApplicationContext()));
			client.addParam("ryhclientmacid", macProvider.getMacId());
			if (!message.isVoice()) {
				client.addParam("message", message.getContent(true));
			}
			client.addParam("roleid", message.RoleID);
			client.addParam("brokerid", message.BrokerID);
			client.addParam("contenttype", String.valueOf(0));
			client.send(QLRYHAndroidApp.instance,
					"http://api.example/ybs/AjaxHandler.androidclient",
					this, message.getVoiceParams());
		} else {
			sendVoice(message);
		}
	}

	/**
	 * Send a voice message
	 */
	private void sendVoice(MessageBean message) {
		com.syvania.engine.http.VoiceContent voice = message.getVoiceParams();
		// With no voice file, the message leaves the queue without a request. No notify is needed
		// because this runs on the send thread itself, which goes straight back to its loop.
		if (voice == null) {
			// 语音文件不可用，不上传空语音；消息留待用户重发
			Logger.info("SendMessageService", "语音文件不可用...");
			queue.remove(message);
			current = null;
			sending = false;
			return;
		}
		client.addParam("source", "2");
		client.addParam("sessionID", message.SessionID);
		// Double-quote characters are stripped from the duration, e.g. 5" becomes 5.
		client.addParam("audioSec",
				message.getAudioDuration().replace("\"", ""));
		client.addParam("ryhclienttoken",
				QLRYHAndroidApp.instance.userInfo.getTokenValue());
		client.addParam("version", CommonUtils
				.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
		client.addParam("ryhclientmacid", macProvider.getMacId());
		client.addParam("roleid", message.RoleID);
		client.addParam("brokerid", message.BrokerID);
		client.addParam("contenttype", String.valueOf(1));
		client.send(QLRYHAndroidApp.instance,
				"http://api.example/audio/api/uploadaudio.ashx", this,
				voice);
	}

	/**
	 * Clears stopped and replaces a missing or dead thread, so enqueue after stop restarts
	 * sending. Duplicates are found with Vector.contains, i.e. equals. Only the empty-to-one
	 * change notifies, because that is the case where run waits for an item; otherwise a callback
	 * wakes it.
	 */
	public void enqueue(MessageBean message) {
		stopped = false;
		if (pollThread == null || !pollThread.isAlive()) {
			pollThread = new Thread(this);
			pollThread.start();
		}
		synchronized (queue) {
			if (queue.contains(message)) {
				return;
			}
			queue.add(message);
			if (queue.size() == 1) {
				queue.notify();
			}
		}
	}

	/**
	 * Drops every pending message, including the head currently being sent.
	 */
	public void clearQueue() {
		synchronized (queue) {
			queue.clear();
			queue.notify();
		}
	}

	/**
	 * Leaves instance and pollThread set; the next enqueue resets stopped and replaces the thread
	 * if it has died.
	 */
	public void stop() {
		if (pollThread != null) {
			stopped = true;
			synchronized (queue) {
				queue.notify();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
			if (client != null) {
				client.clear();
				client = null;
			}
		}
	}

	@Override
	public void onStart() {
		Logger.info("SendMessageService", "正在发送一条消息...");
		System.out.println("正在发送一条消息");
	}

	@Override
	public void onSuccess(String result) {
		System.out.println("result =send= "+result);
		Logger.info("SendMessageService", result);
		if (TextUtil.isEmpty(result)) {
			
			// The head is kept, so it is sent again.
			sending = false;
			synchronized (queue) {
				queue.notify();
			}
			return;
		}
		if (CommonUtils.isNotLoggedIn(result)) {
			new AccountErrorHandler(QLRYHAndroidApp.instance.getApplicationContext());
			sending = false;
			synchronized (queue) {
				queue.notify();
			}
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A non-success status or a parse failure is only logged, and the message is still
			// removed below, so it is not retried.
			if ("success".equals(jsonObject.getString("status"))) {
				Logger.info("SendMessageService", "消息发送成功...");
				current.SessionID = jsonObject.getString("SessionID");
				current.MessageID = jsonObject.getInt("MessageID");
				current.BrokerID = jsonObject.getString("BrokerID");
				current.RoleID = jsonObject.getString("RoleID");
				current.BrokerName = jsonObject.getString("BrokerName");
				current.BrokerType = jsonObject.getString("BrokerType");
				current.RoleName = jsonObject.getString("RoleName");
				current.PostTime = jsonObject.getString("PostTime");
				// States
				updateSendState(1);
				current.updateData();
			} else {
				Logger.info("SendMessageService", "消息发送状态未知...");
			}
		} catch (Exception e) {
			Logger.info("SendMessageService", "消息发送状态未知...");
		}
		queue.remove(current);
		current = null;
		sending = false;
		synchronized (queue) {
			queue.notify();
		}
		
	}

	@Override
	public void onError(Throwable arg0) {
		Logger.info("SendMessageService", "消息发送失败...");
		sending = false;
		synchronized (queue) {
			queue.notify();
		}
		
	}

	/**
	 * Stores the new state on current and broadcasts its BrokerID and BrokerName.
	 */
	private void updateSendState(int status) {
		current.updateMsgState(status);
		Intent intent = new Intent();
		intent.setAction("com_syvania_send_new_message");
		intent.putExtra("BrokerID", current.BrokerID);
		intent.putExtra("BrokerName", current.BrokerName);
		QLRYHAndroidApp.instance.sendBroadcast(intent);
	}
}
