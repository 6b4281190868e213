/*
 * Callback receiving a scroll view's new and previous scroll offsets.
 */
package com.stock.ui.view;

public interface OnScrollChangedListener {
	void onScrollChanged(ObservableHorizontalScrollView sender, int l, int t,
			int oldl, int oldt);
}
