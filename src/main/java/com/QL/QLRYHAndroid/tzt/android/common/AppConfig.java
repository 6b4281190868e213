/*
 * Holds the app's global configuration and connection state in static fields, filled once when the
 * AppConfig constructor runs init(). init() reads the systemsetting section of a GBK-encoded asset
 * INI into settings, then fills device, screen and host values from it, and every later getSetting
 * call reads that same map. initServerHosts splits '|'-separated host lists into serverConfig and
 * three per-prefix quote lists, which pickHqHost and pickJyHost draw from at random according to
 * the phone number's prefix group. Static hooks such as onResume and reconnectAll call back
 * through the single stored instance, so the constructor must have run first. The remaining
 * methods are parsing, splitting, resource-lookup and price-precision helpers, most of them
 * delegating to NumberFormatter.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.QL.QLRYHAndroid.tzt.NotifyConfig;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.chart.NumberFormatter;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.jybase.AppState;
import com.QL.QLRYHAndroid.tzt.android.jybase.ConnectionConfig;
import com.QL.QLRYHAndroid.tzt.android.jybase.HqHelper;
import com.QL.QLRYHAndroid.tzt.android.jybase.Session;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradingSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 保存基础配置信息，以及一些全局的辅助方法。
 */
public class AppConfig {

    /**
     * Set by the constructor; the static onResume, readAssetBytes and reconnectAll reach instance
     * state through it, so they need an AppConfig to exist.
     */
    private static AppConfig instance;

    /**
     * isServiceMode reports true only when this equals 2.
     */
    public static int serviceMode = 1;
    public static int startupFlag = 0;
    public static String defaultHost = "10.0.0.172";
    private static Context appContext = null;
    public static ConnectionConfig serverConfig = null;

    public static String appVersion = "1.0.0";
    public static String appFrom = "gphone";
    public static ThemeStyle clientState = null;
    public static StockListStore quoteList = null;

    public static ConnectionManager session = null;
    public static Session tradeConnection = null;
    public static Session hqConnection = null;
    public static int retryCount = 0;
    public static boolean autoReconnect = true;

    public static float screenDensity = 1.0f;
    public static float screenZoom = 1.0f;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Built in init, so it stays null until a settings file has loaded successfully.
     */
    public static Map<String, Integer> passwordTypes = null;

    public static int titleBarHeight = 51;
    public static int tabBarHeight = 25;

    public static int defaultMarket = 1;

    public static String subscriberId = "";
    public static int addressRetry = 0;
    public static boolean skipAccountAction = false;
    public static String deviceId = "";
    public static String phoneNumber = "";
    public static String deviceModel = "";
    public static String osVersion = "";
    public static String ipAddress = "";
    public static String macAddress = "";

    public static String hqHost = "";
    public static String jyHost = "";

    /**
     * loadSettings replaces the inner map with the parsed systemsetting section, and every
     * getSetting call reads from it.
     */
    public static CaseInsensitiveMap settings = new CaseInsensitiveMap();

    /**
     * Quote host lists for the dx, yd and lt prefix groups; initServerHosts fills them and
     * pickHqHost/pickJyHost choose from them.
     */
    public static ArrayList<String> dxHqList = new ArrayList<>();
    public static ArrayList<String> ydHqList = new ArrayList<>();
    public static ArrayList<String> ltHqList = new ArrayList<>();

    /**
     * '|'-terminated three-digit prefixes that getPhoneType searches with indexOf; initServerHosts
     * may replace each one from settings.
     */
    public static String dxPhonePrefixes = "133|153|189|180|";
    public static String ydPhonePrefixes = "135|136|137|138|139|134|150|151|152|154|155|157|159|158|187|188|145|";
    public static String ltPhonePrefixes = "130|131|132|156|185|186|";

    public static boolean blackBackground = false;

    public static boolean htcEnabled = false;
    public static boolean commLoginEnabled = false;
    public static boolean hqLoginEnabled = false;

    public static boolean newAndroidVersion = false;

    public static String updateUrl = "";

    public static int counter = 0;

