/*
 * One shared helper, built once from the application context. The methods that touch the stock
 * table are synchronized on this instance, so loads and writes from different threads run one at a
 * time. The mystock table is only created here; StockDao reads and writes it through the same
 * instance.
 */
package com.stock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.stock.data.StockTable;

import java.util.Hashtable;

/**
 * The stock database "stock.db": the code list that search filters (table stock, kept in step with
 * the quote server by StockApi.syncStockList) and the watch list (table mystock, see StockDao).
 */
public class StockDbHelper extends SQLiteOpenHelper {

	public static final String TABLE_STOCK = "stock";
	public static final String TABLE_MYSTOCK = "mystock";

	private static StockDbHelper instance;

	private StockDbHelper(Context context) {
		// onUpgrade does nothing, so a higher version number here would leave the existing tables
		// as they are.
		super(context, "stock.db", null, 1);
	}

	public static synchronized StockDbHelper getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, so the long-lived singleton
			// holds no activity.
			instance = new StockDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// intInnercode is the primary key, so insertStock's CONFLICT_REPLACE swaps out any row
		// that has the same code.
		db.execSQL("create table " + TABLE_STOCK + "(intInnercode INTEGER PRIMARY KEY,"
				+ "sStockcode text," + "sName text," + "sPinyin text," + "status text)");
		// The UNIQUE innercode is what lets StockDao's CONFLICT_IGNORE insert skip a stock that is
		// already on the list.
		db.execSQL("create table " + TABLE_MYSTOCK + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "innercode INTEGER UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Puts every saved stock into stockHash under its inner code as a String.
	 */
	public synchronized void loadStocks(Hashtable stockHash) {
		Cursor cursor = getReadableDatabase().query(TABLE_STOCK, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				StockTable ta = new StockTable();
				ta.intInnercode = cursor.getInt(cursor.getColumnIndex("intInnercode"));
				ta.sStockcode = cursor.getString(cursor.getColumnIndex("sStockcode"));
				ta.sName = cursor.getString(cursor.getColumnIndex("sName"));
				// Only one pinyin string is stored, so it comes back as a one-element array.
				ta.sPinyin = new String[] { cursor.getString(cursor.getColumnIndex("sPinyin")) };
				ta.status = cursor.getString(cursor.getColumnIndex("status"));
				// Keys are strings (inner code 600 becomes "600"), so looking one up with an
				// Integer key finds nothing.
				stockHash.put(String.valueOf(ta.intInnercode), ta);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Adds a stock; one already saved under its inner code is replaced.
	 */
	public synchronized void insertStock(StockTable ta) {
		getWritableDatabase().insertWithOnConflict(TABLE_STOCK, null, toValues(ta), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updateStock(StockTable ta) {
		// Unlike insertStock, this changes nothing when no row has the code.
		getWritableDatabase().update(TABLE_STOCK, toValues(ta), "intInnercode=?",
				new String[] { String.valueOf(ta.intInnercode) });
	}

	public synchronized void deleteStock(StockTable ta) {
		getWritableDatabase().delete(TABLE_STOCK, "intInnercode=?", new String[] { String.valueOf(ta.intInnercode) });
	}

	private ContentValues toValues(StockTable ta) {
		ContentValues values = new ContentValues();
		values.put("intInnercode", ta.intInnercode);
		values.put("sStockcode", ta.sStockcode);
		values.put("sName", ta.sName);
		// Only the first pinyin is kept; a null or empty array stores null.
		values.put("sPinyin", ta.sPinyin != null && ta.sPinyin.length > 0 ? ta.sPinyin[0] : null);
		values.put("status", ta.status);
		return values;
	}
}
