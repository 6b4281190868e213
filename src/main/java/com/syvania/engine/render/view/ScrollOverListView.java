/*
 * A ListView whose package-private isAtTop lets PullDownView tell whether a drag starts with the
 * list at its very top.
 */
package com.syvania.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullDownView 中的列表
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表是否已在顶部 */
	boolean isAtTop() {
		// An empty list counts as at top; otherwise item 0 must be the first visible, its top not
		// above the top padding.
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop());
	}
}
