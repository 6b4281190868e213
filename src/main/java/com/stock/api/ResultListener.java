package com.stock.api;

/**
 * Callback of the server calls (ServerApi, StockApi, ResponseParser). Callers override the
 * overload that they handle; a call to another form is handed on to it: the two-argument form
 * (the status codes of the calls' empty, timeout and login paths) goes to the (byte,Object,int)
 * form with index 1, as the parsers' error paths give, and to the three- and four-object forms;
 * the (byte,Object,int,Object) and three-object forms go to the two-argument form with their
 * first object.
 * Result codes: 0 ok, 1 fail, 10 empty, 111 notLogin, 112 TIMEOUT.
 */
public abstract class ResultListener {

	/** True while a call is handed on, so the forms do not hand it back. */
	private boolean handing = false;

	public void resultListener(byte type, Object obj) {
		if (handing)
			return;
		handing = true;
		try {
			resultListener(type, obj, 1);
			resultListener(type, obj, null, null);
			resultListener(type, obj, null, null, null);
		} finally {
			handing = false;
		}
	}

	public void resultListener(byte type, int count, Object obj) {
	}

	public void resultListener(byte type, Object obj, int index) {
	}

	public void resultListener(byte type, Object obj, int index, Object obj2) {
		handOn(type, obj);
	}

	public void resultListener(byte type, StringBuffer names, int count, Object obj) {
	}

	public void resultListener(byte type, Object obj1, Object obj2, Object obj3) {
		handOn(type, obj1);
	}

	public void resultListener(byte type, Object obj1, Object obj2, Object obj3, Object obj4) {
	}

	public void resultsListener(byte type, Object... args) {
	}

	private void handOn(byte type, Object obj) {
		if (handing)
			return;
		handing = true;
		try {
			resultListener(type, obj);
		} finally {
			handing = false;
		}
	}
}
