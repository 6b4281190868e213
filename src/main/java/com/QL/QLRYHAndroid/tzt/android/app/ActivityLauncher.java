package com.QL.QLRYHAndroid.tzt.android.app;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.jybase.*;

/**
 * The embedded client's screens: the registry of open activities, the intent factory from a
 * function code (or a menu item / menu page of the settings asset) to its screen, and the dialog,
 * progress and toast helpers that the links call without an activity at hand.
 */
public class ActivityLauncher {
	/** The host's callback (set by NotifyHandler.handleNotify). */
	public static NotifyCallback callback;
	/** The host activity that opened the client (set by NotifyHandler.handleNotify). */
	public static Activity activity;
	/** Set by the 3400 message: the client was opened as the quote home. */
	public static boolean returnMode = false;

	private static ActivityLauncher instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	private static final HashMap<Integer, Class<?>> screens = new HashMap<Integer, Class<?>>();
	/** The menu item tapped last: its code and label, the title of the screen its answer opens. */
	private static int menuCode;
	private static String menuLabel;

	// Function code → screen: each screen's own default kind and the kinds its code and the
	// dispatcher's cases handle.
	static {
		map(tztActivityRoot.class, 3400);
		map(tztActivityTrend.class, 3401, 3438);
		map(tztActivityTech.class, 3402);
		map(tztActivityTechHor.class, 3447);
		map(tztActivityPrice.class, 3418, 3419);
		map(tztActivityReportTable.class, 3404, 3406, 3407, 1741, 1742, 1743, 1744, 1745, 1746, 1747,
				1748, 1749, 1750, 1751, 1752);
		map(tztActivityQueryStock.class, 3408);
		map(tztActivityReportListNew.class, 1511, 3410, 3411, 3429, 3430, 3431, 3453, 3462);
		map(tztShowInfoWebView.class, 1506, 1507, 1508, 1512);
		map(tztActivityShowLog.class, 3595);
		map(tztActivityAbout.class, 3433);
		map(tztActivityServerPart.class, 3437);
		map(tztActivityServiceSZ.class, 3436);
		map(tztActivityInfoList.class, 1503, 3403, 3412, 3591);
		map(tztActivityInfoContent.class, 3593);
		map(tztActivityUser.class, 3592); // 3592: the settings screen's 增删 (tztActivityWebServiceSZ)
		map(tztActivityUserAddDialog.class, 3589);
		map(tztActivityWebServiceSZ.class, 3587, 3590); // 3587: the dispatcher opens it as its own screen (3590's case closes screens)
		map(tztActivityLogin.class, 3201);
		map(tztActivityjylogin.class, 3801);
		map(tztActivityTokenStatus.class, 4351);
		map(tztActivityCustomerBackData.class, 4352);
		map(tztActivityCustomerAddData.class, 4354);
		map(TztJyActivityBuySell.class, 3803, 3804, 3813, 4301, 4302, 4303, 4304, 4305, 4306);
		map(TztJYActivityYZZZ.class, 3808, 3809, 3811);
		map(tztActivityJyUserpwd.class, 3446, 3807, 3831, 3832, 3833);
		map(TztJYActivityJJSS.class, 3834, 4001, 4002, 4003, 4004, 4005, 4006, 4051, 4052, 4053);
		map(tztActivityjyQuery.class, 3805, 3810, 3821, 3822, 3823, 3824, 3825, 3835, 3837, 4007, 4008,
				4009, 4011, 4012, 4013, 4015, 4016, 4018, 4022, 4057, 4058, 4061, 4063, 4064, 4065, 4307, 4308, 4309);
		map(tztActivityjyQuery.class, 3826, 3827, 3828, 3829, 4010, 4020, 4060, 4070); // dated: openPage asks the dates first
		map(tztActivityjyDetail.class, 3399);
		map(TztJYActivityAddAccount.class, 4019);
		map(TztJYActivityUserInfo.class, 3836);
		map(TztJYActivityZJNZ.class, 3445);
		map(tztActivitySanbanhq.class, 4310);
		map(TztJyRzrqActivityBuySell.class, 4371, 4372, 4373, 4374, 4375, 4376, 4378);
		map(TztJyRzrqActivityZjToMoney.class, 4377);
		map(TztJyRzrqActivityTouPiao.class, 4380);
		map(TztJyRzrqActivityYZZZ.class, 4381, 4382);
		map(TztJyRzrqActivityUserpwd.class, 4384);
		map(TztJyRzrqActivityDBTrafser.class, 4399);
		map(TztJyRzrqActivityJyLogin.class, 4401);
		map(TztJyRzrqActivityQueryDetail.class, 4402);
		map(TztJyRzrqActivityQuery.class, 4379, 4383, 4385, 4386, 4387, 4388, 4389, 4393, 4394, 4395,
				4396, 4397, 4398, 4390, 4391, 4392);
	}

	private static void map(Class<?> screen, int... codes) {
		for (int code : codes)
			screens.put(code, screen);
	}

	public static ActivityLauncher getInstance() {
		if (instance == null)
			instance = new ActivityLauncher();
		return instance;
	}

	public void addActivity(Activity a) {
		if (a != null && !activities.contains(a))
			activities.add(a);
	}

	public void removeActivity(Activity a) {
		activities.remove(a);
	}

	public Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public Activity getPreviousActivity() {
		return activities.size() < 2 ? null : activities.get(activities.size() - 2);
	}

