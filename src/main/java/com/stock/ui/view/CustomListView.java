/*
 * ListView that intercepts touches only for drags that are not mostly horizontal, so horizontal
 * gestures can reach its children. Interception needs both ListView's own decision and the gesture
 * detector's verdict, and onScroll forms that verdict by comparing vertical and horizontal
 * distance.
 */
package com.stock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {
	private GestureDetector gestureDetector;//滑动手势

	public CustomListView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(new VerticalScrollListener());
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(new VerticalScrollListener());
		setFadingEdgeLength(0);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(new VerticalScrollListener());
	}

	// Return false if we're scrolling in the x direction
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector is fed only the events that ListView itself
		// would intercept.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	// 滑动事件监听器, 用于判断是除纵向滑动事件
	class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A tie counts as vertical: distances of 3 and 3 return true.
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}
}
