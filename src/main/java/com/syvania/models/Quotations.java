/*
 * Holds one chat conversation's broker and role fields and an in-memory queue of MessageBean rows
 * loaded from the MESSAGE table through DatabaseManager. Only getMessageQueue(-1) replaces that
 * shared queue, and getUnreadMessageCount and getLastMessageContentInfo read it.
 * removeMessageQueue trims the queue and deletes table rows, while clear empties only the memory
 * copy. User-filtered queries take the id from QLRYHAndroidApp.instance.userInfo, which must be
 * set first.
 */
package com.syvania.models;

import android.database.Cursor;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.syvania.util.DatabaseManager;
import com.syvania.util.TextUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 即时消息内容
 */
public class Quotations {

    public String ImageUrl;
  
	/**
	 * Cached display name, filled from BrokerName on the first getBrokerName call that finds it
	 * non-empty; later changes to BrokerName are not seen.
	 */
	private String ShowBrokerName = null;

    public String BrokerID;

    public String RoleID;
	
	/**
	 * Kept in ascending _id order; may be null when a full load read no rows.
	 */
	private Vector<MessageBean> mQueue = null;
	
	//聊天窗口播报名
    public String playName;
    /**
     * Default 1 makes isShowPlayName false; only 0 turns it on.
     */
    public int isShowPlayName = 1;
    public String RoleName;
	/**
	 * Passing -1 as the MessageID bound selects every row whose MessageID is at least 0.
	 */
	private static final String SEARCH_SQL = "select * from MESSAGE where RoleID = ? and UserUID = ? and MessageID > ? order by _id asc";

    public String getBrokerID() {
        return BrokerID;
    }

    public void setBrokerID(String brokerID) {
        BrokerID = brokerID;
    }

    public String getRoleID() {
        return RoleID;
    }

