package com.stock.api;

/**
 * Callback of the server calls (ServerApi, StockApi, ResponseParser). Callers override the
 * overload that they handle; the rest do nothing, except the two-argument form (the status codes
 * of the calls' empty, timeout and login paths), which goes on to the (byte,Object,int) form with
 * index 1, as the parsers' error paths give, and to the three- and four-object forms.
 * Result codes: 0 ok, 1 fail, 10 empty, 111 notLogin, 112 TIMEOUT.
 */
public abstract class ResultListener {

	public void resultListener(byte type, Object obj) {
		resultListener(type, obj, 1);
		resultListener(type, obj, null, null);
		resultListener(type, obj, null, null, null);
	}

	public void resultListener(byte type, int count, Object obj) {
	}

	public void resultListener(byte type, Object obj, int index) {
	}

	public void resultListener(byte type, Object obj, int index, Object obj2) {
	}

	public void resultListener(byte type, StringBuffer names, int count, Object obj) {
	}

	public void resultListener(byte type, Object obj1, Object obj2, Object obj3) {
	}

	public void resultListener(byte type, Object obj1, Object obj2, Object obj3, Object obj4) {
	}

	public void resultsListener(byte type, Object... args) {
	}
}
