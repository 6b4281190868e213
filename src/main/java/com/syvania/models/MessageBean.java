/*
 * Holds one chat message and moves it between memory and the MESSAGE table through
 * DatabaseManager, with lookups scoped to the signed-in user's ID. Fields are filled directly or
 * from a cursor, then written back through createData, updateData or updateDataByMessageID, which
 * all share getContentValues. A voice message (ContentType 1) keeps a VoiceManager file name in
 * Content. getAuidoMessage downloads the audio, and its listener swaps in the new file, sets the
 * success state, saves and announces the message. The sender code, state and read flag together
 * decide whether a message is resent, reloaded or counted as unread.
 */
package com.syvania.models;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup.LayoutParams;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.utils.CommonUtils;
import com.syvania.engine.http.VoiceContent;
import com.syvania.engine.messaging.MessagePoller;
import com.syvania.util.ContentFormatter;
import com.syvania.util.DatabaseManager;
import com.syvania.util.FileDownloader;
import com.syvania.util.Logger;
import com.syvania.util.TextUtil;
import com.syvania.util.VoiceManager;

import org.apache.http.Header;

public class MessageBean {

	public int MessageID;
	public String UserUID;
	public long mId;
	public String BrokerID;
	public String BrokerName;
	public String BrokerType;
	public String RoleID;
	public String RoleName;
	public String UserID;
	public String UserName;
	public String PostTime;
	public String SendFrom = "0";
	public String SessionID = "0";
	public int ContentType = 0;
	public String Content;
	private String gmtTime;
	/**
	 * -1 means not measured yet. getAudioDuration fills it in and keeps it at 1 or more from then
	 * on.
	 */
	private int audioDuration = -1;
	/**
	 * Local file name of an audio download in progress, copied into Content when the download
	 * completes.
	 */
	private String audioFilePath = null;

	private FileDownloader.DownloadListener mAudioDownloadListener = new FileDownloader.DownloadListener() {
		@Override
		public void downloadheader(Header[] headers) {
		}

		@Override
		public void downloading(int downloadProgress) {
			Logger.info("MessageBean", "正在获取音频数据...");
		}

		@Override
		public void downloaded(MessageBean msgBean) {
			Logger.info("MessageBean", "<<<<<音频数据获取成功>>>>>");
			// The downloaded file replaces Content, and the duration is reset to -1 so the next
			// call measures the new file.
			MessageBean.this.Content = MessageBean.this.audioFilePath;
			MessageBean.this.audioDuration = -1;
			// The state is set on msgBean, while the row update writes this bean's values to rows
			// whose MessageID matches msgBean's.
			msgBean.updateMsgState(MSG_STATE_SUCCESS);
			MessageBean.this.updateDataByMessageID(msgBean.getMessageID());
			MessagePoller.getInstance().handleNewMessage(msgBean);
			Intent broadIntent = new Intent();
			broadIntent.setAction("ISLOADED");
			broadIntent.putExtra("MessageId", msgBean.getMessageID());
			// Receivers of the ISLOADED broadcast get the message ID in the MessageId extra.
			QLRYHAndroidApp.instance.sendBroadcast(broadIntent);
		}
	};


	public int getMessageID() {
		return MessageID;
	}

	public void setMessageID(int messageID) {
		MessageID = messageID;
	}

	public String getUserUID() {
		return UserUID;
	}

	public void setUserUID(String userUID) {
		UserUID = userUID;
	}

	public String getMessageTime() {
		// Uses gmtTime when set, and otherwise a timestamp formatted from PostTime.
		if (TextUtil.isEmpty(gmtTime)) {
			String time = TextUtil.formatTimestamp(PostTime);
			return time;
		}
		return gmtTime;
	}

	public String getTimeDistance() {
		return TextUtil.formatRelativeTime(PostTime);
	}

	public String getContent(boolean all) {
		return all ? ContentFormatter.formatAll(Content) : ContentFormatter.formatBrief(Content);
	}

	public String getContent(boolean toLabel, boolean all) {
		// With toLabel set, a voice message yields a fixed label instead of its Content, which
		// holds a file name.
		return toLabel && isVoice() ? "[语音]" : getContent(all);
	}

	public int getLength() {
		int length, ddw, defLen;
		
		// Called for its side effect: afterwards audioDuration is cached and at least 1.
		getAudioDuration();
		length = audioDuration - 1;
		ddw = QLRYHAndroidApp.screenWidth * 3 / 5;
		
		if(isVoice()) {
			// The width grows 10 units per second past the first, with a floor of 100 and a cap of
			// three fifths of the screen width, before scaling. A 5-second clip gives 4 * 10 + 100
			// = 140. On a 720-wide screen the cap is 432, so 140 goes to scaleSize.
			length = length * 10 + 100;
			if(length < 100) length = 100;
			defLen = length > ddw ? ddw : length;
			length = QLRYHAndroidApp.scaleSize(defLen);
			return length;
		}
		// Non-voice messages size to their content.
		return LayoutParams.WRAP_CONTENT;
	}
	
