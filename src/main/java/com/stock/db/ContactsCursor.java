/*
 * Reads the wrapped contacts cursor into ContactEntry objects. getAll does the reading, and the
 * search and letter lookup both build on it, so each of them rereads every row. Indexes they
 * return are positions in getAll's list, which follows cursor order.
 */
package com.stock.db;

import java.util.ArrayList;
import java.util.Locale;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;

/**
 * The phone contacts cursor, read into entries (name, phone) in cursor order: the full list,
 * a search by name or number, and the first row whose name starts with a letter.
 */
public class ContactsCursor extends CursorWrapper {

	public static class ContactEntry {
		public String name;
		public String phone;
		public boolean selected;
	}

	public ContactsCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Starts with moveToFirst, so every call rereads from row 0 whatever the current position is,
	 * and it leaves the cursor past the last row. An empty cursor gives an empty list.
	 */
	public ArrayList<ContactEntry> getAll() {
		ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
		int nameIndex = getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int phoneIndex = getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		if (moveToFirst()) {
			do {
				ContactEntry entry = new ContactEntry();
				// A missing column (index -1) or a null value becomes "", so the callers can use
				// contains and length without null checks.
				entry.name = nameIndex < 0 ? "" : getString(nameIndex);
				entry.phone = phoneIndex < 0 ? "" : getString(phoneIndex);
				if (entry.name == null) {
					entry.name = "";
				}
				if (entry.phone == null) {
					entry.phone = "";
				}
				list.add(entry);
			} while (moveToNext());
		}
		return list;
	}

	public ArrayList<ContactEntry> queryByText(String text) {
		ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
		for (ContactEntry entry : getAll()) {
			// The name is matched as written, and the phone with its spaces removed: text
			// "1390000" finds "139 0000 0044". The match is case-sensitive, and an empty text
			// matches every entry.
			if (entry.name.contains(text) || entry.phone.replace(" ", "").contains(text)) {
				result.add(entry);
			}
		}
		return result;
	}

	public int getLetterPosition(String letter) {
		ArrayList<ContactEntry> all = getAll();
		for (int i = 0; i < all.size(); i++) {
			String name = all.get(i).name;
			// Only the first character is upper-cased (Locale.US), so letter must be upper case.
			// For names "bob" and "Amy", letter "B" gives 0, and "C" gives -1.
			if (name.length() > 0 && name.substring(0, 1).toUpperCase(Locale.US).equals(letter)) {
				return i;
			}
		}
		return -1;
	}
}
