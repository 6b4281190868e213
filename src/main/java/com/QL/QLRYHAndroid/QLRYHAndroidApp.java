/*
 * Holds the state the screens share, in static fields and in the fields of the one Application
 * object. onCreate stores itself in instance, measures the screen, opens the message and stock
 * databases, restores the saved user from preferences, counts live activities and registers a
 * location listener that uploads fixes once a user is signed in. The quotation list is guarded by
 * this object's monitor through its synchronized accessors, and updateUnreadMessageCount walks it
 * to total unread messages. Directory getters check the SD card and create only the shared root
 * before returning a subdirectory path.
 */
package com.QL.QLRYHAndroid;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.stock.data.Agent;
import com.stock.data.AppUpdate;
import com.stock.data.P_City;
import com.stock.data.Province;
import com.stock.data.StockData;
import com.stock.data.Trade;
import com.stock.data.UserInfo;
import com.stock.data.Yingyebu;
import com.stock.db.ProductDao;
import com.stock.db.StockDao;
import com.stock.location.LocationUploader;
import com.stock.ui.stocklist.ColorTheme;
import com.stock.ui.stocklist.CommandSenderThread;
import com.stock.ui.stocklist.KLineView;
import com.stock.ui.stocklist.MinLineView;
import com.stock.utils.SdCardNotFoundException;
import com.syvania.MessageDbHelper;
import com.syvania.engine.messaging.MessagePoller;
import com.syvania.models.Quotations;

/**
 * The application: the process-wide state the screens share (the signed-in user, the quote
 * selection, the broker list), the app's directories on the SD card and its background services.
 */
public class QLRYHAndroidApp extends Application {

	/**
	 * Set first thing in onCreate; static callers such as isAppForeground see null before that.
	 */
	public static QLRYHAndroidApp instance;
	public static Activity currentActivity;
	public static int screenWidth;
	public static String appName;
	public static String amrDir;
	public static SQLiteOpenHelper dbHelper;
	public static KLineView kLineView;
	public static MinLineView minLineView;
	/**
	 * Starts as true and only setDevicePushState changes it; it is not saved, so every process
	 * start begins at true again.
	 */
	private static boolean devicePushState = true;

	private static final String ROOT_DIR = "rongyihui";

	public UserInfo userInfo;
	public Trade trade;
	public AppUpdate appUpdate;
	/** Seconds between quote refreshes; -1 turns the refresh off. */
	public int stockRankingRefreshTime = -1;
	public int refreshInterval;
	public boolean foregroundCheckEnabled;
	public Timer timer;
	public Socket socket;
	public CommandSenderThread kLineHolder, minLineHolder;
	public Hashtable stockCache;
	public LocationClient locationClient;
	public List<Quotations> quotations = new ArrayList<Quotations>();
	/**
	 * Total from the last updateUnreadMessageCount; getUnreadCount returns it without recounting,
	 * so it reads 0 until the first count.
	 */
	private int unreadCount;
	/**
	 * Activities created minus activities destroyed, kept by the callbacks registered in onCreate.
	 */
	private int liveActivities;

	// the stock on screen
	public String lastQuery = "";
	public int sortIndex;
	public String filterText = "";
	public String tradeToken = "";
	public int klineType;
	public int periodType = 1;
	public int timeRange = 1;
	public String subChartIndex = "";
	public String mainChartIndex = "";
	public String volumeIndex = "";
	public Vector<StockData> stockList = new Vector<StockData>();
	public boolean autoRefresh = true;
	public String stockName, stockCode, innerCode;
	public int innerCodeId;
	public String platformName, defaultIndex;
	public int stockId;
	public long lastTradeDate;
	public ColorTheme stockListHelper = new ColorTheme(0);
	public StockDao stockDb;

