/*
 * Opens the account pages from the customer login view after a network check. With a connected
 * Wi-Fi network set, a tap on kaihu fetches a test image from StubServer. When the image arrives,
 * KaihuWebViewActivity starts with the user's token in its address; with the server stopped, an
 * advice alert shows instead and nothing starts.
 */
package com.stock.ui.kaihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.QL.QLRYHAndroid.R;
import com.stock.ui.exclusive.CustomerLoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The network test before account opening: the test image within 2 s opens the pages, else the "network poor" advice. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestTest extends KaihuTesting {

	private Activity host;

	/**
	 * A connected Wi-Fi network is set first, so the tap goes on to fetch the test image.
	 */
	private void tapOpenAccount() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity hosts CustomerLoginView, so started activities are read from that host.
		CustomerLoginView view = new CustomerLoginView(host, null);
		view.findViewById(R.id.kaihu).performClick();
	}

	@Test
	public void imageInTimeOpensTheOpeningPages() throws Exception {
		tapOpenAccount();
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent kaihu = shadowOf(host).getNextStartedActivity();
		assertEquals(KaihuWebViewActivity.class.getName(), kaihu.getComponent().getClassName());
		assertTrue(kaihu.getStringExtra("url").startsWith("https://reg.broker.example/open/android/m_introduce.aspx?ryhclienttoken=" + user.get("token")));
	}

	@Test
	public void noImageShowsTheAdvice() throws Exception {
		// Stopping the server means the test image never arrives.
		StubServer.stop();
		tapOpenAccount();
		// Until an alert exists, this condition throws, and KaihuTesting's waitFor treats the
		// RuntimeException as not yet done.
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("当前网络环境差"));
		assertEquals(null, shadowOf(host).peekNextStartedActivity());
	}
}
