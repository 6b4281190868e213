/*
 * Turns a push broadcast into a call on Notifier. Only the show-notification action is handled.
 * Its extras are read, an id string is derived from the URI, and Notifier decides whether to post,
 * given the app's foreground state.
 */
package com.syvania.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.syvania.util.Logger;

import java.util.Random;

public final class NotificationReceiver extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent) {
    	Logger.debug("NotificationReceiver", "NotificationReceiver.onReceive()...");

        String action = intent.getAction();
        Logger.debug("NotificationReceiver", "action=" + action);

        // Any other action is ignored.
        if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
            String notificationId = intent.getStringExtra("notification_id");
            String notificationApiKey = intent.getStringExtra("notification_api_key");
            String notificationTitle = intent.getStringExtra("notification_title");
            String notificationMessage = intent.getStringExtra("notification_message");
            String notificationUri = intent.getStringExtra("notification_uri");
            String notificationFrom = intent.getStringExtra("notification_from");
            String notificationPacketId = intent.getStringExtra("packet_id");

            Logger.debug("NotificationReceiver", "notificationId=" + notificationId);
            Logger.debug("NotificationReceiver", "notificationApiKey=" + notificationApiKey);
            Logger.debug("NotificationReceiver", "notificationTitle=" + notificationTitle);
            Logger.debug("NotificationReceiver", "notificationMessage=" + notificationMessage);
            Logger.debug("NotificationReceiver", "notificationUri=" + notificationUri);

            // For messages that are not links, Notifier uses this foreground state to decide
            // whether to post at all.
            boolean hasActivity = isAppForeground();  //true是已经在运行了  false是没有运行

            // The URI carries either a link to open, a numeric role id, or other text such as
            // JSON, and the id chosen below depends on which.
            boolean isHttp = isHttpUri(notificationUri);
            String ROLEId = "";
            if(!isHttp){
            	ROLEId = normalizeRoleId(notificationUri);  
            }else{
            	//网址消息使用随机的通知ID
            	Random rand = new Random(System.currentTimeMillis());
            	// A URL message gets a varying id, which Notifier uses as both request code and
            	// notification id, so link notifications can coexist. For example, a random value
            	// of 70 gives 70 % 32 = 6, plus 1 = 7.
            	int notId = Math.abs(rand.nextInt()) % 32 + 1;
            	ROLEId  = "" + notId;   
            } 

              // Passes cancleAlready as true, so on the chat path an earlier notification with the
              // same id is cancelled first.
              new Notifier(context).dispatch(
            		hasActivity,
                    notificationId,
                    notificationApiKey,
                    notificationTitle,
                    notificationMessage,
                    notificationUri, //消息体内容
                    notificationFrom,
                    notificationPacketId,
                    true,
                    isHttp,
                    ROLEId); 
        
        }
    }
    
    private boolean isAppForeground(){   //应用是否在前台
    	return QLRYHAndroidApp.isAppForeground();
    } 
    
    /**
     * Matches the scheme anywhere in the string, not only as a prefix, so text that merely
     * contains a link also counts.
     */
    private boolean isHttpUri(String url) {
    	  boolean hasHttpUrl = false;
    	   if(url !=null){
    		   if(url.contains("http://") || url.contains("https://")){
    			   hasHttpUrl  =true;
    		   }
    	   }
		return hasHttpUrl;
	}
    
    /**
     * Returns a string Notifier can parse as an int. "10001" and plain numbers stay as they are;
     * null, empty or anything else becomes "999999".
     */
    private String normalizeRoleId(String notificationRoleId){
    	  if(notificationRoleId != null && !"".equals(notificationRoleId)){ 
  			if(notificationRoleId.equals("10001")){
  				notificationRoleId ="10001";
  			}else if(!notificationRoleId.matches("\\d{1,9}")){
  				notificationRoleId ="999999";   //不是角色ID（如JSON目标），不打开页面
  			}
  		}else{ 
  			notificationRoleId ="999999";   //不打开页面
  		}
		return notificationRoleId;
    }
}
