/*
 * Lets subclasses supply table SQL: defineTables must set createTableSql, which onCreate executes
 * once when the database is first created.
 */
package com.syvania.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类基类：子类在 defineTables 中给出建表语句
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	protected String createTableSql;
	protected String updateTableSql;

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		// Called from the constructor, so createTableSql is set before onCreate can need it.
		defineTables();
	}

	public abstract void defineTables();

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
