/*
 * Checks that a pushed notification broadcast posts one status-bar notification whose tap intent
 * depends on the uri extra: a role id or a JSON target opens TabHomeActivity, and an http or https
 * address opens InfoWebViewActivity with that url.
 */
package com.syvania.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.stock.activity.TabHomeActivity;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.syvania.ChatTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** A pushed notification: shown in the status bar; a tap leads to the messages tab or the web page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest extends ChatTesting {

	/**
	 * Sends the show-notification broadcast to this app only, with a fixed id, title and message
	 * and the given uri, then returns the single notification posted.
	 */
	private Notification push(String uri) {
		app.sendBroadcast(new Intent("org.androidpn.client.SHOW_NOTIFICATION").setPackage(app.getPackageName())
				.putExtra("notification_id", "n1").putExtra("notification_title", "示例应用")
				.putExtra("notification_message", "您有新的留言").putExtra("notification_uri", uri));
		// Robolectric delivers the broadcast on the main looper, so the looper must be idled
		// before the notification manager is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager manager = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, manager.size());
		return manager.getAllNotifications().get(0);
	}

	@Test
	public void roleMessageLeadsToTheMessagesTab() {
		Notification shown = push("8");
		assertEquals("您有新的留言", shown.tickerText.toString());
		// The shadow of the content PendingIntent gives back the Intent it wraps, which is what a
		// tap would start.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TabHomeActivity.class.getName(), tap.getComponent().getClassName());
		// The default 0 makes the check fail if the tab index extra is missing; 3 is the index the
		// receiver must set for a role message.
		assertEquals(3, tap.getIntExtra("ybsIndex", 0));
		assertEquals("8", tap.getStringExtra("RoleID"));
	}

	@Test
	public void aMessageWhoseUriIsATargetIsShownAndLeadsToTheMessagesTab() {
		Notification shown = push("{\"target\":\"com.syvania.activity.Chat\"}");
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TabHomeActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void webMessageLeadsToThePage() {
		Notification shown = push("http://news.example/a.html");
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(InfoWebViewActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://news.example/a.html", tap.getStringExtra("url"));
	}

	@Test
	public void secureWebMessageLeadsToThePage() {
		Notification shown = push("https://news.example/a.html");
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(InfoWebViewActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://news.example/a.html", tap.getStringExtra("url"));
	}
}
