/*
 * Stores product messages and their attached mix entries in two SQLite tables, with every row
 * tagged by the owning user id. Each public method is synchronized on the instance, calls open()
 * to put a database handle in the shared field, and waits in 10 ms sleeps while that handle
 * reports a lock. It then runs one query, insert, update or delete, and most methods close the
 * handle in a finally block. Errors are printed and swallowed, so callers get null, zero or no
 * effect instead of an exception. Product rows are linked to mix rows by their message id, which
 * is stored in the mix table's productid column.
 */
package com.stock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.stock.data.Mix;
import com.stock.data.ProductModel;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {

	/**
	 * Table and column names shared by all queries; the sender of a product is stored under
	 * BrokerID, while USERID holds the local user the row belongs to.
	 */
	private static final String PRODUCT_TABLE = "product_table";
	private static final String MIX_TABLE = "mix_table";
	private static final String _ID = "_id";
	private static final String USERID = "userid";
	private static final String BROKERID = "BrokerID";
	private static final String IS_READ = "is_read";
	private static final String MESSAGEID = "MessageID";
	private static final String PICCONTENT = "piccontent";
	private static final String PICURL = "picurl";
	private static final String POSTTIME = "PostTime";
	private static final String TEXTCONTENT = "textcontent";
	private static final String TEXTURL = "texturl";
	private static final String TITLECONTENT = "titlecontent";
	private static final String TITLEURL = "titleurl";
	private static final String URL = "url";
	private static final String PRODUCTID = "productid";
	private static final String MIXURL = "mixurl";

	/**
	 * Reassigned by every open() call, so a nested call that opens or closes the database changes
	 * the handle its caller goes on to use.
	 */
	private SQLiteDatabase database;
	private MessageDbHelper dbHelper;

	public ProductDao(Context context) {
		// Only the helper is kept here; the database itself is fetched again by each operation
		// through open().
		dbHelper = MessageDbHelper.getInstance(context);
	}

	public synchronized void open() {
		// Writes in this class also go through this handle, since SQLiteOpenHelper normally
		// returns a writable database here unless it can only be opened read-only.
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Returns the BrokerID of every product row for the user, one entry per row, so a broker with
	 * five stored products appears five times; returns null if the query throws.
	 */
	public synchronized List<String> getBrokerIds(String userid) {
		Cursor cursor = null;
		List<String> messages = null;
		open();
		try {

			String[] senders = {BROKERID};
			// Busy-waits with no upper bound while the lock is held, and keeps this object's
			// monitor the whole time, so other methods of this instance block too.
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Rows come back ordered by _id ascending, so the list follows the order in which rows
			// were stored.
			cursor = database.query(PRODUCT_TABLE, senders, USERID + "= ?",
					new String[] { userid }, null, null, _ID);

			int brokerIndex = cursor.getColumnIndex(BROKERID);

			if (cursor != null) {
				messages = new ArrayList<String>();
				while (cursor.moveToNext()) {
					ProductModel product = new ProductModel();
					// The broker id is carried through ProductModel's UserID field, the same field
					// saveProduct writes into the BrokerID column.
					product.UserID = (cursor.getString(brokerIndex));
					messages.add(product.UserID);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return messages;
	}

	/**
	 * Gives replace-on-save behaviour: saving message "42" twice for user "u" leaves a single
	 * product row, and the mix rows of the first copy are removed before the new row is written.
	 */
	public synchronized void saveProduct(String userID, ProductModel message,
			String isRead) {
		if (message != null) {
			try {
				// countMessages, deleteProduct and deleteMix each call open() themselves, and the
				// first two close the handle when they finish.
				if (countMessages(message.MessageID, userID) > 0) {
					deleteProduct(userID, message.MessageID);
					deleteMix(userID, message.MessageID);
				}
				// Must come after the delete step, because those calls have either closed the
				// handle or replaced it in the shared field.
				open();
				ContentValues values = new ContentValues();
				values.put(USERID, userID);
				values.put(BROKERID, message.UserID);
				values.put(IS_READ, isRead);
				// A non-numeric MessageID throws here and the insert is skipped; by then any
				// earlier copy of the message has already been deleted.
				values.put(MESSAGEID,
						Integer.parseInt(message.MessageID));
				values.put(PICCONTENT, message.piccontent);
				values.put(PICURL, message.picurl);
				values.put(POSTTIME, message.PostTime);
				values.put(TEXTCONTENT, message.textcontent);
				values.put(TEXTURL, message.texturl);
				values.put(TITLECONTENT, message.titlecontent);
				values.put(TITLEURL, message.titleurl);
				values.put(URL, message.url);
				while (database.isDbLockedByOtherThreads()
						|| database.isDbLockedByCurrentThread()) {
					Log.i("DB", " db is locked by other or current threads!");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				database.insert(PRODUCT_TABLE, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * Appends a mix row on every call with no duplicate check, so saving the same mix twice stores
	 * it twice.
	 */
	public synchronized void saveMix(String userID, String productID, Mix mix) {
		if (mix != null) {
			try {
				open();
				ContentValues values = new ContentValues();
				values.put(USERID, userID);
				// The product id is stored as an integer; a non-numeric id throws, and the
				// exception is caught below, so nothing is inserted.
				values.put(PRODUCTID, Integer.parseInt(productID));
				values.put(DbTables.MixColumns.CONTENT, mix.content);
				values.put(DbTables.MixColumns.PIC, mix.pic);
				values.put(MIXURL, mix.url);
				while (database.isDbLockedByOtherThreads()
						|| database.isDbLockedByCurrentThread()) {
					Log.i("DB", " db is locked by other or current threads!");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				database.insert(MIX_TABLE, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * Removes every mix row of one product for the user; the message id is matched against the
	 * productid column.
	 */
	public synchronized void deleteMix(String userID, String messageID) {
		try {
			open();
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The handle stays open after this delete, and deleteOldProducts goes on to use it for
			// its own delete.
			database.delete(
					MIX_TABLE,
					PRODUCTID + "= ? and " + USERID + "= ?",
					new String[] { messageID, userID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the matching product rows through the cursor's row count without reading any column;
	 * returns 0 when the query throws.
	 */
	public synchronized int countMessages(String messageID, String userID) {
		Cursor cursor = null;
		int n = 0;
		try {
			open();
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			String where = MESSAGEID + "= ? and " + USERID + "= ?";
			cursor = database.query(PRODUCT_TABLE, null, where,
					new String[] { messageID, userID }, null, null, null);

			if (cursor != null) {
				n = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
			n = 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return n;
	}

	/**
	 * Deletes only product rows; mix rows of those products stay in the mix table.
	 */
	public synchronized void deleteProductsByBroker(String userID,
			String brokerID) {
		try {
			open();
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			database.delete(PRODUCT_TABLE, BROKERID + "= ? and " + USERID
					+ "= ?", new String[] { brokerID, userID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Deletes only the product row; saveProduct pairs this with deleteMix to clear the attachments
	 * as well.
	 */
	public synchronized void deleteProduct(String userID, String messageID) {
		try {
			open();
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			database.delete(PRODUCT_TABLE, MESSAGEID + "= ? and " + USERID
					+ "= ?", new String[] { messageID, userID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Removes the broker's products whose DbTables.ProductColumns.ID value is below time, for
	 * example time 100 removes ids up to 99, together with their mix rows.
	 */
	public synchronized void deleteOldProducts(String userID, String brokerID,
			int time) {
		try {
			open();
			// The old message ids are collected before the product delete, because after it they
			// can no longer be found to clear their mix rows.
			List<ProductModel> list = getOldProducts(userID, brokerID, time);
			// If getOldProducts failed it returns null, and size() throws here; the exception is
			// caught, so nothing is deleted.
			for (int i = 0; i < list.size(); i++) {
				deleteMix(userID, list.get(i).MessageID);
			}
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The same condition as in getOldProducts, so the deleted rows are the ones whose
			// mixes were just cleared.
			database.delete(PRODUCT_TABLE, BROKERID + "= ? and " + USERID
					+ "= ? and " + DbTables.ProductColumns.ID + "< ?",
					new String[] { brokerID, userID, String.valueOf(time) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Uses the same filter as deleteOldProducts but fills only MessageID on each model; it leaves
	 * the database open so its caller can keep using the handle.
	 */
	public synchronized List<ProductModel> getOldProducts(String userID,
			String brokerID, int time) {
		Cursor cursor = null;
		List<ProductModel> messages = null;
		open();
		try {
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor = database.query(PRODUCT_TABLE, null, BROKERID + "= ? and "
					+ USERID + "= ? and " + DbTables.ProductColumns.ID + "< ?",
					new String[] { brokerID, userID, String.valueOf(time) },
					null, null, _ID);

			int messageIdndex = cursor.getColumnIndex(MESSAGEID);

			if (cursor != null) {
				messages = new ArrayList<ProductModel>();
				while (cursor.moveToNext()) {
					ProductModel product = new ProductModel();
					// The id is stored as an integer and turned back into a string, matching the
					// form saveProduct parsed it from.
					product.MessageID = (String.valueOf(cursor
							.getInt(messageIdndex)));
					messages.add(product);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return messages;
	}

	/**
	 * Sets is_read to 1 on the matching row and writes back the same user and message id; no row
	 * is inserted when the message is not stored.
	 */
	public synchronized void markAsRead(String UserID, String messageID) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put(USERID, UserID);
			// A non-numeric messageID throws here, the exception is caught, and no update happens.
			values.put(MESSAGEID,
					Integer.parseInt(messageID));
			values.put(IS_READ, 1);
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			database.update(PRODUCT_TABLE, values, MESSAGEID + "=?and "
					+ USERID + "=?", new String[] { messageID, UserID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Counts the broker's rows whose is_read column reads as integer 0, for example rows marked 0,
	 * 1, 0 give 2; rows are read one by one rather than counted in SQL.
	 */
	public synchronized int countUnreadByBroker(String userID, String brokerID) {
		Cursor cursor = null;
		open();
		int i = 0;
		try {
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor = database.query(PRODUCT_TABLE, null, BROKERID + "= ? and "
					+ USERID + "= ?", new String[] { brokerID, userID },
					null, null, null);

			int unreadIndex = cursor.getColumnIndex(IS_READ);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int isread = cursor.getInt(unreadIndex);
					// markAsRead writes 1, so only rows saved with an isRead that reads as 0 and
					// never marked count as unread.
					if (isread == 0) {
						i++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return i;
	}

	/**
	 * Same count as countUnreadByBroker, but across all of the user's brokers.
	 */
	public synchronized int countUnread(String userID) {
		Cursor cursor = null;
		open();
		int i = 0;
		try {
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor = database.query(PRODUCT_TABLE, null, USERID + "= ?",
					new String[] { userID }, null, null, null);

			int unreadIndex = cursor.getColumnIndex(IS_READ);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int isread = cursor.getInt(unreadIndex);
					if (isread == 0) {
						i++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return i;
	}

	/**
	 * Loads the broker's full product rows in _id order, each with its mix list attached; returns
	 * null if the query throws.
	 */
	public synchronized List<ProductModel> getProductsByBroker(String userID,
			String brokerID) {

		open();
		Cursor cursor = null;
		List<ProductModel> messages = null;

		try {
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor = database.query(PRODUCT_TABLE, null, BROKERID + "= ? and "
					+ USERID + "= ?", new String[] { brokerID, userID },
					null, null, _ID);

			int idIndex = cursor.getColumnIndex(DbTables.ProductColumns.ID);
			int brokerIndex = cursor.getColumnIndex(BROKERID);
			int timeIndex = cursor.getColumnIndex(POSTTIME);
			int messageIdndex = cursor.getColumnIndex(MESSAGEID);
			int titleIndex = cursor.getColumnIndex(TITLECONTENT);
			int titleUrlIndex = cursor.getColumnIndex(TITLEURL);
			int pictextIndex = cursor.getColumnIndex(PICCONTENT);
			int picurlIndex = cursor.getColumnIndex(PICURL);
			int texturlIndex = cursor.getColumnIndex(TEXTURL);
			int textIndex = cursor.getColumnIndex(TEXTCONTENT);
			int urlIndex = cursor.getColumnIndex(URL);

			if (cursor != null) {
				messages = new ArrayList<ProductModel>();
				while (cursor.moveToNext()) {
					ProductModel product = new ProductModel();
					product._ID = (cursor.getInt(idIndex));
					product.MessageID = (String.valueOf(cursor
							.getInt(messageIdndex)));
					product.piccontent = cursor.getString(pictextIndex);
					product.picurl = (cursor.getString(picurlIndex));
					product.PostTime = cursor.getString(timeIndex);
					product.textcontent = cursor.getString(textIndex);
					product.texturl = cursor.getString(texturlIndex);
					product.titlecontent = cursor.getString(titleIndex);
					product.titleurl = cursor.getString(titleUrlIndex);
					product.url = cursor.getString(urlIndex);
					product.UserID = cursor.getString(brokerIndex);
					// Runs a second query on the same handle while this cursor is still open;
					// getMixes does not close the database, so this method closes it once at the
					// end.
					product.mix = getMixes(userID, product.MessageID);
					messages.add(product);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return messages;
	}

	/**
	 * Returns the broker's newest product, holding only MessageID, PostTime and titlecontent.
	 */
	public synchronized ProductModel getLatestProduct(String userID,
			String brokerID) {

		Cursor cursor = null;
		open();
		ProductModel message = null;

		try {
			// Without GROUP BY, max() makes SQLite return exactly one row, and the other bare
			// columns take their values from the row that holds the largest _id.
			String[] senders = {"max(" + _ID + ")", POSTTIME, TITLECONTENT,
					MESSAGEID};
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			cursor = database.query(PRODUCT_TABLE, senders, BROKERID + "= ? and "
					+ USERID + "= ?", new String[] { brokerID, userID },
					null, null, _ID);

			int brokerIndex = cursor.getColumnIndex(BROKERID);
			int timeIndex = cursor.getColumnIndex(POSTTIME);
			int messageIdndex = cursor.getColumnIndex(MESSAGEID);
			int titleIndex = cursor.getColumnIndex(TITLECONTENT);
			int titleUrlIndex = cursor.getColumnIndex(TITLEURL);
			int pictextIndex = cursor.getColumnIndex(PICCONTENT);
			int picurlIndex = cursor.getColumnIndex(PICURL);
			int texturlIndex = cursor.getColumnIndex(TEXTURL);
			int textIndex = cursor.getColumnIndex(TEXTCONTENT);
			int urlIndex = cursor.getColumnIndex(URL);

			if (cursor != null) {
				// Set before the loop, so when the broker has no rows the single result has null
				// in column 0, the row is skipped, and an empty model is returned rather than
				// null.
				message = new ProductModel();
				while (cursor.moveToNext()) {
					if (cursor.isNull(0)) {
						continue;
					}
					ProductModel product = new ProductModel();
					product.MessageID = (String.valueOf(cursor
							.getInt(messageIdndex)));
					product.PostTime = cursor.getString(timeIndex);
					product.titlecontent = cursor.getString(titleIndex);
					message = product;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return message;
	}

	// Expects the database to have been opened by the caller.
	public synchronized List<Mix> getMixes(String userID, String productID) {

		// Reentrant: getProductsByBroker calls this while already holding the monitor, which
		// Java's synchronized allows.
		Cursor cursor = null;
		List<Mix> mixes = null;
		try {
			while (database.isDbLockedByOtherThreads()
					|| database.isDbLockedByCurrentThread()) {
				Log.i("DB", " db is locked by other or current threads!");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Mix rows are found by message id stored as productid, the same key saveMix and
			// deleteMix use.
			cursor = database.query(MIX_TABLE, null, PRODUCTID + "= ? and "
					+ USERID + "= ?", new String[] { productID, userID },
					null, null, null);

			int contentIndex = cursor.getColumnIndex(DbTables.MixColumns.CONTENT);
			int picIndex = cursor.getColumnIndex(DbTables.MixColumns.PIC);
			int urlIndex = cursor.getColumnIndex(MIXURL);

			if (cursor != null) {
				mixes = new ArrayList<Mix>();
				while (cursor.moveToNext()) {
					Mix mix = new Mix();
					mix.content = cursor.getString(contentIndex);
					mix.pic = cursor.getString(picIndex);
					mix.url = cursor.getString(urlIndex);
					mixes.add(mix);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// An empty result becomes null, so callers get null both when a product has no mixes
			// and when the query failed.
			if (mixes == null || mixes.size() == 0) {
				mixes = null;
			}
		}
		return mixes;
	}

}
