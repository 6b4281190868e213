package com.stock.ui.stocklist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Steps the quote and search tests share: the stand-in server, the chart threads, waiting for answers. */
public class QuoteTesting {

	/** Starts the stand-in with its data as shipped; returns the app. */
	public static QLRYHAndroidApp startServer() {
		StubServer.start();
		StubServer.reset();
		return (QLRYHAndroidApp) RuntimeEnvironment.getApplication();
	}

	/** The chart request threads, as the home screen starts them. */
	public static void startChartThreads(QLRYHAndroidApp app) {
		app.autoRefresh = true;
		app.kLineHolder = new CommandSenderThread(null, app);
		app.kLineHolder.start();
		app.minLineHolder = new CommandSenderThread(null, app);
		app.minLineHolder.start();
	}

	/** Runs the main looper until the condition holds; answers arrive on other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		com.stock.ui.kaihu.KaihuTesting.waitFor(condition);
	}

	/** The requests the stand-in received for paths ending in name. */
	public static List<StubServer.Request> requests(String name) {
		List<StubServer.Request> found = new ArrayList<StubServer.Request>();
		for (StubServer.Request r : StubServer.requests())
			if (r.path.endsWith(name))
				found.add(r);
		return found;
	}

	public static StubServer.Request lastRequest(String name) {
		List<StubServer.Request> found = requests(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}
}