	public int getActivityCount() {
		return activities.size();
	}

	/** Starts the intent from the top screen, or from the host activity when none is open. */
	public void launch(Intent intent) {
		if (intent == null)
			return;
		Activity from = getTopActivity();
		if (from == null)
			from = activity;
		if (from != null)
			from.startActivity(intent);
	}

	private static Context context() {
		Activity a = getInstance().getTopActivity();
		if (a != null)
			return a;
		return activity;
	}

	/** The intent for a function code's screen, with the code as tztActivityKind; null for a code with no screen. */
	public static Intent createIntent(int code, String url) {
		Class<?> screen = screens.get(code);
		if (code == 3201 && AppConfig.commLoginEnabled)
			screen = tztActivityCommLogin.class; // the setting tztcommlogin=1: the mobile and check-key login
		if (screen == null)
			return null;
		if ((url == null || url.length() == 0) && code == menuCode)
			url = menuLabel;
		Intent intent = new Intent();
		intent.setClassName(getAppPackageName(), screen.getName());
		intent.putExtra("tztActivityKind", code);
		if (url != null && url.length() > 0)
			intent.putExtra("tztTitle", url);
		if (code >= 4301 && code <= 4306) // third board: 意向, 定价, 确认 buy (4301-4303) and sell (4304-4306)
			intent.putExtra("TradeType", "SANBAN").putExtra("PRICETYPE", (code - 4301) % 3);
		return intent;
	}

	/**
	 * The intent for a menu item of the settings asset: its setting is "label|code|..." where code
	 * is a function code or the name of another menu page. A function code goes through the
	 * dispatcher, with its login gates, and gives no intent; its payload is the item's third field
	 * (e.g. the ranking's market) or else its label.
	 */
	public static Intent createIntent(String item) {
		String[] fields = AppConfig.split(AppConfig.getSetting(item), "|");
		if (fields == null || fields.length < 2)
			return null;
		int code = AppConfig.parseIntOrDefault(fields[1], -1);
		if (code > 0) {
			menuCode = code;
			menuLabel = fields[0];
			Object payload = fields.length > 2 && fields[2].length() > 0 ? fields[2] : fields[0];
			if (code == 3445) // 资金内转's case takes the current stock, which it keeps
				payload = ConnectionManager.config;
			MessageDispatcher.postMessage(code, payload, 0);
			return null;
		}
		Intent intent = createIntentByName(fields[1]);
		if (intent != null)
			intent.putExtra("tztTitle", fields[0]);
		return intent;
	}

	/** The intent for a menu page of the settings asset ("cols|rows|textMode|item|item..."), shown as a grid. */
	public static Intent createIntentByName(String page) {
		Intent intent = createIntent(3400, "");
		if (intent != null)
			intent.putExtra("tztNineCell", page);
		return intent;
	}

	/** Opens a dated query page in the date picker screen, which takes the page from the display state. */
	public static void openPage(Activity from, JyRequestHandler page) {
		Intent intent = createIntent(page.funcNo, "");
		if (intent != null && from != null)
			from.startActivity(intent.setClassName(getAppPackageName(), tztActivityJySelectDateWhite.class.getName()));
	}

	/** Finishes the top screen and drops it from the registry at once. */
	public static void finishTop() {
		Activity a = getInstance().getTopActivity();
		if (a != null) {
			getInstance().removeActivity(a);
			a.finish();
		}
	}

	/** Closes every screen of the client. */
	public static void runAction(Object sender, Object data, ActionType action) {
		while (getInstance().getTopActivity() != null)
			finishTop();
	}

	public static void setReturnMode(boolean on) {
		returnMode = on;
	}

	public static String getAppPackageName() {
		Context c = context();
		return c != null ? c.getPackageName() : "com.QL.QLRYHAndroid";
	}

	public static DisplayMetrics getDisplayMetrics() {
		Context c = context();
		return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	private static void onUi(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** A dialog on the given (or top) screen: type 1 OK only, 2 OK and cancel; the action goes to its onDialogAction. */
	public static void showActionDialog(Activity a, final String text, final int type, final ActionType action) {
		final Activity target = a != null ? a : getInstance().getTopActivity();
		if (target instanceof tztActivityBaseDialog) {
			onUi(new Runnable() {
				public void run() {
					((tztActivityBaseDialog) target).postMessage(text, type, action);
				}
			});
		}
	}

	public static void showMessage(String text) {
		showActionDialog(null, text, 1, ActionType.TActionNone);
	}

	/** The progress dialog on the given (or top) screen. */
	public static void showStatus(Activity a, final String text, ActionType action) {
		final Activity target = a != null ? a : getInstance().getTopActivity();
		if (target instanceof tztActivityBaseDialog) {
			onUi(new Runnable() {
				public void run() {
					((tztActivityBaseDialog) target).showWaitMessage(text);
				}
			});
		}
	}

	public static void showWaiting() {
		showStatus(null, null, ActionType.TActionNone);
	}

	public static void closeProgress(Activity a) {
		final Activity target = a != null ? a : getInstance().getTopActivity();
		if (target instanceof tztActivityBaseDialog) {
			onUi(new Runnable() {
				public void run() {
					((tztActivityBaseDialog) target).stopProgress();
				}
			});
		}
	}

	public static void showToast(final String text) {
		final Context c = context();
		if (c == null)
			return;
		onUi(new Runnable() {
			public void run() {
				Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
