package com.syvania.util;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.utils.SdCardNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The session file in the record directory on the SD card (read by the video recorder), and the
 * recorder's state file beside it.
 */
public class SessionStore {
	public static final String SESSION_FILE = "session.log";
	public static final String STATE_FILE = "videostate.log";

	public static void save(String session) throws SdCardNotFoundException {
		File file = new File(QLRYHAndroidApp.instance.getRecordDir(), SESSION_FILE);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write((session == null ? "" : session).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new SdCardNotFoundException("cannot write " + file);
		}
	}

	/** Clears the recorder's state in dir, once the screen has acted on it. */
	public static void reset(String dir) {
		new File(dir, STATE_FILE).delete();
	}
}
