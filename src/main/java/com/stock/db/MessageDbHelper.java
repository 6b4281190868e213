/*
 * Opens one SQLite database through a single shared helper and defines two tables: one for message
 * rows with a read flag, and one for content rows that carry a productid column. On a version
 * change both tables are dropped and recreated, so stored rows do not survive an upgrade.
 */
package com.stock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {

    private static MessageDbHelper instance;

    private Context context;

    private MessageDbHelper(Context context) {
        // Version 11 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade the
        // next time an existing database is opened.
        super(context, "ryh.db", null, 11);
        this.context = context;
    }

    /**
     * Builds the helper on the first call and returns that same helper afterwards, so any later
     * context argument is ignored.
     */
    public static MessageDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table product_table("
                + DbTables.ProductColumns.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "BrokerID text,"
                + "userid text,"
                + "piccontent text,"
                + "picurl text,"
                + "PostTime text,"
                + "textcontent text,"
                + "texturl text,"
                + "titlecontent text,"
                + "titleurl text,"
                + "url text,"
                + "MessageID INTEGER,"
                + "is_read INTEGER)");

        db.execSQL("create table mix_table("
                + DbTables.MixColumns.ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DbTables.MixColumns.CONTENT + " text,"
                + "userid text,"
                + DbTables.MixColumns.PIC + " text,"
                + "mixurl text,"
                + "productid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate runs, discarding all messages and read flags
        // whatever the old version was.
        db.execSQL("DROP TABLE IF EXISTS product_table");
        db.execSQL("DROP TABLE IF EXISTS mix_table");
        onCreate(db);
    }
}
