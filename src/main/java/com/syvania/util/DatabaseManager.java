/*
 * Routes every insert, update, query, existence check and delete on the app's SQLite database
 * through one process-wide singleton and one static lock, so these calls never run at the same
 * time. Each operation gets the database from QLRYHAndroidApp.dbHelper and returns SQLite's own
 * result, except that query returns an open cursor only when it has rows.
 */
package com.syvania.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;

/** 本地数据库的同步访问入口
 * 
 */
public class DatabaseManager {
	
	private static DatabaseManager instance;
	
	private static final Object lock = new Object();
	
	/**
	 * Creates the instance lazily under the class monitor, so concurrent first callers all get the
	 * same object.
	 */
	public static synchronized DatabaseManager getInstance() {
		if (null == instance) {
			instance = new DatabaseManager();
		}
		return instance;
	}
	
	/**
	 * Callers already hold lock when they call this; Java monitors are reentrant, so taking it
	 * again does not block.
	 */
	protected synchronized SQLiteDatabase getDatabase() {
		synchronized (lock) {
			return QLRYHAndroidApp.dbHelper.getReadableDatabase();
		}
	}
	
	public long insert2(String table, String nullColumnHack, ContentValues values){
		long insertId = -1;
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			insertId = db.insert(table, nullColumnHack, values);
		}
		return insertId;
	}
	
	public boolean update2(String table, ContentValues values, String whereClause, String[] whereArgs){
		long n = -1;
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			n = db.update(table, values, whereClause, whereArgs);
		}
		// Returns true even when no row matched, because update returns the number of affected
		// rows.
		return n != -1;
	}
	
	public synchronized Cursor query(String sql, String[] args){
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			Cursor cursor = db.rawQuery(sql, args);
			// A returned cursor is already on its first row, and the caller must close it. Null
			// means the query produced no rows.
			if (cursor.moveToFirst())
				return cursor;
			cursor.close();
			return null;
		}
	}
	
	public boolean exists(String sql, String[] args){
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0){
				cursor.close();
				return true;
			}
			if (cursor != null)
				cursor.close();
			return false;
		}
	}
	
	public int delete2(String table, String whereClause, String[] whereArgs){
		synchronized (lock) {
			SQLiteDatabase db = getDatabase();
			return db.delete(table, whereClause, whereArgs);
		}
	}
}