	// account opening: branch, agent and city chosen
	public Yingyebu yingyebu, selectedYingyebu;
	public List<Yingyebu> branchList = new ArrayList<Yingyebu>();
	public List<Yingyebu> yingyebuList = new ArrayList<Yingyebu>();
	public Agent agent;
	public List<Agent> agentList = new ArrayList<Agent>();
	public List<P_City> selectedCities = new ArrayList<P_City>();
	public List<P_City> cityList = new ArrayList<P_City>();
	public P_City city;
	public Province province;
	public BMapManager mapManager;
	public String mapApiKey = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appName = getString(R.string.app_name);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The audio path is built without checking that the card is mounted and without creating
		// the directory, unlike the getDir helpers.
		amrDir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + "amr").getPath();
		dbHelper = new MessageDbHelper(this, "message.db", 1);
		stockDb = new StockDao(this);
		// Must run before the location listener below is registered, because that listener reads
		// userInfo on every fix.
		restoreUserInfo();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			// Counting created and destroyed rather than started and stopped means a screen left
			// in the background still counts.
			public void onActivityCreated(Activity activity, Bundle state) { liveActivities++; }
			public void onActivityDestroyed(Activity activity) { liveActivities--; }
			public void onActivityStarted(Activity activity) { }
			public void onActivityResumed(Activity activity) { }
			public void onActivityPaused(Activity activity) { }
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
		});
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A userId of 0 is the default restoreUserInfo falls back to when nothing was
				// saved, so fixes are dropped until someone signs in.
				if (location == null || userInfo.getUserId() == 0)
					return;
				LocationUploader uploader = LocationUploader.getInstance(QLRYHAndroidApp.this);
				// The longitude goes out as the upload tag and the latitude as the extra.
				uploader.setUploadTag(String.valueOf(location.getLongitude()));
				uploader.setUploadExtra(String.valueOf(location.getLatitude()));
				uploader.upload();
			}
		});
	}

	/** Rebuilds the signed-in user and the refresh interval from what the screens saved. */
	private void restoreUserInfo() {
		SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		userInfo = new UserInfo();
		userInfo.setUserId(prefs.getLong("userId", 0));
		userInfo.setUsername(prefs.getString("username", ""));
		userInfo.setTokenValue(prefs.getString("token", ""));
		userInfo.setUsertype(prefs.getString("usertype", ""));
		userInfo.setMobile(prefs.getString("mobile", ""));
		userInfo.setTouristId(prefs.getString("touristId", ""));
		// Every field has a fallback, so none is null after a fresh install: the id becomes 0, the
		// strings become empty, and the refresh stays off.
		stockRankingRefreshTime = prefs.getInt("stock_ranking_refreshtime", -1);
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/** True while the app runs, i.e. has a screen (NotificationReceiver: true = running, false = not). */
	public static boolean isAppForeground() {
		return instance != null && instance.liveActivities > 0;
	}

	/** Scales a size laid out for a 480-pixel-wide screen to this screen. */
	public static int scaleSize(int size) {
		// Multiplies before dividing, in integers: a size of 30 on a 720-pixel screen gives
		// 30*720/480 = 45, and 5 on 540 gives 2700/480 = 5 after truncation. Before onCreate sets
		// screenWidth, the size comes back unchanged.
		return screenWidth == 0 ? size : size * screenWidth / 480;
	}

	public static void setDevicePushState(boolean on) {
		devicePushState = on;
	}

	public static boolean getDevicePushState() {
		return devicePushState;
	}

	/** Writes the notification settings the Notifier reads, where none are kept yet. */
	public void initDefaultPreferences() {
		SharedPreferences prefs = getSharedPreferences("client_preferences", MODE_PRIVATE);
		// Only this one key is tested, so once the defaults are written none of the five values is
		// written again and later changes survive; commit writes synchronously.
		if (!prefs.contains("settings_notification_enabled")) {
			prefs.edit().putInt("notification_icon", R.drawable.icon)
					.putBoolean("settings_notification_enabled", true).putBoolean("settings_sound_enabled", true)
					.putBoolean("settings_vibrate_enabled", true).putBoolean("settings_toast_enabled", false).commit();
		}
	}

	/** Starts the message poller for the signed-in user. */
	public void startServices() {
		MessagePoller.getInstance();
	}

	public void pauseServices() {
		MessagePoller.getInstance().stop();
	}

	public void stopServices() {
		MessagePoller.getInstance().stop();
		// Unlike pauseServices, this also stops the location client, and only when it has been
		// started.
		if (locationClient != null && locationClient.isStarted())
			locationClient.stop();
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Counts the unread messages of every broker in the list: products from ryh.db, the rest from MESSAGE. */
	public void updateUnreadMessageCount() {
		int count = 0;
		ProductDao productDao = null;
		String userId = String.valueOf(userInfo.getUserId());
		// An empty list leaves the total at 0.
		for (int i = 0; i < getQuotationCount(); i++) {
			Quotations qu = getQuotation(i);
			if ("10001".equals(qu.RoleID)) {
				// One ProductDao is opened lazily and reused for every product broker in this
				// pass; none is opened when no entry has RoleID 10001.
				if (productDao == null)
					productDao = new ProductDao(this);
				count += productDao.countUnreadByBroker(userId, qu.BrokerID);
			} else {
				count += qu.getUnreadMessageCount();
			}
		}
		unreadCount = count;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * Each quotation accessor locks this application object, so one read never overlaps an add or
	 * clear made from another thread.
	 */
	public synchronized Quotations getQuotation(int index) {
		return quotations.get(index);
	}

	public synchronized int getQuotationCount() {
		return quotations.size();
	}

	public synchronized void clearQuotations() {
		quotations.clear();
	}

	public synchronized void addQuotation(Quotations quotation) {
		quotations.add(quotation);
	}

	public synchronized Quotations getQuotationByRoleId(String roleId) {
		// Returns the first entry whose RoleID matches. Entries with a null RoleID are skipped,
		// and a null roleId matches nothing.
		for (Quotations qu : quotations) {
			if (qu.RoleID != null && qu.RoleID.equals(roleId))
				return qu;
		}
		return null;
	}

	/** The stock in the quote list whose code is the given one, or null. */
	public StockData findStockByCode(String code) {
		// Linear scan of the Vector; the first match wins, and a null code matches nothing because
		// equals(null) is false.
		for (int i = 0; i < stockList.size(); i++) {
			StockData data = stockList.elementAt(i);
			if (data.sCode != null && data.sCode.equals(code))
				return data;
		}
		return null;
	}

	private String getDir(String name) throws SdCardNotFoundException {
		// Only MEDIA_MOUNTED passes, so a card that is absent, read-only or unmounted fails here
		// before any file is touched.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			throw new SdCardNotFoundException("SD card not mounted");
		// The app's root directory is made here; the callers make the directory itself.
		File root = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
		// mkdirs also creates missing parents; an existing root skips it, and a failed creation
		// throws the same exception as a missing card.
		if (!root.exists() && !root.mkdirs())
			throw new SdCardNotFoundException("cannot create " + root);
		// For example, getPicDir returns the external storage path followed by rongyihui/pic,
		// whether or not pic exists yet.
		return new File(root, name).getPath();
	}

	public String getAppInfoDir() throws SdCardNotFoundException {
		return getDir("appinfo");
	}

	public String getPicDir() throws SdCardNotFoundException {
		return getDir("pic");
	}

	public String getUpdateDir() throws SdCardNotFoundException {
		return getDir("update");
	}

	public String getRecordDir() throws SdCardNotFoundException {
		return getDir("record");
	}

	/** The map engine's listener; the map works on whatever it reports. */
	public static class MapGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
		}

		@Override
		public void onGetPermissionState(int error) {
		}
	}
}
