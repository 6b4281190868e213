package com.stock.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One queued NetworkManager request: its type, its callback, its URL and body in params, and the
 * view a stream answer is meant for.
 */
public class NetworkRequest {
	public int type;
	public ResponseCallback callback;
	public List<Object> params = new ArrayList<Object>();
	public View view;
}