	public String getAudioDuration() {
		if (audioDuration == -1) {
			// The duration is measured once from the file named in Content. A result of 0 or below
			// becomes 1, so a 5-second clip returns 5" and none returns 0".
			audioDuration = VoiceManager.getInstance().getVoiceDuration(Content);
		}
		
		if(audioDuration <= 0) {
			audioDuration = 1;
		}

		return new StringBuilder().append(audioDuration).append("\"").toString();
	}

	public boolean isVoice() {
		return ContentType == 1;
	}

	public VoiceContent getVoiceParams() {
		VoiceContent vc = null;
		// Returns null for non-voice messages and whenever building the parameters throws.
		if(!isVoice()) return vc;
		
		try {
			vc = new VoiceContent();
			vc.put("audio", VoiceManager.getInstance().getVoiceFile(Content));
		} catch (Exception e) {
			vc = null;
		}

		return vc;
	}

	public void getAuidoMessage(MessageBean msg) {
		String url =  "https://hd.broker.example/ybs/api/GetAudioFile.ashx?messageID=" + MessageID + "&audiotype=amr" 
				+ "&ryhclienttoken=" + QLRYHAndroidApp.instance.userInfo.getTokenValue() 
				+ "&version=" + CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		
		// The name joins MessageID and the current time in milliseconds, so repeated downloads of
		// one message get distinct files.
		audioFilePath = new StringBuilder().append(MessageID).append("_").append(System.currentTimeMillis()).append(".amr").toString();
		
		try {
			FileDownloader.download(url, VoiceManager.getInstance().getVoiceFile(audioFilePath), 
					false, mAudioDownloadListener, msg);
		} catch (Exception e) {
			// If starting the download throws, the pending path is cleared and Content is left
			// unchanged.
			audioFilePath = null;
		}
	}

	public boolean leftLayout() {
		// Only SendFrom "1" messages are laid out on the left, and only they pass isReload and
		// isUpdateUnReadCount.
		return SendFrom.equals("1");
	}

	/**
	 * New beans start in MSG_STATE_ING until updateMsgState sets success, as the audio download
	 * listener does.
	 */
	private int mMsgState = MSG_STATE_ING;

	public static final int MSG_STATE_ING = 0;
	public static final int MSG_STATE_SUCCESS = 1;

	public int msgState() {
		return mMsgState;
	}

	public void updateMsgState(int msgState) {
		mMsgState = msgState;
	}

	public boolean isResend() {
		// A SendFrom "0" message in any state other than success can be resent.
		return SendFrom.equals("0") && mMsgState != MSG_STATE_SUCCESS;
	}

	public boolean isReload() {
		return SendFrom.equals("1") && mMsgState != MSG_STATE_SUCCESS && !readState;
	}

	public boolean isUpdateUnReadCount() {
		return SendFrom.equals("1") && mMsgState == MSG_STATE_SUCCESS && !readState;
	}

	private boolean readState = false;

	public void setReadState(boolean read) {
		readState = read;
	}

	public boolean isRead() {
		return readState;
	}

	public void createData() {
		// Inserts when MessageID is 0 or when no row exists for this MessageID and the current
		// user. The new row ID is kept in mId for updateData and removeData.
		if (MessageID == 0 || !isHaveMessage()) {
			mId = DatabaseManager.getInstance().insert2(MessageBean.TABLE_MESSAGE, null, getContentValues());
		}
	}

	public void removeData() {
		// Deletes every row matching either the MessageID or the local row ID, without the user
		// filter used by lookups.
		DatabaseManager.getInstance().delete2(TABLE_MESSAGE, "MessageID=? or _id=?",
				new String[] { String.valueOf(MessageID), String.valueOf(mId) });
	}

	public void updateData() {
		DatabaseManager.getInstance().update2(TABLE_MESSAGE, getContentValues(), "_id=?", new String[] { String.valueOf(mId) });
	}

	public void updateDataByMessageID(int msgId) {
		DatabaseManager.getInstance().update2(TABLE_MESSAGE, getContentValues(), "MessageID=?", new String[] { String.valueOf(msgId) });
	}

	public boolean isHaveMessage() {
		return DatabaseManager.getInstance().exists(SEARCH_MESSAGEBEAN,
				new String[] { String.valueOf(MessageID), String.valueOf(QLRYHAndroidApp.instance.userInfo.getUserId()) });
	}

