package com.stock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.stock.data.MyStock;

/**
 * The watch list (自选股) kept on the device: the inner codes of the stocks the user follows, in
 * the mystock table of StockDbHelper's database.
 */
public class StockDao {

	private StockDbHelper helper;

	public StockDao(Context context) {
		helper = StockDbHelper.getInstance(context);
	}

	/**
	 * Adds the stock's inner code; one already on the list stays as it is.
	 */
	public void addStock(MyStock stock) {
		ContentValues values = new ContentValues();
		values.put("innercode", stock.getInnerCode());
		long id = helper.getWritableDatabase().insertWithOnConflict(StockDbHelper.TABLE_MYSTOCK, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (id != -1)
			stock.setID((int) id);
	}

	/**
	 * The watch-list entry of this inner code, or null when the stock is not on the list.
	 */
	public MyStock findStock(int innercode) {
		Cursor cursor = helper.getReadableDatabase().query(StockDbHelper.TABLE_MYSTOCK, new String[] { "id", "innercode" },
				"innercode=?", new String[] { String.valueOf(innercode) }, null, null, null);
		try {
			if (cursor.moveToFirst())
				return new MyStock(cursor.getInt(0), cursor.getInt(1));
			return null;
		} finally {
			cursor.close();
		}
	}

	public void removeStock(int innercode) {
		helper.getWritableDatabase().delete(StockDbHelper.TABLE_MYSTOCK, "innercode=?",
				new String[] { String.valueOf(innercode) });
	}

	public void clearStocks() {
		helper.getWritableDatabase().delete(StockDbHelper.TABLE_MYSTOCK, null, null);
	}
}
