package com.stock.utils;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;

/**
 * Keeps the open screens so that the app can close them all at once (login, exit, home).
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every kept screen and forgets them. */
	public synchronized void clearActivities() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
