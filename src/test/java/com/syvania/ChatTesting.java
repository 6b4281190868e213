package com.syvania;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.os.Environment;
import android.os.Looper;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.UserInfo;
import com.stock.db.MessageDbHelper;
import com.stock.location.LocationUploader;
import com.syvania.engine.messaging.MessagePoller;
import com.syvania.engine.messaging.MessageSender;
import com.syvania.models.Quotations;
import com.syvania.notification.MessageFetcher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The stand-in server, a signed-in user (demo) and their broker list, for the message tests. */
public abstract class ChatTesting {

	protected final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		freshProcess();
		signIn("demo");
	}

	/**
	 * Robolectric keeps the app's static singletons from test to test, bound to an earlier test's
	 * application object: drop them, as a new process would start without them.
	 */
	private static void freshProcess() {
		QLRYHAndroidApp.currentActivity = null;
		Object[] statics = {LocationUploader.class, "instance", MessageFetcher.class, "instance",
				MessageDbHelper.class, "instance", MessagePoller.class, "db"};
		for (int i = 0; i < statics.length; i += 2) {
			try {
				Field f = ((Class<?>) statics[i]).getDeclaredField((String) statics[i + 1]);
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	@After
	public void stopThreads() {
		MessagePoller.getInstance().stop();
		MessageSender.getInstance().clearQueue();
	}

	protected void signIn(String name) {
		Map<String, String> user = StubServer.find("users", "username", name);
		app.userInfo = new UserInfo();
		app.userInfo.setUserId(Long.parseLong(user.get("userId")));
		app.userInfo.setUsername(name);
		app.userInfo.setTokenValue(user.get("token"));
		app.clearQuotations();
		for (Map<String, String> b : StubServer.table("chat_brokers")) {
			if (b.get("userId").equals(user.get("userId"))) {
				Quotations q = new Quotations();
				q.BrokerID = b.get("BrokerID");
				q.BrokerName = b.get("BrokerName");
				q.BrokerType = b.get("BrokerType");
				q.RoleID = b.get("RoleID");
				q.RoleName = b.get("RoleName");
				app.addQuotation(q);
			}
		}
	}

	/** A reply the stand-in's next poll delivers. */
	protected static void queueReply(String roleId, int contentType, String content) {
		StubServer.table("chat_replies").add(Map.of("userId", "1001", "RoleID", roleId, "ContentType",
				String.valueOf(contentType), "Content", content));
	}

	/** The last request the stand-in received on this path, or null. */
	protected static StubServer.Request received(String path) {
		StubServer.Request last = null;
		for (StubServer.Request r : StubServer.requests()) {
			if (r.path.equalsIgnoreCase(path)) {
				last = r;
			}
		}
		return last;
	}

	/** Lets the main looper run until cond holds (answers arrive on other threads). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