	public static MessageBean getMessageBeanBymsgId(int msg_id) {
		MessageBean msgBean = null;

		Cursor cursor = DatabaseManager.getInstance().query(SEARCH_MESSAGEBEAN,
				new String[] { String.valueOf(msg_id), String.valueOf(QLRYHAndroidApp.instance.userInfo.getUserId()) });

		if (cursor != null) {
			// Each row overwrites msgBean, so when several rows match, the last one wins. Null is
			// returned only when the cursor is null.
			do {
				msgBean = new MessageBean();
				msgBean.MessageID = cursor.getInt(cursor.getColumnIndex("MessageID"));
				msgBean.mId = cursor.getLong(cursor.getColumnIndex("_id"));
				msgBean.BrokerID = cursor.getString(cursor.getColumnIndex("BrokerID"));
				msgBean.BrokerName = cursor.getString(cursor.getColumnIndex("BrokerName"));
				msgBean.BrokerType = cursor.getString(cursor.getColumnIndex("BrokerType"));
				msgBean.RoleID = cursor.getString(cursor.getColumnIndex("RoleID"));
				msgBean.RoleName = cursor.getString(cursor.getColumnIndex("RoleName"));
				msgBean.UserID = cursor.getString(cursor.getColumnIndex("UserID"));
				msgBean.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
				msgBean.PostTime = cursor.getString(cursor.getColumnIndex("PostTime"));
				msgBean.SendFrom = cursor.getString(cursor.getColumnIndex("SendFrom"));
				msgBean.updateMsgState(cursor.getInt(cursor.getColumnIndex("mMsgState")));
				msgBean.SessionID = cursor.getString(cursor.getColumnIndex("SessionID"));
				msgBean.ContentType = cursor.getInt(cursor.getColumnIndex("ContentType"));
				msgBean.Content = cursor.getString(cursor.getColumnIndex("Content"));
				msgBean.UserUID = cursor.getString(cursor.getColumnIndex("UserUID"));
				// Undoes the inverted storage, so a stored 0 reads as read.
				msgBean.setReadState(cursor.getInt(cursor.getColumnIndex("readState")) == 0 ? true : false);
			} while (cursor.moveToNext());
			cursor.close();
		}

		return msgBean;
	}

	/**
	 * audioDuration, gmtTime and audioFilePath are not stored, so a bean read back measures its
	 * duration again.
	 */
	private ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("BrokerID", BrokerID);
		cv.put("BrokerName", BrokerName);
		cv.put("BrokerType", BrokerType);
		cv.put("RoleID", RoleID);
		cv.put("RoleName", RoleName);
		cv.put("UserID", UserID);
		cv.put("UserName", UserName);
		cv.put("PostTime", PostTime);
		cv.put("SendFrom", SendFrom);
		cv.put("MessageID", MessageID);
		// Stored inverted: 0 means read, 1 means unread
		cv.put("readState", readState ? 0 : 1);
		cv.put("mMsgState", mMsgState);
		cv.put("SessionID", SessionID);
		cv.put("ContentType", ContentType);
		cv.put("Content", Content);
		// UserUID is written from the signed-in user's ID rather than the field, which keeps the
		// row visible to SEARCH_MESSAGEBEAN for that user.
		cv.put("UserUID", String.valueOf(QLRYHAndroidApp.instance.userInfo.getUserId()));
		return cv;
	}

	public static final String TABLE_MESSAGE = "MESSAGE";
	/**
	 * Binds MessageID first, then the user ID, both as strings.
	 */
	public static final String SEARCH_MESSAGEBEAN = "select * from " + TABLE_MESSAGE + " where MessageID = ? and UserUID = ?";
	/**
	 * MessageID is a Text column although the bean holds an int, so every query binds it as a
	 * string.
	 */
	public static final String mMessageCreateSql = "create table " + TABLE_MESSAGE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "BrokerID Text," 
			+ "BrokerName Text,"
			+ "BrokerType Text," 
			+ "RoleID Text," 
			+ "RoleName Text," 
			+ "UserID Text,"
			+ "UserName Text,"
			+ "PostTime Text,"
			+ "SendFrom Text,"
			+ "MessageID Text,"
			+ "readState INTEGER," 
			+ "mMsgState INTEGER," 
			+ "SessionID Text," 
			+ "ContentType INTEGER," 
			+ "Content Text," 
			+ "UserUID Text" 
			+ ")";
	
	public final static String mMessageUpgradeSql = "update table " + TABLE_MESSAGE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "BrokerID TEXT," 
				+ "BrokerName TEXT,"
				+ "BrokerType TEXT," 
				+ "RoleID TEXT," + "RoleName TEXT," + "UserID TEXT,"
				+ "UserName TEXT," 
				+ "PostTime TEXT," 
				+ "SendFrom TEXT," + "MessageID TEXT,"
				+ "readState INTEGER," 
				+ "mMsgState INTEGER," 
				+ "SessionID TEXT," 
				+ "ContentType INTEGER," 
				+ "Content TEXT," 
				+ "UserUID TEXT" 
				+ ")";
}
