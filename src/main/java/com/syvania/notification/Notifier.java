/*
 * Posts a system notification for a push message, choosing the screen it opens from the URI and
 * role id. dispatch posts only when the app is not in the foreground or the message is a link.
 * showNotification then checks stored preferences, builds the notification and takes one of three
 * paths. A link opens InfoWebViewActivity; role id "10001" opens TabHomeActivity under the fixed
 * id 998; anything else opens TabHomeActivity with all message extras, unless the current screen
 * makes that unnecessary. On the first and last paths the role id string is both notification id
 * and PendingIntent request code, so it must parse as an int.
 */
package com.syvania.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.google.gson.Gson;
import com.stock.activity.TabHomeActivity;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.syvania.engine.render.dialog.DialogHelper;
import com.syvania.util.Logger;
import com.syvania.util.PrefsUtil;
import com.syvania.util.TextUtil;

import java.util.Random;

public class Notifier {

	private static final Random random = new Random(System.currentTimeMillis());
	private Gson gson = null; 
	private Context context;
	
	/**
	 * Gson target for JSON message URIs. checkTarget reports whether the foreground screen already
	 * shows this kind of content.
	 */
	private class ActivityTarget {
		public String target;
		/**
		 * Returns true only when a current activity exists and is Chat or ProductNews, or is
		 * DrEActivity while prefer_is_ryh is set. With no current activity, or any other one, it
		 * returns false, having set target to DrEActivity or Chat.
		 */
		public boolean checkTarget(boolean prefer_is_ryh) {
			if(QLRYHAndroidApp.currentActivity == null){
				target = "com.stock.activity.DrEActivity";
			}else{
				String current =  QLRYHAndroidApp.currentActivity.getComponentName().getClassName();
				if(current.equals("com.syvania.activity.Chat") || current.equals("com.syvania.activity.ProductNews") || (prefer_is_ryh&&current.equals("com.stock.activity.DrEActivity"))){
					return true;
				}else{
					if(prefer_is_ryh){
						target = "com.stock.activity.DrEActivity";
					}else{
						target = "com.syvania.activity.Chat";
					}
				}
			}
			return false;
		}
	}

    public Notifier(Context context) {
        this.context = context;
    }
    
    public void dispatch(         
    		boolean hasActivity,
            String notificationId,
            String notificationApiKey,
            String notificationTitle,
            String notificationMessage,
            String notificationUri,
            String notificationFrom,
            String notificationPacketId,
            boolean cancleAlready,
            boolean opentUrl,
			String ROLEId) {  //     有可能是虚拟的ROLEID 如果有具体的页面就是实际的ROLEID
    	 // A foreground app still gets notifications for links; every other message is dropped
    	 // while the app is in front.
    	 if(!hasActivity || opentUrl){  //如果没有运行，或者是打开url
    	    	    	 
    		    showNotification(
                   notificationId,
                   notificationApiKey,
                   notificationTitle,
                   notificationMessage,
                   notificationUri,
                   notificationFrom,
                   notificationPacketId,
                   cancleAlready,
                   ROLEId);
        }else{
        	System.out.println("应用处于前台,推送消息被忽略了");
        } 
    }

