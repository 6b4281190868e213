package com.stock.ui.kaihu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.UserInfo;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The stand-in server and a signed-in user for the news and account-opening tests. */
public abstract class KaihuTesting {

	protected final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();
	protected Map<String, String> user;

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user = StubServer.find("users", "username", "demo");
		app.userInfo = new UserInfo();
		app.userInfo.setUserId(Long.parseLong(user.get("userId")));
		app.userInfo.setUsername("demo");
		app.userInfo.setUsertype(user.get("usertype"));
		app.userInfo.setTokenValue(user.get("token"));
	}

	/** Runs the main looper until the condition holds; answers arrive on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call())
					return;
			} catch (RuntimeException notYet) {
				// not there yet
			}
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The last request the stand-in received on a path ending in name, or null. */
	public static StubServer.Request received(String name) {
		StubServer.Request last = null;
		for (StubServer.Request r : StubServer.requests())
			if (r.path.endsWith(name))
				last = r;
		return last;
	}

	public static String lastUrl(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Calls a method of the page bridge "android" the way a page's script does. */
	public static void callBridge(WebView webView, String method, Object... args) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				if (m.getAnnotation(android.webkit.JavascriptInterface.class) == null)
					fail(method + " is not callable by the page");
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		fail("no bridge method " + method);
	}
}
