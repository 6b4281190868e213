package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The trade menu as a user reaches it: the home's 交易 (key=3817) opens it, items are tapped by their labels, and the trade login is filled in when an item asks for it. */
final class TradeMenu {
	static final String account = "10010001", password = "111111";

	/** Opens the trade menu page (tzttrade_havekaihu) from a host screen, as the home screen's 交易 does. */
	static tztActivityRoot open() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NotifyHandler.handleNotify("key=3817\r\nFundAccountState=1\r\nMobileCode=13800000001\r\n",
				ActivityLauncher.callback != null ? ActivityLauncher.callback : new NotifyHandler(), host);
		AppConfig.onResume(); // the links, as when the host screen resumes
		return next(tztActivityRoot.class);
	}

	/** Home → 更多 → 交易 while signed out: the app's login (LoginActivity) as demo, then the trade menu (3817) that it asks for. */
	static tztActivityRoot home() throws Exception {
		stubserver.StubServer.start();
		stubserver.StubServer.reset();
		com.QL.QLRYHAndroid.QLRYHAndroidApp app = (com.QL.QLRYHAndroid.QLRYHAndroidApp) RuntimeEnvironment.getApplication();
		app.userInfo = new com.stock.data.UserInfo(); // signed out
		com.stock.activity.TabHomeActivity home = Robolectric.buildActivity(com.stock.activity.TabHomeActivity.class).setup().get();
		((android.widget.RadioButton) home.findViewById(R.id.radio_button1)).setChecked(true); // the quotes tab (the host keeps no tab activities here)
		home.findViewById(R.id.radio_button4).performClick(); // 更多
		android.widget.PopupWindow more = shadowOf(app).getLatestPopupWindow();
		((android.widget.ListView) more.getContentView().findViewById(R.id.gdi_grid)).performItemClick(null, 1, 1); // 交易
		Activity signIn = Robolectric.buildActivity(com.stock.ui.accountset.LoginActivity.class, started()).setup().get();
		((EditText) signIn.findViewById(R.id.userName)).setText("demo");
		((EditText) signIn.findViewById(R.id.pwd)).setText("demo123");
		signIn.findViewById(R.id.login).performClick();
		return next(tztActivityRoot.class);
	}

	/** The menu page that the items with these labels open one after another. */
	static tztActivityRoot page(String... labels) throws Exception {
		tztActivityRoot page = open();
		for (String label : labels) {
			item(page, label);
			page = next(tztActivityRoot.class);
		}
		return page;
	}

	/** Taps the menu items with these labels, each on the page the one before opened; returns the screen the last one opens, past the trade login. */
	static <T extends Activity> T tap(Class<T> screen, String... labels) throws Exception {
		item(page(java.util.Arrays.copyOf(labels, labels.length - 1)), labels[labels.length - 1]);
		return next(screen);
	}

	/** Taps the item with this label on a menu page. */
	static void item(Activity page, String label) {
		GridView grid = (GridView) page.findViewById(R.id.tztgridview);
		String shown = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String text = (String) ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText");
			shown += text + "|";
			if (label.equals(text)) {
				shadowOf(grid).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(label + " is not on the menu: " + shown);
	}

	/** Builds the screen started next, logging in first when the trade login comes instead. */
	static <T extends Activity> T next(Class<T> screen) throws Exception {
		Intent intent = started();
		if (screen != tztActivityjylogin.class && intent.getComponent().getClassName().equals(tztActivityjylogin.class.getName())) {
			assertTrue("the trade login refused " + account, login(intent, password));
			intent = started();
		}
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in on the trade login screen that the intent opens; true when it succeeded (the item that asked for it is then posted again). */
	static boolean login(Intent intent, String password) throws Exception {
		ActivityController<tztActivityjylogin> login = Robolectric.buildActivity(tztActivityjylogin.class, intent).setup();
		((EditText) login.get().findViewById(R.id.tzt_logname_in)).setText(account);
		((EditText) login.get().findViewById(R.id.tzt_pwd_in)).setText(password);
		((EditText) login.get().findViewById(R.id.tzt_safe_sel_yzm_edit))
				.setText(((TextView) login.get().findViewById(R.id.tztaccountyzm)).getText());
		ShadowToast.reset();
		login.get().findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> AppState.hasAllFlags(1L) || TradeLoginTest.toast() != null);
		if (!AppState.hasAllFlags(1L))
			return false;
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		TradeLoginTest.waitFor(() -> login.get().isFinishing() || app.peekNextStartedActivity() != null); // or the reserved message opens
		login.pause().stop().destroy();
		return true;
	}

	/** The intent of the screen started next, from any screen. */
	static Intent started() throws Exception {
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		TradeLoginTest.waitFor(() -> app.peekNextStartedActivity() != null);
		Intent intent = app.getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		return intent;
	}
}