	//推送消息的内容
    public void showNotification(      
            String notificationId,
            String notificationApiKey,
            String notificationTitle,
            String notificationMessage,
            String notificationUri,  //  同时可能是roletype  也可能是url 具体看ROLEId
            String notificationFrom,
            String notificationPacketId,
            boolean cancleAlready,
			String ROLEId) { 
    
        Logger.debug("Notifier", "notify()...");
        System.out.println("message === " + notificationMessage);
        Logger.debug("Notifier", "notificationId=" + notificationId);
        Logger.debug("Notifier", "notificationApiKey=" + notificationApiKey);
        Logger.debug("Notifier", "notificationTitle=" + notificationTitle);
        Logger.debug("Notifier", "notificationMessage=" + notificationMessage);
        Logger.debug("Notifier", "notificationUri=" + notificationUri);
        System.out.println("uri === " + notificationUri);
        
        // Notifications stay on unless the preference has been switched off. When it is off,
        // nothing is shown, not even the toast.
        if(!isNotificationEnabled()){
    		Logger.warn("Notifier", "Notificaitons disabled.");
    		return;
    	}
    	
        // The toast preference defaults to off, so the dialog appears only after it is enabled.
        if(isToastEnabled()){
        	DialogHelper.show(context, notificationMessage);
        } 
        
        Notification notification = new Notification();
        notification.icon = getIcon();   
        
        // Lights are always set. Sound and vibration are added by OR only when their preferences,
        // on by default, allow them.
        notification.defaults = Notification.DEFAULT_LIGHTS;
       
        if(isSoundEnabled())
        	notification.defaults |= Notification.DEFAULT_SOUND;
        if(isVibrateEnabled()) 
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
   
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
       
        notification.when = System.currentTimeMillis();
        
        notification.tickerText = notificationMessage;
     
        Intent intent = null;
        
        PendingIntent contentIntent = null;
        // Uses the same link test as NotificationReceiver, so a link URI always takes this branch,
        // whatever ROLEId holds.
        if (notificationUri != null && (notificationUri.contains("http://") || notificationUri.contains("https://"))) {// URI
            intent = new Intent(context, InfoWebViewActivity.class);  
            intent.putExtra("url", notificationUri);  
            intent.putExtra("title", notificationTitle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            // Request code and notification id both come from ROLEId. With FLAG_UPDATE_CURRENT, a
            // repeated id replaces the pending intent's extras, while different ids keep separate
            // entries. A non-numeric ROLEId throws NumberFormatException here.
            contentIntent = PendingIntent.getActivity(context, Integer.parseInt(ROLEId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            notification.setLatestEventInfo(context, notificationTitle, notificationMessage,
                    contentIntent); 
                              
             QLRYHAndroidApp.instance.getNotificationManager().notify(
                     Integer.parseInt(ROLEId), notification);
        
        	System.out.println("可以跳转到资讯啦");    
        }else if("10001".equals(ROLEId)){    
        	// Skipped while ProductNews is the current screen. A null current activity compares as
        	// "", so a notification is still posted.
        	if(!"com.syvania.activity.ProductNews".equals((QLRYHAndroidApp.currentActivity != null) ? QLRYHAndroidApp.currentActivity.getComponentName().getClassName() :""))
        	{
                intent = new Intent(context, TabHomeActivity.class);  
                intent.putExtra("ybsIndex", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                
                // A fixed id, so a new "10001" notification replaces the previous one instead of
                // stacking.
                final int NOTE_ID = 998;   //产品页面的ID
                contentIntent = PendingIntent.getActivity(context, NOTE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
                notification.setLatestEventInfo(context, notificationTitle, notificationMessage,
                        contentIntent); 
                                   
                 QLRYHAndroidApp.instance.getNotificationManager().notify(
                		 NOTE_ID, notification);
                 System.out.println("可以产品详细啦");
        	}
        }else{      //客户端转入到聊天页面 
        	System.out.println("进这来啦！！！！");
        	// ROLEId == null sets prefer_is_ryh. NotificationReceiver never passes null, so for
        	// its messages only Chat or ProductNews in front suppresses the notification.
        	if(parseTarget(notificationUri).checkTarget(ROLEId == null)){
        		//if in Chat or DrE, do nothing.
            	System.out.println("hahahahahahaahhahahaha");
        		return;
        	} 
        	
            try {
                intent = new Intent(context,TabHomeActivity.class);  
                intent.putExtra("ybsIndex", 3);
        		// Records whether no activity was current when posting, for TabHomeActivity to
        		// read.
        		intent.putExtra("special_back_event", QLRYHAndroidApp.currentActivity == null);
        		intent.putExtra("RoleID", ROLEId);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } 
            // Copies every push field, so the opened screen receives the same extras the receiver
            // got.
            intent.putExtra("notification_id", notificationId);
            intent.putExtra("notification_api_key", notificationApiKey);
            intent.putExtra("notification_title", notificationTitle);
            intent.putExtra("notification_message", notificationMessage);
            intent.putExtra("notification_uri", notificationUri);
            intent.putExtra("notification_from", notificationFrom);
            intent.putExtra("packet_id", notificationPacketId);
            
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  

            contentIntent = PendingIntent.getActivity(context, Integer.parseInt(ROLEId), intent, PendingIntent.FLAG_UPDATE_CURRENT); 
           
            notification.setLatestEventInfo(context, notificationTitle, notificationMessage,
            		contentIntent); 

            NotificationManager nm = QLRYHAndroidApp.instance.getNotificationManager();
            // With cancleAlready, any existing entry with this id is removed first. Because every
            // non-numeric URI maps to "999999", all such messages share one entry.
            if (cancleAlready)
            	nm.cancel(Integer.parseInt(ROLEId));
            nm.notify(Integer.parseInt(ROLEId), notification);
      }

    }
    
    
    /**
     * Returns an empty ActivityTarget for an empty URI or when Gson cannot parse the text, so
     * plain text still yields an object whose target is null.
     */
    private ActivityTarget parseTarget(String notificationUri) {
		ActivityTarget target = new ActivityTarget();
    	if(!TextUtil.isEmpty(notificationUri)){
			try {
				if(gson == null) 
					gson = new Gson();		
				target = gson.fromJson(notificationUri, ActivityTarget.class);
			} catch (Exception e) {
			}
		}
		return target;
	}

	/**
	 * Reads the icon resource id from preferences, falling back to the app icon.
	 */
	private int getIcon() { 
    	return PrefsUtil.getInt2(context, "client_preferences", "notification_icon", R.drawable.icon);
    }
    
    private boolean isNotificationEnabled() {
    	return PrefsUtil.getBoolean2(context, "client_preferences", "settings_notification_enabled", true);
    }
    
    private boolean isSoundEnabled() {
    	return PrefsUtil.getBoolean2(context, "client_preferences", "settings_sound_enabled", true);
    }
    
    private boolean isVibrateEnabled() {
    	return PrefsUtil.getBoolean2(context, "client_preferences", "settings_vibrate_enabled", true);
    }
    
    private boolean isToastEnabled() {
    	return PrefsUtil.getBoolean2(context, "client_preferences", "settings_toast_enabled", false);
    }
         
    /**
     * Callers must pass the id used at posting time: the parsed ROLEId or 998.
     */
    public static void cancelNotification(int notificationId) {
		QLRYHAndroidApp.instance.getNotificationManager().cancel(notificationId);
    }
}
