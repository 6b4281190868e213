/*
 * Checks how incoming messages from StubServer are stored and announced for the demo user that
 * ChatTesting signs in. One test logs in through the tourist's messages tab so that the login
 * itself starts the long poll, then queues replies and watches unread counts, the new-message
 * broadcast and the notification. The other test calls the one-shot MessageFetcher and checks the
 * product saved through ProductDao, the voice broadcast and the login status report.
 */
package com.syvania.engine.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.DrEActivity;
import com.stock.data.UserInfo;
import com.stock.db.ProductDao;
import com.stock.ui.accountset.LoginActivity;
import com.syvania.ChatTesting;
import com.syvania.LoginManager;
import com.syvania.models.Quotations;
import com.syvania.notification.MessageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.StubServer;

/** Incoming messages: the long poll and the one-shot fetch store them, count them unread and notify. */
@RunWith(RobolectricTestRunner.class)
public class MessagePollerTest extends ChatTesting {

	/**
	 * Counts every broadcast sent through the app since the test began, so a count of 1 means one
	 * announcement for the whole batch.
	 */
	private int broadcasts(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void pollStartedByTheLoginStoresABatchAndNotifiesWhileTheAppRuns() throws Exception {
		// a tourist's messages tab: 登录
		app.userInfo = new UserInfo();
		// The empty UserInfo replaces the user signed in during setup, so the login below starts
		// without a session.
		DrEActivity tab = Robolectric.buildActivity(DrEActivity.class).setup().get();
		tab.findViewById(R.id.login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText("demo");
		((EditText) login.findViewById(R.id.pwd)).setText("demo123");
		login.findViewById(R.id.login).performClick();
		// the poll the login started asks as the user, again and again (the one-shot fetch is done by then)
		waitFor(() -> StubServer.requests().stream().filter(r -> r.path.endsWith("AsyncHandler.client")
				&& "7f3c9a10d2b84e5f9a61c0de11110001".equals(r.param("ryhclienttoken"))).count() >= 2);
		// The replies are queued only after two poll requests carrying the user's token were seen,
		// so they arrive while the poll is already running.
		queueReply("8", 0, "第一条");
		queueReply("8", 0, "第二条");
		Quotations adviser = app.getQuotationByRoleId("8");
		waitFor(() -> adviser.getUnreadMessageCount() == 2);

		// one announcement for the batch
		assertEquals(1, broadcasts("com_syvania_revice_new_message"));
		assertEquals(2, app.getUnreadCount());
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification id is the RoleID, 8, and its ticker shows the role's name with the
		// unread count.
		Notification shown = notifications.getNotification(8);
		assertEquals("投资顾问 (2)", shown.tickerText.toString().replace("\n", ""));

		// the poll goes on after an empty answer
		queueReply("8", 0, "第三条");
		// A third reply queued after an empty answer still arrives, so the poll keeps asking
		// instead of stopping once it gets nothing.
		waitFor(() -> adviser.getUnreadMessageCount() == 3);
	}

	@Test
	public void fetchStoresProductsAndAnnouncesVoiceAndLoginIsReported() throws Exception {
		// A reply on product role 10001 carries the card as JSON, and the fetch saves it as one
		// unread product for user 1001 and broker 301.
		queueReply("10001", 0, "{\"url\":\"http://product.broker.example/p/details.aspx?id=P00003\",\"title\":{\"content\":"
				+ "\"新品\",\"url\":\"\"},\"pic\":{\"content\":\"\",\"url\":\"\"},\"text\":{\"content\":\"说明\",\"url\":\"\"},\"mix\":[]}");
		queueReply("8", 1, "chat_reply.amr");
		// Reporting the login sends UpdateLoginStatus.ashx with status 1.
		LoginManager.getInstance().updateLoginStatus(app, true);
		MessageFetcher.getInstance(app).requestActiveMessages();

		waitFor(() -> new ProductDao(app).countUnreadByBroker("1001", "301") == 1);
		assertEquals("1", received("/ybs/androidclient/UpdateLoginStatus.ashx").param("status"));
		// the voice message is fetched by whichever screen is listening (DrE, Chat)
		assertEquals(1, broadcasts("STARTLOADANDVIEWIT"));
	}
}
