/*
 * Holds one label's text and index and whether the last updateText changed the text: updateText
 * compares against the current text and sets changed, while setText replaces it without touching
 * the flag; both turn null into "". reset clears text, index (to -1) and the flag but leaves
 * lastText as it is.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

public class LabelState {
	public int index;
	public String lastText;
	public String text;
	public boolean changed;

	public LabelState() {
		this.index = -1;
		this.changed = false;
		this.text = "";
		this.lastText = "";
	}

	public void reset() {
		this.text = "";
		this.index = -1;
		this.changed = false;
	}

	public void setText(String text) {
		if (text == null) {
			this.text = "";
		} else {
			this.text = text;
		}
	}

	public void updateText(String text) {
		if (text == null) {
			text = "";
		}
		// Example: text "A" updated with "A" clears changed, then with null sets it, since null is
		// compared as "".
		if (this.text.compareTo(text) == 0) {
			this.changed = false;
		} else {
			this.changed = true;
		}
		this.text = text;
	}
}
