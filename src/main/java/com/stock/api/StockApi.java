/*
 * Fetches stock quotes, K-line and minute-line series, the stock list, login results, holdings and
 * watchlist changes over HTTP, and turns the JSON replies into the app's data objects. Some calls
 * block: loadKLine, syncStockList, loadAccountDetail, addWatchlist and removeWatchlist read the
 * whole reply through RequestWorker.openStream and return a value. Others are asynchronous:
 * loadMinLineData, loadIndexData and login report through a ResultListener, where byte 0 means
 * success and 1 means failure. These methods share the httpClient, the token, the "UserInfo"
 * SharedPreferences file (which holds the stock-list timestamp and the watchlist flag) and
 * QLRYHAndroidApp.instance.userInfo. login replaces that userInfo, and the watchlist URL builders
 * read it.
 */
package com.stock.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.stock.data.AccountDetail;
import com.stock.data.AccountStockListItem;
import com.stock.data.CurStatusValue;
import com.stock.data.HisStatusValue;
import com.stock.data.MinLineData;
import com.stock.data.ServerAddress;
import com.stock.data.StockData;
import com.stock.data.StockTable;
import com.stock.data.UserInfo;
import com.stock.data.Zhishu;
import com.stock.db.StockDbHelper;
import com.stock.ui.stocklist.StockUtil;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.LoginManager;
import com.syvania.notification.MessageFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockApi {
    /**
     * One client shared by loadMinLineData and loadIndexData; each call registers its own response
     * handler on it.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient(); //网络连接封装

    /**
     * Starts empty and is only written by login, when the reply carries a TokenValue tag; the same
     * value is also stored on the new UserInfo.
     */
    private static String token = "";

    /**
     * Blocking fetch of a K-line series for stockData.intinnercode. It reads the whole reply,
     * parses the "timedata" array and returns the list. On any error it returns null and, when a
     * listener is given, reports code 1 with a null payload. A null listener is allowed here.
     */
    public static List<HisStatusValue> loadKLine(StockData stockData, int code, ResultListener listener) {
        List<HisStatusValue> vHis = null ;

        BufferedReader reader = null ;
        try {
            // code picks the period type through buildKLineUrl; a value other than 1, 2 or 3
            // leaves the type parameter blank.
            String url = buildKLineUrl(stockData.intinnercode, code);
            StringBuilder sb = new StringBuilder() ;
            reader = new BufferedReader(new InputStreamReader(RequestWorker.openStream(url)));
            // readLine strips line breaks, so the body is joined into one string with no newlines
            // before JSON parsing.
            String readString = reader.readLine();
            while (readString != null) {
                sb.append(readString);
                readString = reader.readLine();
            }
            JSONObject jsonObject = new JSONObject(sb.toString()) ;
            Log.i("KLine", sb.toString()) ;
            
            JSONArray jsonArray = jsonObject.getJSONArray("timedata") ;
            vHis = new ArrayList<HisStatusValue> ();
            int len = jsonArray.length() ;
            // Walks the array from its last element to its first. Each insert lands at index
            // len-i-1, which equals the current list size, so every add is an append and the list
            // comes out reversed. For example, JSON [a,b,c] gives [c,b,a].
            for (int i = (len - 1); i >= 0 ; i--) {
                JSONObject hisJson = jsonArray.getJSONObject(i) ;
                HisStatusValue hisItem = new HisStatusValue() ;
                // Integer division drops the last six digits of the timestamp, e.g.
                // 123456789000000 becomes 123456789.
                hisItem.date = Long.parseLong(hisJson.getString("times"))/1000000;
                // Prices arrive scaled by 100: "1234" becomes 12.34 after parsePrice and the
                // division.
                hisItem.openPrice = parsePrice(hisJson.getString("openp"))/100 ;
                hisItem.closePrice = parsePrice(hisJson.getString(""))/100 ;
                hisItem.highPrice = parsePrice(hisJson.getString("highp"))/100 ;
                hisItem.lowPrice = parsePrice(hisJson.getString("lowp"))/100 ;
                hisItem.preclose = parsePrice(hisJson.getString("preclose"))/100 ;
                hisItem.totalAmount = parsePrice(hisJson.getString("curvol"))/100 ;
                // totalAmount uses curvol divided by 100, but totalMoney multiplies the unscaled
                // curvol by the already scaled close. With curvol 500 and close 12.34, totalAmount
                // is 5.0 and totalMoney is 6170.
                hisItem.totalMoney = parsePrice(hisJson.getString("curvol"))*hisItem.closePrice ;
                // The test uses the JSON index i, not the list position. With len 45, i = 40, 20
                // and 0 hit, which are list positions 4, 24 and 44. Every other item keeps
                // HisStatusValue's default showDate.
                if ((i % 20) == 0) {
                	hisItem.showDate = 0;
                }
                vHis.add(len - i - 1, hisItem) ;

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any partial list built before the failure is dropped, so callers see either a full
            // series or null.
            vHis = null;
            if (listener != null) {
                listener.resultListener((byte)1, null);
            }
        } finally {
            // reader stays null when building the URL or opening the stream failed, so there is
            // nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return vHis;

    }



    /**
     * Asynchronous fetch of a stock's live snapshot and intraday series. On success it stores the
     * snapshot in stock.realData and the series in stock.vMinLine, then calls resultsListener(0,
     * series, snapshot, null). Every failure path calls resultListener(1, null). listener is used
     * without a null check, so it must be non-null.
     */
    public static void loadMinLineData(StockData stockData, final ResultListener listener) {
        try {
            String url = buildStockShareUrl(stockData.intinnercode);

            final StockData stock = stockData ;

            // No request parameters are sent; everything travels in the query string built by
            // buildStockShareUrl.
            httpClient.get(url, null,new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(String ret) {
                    super.onSuccess(ret);
                    Log.i("MinLine", ret) ;
                    try {
                        Vector<MinLineData> vMinLine = new Vector<MinLineData>();
                        StringBuilder sb = new StringBuilder() ;

                        JSONObject jsonObject = new JSONObject(ret) ;
                        CurStatusValue rt = new CurStatusValue() ;
                        // A non-numeric sCode throws here and ends in the catch below, which
                        // reports failure.
                        rt.code = Integer.parseInt(stock.sCode) ;
                        // Snapshot prices are stored as magnitudes and are not divided by 100,
                        // unlike the series below: "-12.5" becomes 12.5. closePrice holds the
                        // previous close.
                        rt.closePrice = Math.abs(parsePrice(jsonObject.getString("preclose")));
                        rt.openPrice = Math.abs(parsePrice(jsonObject.getString("openp")));
                        rt.highPrice = Math.abs(parsePrice(jsonObject.getString("highp")));
                        rt.lowPrice = Math.abs(parsePrice(jsonObject.getString("lowp"))) ;
                        rt.curPrice = Math.abs(parsePrice(jsonObject.getString(""))) ;
                        // These four values are kept as the strings the server sent; no parsing is
                        // done on them.
                        rt.Updown = jsonObject.getString("Updown");
                        rt.UpdownRate = jsonObject.getString("UpdownRate");
                        rt.liTotalValueTrade = jsonObject.getString("liTotalValueTrade");
                        rt.liTotalVolumeTrade = jsonObject.getString("liTotalVolumeTrade");
                        rt.amountRate = parsePrice(jsonObject.getString("qRatio")) ;
                        rt.cantransaction = parsePrice(jsonObject.getString("cantransactionvalue")) ;
                        rt.change = parsePrice(jsonObject.getString("TurnoverRate")) ;
                        rt.totalstock = jsonObject.getString("totalstockvalue") ;
                        rt.earningsrate = jsonObject.getString("earningsrate") ;
                        // realData is set before the series is parsed. If parsing "timedata" fails
                        // after this, the stock keeps the new snapshot and its old vMinLine, while
                        // the listener gets failure.
                        stock.realData =rt ;

                        JSONArray jsonArray = jsonObject.getJSONArray("timedata") ;
                        int len = jsonArray.length() ;
                        // Appending while walking from the end reverses the JSON order: [a,b,c]
                        // becomes [c,b,a].
                        for (int i = (len - 1); i >= 0 ; i--) {
                            JSONObject hisJson = jsonArray.getJSONObject(i) ;
                            MinLineData hisItem = new MinLineData() ;
                            hisItem.curp = parsePrice(hisJson.getString("curp"))/100 ;
                            hisItem.curvalue = parsePrice(hisJson.getString("curvalue"))/100 ;
                            hisItem.curvol = parsePrice(hisJson.getString("curvol"))/100 ;
                            // Same timestamp scaling as loadKLine: the last six digits are
                            // dropped.
                            hisItem.times = Long.parseLong(hisJson.getString("times"))/1000000 ;
                            vMinLine.add(hisItem) ;
                        }
                        stock.vMinLine = vMinLine ;
                        // The snapshot goes in the third argument and the fourth is null;
                        // loadIndexData uses the opposite slots.
                        listener.resultsListener((byte)0,vMinLine,rt,null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.resultListener((byte)1, null);
                    }
                }

                // Network or HTTP errors land here; content is not passed on, so the listener only
                // sees code 1.
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    listener.resultListener((byte)1, null);
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
            listener.resultListener((byte)1, null);
        }
    }


    /**
     * Index version of loadMinLineData. The URL is ServerAddress.QUOTEDATA_TIME followed by the
     * inner code, the snapshot goes into a Zhishu stored on stock.zhishu, and success calls
     * resultsListener(0, series, null, snapshot). Failures report resultListener(1, null), and
     * listener must be non-null.
     */
    public static void loadIndexData(StockData stockData, final ResultListener listener) {
        try {
            String url = ServerAddress.QUOTEDATA_TIME + stockData.intinnercode;

            final StockData stock = stockData ;

            httpClient.get(url, null,new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(String ret) {
                    super.onSuccess(ret);
                    Log.i("MinLine", ret) ;
                    try {
                        Vector<MinLineData> vMinLine = new Vector<MinLineData>();
                        StringBuilder sb = new StringBuilder() ;

                        JSONObject jsonObject = new JSONObject(ret) ;
                        // Only the price fields are parsed as numbers and made positive with
                        // Math.abs; the counts, codes, names and ratios stay as the server's
                        // strings.
                        Zhishu rt = new Zhishu() ;
                        rt.cantransactionvalue=jsonObject.getString("cantransactionvalue") ;
                        rt.downCount=jsonObject .getString("downCount") ;
                        rt.highp= Math.abs(parsePrice(jsonObject.getString("highp"))) ;
                        rt.innercode=jsonObject .getString("innercode") ;
                        rt.liTotalValueTrade=jsonObject .getString("liTotalValueTrade");
                        rt.liTotalVolumeTrade=jsonObject .getString("liTotalVolumeTrade");
                        rt.lowp=Math.abs(parsePrice(jsonObject .getString("lowp"))) ;
                        rt.MidCount=jsonObject .getString("MidCount") ;
                        rt.name=jsonObject .getString("name") ;
                        rt.nowv=Math.abs(parsePrice(jsonObject .getString("")));
                        rt.openp=Math.abs(parsePrice(jsonObject .getString("openp"))) ;
                        rt.openstatus=jsonObject .getString("openstatus");
                        rt.preclose=Math.abs(parsePrice(jsonObject.getString("preclose")));
                        rt.qRatio=jsonObject .getString("qRatio");
                        rt.stockcode=jsonObject .getString("stockcode");
                        rt.stockname=jsonObject .getString("stockname");
                        rt.UpCount=jsonObject .getString("UpCount");
                        rt.Updown=jsonObject .getString("Updown");
                        rt.UpdownRate=jsonObject .getString("UpdownRate");
                        stock.zhishu =rt ;

                        JSONArray jsonArray = jsonObject.getJSONArray("timedata") ;
                        int len = jsonArray.length() ;
                        for (int i = (len - 1); i >= 0 ; i--) {
                            JSONObject hisJson = jsonArray.getJSONObject(i) ;
                            MinLineData hisItem = new MinLineData() ;
                            // Unlike loadMinLineData, curvalue is not read, so each point keeps
                            // MinLineData's default for it.
                            hisItem.curp = parsePrice(hisJson.getString("curp"))/100 ;
                            hisItem.curvol = parsePrice(hisJson.getString("curvol"))/100 ;
                            hisItem.times = Long.parseLong(hisJson.getString("times"))/1000000 ;
                            vMinLine.add(hisItem) ;
                        }
                        stock.vMinLine = vMinLine ;
                        listener.resultsListener((byte)0,vMinLine,null,rt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.resultListener((byte)1, null);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    listener.resultListener((byte)1, null);
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
            listener.resultListener((byte)1, null);
        }
    }

    /**
     * Returns the stock-list version saved by saveStockTimestamp, or an empty string when none is
     * saved. syncStockList sends this value as stockversion.
     */
    public static String getStockTimestamp() {
        String timestamp = "";

        SharedPreferences sp = QLRYHAndroidApp.instance.getApplicationContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            timestamp = sp.getString("stock_timestamp", "");
            try {
                // A saved value that is not a number lands in the catch below, and the saved
                // string is returned unchanged.
                Long local = Long.parseLong(timestamp);
                Long net = Long.parseLong("");
                if (net > local) {
                    return "";
                }
            } catch (NumberFormatException e) {
                // no saved version yet, or a blank one to compare with: ask from the saved one
            }
        }

        return timestamp;
    }

    /**
     * Uses the same "UserInfo" file and key that getStockTimestamp reads. commit writes
     * synchronously, and its boolean result is ignored.
     */
    public static void saveStockTimestamp(String timestamp) {
        SharedPreferences sp = QLRYHAndroidApp.instance.getApplicationContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("stock_timestamp", timestamp);
            editor.commit();
        }
    }

    /**
     * Blocking sync of the local stock list. It loads the database rows into stockHash, asks the
     * server for changes since the saved timestamp, applies each change to both the database and
     * the hash, then saves the new timestamp. The caller's Hashtable is changed in place and is
     * keyed by the inner code as a string.
     */
    public static void syncStockList(Hashtable stockHash) {
        BufferedReader reader = null ;

        QLRYHAndroidApp.instance.getApplicationContext() ;
        StockDbHelper stockDbHelper = StockDbHelper.getInstance(QLRYHAndroidApp.instance) ;

        String lastTimestamp = "";
        String new_timestamp = "";

        try {
            StringBuilder sb = new StringBuilder();
            lastTimestamp = getStockTimestamp();
            // keep the previous timestamp unless the server sends a new one
            new_timestamp = lastTimestamp;

            // The database contents go into the hash first, so the server's changes are applied on
            // top of them.
            stockDbHelper.loadStocks(stockHash) ;
            // lastTimestamp is appended as is; it is empty when no version has been saved.
            String url = "http://quotes.example/quotedata/RYHQuoteData/StockSyn.ashx?stockversion=" + lastTimestamp;

            Log.i("stockdownload", "股票下载地址:" + url);

            reader = new BufferedReader(new InputStreamReader(RequestWorker.openStream(url)));

            String readString = reader.readLine();
            while (readString != null) {
                sb.append(readString);
                readString = reader.readLine();
            }

            JSONObject jsonObject = new JSONObject(sb.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("stockdata");
            // The new version is taken before any entry is processed; the catch below puts the old
            // one back if an entry fails.
            new_timestamp = jsonObject.getString("timestamp");
            Vector<StockTable> vStockList = new Vector<StockTable>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject stockObj = jsonArray.getJSONObject(i);

                // The status key is read with a trailing colon exactly as written. An entry
                // missing that key makes getString throw a JSONException, which ends the loop and
                // skips the remaining entries.
                if (stockObj.getString("status:").equals("")
                        || stockObj.getString("status:").equals("")) {
                    StockTable ta = new StockTable();

                    try {
                        // A bad innercode is only logged here. intInnercode keeps its default,
                        // while the hash key below still uses the raw string.
                        ta.intInnercode = Integer.parseInt(stockObj.getString("innercode"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ta.sStockcode = stockObj.getString("stockcode");
                    ta.sName = stockObj.getString("stockname");
                    // The single pinyin string is wrapped in a one-element array.
                    ta.sPinyin = new String[]{stockObj.getString("pinyin")};
                    // put replaces any entry already loaded from the database under the same key,
                    // so updated rows overwrite old ones in memory.
                    stockHash.put(stockObj.getString("innercode"), ta);

                    if (stockObj.getString("status:").equals("")) {
                        ta.status = "";
                        stockDbHelper.insertStock(ta);
                    } else if (stockObj.getString("status:").equals("")) {
                        ta.status = "";
                        stockDbHelper.updateStock(ta);
                    }


                } else if (stockObj.getString("status:").equals("")) {

                    StockTable ta = new StockTable();
                    // Unlike the branch above, this parse is not guarded: a non-numeric innercode
                    // aborts the whole sync through the outer catch.
                    ta.intInnercode = Integer.parseInt(stockObj.getString("innercode"));
                    ta.sStockcode = stockObj.getString("stockcode");
                    ta.status = "";
                    stockDbHelper.deleteStock(ta);

                    // The removal uses the same string key as put above, so it drops the entry
                    // loaded from the database as well.
                    stockHash.remove(stockObj.getString("innercode"));
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
            // the stocks after a failed one were not read: ask for them again next time
            new_timestamp = lastTimestamp;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on both success and failure. After a failure it writes back the value
        // getStockTimestamp returned.
        saveStockTimestamp(new_timestamp);
        Log.i("stockdownload", "" + new_timestamp + " timestamp:" + lastTimestamp);

    }

    /**
     * Builds the K-line URL for an inner code. type 1 to 3 selects the period string, any other
     * value sends an empty type, and the count is fixed at 300 bars.
     */
    public static String buildKLineUrl(int code, int type) {
        String strType = "";
        switch (type) {
            case 1:
                strType = "";
                break;
            case 2:
                strType = "";
                break;
            case 3:
                strType = "";
                break;

            default:
                break;
        }
        String url = "http://quotes.example/quotedata/RYHQuoteData/KLine.ashx?code=" + Integer.toString(code)
                + "&count=300&type=" + strType;
        return url;
    }

    /**
     * Appends random digits after "0.", so each call gives a different query string and a cached
     * reply for an earlier URL does not match.
     */
    public static String buildStockShareUrl(int code) {
        String url = "http://quotes.example/quotedata/RYHQuoteData/StockShare.ashx?code=" + Integer.toString(code)
                + "&radom=0." + StockUtil.randomDigits();
        return url;
    }


    /**
     * Parses as double and narrows to float, which keeps about seven significant digits:
     * "1234567.89" becomes 1234567.875. A null input throws NullPointerException and non-numeric
     * text throws NumberFormatException; the callers catch both.
     */
    public static float parsePrice(String szValue) {
        return (float) Double.parseDouble(szValue);
    }


    /**
     * Logs in asynchronously. It URL-encodes the credentials, adds the device id, app version,
     * channel and encrypted tourist id, then reads the reply as a JSON array of objects. On
     * success it replaces the app's userInfo, reports code 0 with the new UserInfo, and then
     * starts the dependent services. Server errors report code 1 with the server's reason.
     */
    public static void login(final Context context, String username, String password, final ResultListener listener, boolean isTourist) {
        try {
            // URLEncoder turns spaces and symbols into escapes, e.g. "a b&c" becomes "a+b%26c", so
            // they cannot split the query string.
            username = URLEncoder.encode(username, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
            DeviceIdHelper deviceIdHelper = new DeviceIdHelper(context);
            QLRYHAndroidApp mApplication = QLRYHAndroidApp.instance;

            PackageManager pm = context.getPackageManager();
            // context must be an Activity. Any other Context throws ClassCastException, which the
            // outer catch turns into code 1 with a null reason.
            Activity activity = (Activity) context;
            ComponentName cn = activity.getComponentName();
            ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);

            String qudao  = CommonUtils.getChannelId(context);
            System.out.println("qudao ======================= " + qudao);

            final String userurl;
            if (isTourist) {
                userurl = "ryhsso/loginmobile.aspx?username=" + username + "" + password + "&v=2&ryhclientmacid=" + deviceIdHelper.getDeviceId()
                        + "&version=" + CommonUtils.getAppVersionName(context)+"&resource=" +qudao+"&touristid="+ CommonUtils.encryptParam(mApplication.userInfo.getTouristId());
            } else {
                userurl = "ryhsso/loginmobile.aspx?username=" + username + "" + password + "&v=2&ryhclientmacid=" + deviceIdHelper.getDeviceId()
                        + "&version=" + CommonUtils.getAppVersionName(context)+ "&resource=" +qudao;

            }

            // The path actually sent always carries the touristid taken from the app's current
            // userInfo and encrypted by CommonUtils.encryptParam.
            ApiRequest.get("ryhsso/loginmobile.aspx?username=" + username + "" + password + "&v=2&ryhclientmacid=" + deviceIdHelper.getDeviceId()
                    + "&version=" + CommonUtils.getAppVersionName(context) + "&resource=" + qudao + "&touristid=" + CommonUtils.encryptParam(mApplication.userInfo.getTouristId()),
                    null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // A null response returns without calling the listener at all.
                    if (response != null) {
                        UserInfo userInfo = new UserInfo();
                        boolean bLoginOk = true ;
                        System.out.println("login---response received");

                        try {
                            JsonReader reader = new JsonReader(new StringReader(response));
                            // Each known tag is copied into one UserInfo. If the array holds
                            // several objects, later values overwrite earlier ones.
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String tagName = reader.nextName();
                                    if (tagName.equals("userId")) {
                                        // A non-numeric userId throws here and is reported as
                                        // failure by the catch below.
                                        userInfo.setUserId(Long.parseLong(reader.nextString()));
                                    } else if (tagName.equals("username")) {
                                        userInfo.setUsername(reader.nextString());
                                    } else if (tagName.equals("usertype")) {
                                        userInfo.setUsertype(reader.nextString());
                                    } else if (tagName.equals("TokenName")) {
                                        userInfo.setTokenName(reader.nextString());
                                    } else if (tagName.equals("Domain")) {
                                        userInfo.setDomain(reader.nextString());
                                    } else if (tagName.equals("ActiveMode")) {
                                        userInfo.setActiveMode(reader.nextString());
                                    } else if (tagName.equals("Mobile")) {
                                        userInfo.setMobile(reader.nextString());
                                    } else if (tagName.equals("TokenValue")) {
                                        // The token is kept both in the static field and on the
                                        // UserInfo that becomes the app's current user.
                                        token = reader.nextString();
                                        userInfo.setTokenValue(token) ;
                                    }else if (tagName.equals("ErrorMessage")){
                                        // Reports the server's reason with code 1 and clears
                                        // bLoginOk, so none of the success steps below run.
                                        String reason = reader.nextString();
                                        listener.resultListener((byte)1,reason);
                                        bLoginOk = false ;
                                        break;
                                    }
                                }
                                reader.endObject();

                            }
                            reader.endArray();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse error counts as a failed login, so the app's current
                            // userInfo is left untouched.
                            bLoginOk = false ;
                            listener.resultListener((byte)1,null);
                        }
                        if (bLoginOk) {
                            // the services below ask as this user, not as the tourist the login screen replaces later
                            mApplication.userInfo = userInfo;
                            listener.resultListener((byte)0,userInfo);
                            // These steps run only after the listener has received code 0, in this
                            // order: default preferences, services, login status, then the
                            // active-message request.
                            mApplication.initDefaultPreferences();
                            mApplication.startServices();
                            LoginManager.getInstance().updateLoginStatus(context, true);
                            MessageFetcher.getInstance(context).requestActiveMessages();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // The reply body is passed on as the failure reason; it may be null.
                    listener.resultListener((byte)1,content);
                }
            });
        } catch (Exception e) {
            // Errors from encoding, the package lookup, the Activity cast or starting the request
            // all arrive here; the listener gets code 1 with no reason.
            listener.resultListener((byte)1,null);
        }
    }


    /**
     * Blocking fetch of the user's holdings, using the token on userInfo. A not-logged-in reply
     * sends empty message 0 to stockHandler and returns null. A "success" status fills
     * accountDetail and vaccountStockList on the same userInfo and returns it. Any other status or
     * any error returns userInfo without changing those two fields.
     */
    public static UserInfo loadAccountDetail(UserInfo userInfo, Handler stockHandler) {
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();

            final String url = buildCcgUrl(userInfo.getTokenValue());
            reader = new BufferedReader(new InputStreamReader(RequestWorker.openStream(url)));
            String readString = reader.readLine();
            while (readString != null) {
                sb.append(readString);
                readString = reader.readLine();
            }

            // This check runs before JSON parsing, so a not-logged-in body that is not JSON still
            // reaches the handler. stockHandler must be non-null whenever this branch is taken.
            if(CommonUtils.isNotLoggedIn(sb.toString()))
            {
                stockHandler.sendEmptyMessage(0);
                return null;
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            AccountDetail accountDetail = null;
            List<AccountStockListItem> vaccountStockList;

            if (jsonObject.getString("status").equals("success")) {

                accountDetail = new AccountDetail();

                // openstatus and the money fields must be numeric strings; a bad value throws and
                // leaves userInfo unchanged.
                accountDetail.openstatus = Integer.parseInt(jsonObject.getString("openstatus"));
                accountDetail.setTotalEarning(Double.parseDouble(jsonObject.getString("totalEarning")));

                accountDetail.setCangwei(jsonObject.getString("cangwei"));
                accountDetail.setTotalMktVal(Double.parseDouble(jsonObject.getString("totalMktVal")));
                accountDetail.setTotalCap(Double.parseDouble(jsonObject.getString("totalCap")));
                accountDetail.setUnusedCost(Double.parseDouble(jsonObject.getString("unusedCost")));
                accountDetail.setEarningRate(jsonObject.getString("earningRate"));
                accountDetail.setLastUpdateTime(jsonObject.getString("lastupdatetime"));

                JSONArray jsonArray = jsonObject.getJSONArray("List");
                // A fresh list is built on each call and replaces the previous one, rather than
                // being merged with it.
                vaccountStockList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject stockObj = jsonArray.getJSONObject(i);
                    AccountStockListItem stockitem = new AccountStockListItem();
                    stockitem.setStkcode(stockObj.getString("stkcode"));
                    stockitem.setBlock(stockObj.getString("block"));
                    stockitem.setBuycost(stockObj.getString("buycost"));
                    stockitem.setEarning(stockObj.getString("earning"));
                    stockitem.setInnercode(stockObj.getString("innercode"));
                    stockitem.setMktval(stockObj.getString(""));
                    stockitem.setNowpx(stockObj.getString(""));
                    stockitem.setPinYin(stockObj.getString(""));
                    stockitem.setRate(stockObj.getString("rate"));
                    stockitem.setStkbal(stockObj.getString("stkbal"));
                    stockitem.setStockName(stockObj.getString("StockName"));
                    vaccountStockList.add(stockitem);
                }
                // Both fields are assigned only after the whole list has parsed, so a failure
                // partway through keeps the earlier values.
                userInfo.accountDetail = accountDetail;
                userInfo.vaccountStockList = vaccountStockList;

            } else {
                return userInfo;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;

    }


    /**
     * The token and device id go into the query without URL encoding, and a new DeviceIdHelper is
     * created on every call.
     */
    public static String buildCcgUrl(String token) {
        //获取持仓股票列表
        String url = "http://quotes.example/ryhios/ccg/GetCCGList.ashx?" +
                "ryhclienttoken=" + token + "&ryhclientmacid="
                + new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext()).getDeviceId();
        return url;
    }


    /**
     * Blocking call that adds a stock to the watchlist. It returns true only when the reply's
     * status is "success"; network or parse errors return false.
     */
    public static boolean addWatchlist(String szToken, int code) {
        boolean bAdded = false;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            final String url = buildAddWatchlistUrl(szToken, code);
            reader = new BufferedReader(new InputStreamReader(RequestWorker.openStream(url)));
            String readString = reader.readLine();
            while (readString != null) {
                sb.append(readString);
                readString = reader.readLine();
            }

            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject.getString("status").equals("success")) {
                bAdded = true;
                // The preference flag is set only after the server confirms the add.
                setWatchlistFlag();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bAdded;
    }

    /**
     * Writes a boolean true into the same "UserInfo" file that holds the stock timestamp; asking
     * for a file by the same name gives the same preferences.
     */
    private static void setWatchlistFlag() {
        final String preferenceName = "UserInfo";
        SharedPreferences sp = QLRYHAndroidApp.instance.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("", true);
            editor.commit();
        }
    }

    /**
     * Same flow as addWatchlist against the delete URL, but it sets no flag; any error returns
     * false.
     */
    public static boolean removeWatchlist(String szToken, int code) {
        boolean bRemoved = false;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            final String url = buildDelWatchlistUrl(szToken, code);
            reader = new BufferedReader(new InputStreamReader(RequestWorker.openStream(url)));
            String readString = reader.readLine();
            while (readString != null) {
                sb.append(readString);
                readString = reader.readLine();
            }

            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject.getString("status").equals("success")) {
                bRemoved = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRemoved;
    }


    /**
     * Reads app.userInfo when the URL is built, so whether the touristid is added depends on the
     * user in place at that moment, e.g. after login has replaced it.
     */
    public static String buildAddWatchlistUrl(String szToken, int code) {
        //添加自选股
        QLRYHAndroidApp app = QLRYHAndroidApp.instance;
        if( app .userInfo.getUserId()==0){//表示未曾登陆
            return "http://quotes.example/ryhios/zxg/AddZXGList.ashx?ryhclienttoken=" + szToken + "" + code+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
        }else {
            return "http://quotes.example/ryhios/zxg/AddZXGList.ashx?ryhclienttoken=" + szToken + "" + code;
        }
    }

    /**
     * The tourist branch also sends the app version and the encrypted tourist id; the logged-in
     * branch sends only the token and code.
     */
    public static String buildDelWatchlistUrl(String szToken, int code) {
        QLRYHAndroidApp app = QLRYHAndroidApp.instance;
        if( app .userInfo.getUserId()==0){
            return "http://quotes.example/ryhios/zxg/DelZXGList.ashx?ryhclienttoken=" + szToken + "" + code
                    + "&version=" + CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
        }else{
            return "http://quotes.example/ryhios/zxg/DelZXGList.ashx?ryhclienttoken=" + szToken + "" + code;
        }
    }

}