    public static boolean isServiceMode() {
        return serviceMode == 2;
    }

    /**
     * Returns true only when the asset exists, is non-empty and its systemsetting section has at
     * least one entry; when it returns false, init skips all further setup.
     */
    public boolean loadSettings() {
        // System settings
        byte[] contents = readAssetBytes("TZTSystermSetting.ini");
        String section = "systemsetting";
        boolean result = false;

        if (contents != null && contents.length > 0) {
            IniFile iniFile = new IniFile(contents, 0, contents.length,
                    "GBK");
            if (iniFile != null) {
                if (settings == null)
                    settings = new CaseInsensitiveMap();
                // The whole map is replaced rather than merged, so keys from any earlier load are
                // dropped.
                settings.map = iniFile.getSection(section);
                if (settings.size() > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * appContext and instance are set before init because readAssetBytes, called from
     * loadSettings, returns null while either one is unset.
     */
    public AppConfig(Context context) {
        appContext = context;
        instance = this;

        // 初始化系统设置，以及从系统设置读取设定
        init();
    }

    /**
     * Everything below runs only if loadSettings succeeds; otherwise the static fields keep their
     * declared defaults and serverConfig stays as before, which is null on a first run.
     */
    public void init() {
        if (loadSettings()) {
            // 初始化系统参数和用户缓存
            appVersion = this.getSetting("tztappVersion", appVersion);
            appFrom = getSetting("tztappfrom", appFrom);

            // An updateUrl that was already set elsewhere is kept; the setting only fills an empty
            // one.
            if (updateUrl.length() <= 0)
                updateUrl = getSetting("tztupdateurl");
            TelephonyManager telephonyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
            deviceId = telephonyManager.getDeviceId();

            DisplayMetrics dm = new DisplayMetrics();
            dm = appContext.getApplicationContext().getResources()
                    .getDisplayMetrics();

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            screenDensity = dm.density;
            // Bar heights are rescaled from base sizes: with density 1.5, 51 becomes 76 and 25
            // becomes 37 after int truncation.
            titleBarHeight = (int) (51 * dm.density);
            tabBarHeight = (int) (25 * dm.density);

            Logger.log("CZZSystem", "Width:" + screenWidth);
            Logger.log("CZZSystem", "Height:" + screenHeight);
            Logger.log("CZZSystem", "density:" + screenDensity);
            Logger.log("CZZSystem", "screenzoom:" + screenZoom);

            clientState = new ThemeStyle();

            Logger.log("CDealInitStock", "ReadAllInitInfo");
            QuoteDispatcher.isAvailable();
            Logger.log("CDealInitStock", "ReadAllInitInfo End");
            // "2" turns the black background off and "1" turns it on; any other value falls back
            // to checking whether the device model appears, fenced by '|' on both sides, in the
            // tztlephonemodel list.
            String blk = getSetting("tztsysblackbg");
            if (blk.compareTo("2") == 0)
                blackBackground = false;
            else if (blk.compareTo("1") == 0)
                blackBackground = true;
            else {
                if (getSetting("tztlephonemodel").indexOf(
                        '|' + Build.MODEL + '|') >= 0)
                    blackBackground = true;
                else
                    blackBackground = false;
            }

            // 判断Android的版本
            double androidVersion = 1.6;
            // Only a release string that parses to a number below 1.6 clears the flag. "4.4"
            // parses to 4.4, while "4.4.2" fails to parse and falls back to 1.6, so both set
            // newAndroidVersion.
            androidVersion = parseDoubleOrDefault(Build.VERSION.RELEASE, 1.6);
            if (androidVersion >= 1.6)
                newAndroidVersion = true;
            else
                newAndroidVersion = false;
            deviceModel = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;

            ipAddress = getLocalIpAddress();

            macAddress = getMacAddress2();

            // 初始连接参数
            serverConfig = new ConnectionConfig();

            // The built-in list string is used only when tztuserstock is absent, and it is handed
            // to StockListStore as it stands.
            String str = getSetting("tztuserstock",
                    "1A0001,0x1100,上证指数|2A01,0x1200,深证成指|601688,0x1101,华泰证券|");
            quoteList = new StockListStore(str);

            passwordTypes = new HashMap<>();
            passwordTypes.put("软件密码", new Integer(65280));
            passwordTypes.put("资金密码", new Integer(1));
            passwordTypes.put("交易密码", new Integer(2));
            passwordTypes.put("服务密码",
                    new Integer(4));

            // Runs after serverConfig is created above, since initServerHosts writes into it
            // directly.
            initServerHosts(appContext);

            // Each flag is true only when its setting equals "1"; the htc and hq login settings
            // default to on and the comm login setting defaults to off.
            htcEnabled = getSetting("tzthtclass", "1").compareTo("1") == 0;
            commLoginEnabled = getSetting("tztcommlogin", "0").compareTo("1") == 0;
            hqLoginEnabled = getSetting("tzthqlogin", "1").compareTo("1") == 0;
            AppState.initClient(0);
            HqHelper.initClient(0);
        }
    }

    /**
     * Builds the login host pool and the three per-prefix quote lists, and, unless useMode is 2,
     * picks the quote and trade host and port.
     */
    public void initServerHosts(Context context) {
        String host = getSetting("tztLoginHost",
                "203.0.113.1|203.0.113.2|203.0.113.3|203.0.113.4|203.0.113.5|");

        serverConfig.backupHosts.clear();
        // For example, "h1|h2|" yields two entries; the list is cleared first because splitInto
        // only appends.
        splitInto(host, "|", serverConfig.backupHosts);
        serverConfig.extra = getSetting("tztLoginPort");
        // Chosen after backupHosts is filled; with an empty pool, pickLoginHost returns whatever
        // serverConfig.jyHost holds at this point.
        serverConfig.backupHost = pickLoginHost();

        // 单独的行情服务器列表
        host = getSetting("tztdefault_hqlist_dx");
        // Each list is rebuilt only when its setting is non-empty, and its hosts are then also
        // added to serverConfig.
        if (host != null && host.length() > 0) {
            dxHqList.clear();
            splitInto(host, "|", dxHqList);
            serverConfig.addHosts(dxHqList);
        }
        host = getSetting("tztdefault_hqlist_yd");
        if (host != null && host.length() > 0) {
            ydHqList.clear();
            splitInto(host, "|", ydHqList);
            serverConfig.addHosts(ydHqList);
        }
        host = getSetting("tztdefault_hqlist_lt");
        if (host != null && host.length() > 0) {
            ltHqList.clear();
            splitInto(host, "|", ltHqList);
            serverConfig.addHosts(ltHqList);
        }

        // A non-empty setting replaces the built-in prefix string for that group.
        host = getSetting("tztdefault_dx_phone");
        if (host != null && host.length() > 0)
            dxPhonePrefixes = host;
        host = getSetting("tztdefault_yd_phone");
        if (host != null && host.length() > 0)
            ydPhonePrefixes = host;
        host = getSetting("tztdefault_lt_phone");
        if (host != null && host.length() > 0)
            ltPhonePrefixes = host;

        // With useMode 2, the quote and trade hosts and ports are left untouched.
        if (serverConfig.useMode != 2) {
            hqHost = getSetting("tztHqHost");
            jyHost = getSetting("tztJyHost");

            // Both picks go through getPhoneType with NotifyConfig.mobile, which also records that
            // number in phoneNumber.
            String hq = pickHqHost(NotifyConfig.mobile);
            String jy = pickJyHost(NotifyConfig.mobile);

            // The picked host is used only when it is non-empty and serverConfig already had a
            // quote host; otherwise the tztHqHost setting is used.
            if (!hq.equals("") && serverConfig.hqHost.length() > 0)
                serverConfig.hqHost = hq;
            else
                serverConfig.hqHost = hqHost;

            // Ports are filled from settings, defaulting to 8001 and 7779, only when they are not
            // already set.
            if (serverConfig.hqPort.length() <= 0)
                serverConfig.hqPort = getSetting("tztHqPort", "8001");

            if (!jy.equals("") && serverConfig.jyHost.length() > 0)
                serverConfig.jyHost = jy;
            else
                serverConfig.jyHost = jyHost;

            if (serverConfig.jyPort.length() <= 0)
                serverConfig.jyPort = getSetting("tztJyPort", "7779");
        }
    }

    /**
     * Reads from the map that loadSettings filled, passing defaultValue through to lookup.
     */
    public static String getSetting(String name, String defaultValue) {
        return settings.lookup(name, defaultValue);
    }

    /**
     * The empty default lets callers test length() to see whether a setting was given.
     */
    public static String getSetting(String name) {
        return getSetting(name, "");
    }

    public static int randomInt() {
        // Math.random() lies in [0,1), so the result lies between 0 and 99,999,999 and is never
        // negative.
        return (int) (Math.random() * 10000 * 10000);
    }

    /*
     * 0为其它， 1为移动， 2为联通， 4为电信
     */
    public static short getPhoneType(String phone) {
        short phoneType = 0;

        // Every call records the number in phoneNumber, even when it is null or too short to
        // classify.
        phoneNumber = phone;

        // Only numbers of 11 or more characters are classified. The first three characters are
        // searched in the dx, then yd, then lt strings, and the first hit wins; for example,
        // "13900000000" gives head "139", which is found in ydPhonePrefixes, so the result is 1.
        if (phone != null && phone.length() >= 11) {
            String head = phone.substring(0, 3);

            if (dxPhonePrefixes.indexOf(head) >= 0)
                phoneType = 4;
            else if (ydPhonePrefixes.indexOf(head) >= 0)
                phoneType = 1;
            else if (ltPhonePrefixes.indexOf(head) >= 0)
                phoneType = 2;
        }

        return phoneType;
    }

    /**
     * Picks a backup host by number % size; for example, 12345 % 5 = 0 picks the first of five
     * hosts.
     */
    public String pickLoginHost() {
        int number = randomInt();
        int len = 0;

        number = number < 0 ? -number : number;
        len = serverConfig.backupHosts.size();

        return len <= 0 ? serverConfig.jyHost : serverConfig.backupHosts
                .get(number % len);
    }

    /**
     * Starts from the tztHqHost value and swaps in a random entry from the group list matching the
     * phone type, provided that list is non-empty; types with no list keep the default.
     */
    public static String pickHqHost(String mobileNo) {
        String result = hqHost;
        short type = getPhoneType(mobileNo);
        int number = randomInt();
        number = number < 0 ? -number : number;

        if (type == 4 && dxHqList.size() > 0)
            result = dxHqList.get(number % dxHqList.size());
        else if (type == 1 && ydHqList.size() > 0)
            result = ydHqList.get(number % ydHqList.size());
        else if (type == 2 && ltHqList.size() > 0)
            result = ltHqList.get(number % ltHqList.size());

        Logger.log("SystemGetHQHost", result);

        return result;
    }

    /**
     * Follows the same steps as pickHqHost but starts from jyHost, so the result differs only when
     * no group list applies.
     */
    public static String pickJyHost(String mobileNo) {
        String result = jyHost;
        short type = getPhoneType(mobileNo);
        int number = randomInt();
        number = number < 0 ? -number : number;

        if (type == 4 && dxHqList.size() > 0)
            result = dxHqList.get(number % dxHqList.size());
        else if (type == 1 && ydHqList.size() > 0)
            result = ydHqList.get(number % ydHqList.size());
        else if (type == 2 && ltHqList.size() > 0)
            result = ltHqList.get(number % ltHqList.size());

        Logger.log("SystemGetHQHost", result);

        return result;
    }

    /**
     * Points both the quote host and the trade host at one picked host, fires onHostChanged, then
     * reconnects the trade session; it does nothing when useMode is 2.
     */
    public void switchHost(String mobileNo) {
        if (serverConfig.useMode != 2) {
            String tmpHost = pickHqHost(mobileNo);

            serverConfig.hqHost = tmpHost;
            serverConfig.jyHost = tmpHost;

            onHostChanged(true);

            connectTrade(true);
        }
    }

    /**
     * Empty hook here; switchHost calls it after both hosts change and before the trade reconnect.
     */
    public void onHostChanged(boolean isSpecial) {

    }

    /**
     * Creates and starts the quote link once.
     */
    public void ensureConnected() {
        // Only the first call creates the manager and starts it on its own thread; later calls
        // return at once.
        if (session == null) {
            session = new ConnectionManager();
            new Thread(session).start();
        }
    }

    /**
     * 创建行情连接
     */
    public void initHqConnection() {
        // Requires htcEnabled. It connects to the chosen backupHost on the tztLoginPort value, or
        // on 7778 when that value is missing or not a number.
        if (hqConnection == null && htcEnabled) {
            hqConnection = new Session(2);
            hqConnection.connect(serverConfig.backupHost, parseIntOrDefault(serverConfig.extra, 7778));
        }
    }

    public void connectTrade(boolean connected) {
        // Reuses an existing trade session if there is one. It connects only when the argument is
        // true, and it sends the Action=46 request only on the call that created the session.
        boolean newCmd = false;

        if (tradeConnection == null) {
            tradeConnection = new Session(1);
            newCmd = true;
        }

        if (connected) {
            int port = parseIntOrDefault(serverConfig.jyPort, 7778);

            tradeConnection.connect(serverConfig.jyHost, port);
        }

        if (newCmd) {
            tradeConnection.sendRequest("Action=46\r\nReqNo=0\r\n");
        }
    }

    public static void onResume() {
        // Because && binds tighter than ||, this reconnects when there is no session or when its
        // state is neither TConnectOpen nor TConnectConn; instance must already be set for the
        // call below.
        if (tradeConnection == null
                || tradeConnection.state != ActionType.TConnectOpen
                && tradeConnection.state != ActionType.TConnectConn) {
            instance.connectTrade(true);
        }

        // The quote session is created only once, and only while htcEnabled is true.
        if (htcEnabled && hqConnection == null) {
            instance.initHqConnection();
        }
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void closeTradeConnection() {
        Logger.log("CZZSystem", "CZZSystem DisJyCommConnect");

        // Only clears ready and the reference, so the next onResume creates a fresh Session
        // through connectTrade.
        if (tradeConnection != null) {
            tradeConnection.ready = false;
            tradeConnection = null;
        }
    }

    public static byte[] readAssetBytes(String name) {
        try {
            // Returns null before the constructor has set instance and appContext, when the asset
            // cannot be opened, or on any IOException.
            if (instance != null && appContext != null) {
                InputStream inputStream = appContext.getAssets().open(name);

                if (inputStream != null) {
                    byte[] result = new byte[inputStream.available()];

                    inputStream.read(result);
                    inputStream.close();

                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AppConfig getInstance(Context context) {
        // The constructor stores itself in instance, so later calls return that same object and
        // ignore the context passed in.
        if (instance == null) {
            return new AppConfig(context);
        } else {
            return instance;
        }
    }

    public String getLocalIpAddress() {
        String ipAddressStr = "";

        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();

                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // Returns the first non-loopback address met across all interfaces, in
                    // whatever text form that address has, IPv4 or IPv6; it returns "" when there
                    // is none or on SocketException.
                    if (!inetAddress.isLoopbackAddress()) {
                        ipAddressStr = inetAddress.getHostAddress().toString();

                        // 取第一个非回环地址
                        if (ipAddressStr != null && ipAddressStr.length() > 0) {
                            return ipAddressStr;
                        } else
                            return "";
                    }
                }
            }

        } catch (SocketException ex) {
            Logger.log("WifiPreference IpAddress", ex.toString());
        }

        return "";
    }

    public String getMacAddress2() {
        String macAddress = "";

        WifiManager wifiManager = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        macAddress = wifiInfo.getMacAddress();

        // A null MAC is normalised to "" so callers can always call length().
        if (macAddress == null || macAddress.length() <= 0)
            macAddress = "";

        return macAddress;
    }

    public static int getDrawableId(Context context, String name) {
        // getIdentifier looks the name up in the app package and returns 0 when no such resource
        // exists.
        return context.getResources().getIdentifier(name, "drawable",
                ActivityLauncher.getAppPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout",
                ActivityLauncher.getAppPackageName());
    }

    public static int getViewId(Context context, String name) {
        // Unlike getDrawableId and getLayoutId, this lookup and the ones after it fall back to the
        // stored appContext when context is null.
        return (context == null ? appContext : context).getResources()
                .getIdentifier(name, "id", ActivityLauncher.getAppPackageName());
    }

    public static int getStringId(Context context, String name) {
        return (context == null ? appContext : context).getResources()
                .getIdentifier(name, "string", ActivityLauncher.getAppPackageName());
    }

    public static int getColorId(Context context, String name) {
        return (context == null ? appContext : context).getResources()
                .getIdentifier(name, "color", ActivityLauncher.getAppPackageName());
    }

    public static int getArrayId(Context context, String name) {
        return (context == null ? appContext : context).getResources()
                .getIdentifier(name, "array", ActivityLauncher.getAppPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return (context == null ? appContext : context).getResources()
                .getIdentifier(name, "anim", ActivityLauncher.getAppPackageName());
    }

    public static int getMenuId(Context context, String name) {
        return (context == null ? appContext : context).getResources()
                .getIdentifier(name, "menu", ActivityLauncher.getAppPackageName());
    }

    /**
     * Both of these helpers ignore their arguments and return a fixed value.
     */
    public static int getConstantOne(int price, int index) {
        return 1;
    }

    public static int getConstantZero(int price, int index) {
        return 0;
    }

    public static double parseDoubleOrDefault(String text,
                                              double defaultNumber) {
        double number = defaultNumber;

        // Returns defaultNumber when text is not a valid number, and prints the text to standard
        // output.
        try {
            number = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + text);
        }

        return number;
    }

    public static void splitInto(String text, String delimiter, ArrayList<String> list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // Appends to list without clearing it. With "|", "a|b|" adds a and b, "a||b" adds a, an
        // empty string and b, text without the delimiter adds itself, and "" adds nothing.
        int start = 0;
        int index = text.indexOf(delimiter);

        while (index < text.length() && index != -1) {
            list.add(text.substring(start, index));
            start = index + delimiter.length();
            index = text.indexOf(delimiter, start);
        }

        // The tail after the last delimiter is added only when it is non-empty, so a trailing
        // delimiter adds no empty item.
        if (start < text.length()) {
            list.add(text.substring(start));
        }
    }

    /**
     * Uses the same splitting rules as splitInto but returns an array; an empty input gives a
     * zero-length array.
     */
    public static String[] split(String text, String delimiter) {
        ArrayList<String> splitLines = new ArrayList<>();
        String[] strs = null;

        splitInto(text, delimiter, splitLines);
        strs = new String[splitLines.size()];

        for (int i = 0; i < splitLines.size(); ++i) {
            strs[i] = splitLines.get(i);
        }

        return strs;
    }

    public static int parseIntOrDefault(String text, int defaultNumber) {
        return parseIntWithRadix(text, 10, defaultNumber);
    }

    public static int parseIntWithRadix(String text, int radix, int defaultNumber) {
        int number = defaultNumber;

        try {
            if (text != null) {
                // Trimming and upper-casing let "0x" and "0X" be found alike. Anything after the
                // first "0X" is parsed in base 16 whatever radix was passed, so "0x1100" gives
                // 4352 and " 8001 " gives 8001; null, blank or unparsable text returns
                // defaultNumber.
                text = text.trim().toUpperCase();

                if (text.length() > 0) {
                    int index = text.indexOf("0X");

                    if (index >= 0) {
                        text = text.substring(index + 2);
                        radix = 16;
                    }

                    number = Integer.parseInt(text, radix);
                }
            }

        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + text);
        }

        return number;
    }

    public static void clearIntsFrom(int[] array, int start) {
        // Zeroes the entries from start to the end; a null array or a start past the length leaves
        // the array untouched.
        if (array != null && array.length >= start) {
            for (int i = start; i < array.length; ++i) {
                array[i] = 0;
            }
        }
    }

    public static void clearLongsFrom(long[] array, int start) {
        if (array != null && array.length >= start) {
            for (int i = start; i < array.length; ++i) {
                array[i] = 0;
            }
        }
    }

    public static void reconnectAll() {
        // Acts only when a trade session exists. It closes that session's link and then reconnects
        // the same Session object through connectTrade, which sends no Action=46 request because
        // the session is not new.
        if (tradeConnection != null) {
            if (tradeConnection.link != null) {
                tradeConnection.link.closeConnection2();
            }

            if (instance != null) {
                instance.connectTrade(true);
            }
        }
    }

    public static int indexOfSecurity(FixedString2 item,
                                      LinkedList<FixedString2> list) {
        int index = -1;

        if (item == null || list == null || list.size() <= 0)
            return index;

        // The loop does not stop at the first hit, so the index of the last matching entry is
        // returned, or -1 if none matches.
        for (int i = 0; i < list.size(); i++) {
            FixedString2 tmp = list.get(i);

            if (tmp != null && item.matches(tmp)) {
                index = i;
            }
        }

        return index;
    }

    public static int indexOfStockItem(FixedString2 item,
                                       LinkedList<QueryResponse> list) {
        int index = -1;

        if (item == null || list == null || list.size() <= 0)
            return index;

        // Compares against each response's header and returns the first match, or -1 when nothing
        // matches or the input is null or empty.
        for (int i = 0; i < list.size(); i++) {
            QueryResponse tmp = list.get(i);

            if (tmp != null && item.matches(tmp.header)) {
                return i;
            }
        }

        return index;
    }

    public static QueryResponse findStockItem(FixedString2 item,
                                              LinkedList<QueryResponse> list) {
        // Stays null when indexOfStockItem finds nothing.
        QueryResponse result = null;
        int index = indexOfStockItem(item, list);

        if (index >= 0 && index <= list.size())
            result = list.get(index);

        return result;
    }

    /**
     * 静态方法，用于获取某证券代码的行情数据。
     *
     * @param code 证券代码
     * @return
     */
    public static TradingSession getSecurityInfo(short code) {
        return QuoteDispatcher.findPriceInfo(code);
    }

    /**
     * 静态方法，返回某证券代码对应的价格除数。
     *
     * @param code 证券代码
     * @return
     */
    public static short getMarketCode(short code) {
        return NumberFormatter.getMaxValue(code);
    }

    /**
     * 静态方法，用于获取某证券代码的小数位数。
     *
     * @param code 证券代码
     * @param price 价格
     * @return
     */
    public static short getDecimalDigits(short code, int price) {
        // Which branch applies depends only on the PacketBits helpers' results for code; price is
        // used only in the -32768 branch.
        short priceBase = 3;

        if (PacketBits.isNineType(code)) {
            priceBase = 3;
        } else if (PacketBits.getTopNibble(code) == 4096) {
            if (PacketBits.getLowNibble(code) == 2
                    || PacketBits.getLowNibble(code) == 4
                    || PacketBits.getLowNibble(code) == 8
                    || (PacketBits.getLowNibble(code) == 3 && PacketBits
                    .getSecondNibble(code) == 512)) {
                priceBase = 3;
            } else {
                priceBase = 2;
            }
        } else if (PacketBits.getTopNibble(code) == 16384) {
            if (PacketBits.getSecondNibble(code) == 512
                    && PacketBits.getLowNibble(code) == 1) {
                priceBase = 2;
            } else if (PacketBits.getSecondNibble(code) == 1280) {
                priceBase = 1;
            } else {
                priceBase = 0;
            }
        } else if (PacketBits.getTopNibble(code) == 20480) {
            // Exact codes override this branch's default of 2 digits.
            if (code == 21505) {
                priceBase = 3;
            } else if (code == 21506 || code == 21507) {
                priceBase = 4;
            } else if (code == 22784 || code == 22786) {
                priceBase = 3;
            } else {
                priceBase = 2;
            }
        } else if (PacketBits.getTopNibble(code) == -32768) {
            // Integer-divides price by getMarketCode(code) and narrows the result to short. If the
            // divisor were 100, price 123456 would give 1234, which lies in 1000..9999 and yields
            // 1 digit; 56 would yield 3, 5 would yield 4, and 10000 or more yields 0.
            short value = (short) ((long) price / getMarketCode(code));

            if (value < 10000) {
                if (value >= 1000) {
                    priceBase = 1;
                } else if (value >= 100) {
                    priceBase = 2;
                } else if (value >= 10) {
                    priceBase = 3;
                } else {
                    priceBase = 4;
                }
            } else {
                priceBase = 0;
            }

        } else if (PacketBits.getTopNibble(code) == 8192) {
            priceBase = 3;
        } else {
            priceBase = 2;
        }

        return priceBase;
    }

    /**
     * 按代码前缀判断小数位数：以13、15、20、18、500、58、03开头返回3，
     * 以AU开头返回2，否则返回-1。
     *
     * @param item
     * @return
     */
    public static short getSecurityType(FixedString2 item) {
        short tdxType = -1;

        // Reads the first three characters of name, so name must be at least three long; the third
        // character is checked only for the 500 prefix. For example, "131810" returns 3, "AU9999"
        // returns 2 and "600000" returns -1.
        if (item != null) {
            char c0 = item.name.charAt(0);
            char c1 = item.name.charAt(1);
            char c2 = item.name.charAt(2);

            if ((c0 == '1') && (c1 == '3') // 1,3
                    || (c0 == '1') && (c1 == '5') // 1,5
                    || (c0 == '2') && (c1 == '0') // 2,0
                    || (c0 == '1') && (c1 == '8') // 1,8
                    || (c0 == '5') && (c1 == '0') && (c2 == '0') // 5,0,0
                    || (c0 == '5') && (c1 == '8') // 5,8
                    || (c0 == '0') && (c1 == '3') // 0,3
            ) {
                tdxType = 3;
            } else if ((c0 == 'A') && (c1 == 'U')) {
                tdxType = 2;
            }
        }

        return tdxType;
    }

    // 给整型取小数位数
    public static short resolveSecurityType(FixedString2 item, int price) {
        short priceBase = 0;
        short tmp = 0;

        // A null item defaults to 2 digits. For the 4096 group and for code 16897, the name-prefix
        // rule in getSecurityType is tried first, with getDecimalDigits used when it returns -1;
        // every other code goes straight to getDecimalDigits.
        if (item == null)
            priceBase = 2;
        else {
            if (PacketBits.getTopNibble(item.code) == 4096) {
                tmp = getSecurityType(item);

                if (tmp != -1) {
                    priceBase = tmp;
                } else {
                    priceBase = getDecimalDigits(item.code, price);
                }
            } else if (16897 == item.code) {
                tmp = getSecurityType(item);

                if (tmp != -1) {
                    priceBase = tmp;
                } else {
                    priceBase = getDecimalDigits(item.code, price);
                }
            } else {
                priceBase = getDecimalDigits(item.code, price);
            }
        }

        return priceBase;
    }

    // 给整型取小数位数
    public static int getDecimalPlaces(FixedString2 item, int price) {
        return NumberFormatter.resolveScaleOf(item, price);
    }

    public static int getPriceScale(short code, int price) {
        return NumberFormatter.resolveScale(code, price);
    }

    public static String formatPrice(long price, int scale, int valueOfZero,
                                     int objectCode) {
        // formatPrice always passes unit 0, while formatPriceWithScale and formatValue pass the
        // caller's unit through.
        return NumberFormatter.formatValue(price, scale, valueOfZero, objectCode, 0);
    }

    public static String formatPriceWithScale(long price, int scale,
                                              int valueOfZero, int objectCode, int unit) {
        return NumberFormatter.formatValue(price, scale, valueOfZero, objectCode, unit);
    }

    public static String formatValue(int value, int scale, int valueOfZero, int objectCode, int unit) {
        return NumberFormatter.formatValue(value, scale, valueOfZero, objectCode, unit);
    }

}
