package com.stock.utils;

import android.database.ContentObserver;
import android.os.Handler;

/** Watches the contacts provider; the loader reloads on its own when the contacts change. */
public class ContactsObserver extends ContentObserver {

	public ContactsObserver(Handler handler) {
		super(handler);
	}
}
