/*
 * Loads the contacts the way CursorLoader does, then wraps the result so consumers get
 * ContactsCursor's helper methods.
 */
package com.stock.db;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/** Loads the phone contacts and hands them on as a ContactsCursor. */
public class ContactsCursorLoader extends CursorLoader {

	public ContactsCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = super.loadInBackground();
		// A null cursor from the base loader is passed on as null, not wrapped.
		return cursor == null ? null : new ContactsCursor(cursor);
	}
}
