/*
 * Static helpers for the app's screens: toasts and field errors, network and version checks,
 * device and screen queries, input validation, file download and reading, APK installation, and
 * building the registration URL. The only shared state is one cached Toast that every showToast
 * call reuses. The version helpers read package information for AppConfig.packageName.
 * buildRegistrationUrl combines the version and channel helpers with encryptParam.
 */
package com.stock.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.ScreenInfo;
import com.syvania.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 常用工具类
 */
public class CommonUtils {

	/**
	 * One Toast is reused, so a quick second call replaces the text instead of queuing another
	 * toast.
	 */
	private static Toast toast=null;
	
	public abstract static class AbstractMarker{
	}
	
	/**
	 * 显示Toast
	 */
	public static void showToast(Context context, String text){
		if(toast==null){
			// It is built from the application context of the first caller only; later calls just
			// change its text.
			toast=Toast.makeText(context.getApplicationContext(), text,Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	

	
	/**
	 * 显示EditText错误
	 * @param text 错误内容
	 */
    public static void showEditError(Context context, EditText editText, String text) {
    	editText.setError(text);
    	// Requesting focus after setError makes the field show its error popup right away.
    	editText.requestFocus();
    }
    
	/**
	 * 显示TextView错误警告
	 * @param text 错误内容
	 */
    public static void showViewError(Context context, TextView textView, String text) {
    	textView.setError(text);
		textView.requestFocus();
    }
    
	/**
	 * 测试网络是否可用
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		boolean res=true;
		// The dialog appears only when there is no active network; an active but unavailable
		// network returns false silently.
		NetworkInfo connectivityManager = ( (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if(connectivityManager==null){
			showNetworkErrorDialog(activity);
			res=false;
		}else{
			res=connectivityManager.isAvailable();
		}
		
		return res;
	}
	
	/**
	 * 获取设备SDK版本号
	 */
	public static int getSdkVersion(){
		int sdk=0;
		try{
			// Parses the string SDK field and returns 0 if it is not a number.
			sdk=Integer.valueOf(android.os.Build.VERSION.SDK);
		}catch(NumberFormatException ex){
			ex.printStackTrace();
		}
		return sdk;
	}
	
	/**
	 * 显示网络错误Dialog
	 */
    private static void showNetworkErrorDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle("网络链接失败");
    	builder.setMessage("网络链接失败");
    	builder.setPositiveButton("打开网络链接",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Opens the main system settings screen rather than a specific network page.
				activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}});
    	
    	builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
    	
    	builder.create().show();
    }

