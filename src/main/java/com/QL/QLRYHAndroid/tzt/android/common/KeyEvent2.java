package com.QL.QLRYHAndroid.tzt.android.common;

/** A touch or key position handed to the chart pages. */
public class KeyEvent2 extends Point2 {
	public KeyEvent2() {
	}

	public KeyEvent2(int x, int y) {
		super(x, y);
	}

	public void setPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
