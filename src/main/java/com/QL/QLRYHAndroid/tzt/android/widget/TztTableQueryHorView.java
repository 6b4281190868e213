/*
 * A HorizontalScrollView that copies its horizontal scroll position onto one other
 * HorizontalScrollView, set with setLinkedView, so the two scroll together.
 */
package com.QL.QLRYHAndroid.tzt.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TztTableQueryHorView extends HorizontalScrollView {

	private HorizontalScrollView linkedView;

	public TztTableQueryHorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TztTableQueryHorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TztTableQueryHorView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int curX = getScrollX();
		// Without a linked view, scrolling behaves as usual. The linked view is always moved to
		// vertical offset 0.
		if(this.linkedView != null){
			this.linkedView.scrollTo(curX, 0);
		}
	}

	public void setLinkedView(HorizontalScrollView linkedView) {
		this.linkedView = linkedView;
	}
	
	
}
