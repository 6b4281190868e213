// Stand-in for umeng analytics internals (com.umeng.a.a.i): the batch of records waiting to be sent; kept in memory, sent nowhere.
package com.umeng.a.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class i {
	private final List<Object> records = new ArrayList<Object>();

	public boolean a() {
		return records.isEmpty();
	}

	public int b() {
		return records.size();
	}

	public void c() {
		records.clear();
	}

	public void a(d error) {
		records.add(error);
	}

	public void a(h event) {
		records.add(event);
	}

	public void a(m session) {
		records.add(session);
	}

	public void a(i other) {
		records.addAll(other.records);
	}

	public void a(JSONObject stored) {
	}

	public void b(JSONObject out) {
	}
}
