/*
 * Holds a name with high, low, open and close values as shorts, where -1 marks each value unset
 * and "" the name; reset restores those markers and set replaces all five, turning a null name
 * into "".
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

public class SecurityInfo {
	public String name = "";
	public short high = -1;
	public short low = (short) -1;
	public short open = (short) -1;
	public short close = (short) -1;

	public SecurityInfo() {
		reset();
	}

	public void reset() {
		this.name = "";
		this.high = (short) -1;
		this.low = (short) -1;
		this.open = (short) -1;
		this.close = (short) -1;
	}

	public void set(String name, short h, short l, short o, short c) {
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
		this.high = h;
		this.low = l;
		this.open = o;
		this.close = c;
	}
}
