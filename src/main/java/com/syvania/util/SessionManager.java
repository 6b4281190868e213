package com.syvania.util;

import com.stock.utils.SdCardNotFoundException;

/**
 * Holds the session (the user's token) that the account pages and the video recording hand on.
 */
public class SessionManager {
	private static SessionManager instance;
	private String session = "";

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public void setToken(String token) {
		session = token;
	}

	public String getSession() {
		return session;
	}

	/** Starts a video recording session for the token: stores it where the recorder reads it. */
	public void startRecord(String token) throws SdCardNotFoundException {
		setToken(token);
		SessionStore.save(session);
	}
}
