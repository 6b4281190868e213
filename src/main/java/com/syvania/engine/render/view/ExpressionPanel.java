/*
 * Hosts one SmileyPagerView filling its width; each setListeners call replaces the earlier pager
 * with a new one wired to the given listeners.
 */
package com.syvania.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 表情面板，内含 SmileyPagerView
 */
public class ExpressionPanel extends FrameLayout {

	private SmileyPagerView pagerView;

	public ExpressionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListeners(View.OnLongClickListener longClickListener,
			View.OnClickListener clickListener) {
		if (pagerView != null) {
			// Removing the old pager first keeps a single pager as the panel's child.
			removeView(pagerView);
		}
		pagerView = new SmileyPagerView(getContext(), clickListener, longClickListener, null);
		addView(pagerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