    /**
     * 检查是否有新版本
     */
    public static boolean isUpdateNeeded(Context context, int nextVerCode) {
		boolean isUpdateNeeded=false;
		try {
			// For example, next code 12 against current 11 gives true, equal codes give false, and
			// an unknown package gives false.
			int currentVerCode = context.getPackageManager().getPackageInfo(AppConfig.packageName, 0).versionCode;
			if(nextVerCode > currentVerCode){
				isUpdateNeeded=true;
			}else{
				isUpdateNeeded=false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isUpdateNeeded=false;
			e.printStackTrace();
		}
		
		return isUpdateNeeded;
    }
    
    /**
     * 当前版本是否需要强制更新
     */
    public static boolean isVersionInRange(Context context, int minSupportCode, int maxSupportCode) {
		boolean isIn=false;
		try {
			int currentVerCode = context.getPackageManager().getPackageInfo(AppConfig.packageName, 0).versionCode;
			
			// True only when the current code is below both bounds; for example, min 10 and max 20
			// give true for 8 and false for 15.
			if(minSupportCode > currentVerCode && currentVerCode < maxSupportCode){
				isIn=true;
			}else{
				isIn=false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isIn=false;
			e.printStackTrace();
		}
		
		return isIn;
    }
    
    /**
     * 获取App版本名称
     */
    public static String getAppVersionName(Context context) {
		// "1.0.0" is returned only when the package lookup throws.
		String currentVerName="1.0.0";
		try {
			currentVerName = context.getPackageManager().getPackageInfo(AppConfig.packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return currentVerName;
    }
    
    /**
     * 获取屏幕大小
     */
    public static ScreenInfo getScreenInfo(Activity activity) {
    	ScreenInfo screenInfo = new ScreenInfo();
		DisplayMetrics dm = new DisplayMetrics();
		
		// Reads the current pixel size of the default display, so width and height trade places
		// after rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenInfo.screenWidth = dm.widthPixels;
		screenInfo.screenHeight = dm.heightPixels;
		return screenInfo;
    }
    
    /**
     * 关闭键盘
     */
    public static void hideKeyboard(Activity activity){
    	try{
	        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (imm != null){
	            // With no focused view, getCurrentFocus returns null; the resulting
	            // NullPointerException is caught and only logged.
	            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
    	}catch(NullPointerException ex){
    		Log.i("InputMethod", "NullPoint---------------------");
    	}
    }
    
    /**
     * 获得当前的系统时间
     */
    public static String getCurrentTime(){
		long ts = Calendar.getInstance().get(Calendar.MONTH) + 1;
    	// Uses a fixed Hong Kong time zone whatever the device zone is, formatted as zero-padded
    	// year-month-day hour:minute:second.
    	Time revised_time =new Time ("Asia/Hong_Kong");
		revised_time.setToNow();
		String format = revised_time.format("%Y-%m-%d %H:%M:%S");
		return format;
    }
    
    /**
     * 检查姓名是否合法
     */
    public static boolean isValidName(String strPerson){
    	boolean res=true;
    	// Checks one character at a time: a CJK ideograph in U+4E00 to U+9FA5 or a digit makes the
    	// name invalid. For example, "Tom" passes and "Tom2" fails, and an empty string passes.
    	for(int i=0;i<strPerson.length();i++){
			if(strPerson.substring(i, i+1).matches("[\u4E00-\u9FA5]+")){
				res=false;
				break;
			}else if(strPerson.substring(i, i+1).matches(".*\\d+.*")){
				res=false;
				break;
			}
    	}
    	
    	return res;
    }
    
    /**
     * 验证手机号码是否合法
     */
    public static boolean isValidPhoneNumber(String mobile){
    	// Needs exactly 11 digits: 13x, 15x except 154, or 180 and 185 to 189, then eight more.
    	// For example, "13812345678" passes and "15412345678" fails.
    	String checkMobile = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
    	Pattern reg = Pattern.compile(checkMobile); // 正则表达式
		Matcher matcher = reg.matcher(mobile);
		
		if(matcher.matches()){
			return true;
		}else{
			return false;
		}
    }
    
    /**
     * 分析字符串
     */
    public static boolean isNotLoggedIn(String txt){
    	boolean result = false;
    	try{
    		// True only for a JSON body whose status is "notLogin"; a parse error or missing
    		// status gives false.
    		JSONObject json = new JSONObject(txt);
    		if(json.getString("status").equals("notLogin")){
    			result = true;
    		}
    	}catch(Exception ex)
    	{
    		result = false;
    	}
    	return result;
    }
    
    /*
     * 检查程序是否前台运行
     */
    public static boolean isAppInForeground(Context context){
    	boolean res = false;
    	
    	ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
  		// Only the top task is fetched, and its top activity's package is compared with the app's
  		// package name.
  		List<ActivityManager.RunningTaskInfo> list=am.getRunningTasks(1);
  		if(list.size()>0){
	        if("com.QL.QLRYHAndroid".equals(list.get(0).topActivity.getPackageName())){
	        	res=true;
	        }
	    }
    	
    	return res;
    }
    
    /*
     * 下载文件到手机
     */
    public static File downloadFile(Context context, String urlStr, String path,Handler handler, String filename) {
    	// Creates one directory level on external storage, but the file is written to path plus
    	// filename, which is independent of it.
    	File sdfilespath = new File("/sdcard/rongyihui/");
        if(!sdfilespath.exists()){
            sdfilespath.mkdir();
        }
        
        File file=new File(path + filename);
        URL url;
        try {
            url = new URL(urlStr);
            Log.i("login","URL == " + urlStr);
            HttpURLConnection conn=null;
            InputStream inputStream=null;
            FileOutputStream fos=null;
            try {
                conn=(HttpURLConnection) url.openConnection();
                
                // Copies the body in 256-byte chunks until read returns zero or less.
                byte[] buffer = new byte[256];
                int ch = 0;
                conn.connect();
                // Any status below 400 counts as success; message 10001 is sent only after the
                // whole body is written.
                if(conn.getResponseCode() < 400){
                	inputStream=conn.getInputStream();
                	fos=new FileOutputStream(file);
                	while (inputStream != null){
                		ch = inputStream.read(buffer);
                		if(ch<=0)
                		{
                			break;
                		}
                		fos.write(buffer,0,ch);
                	}
                	Message message = new Message();
    				message.what=10001;
                	handler.sendMessage(message);
                }else{
                	Toast.makeText(context, "链接超时！", Toast.LENGTH_SHORT).show();
                }
                
                conn.disconnect();
                
                if(fos!=null) fos.close();
                if(inputStream!=null) inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                // A failed transfer deletes the partial file, but the File object is still
                // returned, so callers must check that it exists.
                file.delete();
            } finally {
                // Closes again in finally so the streams are released even when an exception
                // skipped the earlier closes.
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(conn!=null) conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Log.i("tgfile",file.getAbsolutePath()+"filepath");

        // The file is returned on every path, including a malformed URL, when nothing was
        // downloaded.
        return file;
    }

    /**
	 * 检测文件是否存在
	 * @return 存在为true，不存在为false
	 */
	public static boolean fileExists(String path) {
		boolean res=false;
		
		File file=new File(path);
		if(file.exists()){
			res=true;
		}else{
			res=false;
		}
		
		return res;
	}

	/**
	 * 安装APK
	 */
	public static void installApk(Context context, File file) {
    	final File currentFile = file;
    	Log.e("OpenFile", currentFile.getName());
    	Intent intent = new Intent();
    	// NEW_TASK lets a non-activity context, such as the application, start the installer.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setAction(android.content.Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(currentFile), "application/vnd.android.package-archive");
    	context.startActivity(intent);
	}

	/**
	 * 读取本地文件内容
	 */
	public static String readFileToString(String filepath) {
		String result=null;
		
		File file=new File(filepath);
		if(file.exists()){
			FileInputStream in=null;
			try {
				in=new FileInputStream(file);
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        
		        byte[] buffer = new byte[1024];  
		        int len = -1;  
		        // Reads the whole file into memory and decodes it with the platform charset;
		        // returns null if the file is missing or reading fails.
		        while (  (len=in.read(buffer)) != -1)  
		        {
		            stream.write(buffer,0,len);  
		        }  
		        
		        result = stream.toString();
		        stream.close(); 
		        in.close();  
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * 获得当前屏幕的方向 
	 */
	public static int getScreenOrientation(Activity activity)
	{
	    int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    int requestedOrientation = activity.getRequestedOrientation();
	    // 未固定横竖屏时，按屏幕宽高判断
	    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
	            && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        Display display = activity.getWindowManager().getDefaultDisplay();
	        if (display.getWidth() >= display.getHeight()) {
	            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        }
	    } else {
	        orientation = requestedOrientation;
	    }

	    return orientation;
	}
	
	/**
	 * 判断设备是否是平板类型
	 */
	public static boolean isTablet(Context context)
	{
		// Starts true, so any device without telephony counts as a tablet. Phones count as tablets
		// only when reflection reports an xlarge layout, and phones before API 11 never do.
		boolean xlarge = true;
		if(isPhone(context))
		{
	        if((Build.VERSION.SDK_INT >= 11)) {
	            Configuration config = context.getResources().getConfiguration();
	            try {
	                Method mIsLayoutSizeAtLeast = config.getClass().getMethod("isLayoutSizeAtLeast",int.class);
	                xlarge = ((Boolean)mIsLayoutSizeAtLeast.invoke(config, 0x00000004)).booleanValue(); // Configuration.SCREENLAYOUT_SIZE_XLARGE
	            } catch (Exception e) {
	                e.printStackTrace();
	                xlarge = false;
	            }
	        } else {
	            xlarge = false;
	        }
		}
        return xlarge;
    }
	
    /*
     * 判断当前设备是否为phone
     */
    public static boolean isPhone(Context context)
    {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	// Wi-Fi-only devices report PHONE_TYPE_NONE, so they are not counted as phones.
    	if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
    		return false;
    	else
    		return true;
    }
    
    public static String generateUuid(){
    	// Returns a random UUID as a 36-character hyphenated string.
    	UUID uuid = UUID.randomUUID();
    	return uuid.toString();
    }
    
    public static String encryptParam(String txt)
    {
    	// The input is suffixed with a fixed salt before hashing. The result is "md5***txt",
    	// URL-encoded; for "abc" it is the hash followed by "***abc", because URLEncoder leaves
    	// '*' as it is. An exception returns "".
    	String salted = txt + "SALT_PLACEHOLDER";
    	String result = "";
    	try {
    		result = TextUtil.md5(salted);
			result = result + "***" + txt;
			result = URLEncoder.encode(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
    
    
    
    /**
     * 验证手机号码是否合法
     */
    public static boolean isValidMobile(String mobile){
    	
		// Every "+86" is removed first, so "+8613812345678" becomes "13812345678" and matches the
		// 3-4-4 pattern.
		if(mobile.contains("+86"))
			mobile = mobile.replace("+86", "");
		
		// Accepts groups of 3-3-5 or 3-4-4 digits, with optional parentheses around the first
		// group and an optional single '-' or space between groups; for example "(138) 1234-5678".
		Pattern p = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$");
		Pattern p1 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$");
		Matcher m = p.matcher(mobile);
		Matcher m1 = p1.matcher(mobile);
		
		return m.matches() || m1.matches();
    }
    
    /**
     * 获取APK渠道编号
     */
    public static String getChannelId(Context context){
        // The default is returned when the lookup fails; because the return sits in finally, any
        // Throwable raised in the try is discarded.
        String channel = "unkown";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing metadata makes metaData null; the resulting NullPointerException leaves the
            // default in place.
            channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        } finally {
            return channel;
        }
    }
    
    /**
     * 构建注册URL
	 */
	public static String buildRegistrationUrl(Context context) {
    	QLRYHAndroidApp app = QLRYHAndroidApp.instance;
		DeviceIdHelper idHelper = new DeviceIdHelper(context);
		
		SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		boolean hasAddZixuan = false;
		if(preferences != null) {
			hasAddZixuan = preferences.getBoolean("hasAddZixuan", false);
		}

		// 注册时，如果开启了游客自选股功能，则把游客id传给注册接口
		String tmpid = "";
		// The tourist id is sent only when the "hasAddZixuan" flag in the "UserInfo" preferences
		// is true; otherwise touristid stays empty.
		if(hasAddZixuan) {
			tmpid = CommonUtils.encryptParam(app.userInfo.getTouristId());
		}
		
		// Only touristid goes through encryptParam; the device id, version name and channel are
		// appended without URL encoding.
		String baseurl = "https://reg.example/userreg/android/Registration.aspx?ryhclientmacid=" + idHelper.getDeviceId() + "&v=2&version="
				+ CommonUtils.getAppVersionName(context) + "&resource=" + CommonUtils.getChannelId(context)
				+ "&touristid=" + tmpid;
		
		return baseurl;
	}
}
