/*
 * Tests sign-in, the account centre, sign-out, re-login after notLogin, the update offer and the
 * registration and phone-binding web pages against the stub server. Before each test, the stub is
 * reset, MessagePoller stopped and LoginManager released. Answers arrive on other threads, so
 * waitFor idles the main looper until a condition holds. logIn fills and submits the form without
 * waiting, while signedIn fills app.userInfo from a stub user row with no server call. submit and
 * runAnswer act out the web pages: posting a form, then calling the android.autoLogin bridge with
 * the answer's arguments.
 */
package com.stock.ui.accountset;

import static com.stock.ui.kaihu.KaihuTesting.callBridge;
import static com.stock.ui.kaihu.KaihuTesting.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.SplashPage;
import com.stock.activity.TabHomeActivity;
import com.stock.data.UserInfo;
import com.stock.ui.zixun.InfoWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, the account centre, log out, re-login after notLogin, the update check and About. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
		// as in a new process: no message poller or login status left by an earlier test's home
		com.syvania.engine.messaging.MessagePoller.getInstance().stop();
		com.syvania.LoginManager.release();
	}

	/** Lets the main looper run until cond holds (the answers arrive on other threads). */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The deadline is 15000 ms. Each round, idle() runs queued main-thread tasks and the 20 ms
		// sleep lets worker threads move on; fail throws on timeout.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Builds a fresh LoginActivity on each call. The click starts the request unless the form's
	 * check refuses it; the page is returned at once.
	 */
	private LoginActivity logIn(String user, String password) {
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.userName)).setText(user);
		((EditText) page.findViewById(R.id.pwd)).setText(password);
		page.findViewById(R.id.login).performClick();
		return page;
	}

	/**
	 * Pops from the activity's own queue of started activities.
	 */
	private String next(Activity page) {
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Replaces app.userInfo with one built from the stub row (userId parsed as a long, token,
	 * usertype). Only memory changes, not the preferences. The row is returned so callers can
	 * check its token later.
	 */
	private Map<String, String> signedIn(String name) {
		Map<String, String> user = StubServer.find("users", "username", name);
		app.userInfo = new UserInfo();
		app.userInfo.setUserId(Long.parseLong(user.get("userId")));
		app.userInfo.setUsername(name);
		app.userInfo.setTokenValue(user.get("token"));
		app.userInfo.setUsertype(user.get("usertype"));
		return user;
	}

	@Test
	public void logInOpensHomeAndTheUserIsBackAtTheNextStart() throws Exception {
		LoginActivity page = logIn("demo", "demo123");
		waitFor(page::isFinishing);
		assertEquals(TabHomeActivity.class.getName(), next(page));
		// the answer comes on the request's own thread: the login status is still sent from there
		waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.path.contains("UpdateLoginStatus")));

		// Clearing userInfo and re-running onCreate proves the login was saved: the user comes
		// back from storage.
		app.userInfo = null;
		app.onCreate();
		assertEquals("demo", app.userInfo.getUsername());
		assertEquals(StubServer.find("users", "username", "demo").get("token"), app.userInfo.getTokenValue());
		AccountSetting centre = Robolectric.buildActivity(AccountSetting.class).setup().get();
		assertEquals("demo", ((TextView) centre.findViewById(R.id.current_account)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyNameIsRefused() throws Exception {
		LoginActivity page = logIn("demo", "wrong");
		// The toast shows the server's text. The page stays open and no user id is set.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(0, app.userInfo.getUserId());

		// An empty name sets an error on the field and starts nothing. loginmobile is still
		// requested only once, so this attempt never reached the server.
		page = logIn("", "demo123");
		assertEquals("请输入账号", ((EditText) page.findViewById(R.id.userName)).getError().toString());
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(1, StubServer.requests().stream().filter(r -> r.path.contains("loginmobile")).count());
	}

	@Test
	public void aLoginAnswerThatCannotBeReadLogsNobodyIn() throws Exception {
		// The route returns an array that is never closed, so the answer cannot be read.
		StubServer.route("reg.broker.example", "/ryhsso/loginmobile.aspx", req -> StubServer.text("[{\"userId\":\"1001\"}"));
		LoginActivity page = logIn("demo", "demo123");
		// the answer is over once the progress closes: a refusal, not a finished page
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(page.isFinishing());
		assertEquals(0, app.userInfo.getUserId());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aPasswordWithUrlCharactersLogsIn() throws Exception {
		// The stub user's password is changed to one containing &, + and #, and logging in with it
		// must still succeed.
		StubServer.find("users", "username", "demo").put("password", "de&mo+1#");
		LoginActivity page = logIn("demo", "de&mo+1#");
		waitFor(page::isFinishing);
		assertEquals(TabHomeActivity.class.getName(), next(page));
	}

	@Test
	public void theWebSubPagesOpenWithTheirUrls() {
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// forget_pass opens the web activity with a fixed ForgotPassword URL.
		page.findViewById(R.id.forget_pass).performClick();
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://reg.broker.example/userreg/android/ForgotPassword.aspx", web.getStringExtra("url"));

		// A signed-in user is needed for AccountSetting. Its feedback URL ends with an empty
		// ryhclienttoken=, and the token travels in the separate "token" extra.
		signedIn("demo");
		AccountSetting centre = Robolectric.buildActivity(AccountSetting.class).setup().get();
		centre.findViewById(R.id.suggestion_layout).performClick();
		web = shadowOf(centre).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/ybs/androidclient/Feedback.aspx?ryhclienttoken="));
		assertEquals(app.userInfo.getTokenValue(), web.getStringExtra("token"));
	}

	@Test
	public void logOutEndsTheSessionAndReturnsToTheTouristPage() throws Exception {
		Map<String, String> user = signedIn("demo");
		AccountSetting centre = Robolectric.buildActivity(AccountSetting.class).setup().get();
		// Logging out finishes the centre and opens the tourist page. The stub no longer knows the
		// token, and the stored userId and username are reset to 0 and "".
		centre.findViewById(R.id.exit_layout).performClick();
		waitFor(centre::isFinishing);
		assertEquals(AccountSettingNotLogin.class.getName(), next(centre));
		assertNull(StubServer.userByToken(user.get("token")));
		SharedPreferences prefs = app.getSharedPreferences("UserInfo", 0);
		assertEquals(0, prefs.getLong("userId", -1));
		assertEquals("", prefs.getString("username", null));
	}

	@Test
	public void aNotLoginAnswerAsksTheUserToLogInAgain() throws Exception {
		signedIn("demo");
		// The token is made invalid both in memory and in the preferences, so home's requests get
		// the notLogin answer.
		app.userInfo.setTokenValue("expired-token");
		app.getSharedPreferences("UserInfo", 0).edit().putString("token", "expired-token").commit();
		Robolectric.buildActivity(TabHomeActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您的账号信息有误，请重新登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Confirming opens LoginActivity and clears the user. A null token pref means the key was
		// removed, not just emptied.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, app.userInfo.getUserId());
		assertNull(app.getSharedPreferences("UserInfo", 0).getString("token", null));
	}

	@Test
	public void aNewerVersionIsOfferedAtTheStartInTheAccountCentreAndInAbout() throws Exception {
		// The stub advertises version 2 ("2.0") with a NewFunc text. Home offers the upgrade, and
		// confirming opens AboutUsActivity.
		StubServer.props("version").setProperty("VersionCode", "2");
		StubServer.props("version").setProperty("Version", "2.0");
		StubServer.props("version").setProperty("NewFunc", "自选股同步");
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "检测到新版本，是否升级？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AboutUsActivity.class.getName(), next(home));

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The button label is built around the version name "2.0", and the function field shows
		// NewFunc.
		assertEquals("升级到2.0版本", ((TextView) about.findViewById(R.id.isNew)).getText().toString());
		assertEquals("自选股同步", ((TextView) about.findViewById(R.id.function)).getText().toString());

		AccountSettingNotLogin centre = Robolectric.buildActivity(AccountSettingNotLogin.class).setup().get();
		// The tourist centre shows update_icon once it learns of the newer version.
		waitFor(() -> centre.findViewById(R.id.update_icon).getVisibility() == View.VISIBLE);
	}
	/** What a user-page's form does: posts to the page's own address; the answer is the next page. */
	private static String submit(String url, String form) throws Exception {
		// setDoOutput makes the request a POST; the body is sent as UTF-8 and the answer is read
		// whole as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Opens the web page the intent names and runs the answer's call of the bridge, as the page would. */
	private static InfoWebViewActivity runAnswer(Intent web, String answer) throws Exception {
		// The web view must have loaded the intent's URL. The regex then takes the quoted
		// arguments from the first android.autoLogin('...'); call, and splitting on "','" gives
		// them as strings. For example, '1003','tok1003',...,'newbie' becomes six strings with
		// "1003" first.
		InfoWebViewActivity page = Robolectric.buildActivity(InfoWebViewActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), lastUrl((WebView) page.findViewById(R.id.info_webview)));
		Matcher call = Pattern.compile("android\\.autoLogin\\('(.*)'\\);").matcher(answer);
		assertTrue(answer, call.find());
		callBridge((WebView) page.findViewById(R.id.info_webview), "autoLogin", (Object[]) call.group(1).split("','"));
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	@Test
	public void theRegistrationPageSignsInTheUserItHandsToTheApp() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		// register opens Registration.aspx with a query string.
		assertTrue(web.getStringExtra("url").startsWith("https://reg.example/userreg/android/Registration.aspx?"));

		// the page's answer once the user has registered on it
		InfoWebViewActivity page = runAnswer(web, "android.autoLogin('1003','tok1003','13900000003','frontuser','2','newbie');");
		assertEquals("注册成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("newbie", app.userInfo.getUsername());
		assertEquals(1003, app.userInfo.getUserId());
		SharedPreferences prefs = app.getSharedPreferences("UserInfo", 0);
		assertEquals("tok1003", prefs.getString("token", null));
		assertEquals("13900000003", prefs.getString("mobile", null));
		// Confirming the success dialog finishes the web page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void bindingThePhoneEndsTheRedirectToVerifyPhone() throws Exception {
		LoginActivity login = logIn("trader", "trade456");
		// peek waits without popping, so the next line still gets the intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent web = shadowOf(login).getNextStartedActivity();
		String url = web.getStringExtra("url");
		assertEquals("https://reg.broker.example/userReg/android/VerifyPhone.aspx?ryhclienttoken="
				+ StubServer.find("users", "username", "trader").get("token"), url);

		// The form posts the mobile to the page's own URL, and the answer's autoLogin call stores
		// it.
		runAnswer(web, submit(url, "mobile=13900000002"));
		assertEquals("13900000002", app.getSharedPreferences("UserInfo", 0).getString("mobile", null));
		// the next start (not the first use) goes home instead of the phone page
		app.getSharedPreferences("UserInfo", 0).edit().putBoolean("firstUse_120", false).commit();
		app.onCreate();
		Robolectric.buildActivity(SplashPage.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With the mobile now stored, the splash page goes home, unlike the phone redirect seen
		// for a user without one.
		assertEquals(TabHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
