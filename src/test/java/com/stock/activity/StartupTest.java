/*
 * Robolectric tests of the start sequence: the splash page, the first-use guide, home with its
 * tabs, and the exit question. splashLeadsTo runs the splash page, advances the main looper one
 * second and returns the next activity the application was asked to start. The tests compare that
 * activity's class or its extras. Tests that seed the "UserInfo" preferences call app.onCreate()
 * afterwards, so the application re-reads them before the splash page runs.
 */
package com.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.ui.accountset.AccountSettingNotLogin;
import com.stock.ui.exclusive.ExclusiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash, first-use guide, home with its tabs, and the exit question. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Cast so the tests can read userInfo. shadowOf(app) gives the queue of activities started
	 * anywhere in the application.
	 */
	private final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume. idleFor then runs main-looper tasks due within one
	 * simulated second. getNextStartedActivity pops from the queue, so each call returns the next
	 * start, and a caller dereferencing the result fails if nothing was started.
	 */
	private Intent splashLeadsTo() {
		Robolectric.buildActivity(SplashPage.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideAndItsButtonLeadsHomeAsATourist() {
		// A fresh test environment has empty preferences, so the first start opens Guide.
		assertEquals(Guide.class.getName(), splashLeadsTo().getComponent().getClassName());
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		((ViewPager) guide.findViewById(R.id.viewPager_guide)).setCurrentItem(3);
		// The button is clicked after the pager is moved to index 3, the fourth page.
		guide.findViewById(R.id.use_immediately).performClick();
		assertEquals(TabHomeActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// Mode 0 is MODE_PRIVATE. The default "" means an empty result shows the id was never
		// written.
		String touristId = app.getSharedPreferences("UserInfo", 0).getString("touristId", "");
		assertFalse(touristId.isEmpty());
		// The stored id must equal the one held in memory.
		assertEquals(touristId, app.userInfo.getTouristId());
	}

	@Test
	public void secondStartGoesStraightHome() {
		// The first run consumes the first-use start. The second run is asserted to go home, so
		// the first run must have ended the first-use state.
		splashLeadsTo();
		assertEquals(TabHomeActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
	}

	@Test
	public void loggedInUserWithoutMobileIsSentToBindAPhone() {
		// firstUse_120 false skips the guide. The user id 7 and token tok7 are stored without any
		// mobile.
		app.getSharedPreferences("UserInfo", 0).edit().putBoolean("firstUse_120", false)
				.putLong("userId", 7).putString("token", "tok7").commit();
		// Re-runs application start-up so the seeded preferences are loaded into userInfo.
		app.onCreate();
		Intent next = splashLeadsTo();
		// The phone-binding page is reached through the "url" extra, which carries the token tok7
		// as its query.
		assertTrue(next.getStringExtra("url").endsWith("VerifyPhone.aspx?ryhclienttoken=tok7"));
	}

	@Test
	public void homeShowsTheServiceCentreTabAndTheTabButtons() {
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		TabHost tabs = home.getTabHost();
		// Tag "1" is current at start, and its content intent targets ExclusiveActivity.
		assertEquals("1", tabs.getCurrentTabTag());
		assertEquals(ExclusiveActivity.class.getName(),
				shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3,
				R.id.radio_button4 };
		for (int id : buttons)
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		// radio_button0 goes with tag "1", and clicking radio_button1 switches to tag "2".
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button0)).isChecked());
		((RadioButton) home.findViewById(R.id.radio_button1)).performClick();
		assertEquals("2", tabs.getCurrentTabTag());

		// "more": the quick-action menu; its fourth item opens the tourist's account centre
		home.findViewById(R.id.radio_button4).performClick();
		// This is the popup just shown by the click on radio_button4.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.gdi_grid);
		// The menu holds four items, and position 3 is the fourth one. With no user signed in, it
		// opens AccountSettingNotLogin.
		assertEquals(4, items.getAdapter().getCount());
		shadowOf(items).performItemClick(3);
		assertEquals(AccountSettingNotLogin.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnHomeAsksBeforeExiting() {
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		// the back key reaches the home through its tab's screen: parent.finishFromChild -> finish()
		home.finishFromChild(home.getCurrentActivity());
		// finish() is intercepted: the activity keeps running and a dialog is shown instead.
		assertFalse(home.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出示例通?", shadowOf(dialog).getMessage().toString());
		// Confirming posts work to the main looper; idle() runs it, after which the activity is
		// finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
