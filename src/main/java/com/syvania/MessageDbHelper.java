/*
 * Supplies the MESSAGE table definition to the DatabaseHelper base, which handles the database
 * itself. defineTables fills the SQL strings the base reads, and onCreate only defers to the base.
 */
package com.syvania;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvania.base.DatabaseHelper;

public class MessageDbHelper extends DatabaseHelper {

	public MessageDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void defineTables() {
		// One row per message, with broker, role and user identity columns, post time, sender,
		// message id, read and message state flags, session, content type and content text; _id
		// autoincrements.
		createTableSql = "create table MESSAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "BrokerID Text,"
				+ "BrokerName Text,"
				+ "BrokerType Text,"
				+ "RoleID Text,"
				+ "RoleName Text,"
				+ "UserID Text,"
				+ "UserName Text,"
				+ "PostTime Text,"
				+ "SendFrom Text,"
				+ "MessageID INTEGER,"
				+ "readState INTEGER,"
				+ "mMsgState INTEGER,"
				+ "SessionID Text,"
				+ "ContentType INTEGER," + "Content Text," + "UserUID Text)";
		updateTableSql = "update table MESSAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "BrokerID TEXT,"
				+ "BrokerName TEXT,"
				+ "BrokerType TEXT,"
				+ "RoleID TEXT,"
				+ "RoleName TEXT,"
				+ "UserID TEXT,"
				+ "UserName TEXT,"
				+ "PostTime TEXT,"
				+ "SendFrom TEXT,"
				+ "MessageID TEXT,"
				+ "readState INTEGER,"
				+ "mMsgState INTEGER,"
				+ "SessionID TEXT,"
				+ "ContentType INTEGER," + "Content TEXT," + "UserUID TEXT)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}
}