    public void setRoleID(String roleID) {
        RoleID = roleID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
    public void setShowPlayName(int isShowPlayName) {
		this.isShowPlayName = isShowPlayName;
	}
	public boolean isShowPlayName(){
		return (isShowPlayName == 0);
	}

    public String BrokerName;

	public String getBrokerName() {
		if (ShowBrokerName == null && !TextUtil.isEmpty(BrokerName)) {
			ShowBrokerName = BrokerName;
		}
		return ShowBrokerName;
	}
    public boolean handleOnlineEvent() {
    	return "6".equals(RoleID) || "99".equals(RoleID);
    }
    public String BrokerType;
    /**
     * Removes beans from the head while their mId is at or below the given id, relying on
     * ascending order; ids 3, 5, 9 with mId 5 leave only 9.
     */
    public void removeMessageQueue(long mId) {
		if (mQueue != null && mQueue.size() > 0 && mId > -1) {
			MessageBean mb = mQueue.firstElement();
			while (mb != null) {
				if (mb.mId <= mId) {
    				mQueue.remove(mb);
    				if (!mQueue.isEmpty()) {
        				mb = mQueue.firstElement();
    				} else {
    					mb = null;
    					break;
    				}
				} else {
					mb = null;
					break;
				}
			}
		}
		// An id of -1 wipes all rows for this RoleID and BrokerID; any other id deletes this
		// role's rows with _id below it.
		if (mId == -1) {
			DatabaseManager.getInstance().delete2("MESSAGE", 
	    		"RoleID = ? and BrokerID = ?", 
				new String[]{RoleID, BrokerID});
		} else {
			DatabaseManager.getInstance().delete2("MESSAGE", 
	    		"RoleID = ? and _id < ?", 
				new String[]{RoleID, String.valueOf(mId)});
		}
	}
    private static final String SEARCH_BROKERID = "select BrokerID from MESSAGE where UserUID = ?";
    
    public Vector<MessageBean> getMessageQueue(int messageId) {
		Cursor c = DatabaseManager.getInstance().query(SEARCH_SQL, 
				new String[] {RoleID, String.valueOf(QLRYHAndroidApp.instance.userInfo.getUserId()), String.valueOf(messageId)}); 
		Vector<MessageBean> queue = null;
		if (c != null) {
			do {
				MessageBean m = new MessageBean();
				m.MessageID = c.getInt(c.getColumnIndex("MessageID"));
				m.mId = c.getLong(c.getColumnIndex("_id"));
				m.BrokerID = c.getString(c.getColumnIndex("BrokerID"));
				m.BrokerName = c.getString(c.getColumnIndex("BrokerName"));
				m.BrokerType = c.getString(c.getColumnIndex("BrokerType"));
				m.RoleID = c.getString(c.getColumnIndex("RoleID"));
				m.RoleName = c.getString(c.getColumnIndex("RoleName"));
				m.UserID = c.getString(c.getColumnIndex("UserID"));
				m.UserName = c.getString(c.getColumnIndex("UserName"));
				m.PostTime = c.getString(c.getColumnIndex("PostTime"));
				m.SendFrom = c.getString(c.getColumnIndex("SendFrom"));
				m.updateMsgState(c.getInt(c.getColumnIndex("mMsgState")));
				m.SessionID = c.getString(c.getColumnIndex("SessionID"));
				m.ContentType = c.getInt(c.getColumnIndex("ContentType"));
				m.Content = c.getString(c.getColumnIndex("Content"));
				m.UserUID = c.getString(c.getColumnIndex("UserUID"));
				// A stored readState of 0 passes true to setReadState.
				m.setReadState(c.getInt(c.getColumnIndex("readState")) == 0);
				if (queue == null) {
					queue = new Vector<MessageBean>();
				}
				queue.addElement(m);
			} while (c.moveToNext());
			c.close();
		}
		// Incremental loads return a separate vector and leave mQueue untouched.
		if (messageId == -1) {
			mQueue = queue;
			queue = mQueue;
		}
		return queue;
	}
    
    public ArrayList<String> getAllBrokerID() {
    	ArrayList<String> result = new ArrayList<String>();
		// Rows are not made distinct, so a broker with several messages appears several times.
		Cursor c = DatabaseManager.getInstance().query(SEARCH_BROKERID, new String[]{String.valueOf(QLRYHAndroidApp.instance.userInfo.getUserId())});
		if (c != null) {
			do {
				result.add(c.getString(c.getColumnIndex("BrokerID")));
			} while (c.moveToNext());
			c.close();
		}
		return result;
    }
    
    public void deleteMessageByBrokerID(String worker_broker) {        
        DatabaseManager.getInstance().delete2("MESSAGE",
                "BrokerID=? and UserUID=?",
                new String[] { worker_broker, String.valueOf(QLRYHAndroidApp.instance.userInfo.getUserId())});
    }
    
    public void clear() {
		if (mQueue != null) {
			mQueue.clear();
		}
	}

	// 获取最新的一条信息
	public String[] getLastMessageContentInfo() {
		String[] strInfo = null;
		if (mQueue != null && mQueue.size() > 0) {
			// Scans newest to oldest for the first bean with nonzero msgState(); null when none
			// qualify.
			for (int i = mQueue.size() - 1; i > -1; i--) {
				MessageBean mb = mQueue.elementAt(i);
				if (mb.msgState() != 0) {
					strInfo = new String[] { mb.getContent(true, false),
							mb.getTimeDistance() };
					break;
				}
			}
		}
		return strInfo;
	}
    
    public int getUnreadMessageCount() {
		// Reloads the full queue so the count follows the table rather than a stale copy.
		getMessageQueue(-1);
	    int count = 0;
	    if (mQueue != null) {
	        for (MessageBean messageBean : mQueue) {
	            if (!messageBean.isRead()) {
	            	count++;
	            }
			}
        } else {
			count = 0;
		}
		return count;
	}
}
