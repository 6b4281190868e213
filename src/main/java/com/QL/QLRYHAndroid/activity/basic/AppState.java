/*
 * Holds process-wide static state that activities read and write directly: screen and layout
 * sizes, status flags, counters, keypad label tables, activity lists and a shared parameter map.
 * UI feedback goes through messageHandler, which picks an action from message.what. Code 2 shows a
 * toast built from currentActivity, code 1 opens an alert dialog on the activity held by
 * ContextHolder, and any other code passes pendingMessage to showMessage. So currentActivity has
 * to be set before the first code-2 message, and pendingMessage before any other code.
 */
package com.QL.QLRYHAndroid.activity.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.util.ContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AppState {

	public static int screenWidth, screenHeight;
	public static double scaleFactorA = 1.2, scaleFactorB = 0.083,
			scaleFactorC = 0.8058, scaleFactorD = 0.5, scaleFactorE = 0.5814,
			scaleFactorF = 0.3478;

	public static boolean isOnline = true, isSoundOn, isVibrate, isFirstRun,
			isDebug, isNetworkOk, isLoggedIn;

	public static String productCode = "1011";
	public static String platformName = "Android";
	public static String networkSuffix = " WAP";
	public static String channelCode = "0";

	public static String[] resultCodes = new String[4];

	public static String successText = "success", failureText = "failed";

	public static int dataCount;
	public static int defaultIndex;
	public static int selectedIndex;
	public static int currentPage;
	public static int selectedRow;
	public static int loginStep = 1;
	public static int timeoutCode;
	public static int refreshInterval = 1000;
	public static int clickCount;
	public static int maxRetries = 1;
	public static int errorCode;
	public static int lastIndex = -1;
	public static int pollCount;
	public static int errorCount;
	public static int dialogGap;
	public static int retryCount;
	public static int messageCount;

	public static int screenPixelsX = 440;
	public static double densityScale = 0.5;

	public static int fontSizeTiny = 11;
	public static int fontSizeSmall = 18;
	public static int fontSizeMedium = 18;
	public static int fontSizeLarge = 18;

	public static int listItemHeight = 72;
	public static int rowHeight = 40;
	public static int headerHeight = 70;
	public static int toolbarHeight = 55;
	public static int buttonHeight = 75, buttonWidth = 96;

	public static int paddingLeft, paddingRight, paddingTop, paddingBottom;
	public static int marginLeft, marginRight;
	public static int iconSize;
	public static int lineSpacing;

	public static int keypadColumns, keypadRows;
	public static int keyWidth, keyHeight;
	public static int keyGap;
	public static int gridColumns, gridRows;
	public static int cellPadding;
	public static int dialogWidth, dialogHeight, dialogMargin;

	/**
	 * Rows have 10, 9 and 7 keys in keyboard order, so code laying out these keys must use each
	 * row's own length rather than a fixed column count.
	 */
	public static final String[][] letterKeys = {
			{ "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" },
			{ "A", "S", "D", "F", "G", "H", "J", "K", "L" },
			{ "Z", "X", "C", "V", "B", "N", "M" } };

	/**
	 * Five rows of four labels each, read row by row from top to bottom.
	 */
	public static final String[][] numberKeys = {
			{ "600", "1", "2", "3" },
			{ "601", "4", "5", "6" },
			{ "300", "7", "8", "9" },
			{ "000", "00", "0", "删除" },
			{ "abc", "隐藏", "清空", "确定" } };

	public static int tabCount = 2;

	/**
	 * Vector synchronizes each call, so single adds and reads are safe across threads, but a check
	 * followed by a read is not atomic.
	 */
	public static Vector<String> inputHistory = new Vector<String>();
	public static Vector<String> outputHistory = new Vector<String>();

	public static Activity currentActivity = null;

	public static int colorIndex;

	public static Toast toast = null;

	public static String pendingMessage = "";

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first initializes
	 * AppState, so that thread needs a Looper, normally the main thread.
	 */
	public static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 2:
				// The toast is built once and then reused, so later code-2 messages show the same
				// toast tied to whichever activity was current when it was first made.
				if (AppState.toast == null) {
					AppState.toast = Toast.makeText(
							AppState.currentActivity,
							R.string.login_user_account, 0);
				}
				AppState.toast.show();
				break;
			case 1:
				AppState.showEmptyPrompt();
				break;
			default:
				AppState.showMessage(AppState.currentActivity,
						AppState.pendingMessage);
				break;
			}
		}
	};

	public static boolean isAutoLogin = true;
	public static boolean isBusy = false;

	public static List<Activity> activeActivities = new ArrayList<Activity>();
	public static List<Activity> stackedActivities = new ArrayList<Activity>();
	public static List<Activity> pendingActivities = new ArrayList<Activity>();
	public static List<Activity> finishedActivities = new ArrayList<Activity>();

	static AppState instance = null;

	public static Map<String, String> paramMap = new HashMap<String, String>();

	public AppState() {
	}

	public static void showMessage(Activity activity, String message) {

	}

	public static void showEmptyPrompt() {
		// Returns without building a dialog when the held activity is finishing, so no dialog is
		// attached to a window that is being torn down.
		if (ContextHolder.getActivity().isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ContextHolder.getActivity());
		builder.setMessage(R.string.upomp_lthj_validateSafeQuestion_Empty_prompt);

		builder.create().show();
	}

	public static String formatInput(String items, Vector<String> vector,
			boolean isConditional) {
		return null;
	}
}
