/*
 * Runs a long-poll loop on one background thread that keeps asking the server for new messages and
 * turns each reply into stored products, notifications and broadcasts. init creates the single
 * instance and starts the thread. Each pass of run holds the lock on the interned string
 * "ISAPPPAUSE", calls requestMessages, then waits on that string until onSuccess or onError clears
 * requesting and calls notify, and pauses one second before the next request. List entries with
 * RoleID 10001 are parsed by hand into ProductModel rows saved through ProductDao; the first entry
 * of any other role makes the whole list be parsed with Gson into MessageBean objects. stop sets
 * stopped, wakes the waiting thread and drops the client and the instance.
 */
package com.syvania.engine.messaging;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stock.data.Mix;
import com.stock.data.ProductModel;
import com.stock.db.ProductDao;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.DataSender;
import com.syvania.base.MessageListener;
import com.syvania.models.MessageBean;
import com.syvania.models.Quotations;
import com.syvania.notification.Notifier;
import com.syvania.util.Logger;
import com.syvania.util.TextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePoller implements MessageListener, Runnable {
	/**
	 * Guard for startThread, which creates a thread only while this is null; stop sets it back to
	 * null so a later init can start a fresh one.
	 */
	private static Thread pollThread;
	private static Thread sleepThread;
	private DataSender client;
	private static MessagePoller instance; // single instance
	/**
	 * Set only by stop; run checks it at the loop head and again after taking the lock.
	 */
	private boolean stopped = false;
	/**
	 * True while a request is in flight; run waits only while it is true, and each callback path
	 * clears it before calling notify.
	 */
	private boolean requesting = false;
	private ActivityManager activityManager;
	private String packageName;
	private List<ProductModel> arr_productModels = new ArrayList<ProductModel>();
	private DeviceIdHelper macProvider;
	private boolean polling = true;
	/**
	 * Read once in init; if no user was logged in then, it keeps its default 0 and products are
	 * saved under "0".
	 */
	static private long userId;
	private Gson gson = null;
	/**
	 * Static, so one ProductDao is created lazily and shared by every instance.
	 */
	static ProductDao db;

	private MessagePoller() {

	}

	/**
	 * Not synchronized itself; getInstance is the synchronized entry. The thread starts before
	 * packageName and activityManager are set, and run does not read either of them.
	 */
	public static void init() {
		if (instance == null) {
			instance = new MessagePoller();
			instance.startThread();
			instance.packageName = QLRYHAndroidApp.instance.getPackageName();
			instance.activityManager = (ActivityManager) QLRYHAndroidApp.instance
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (QLRYHAndroidApp.instance.userInfo != null) {
				userId = QLRYHAndroidApp.instance.userInfo.getUserId();
			}
		}
	}

	public static synchronized MessagePoller getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/**
	 * A second call while pollThread is set does nothing.
	 */
	public void startThread() {
		if (pollThread == null) {
			pollThread = new Thread(this);
			pollThread.setPriority(Thread.MAX_PRIORITY);
			pollThread.start();
		}

	}

	/**
	 * Has an effect only while a poll thread exists. The notify wakes a run blocked in wait; run
	 * then finishes its one-second sleep, sees stopped at the loop test and exits. The 50 ms pause
	 * comes before the client is cleared.
	 */
	public void stop() {
		if (pollThread != null) {
			try {
				if (sleepThread != null) {
					sleepThread = null;
				}
			} catch (Exception ex) {

			}
			stopped = true;
			synchronized ("ISAPPPAUSE") {

				"ISAPPPAUSE".notify();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
			if (client != null) {
				client.clear();
				client = null;
			}
			if (instance != null) {
				instance = null;
			}
			pollThread = null;
		}
	}

	private void requestMessages() {
		// With no logged-in user, requesting stays false, so run skips its wait and tries again
		// after one second.
		if (QLRYHAndroidApp.instance.userInfo == null) {
			requesting = false;
			return;
		}
		requesting = true;
		if (client == null) {
			client = new DataSender();
		}
		if (macProvider == null) {
			macProvider = new DeviceIdHelper(
					QLRYHAndroidApp.instance.getApplicationContext());
		}
		client.addParam("source", "2");
		client.addParam("version", CommonUtils
				.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
		client.addParam("ryhclienttoken",
				QLRYHAndroidApp.instance.userInfo.getTokenValue());
		client.addParam("ryhclientmacid", macProvider.getMacId());
		// Passes this object as the listener, so the reply or failure reaches onSuccess or onError
		// and releases the waiting loop.
		client.send(QLRYHAndroidApp.instance,
				 "http://api.example/ybs/AsyncHandler.client", this, null);

	}

	@Override
	public void onStart() {
		Log.i("GetMessageService", "长连接　正在阻塞中...");
	}

	@Override
	public void onError(Throwable arg0) {
		// Releases the loop so a new request goes out after run's one-second pause.
		Log.i("GetMessageService", "长连接　响应失败");
		requesting = false;
		synchronized ("ISAPPPAUSE") {
			"ISAPPPAUSE".notify();
		}
	}

	@Override
	public void onSuccess(String result) {
		System.out.println("result ==getmessage=== " + result);
		Log.i("getMessage", "得到消息");
		Logger.info("GetMessageService", result);
		// An empty result skips parsing but still reaches the reset and notify at the end of the
		// method.
		if (!TextUtil.isEmpty(result)) {
			// The not-logged-in path releases the loop itself, because it returns before the
			// shared reset at the end.
			if (CommonUtils.isNotLoggedIn(result)) {
				new AccountErrorHandler(
						QLRYHAndroidApp.instance.getApplicationContext());
				requesting = false;
				synchronized ("ISAPPPAUSE") {
					"ISAPPPAUSE".notify();
				}
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Expected shape: status "success", then active.List, an array whose entries each
				// carry a RoleID.
				if ("success".equals(jsonObject.getString("status"))) {
					JSONObject msgObject = jsonObject.getJSONObject("active");
					JSONArray msgArrays = msgObject.getJSONArray("List");
					// Makes the Gson parse run at most once per response, because parseMessageList
					// reads every entry of the list, not just entry i.
					boolean listHandled = false;
					for (int i = 0; i < msgArrays.length(); i++) {
						JSONObject msg = msgArrays.getJSONObject(i);
						String role = msg.getString("RoleID");
						// Cleared for each entry, so it holds at most the current product and the
						// save loop below writes only that one.
						if (arr_productModels != null) {
							arr_productModels.clear();
						}
						// Content passes through productModel.getContent before being parsed as
						// JSON. Only when it has "title" are url, the title, pic and text objects
						// and the mix array read. A missing key throws, the catch below ends
						// processing of the remaining entries, and requesting is still reset.
						if ("10001".equals(role)) {
							Log.i("getMessage", "得到产品消息");
							ProductModel productModel = new ProductModel();
							productModel.MessageID = msg.getString("MessageID");
							productModel.PostTime = msg.getString("PostTime");
							productModel.SendFrom = msg.getString("SendFrom");
							productModel.UserID = msg.getString("UserID");
							productModel.UserName = msg.getString("UserName");
							String content = msg.getString("Content");
							JSONObject contentJson = new JSONObject(productModel
									.getContent(content));
							if (contentJson.has("title")) {
								productModel.url = contentJson
										.getString("url");
								JSONObject titleJsonObject = contentJson
										.getJSONObject("title");
								productModel.titlecontent = titleJsonObject
										.getString("content");
								productModel.titleurl = titleJsonObject
										.getString("url");
								JSONObject picJsonObject = contentJson
										.getJSONObject("pic");
								productModel.piccontent = picJsonObject
										.getString("content");
								productModel.picurl = picJsonObject
										.getString("url");
								JSONObject textJsonObject = contentJson
										.getJSONObject("text");
								productModel.textcontent = textJsonObject
										.getString("content");
								productModel.texturl = textJsonObject
										.getString("url");
								productModel.mix = new ArrayList<Mix>();
								JSONArray mixjson = contentJson
										.getJSONArray("mix");
								for (int j = 0; j < mixjson.length(); j++) {
									Mix mix = new Mix();
									JSONObject mixjsonobject = mixjson
											.getJSONObject(j);
									mix.content = mixjsonobject
											.getString("content");
									mix.pic = mixjsonobject.getString("pic");
									mix.url = mixjsonobject.getString("url");
									productModel.mix.add(mix);
								}
								arr_productModels.add(productModel);
								// Saves the product with the user id as a string and "0", then
								// each Mix keyed by the product's MessageID.
								for (int k = 0; k < arr_productModels.size(); k++) {
									if (db == null) {
										db = new ProductDao(
												QLRYHAndroidApp.instance);
									}
									db.saveProduct(String.valueOf(userId),
											arr_productModels.get(k), "0");
									if (arr_productModels.get(k).mix != null) {
										for (int m = 0; m < arr_productModels
												.get(k).mix.size(); m++) {
											db.saveMix(
													String.valueOf(userId),
													arr_productModels.get(k).MessageID,
													arr_productModels.get(k).mix
															.get(m));
										}
									}
								}
								// Called once for each product entry, so a reply with two product
								// entries raises two rounds of broadcasts.
								notifyNewProducts();
							}
						} else if (!listHandled) {
							listHandled = true;
							// The parsed list holds entries of every role, including 10001, which
							// is why createData below skips that role.
							List<MessageBean> listBeans = parseMessageList(result);
							if (listBeans != null && listBeans.size() > 0) {
								Logger.info("GetMessageService",
										"获取到了新的消息,进行分发处理,及发送广播以及弹出提醒");
								Log.i("getMessage", "得到示例顾问消息");
								List<MessageBean> needToViewBeans = new ArrayList<MessageBean>();
								// 开始遍历消息beans,保存内容,制造数据
								for (int j = listBeans.size() - 1; j > -1; j--) {
									MessageBean bean = listBeans.get(j);
									if (bean.isVoice()) {
										// 需要读取后直接查看的列表
										needToViewBeans.add(bean);
									} else {
										// 直接将消息进行已读处理
										bean.updateMsgState(1);
									}

									if (!bean.RoleID.equals("10001")) {
										bean.createData();
									}

								}

								// 发送新消息提示
								int beansHaveTotal = listBeans.size();
								// Uses the last bean in list order, e.g. with three beans the
								// count is 3 and the bean is the one at index 2.
								notifyNewMessages(beansHaveTotal,
										listBeans.get(beansHaveTotal - 1));
								// Clearing listBeans leaves the voice beans in needToViewBeans,
								// which holds its own references.
								listBeans.clear();
								if (needToViewBeans != null
										&& needToViewBeans.size() > 0) {
									Intent intent;
									// Sends one STARTLOADANDVIEWIT broadcast per voice bean,
									// carrying its MessageId.
									for (int j = 0; j < needToViewBeans.size(); j++) {
										intent = new Intent();
										intent.setAction("STARTLOADANDVIEWIT");
										intent.putExtra("MessageId",
												needToViewBeans.get(j)
														.getMessageID());
										QLRYHAndroidApp.instance.sendBroadcast(intent);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached on every path except the not-logged-in return, and wakes run's wait.
		requesting = false;
		synchronized ("ISAPPPAUSE") {
			"ISAPPPAUSE".notify();
		}
	}

	private void sendRefreshBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.TabHomeActivity.RefreshReceiver");
		QLRYHAndroidApp.instance.sendBroadcast(intent);
	}

	/**
	 * Sends the products broadcast and the refresh broadcast, refreshes the unread count, then
	 * raises one notification when the app's unread count is above zero and isAppForeground
	 * returns true; e.g. a count of 3 puts 3 into the title.
	 */
	public void notifyNewProducts() {
		// 需要同时发送两条广播
		//发送广播给首页，并更新UnReadMessage
		Intent intent = new Intent();
		intent.setAction("com_syvania_revice_new_message_for_products");
		QLRYHAndroidApp.instance.sendBroadcast(intent);
		sendRefreshBroadcast();
		if (QLRYHAndroidApp.instance != null) {
			QLRYHAndroidApp.instance.updateUnreadMessageCount();
		}
		final Notifier notifier = new Notifier(QLRYHAndroidApp.instance);
		if (db == null) {
			db = new ProductDao(QLRYHAndroidApp.instance);
		}
		//在这里显示通知
		QLRYHAndroidApp.instance.updateUnreadMessageCount();
		int allSessionUnreadCount = QLRYHAndroidApp.instance.getUnreadCount();
		if (!(allSessionUnreadCount <= 0)) {
			if (QLRYHAndroidApp.isAppForeground()) {
				String textTitle = "示例应用" + "有" + allSessionUnreadCount + "条新消息未读";
				notifier.showNotification("100", "100", QLRYHAndroidApp.appName,
						textTitle, "", "ybs", "100", true, "10001");
			}
		}
	}

	public void handleNewMessage(MessageBean message) {
		notifyNewMessages(1, message);
	}

	/**
	 * Both broadcasts always go out. A notification needs beansCount > 0 and a non-null lastBean.
	 * If no Quotations match the bean's role, a generic title with the count is shown regardless
	 * of foreground state. Otherwise the role name gets the model's unread count when more than
	 * one bean arrived (2 beans with unread 5 give "RoleName (5)"), or the bean's content for a
	 * single bean, and it is shown only in the foreground.
	 */
	public void notifyNewMessages(int beansCount, MessageBean lastBean) {
		Intent intent = new Intent();
		intent.setAction("com_syvania_revice_new_message");
		QLRYHAndroidApp.instance.sendBroadcast(intent);
		sendRefreshBroadcast();
		if (QLRYHAndroidApp.instance != null) {
			QLRYHAndroidApp.instance.updateUnreadMessageCount();
		}
		if ((beansCount > 0) && (lastBean != null)) {
			final Notifier notifier = new Notifier(QLRYHAndroidApp.instance);
			final Quotations model = QLRYHAndroidApp.instance
					.getQuotationByRoleId(lastBean.RoleID);
			String textTitle = lastBean.RoleName;
			if (model == null) {
				textTitle = "收到了<" + beansCount + ">条新消息";
				notifier.showNotification("100", "100", QLRYHAndroidApp.appName, textTitle,
						"", "ybs", "100", true, lastBean.RoleID);
			} else {
				if (beansCount > 1) {
					textTitle = textTitle.concat(" ("
							+ model.getUnreadMessageCount() + ")");
				} else {
					textTitle = textTitle.concat(" :"
							+ lastBean.getContent(true, false));
				}
				if (QLRYHAndroidApp.isAppForeground()) {
					notifier.showNotification("100", "100", QLRYHAndroidApp.appName,
							textTitle, "", "ybs", "100", true, lastBean.RoleID);
				}
			}
		}
	}

	/**
	 * Returns null for an empty input, a non-success status or any parse failure. active is read
	 * as a string and parsed again, and the Gson instance is created once and reused.
	 */
	private List<MessageBean> parseMessageList(String jsonresult) {
		List<MessageBean> messageBeans = null;
		if (TextUtil.isEmpty(jsonresult)) {
			return messageBeans;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonresult);
			if ("success".equals(jsonObject.getString("status"))) {
				JSONObject message = new JSONObject(
						jsonObject.getString("active"));
				JSONArray messageArray = message.getJSONArray("List");
				Type type = new TypeToken<List<MessageBean>>() {
				}.getType();
				if (gson == null) {
					gson = new Gson();
				}
				messageBeans = gson.fromJson(messageArray.toString(), type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return messageBeans;
	}

	@Override
	public void run() {
		while (!stopped) {
			// the interned string "ISAPPPAUSE" is the lock shared with the response callbacks
			synchronized ("ISAPPPAUSE") {
				// A stop that happened while this thread waited for the lock sends control back to
				// the loop test, which then exits.
				if (stopped)
					continue;
				requestMessages();

				try {
					Logger.info("GetMessageService", "get ----wait前");
					// The callbacks notify under the same lock, which run holds from the request
					// until this wait releases it, so a reply on another thread cannot notify
					// before the wait begins. A reply delivered before this check has already
					// cleared requesting.
					if (requesting) {
						"ISAPPPAUSE".wait();
					}
					if (!polling) {

						"ISAPPPAUSE".wait();
					}
					Logger.info("GetMessageService", "get ----wait后");
					// This sleep runs with the lock held, so callbacks and stop block for up to
					// one second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the thread only if stopped is set; otherwise the loop goes
					// on.
					if (stopped)
						return;
				}
			}
		}

	}

}
