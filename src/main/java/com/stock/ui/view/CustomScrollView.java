/*
 * ScrollView that takes over a drag only while it is judged vertical. The first scroll step that
 * reaches onScroll sets verticalScrollEnabled. A horizontal start latches it false until ACTION_UP
 * or ACTION_CANCEL resets it to true, and those two actions are never intercepted.
 */
package com.stock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private GestureDetector gestureDetector = new GestureDetector(new ScrollDirectionListener());
	private boolean verticalScrollEnabled = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Return false if we're scrolling in the x direction
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		System.out.println(ev.getAction()+"======================");
		if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			verticalScrollEnabled = true;
			return false;
		}
		
		// && short-circuits, so the detector only sees events that ScrollView would intercept
		// itself.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	// 滑动事件监听器, 用于判断是除纵向滑动事件
	class ScrollDirectionListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Once false, the flag is not re-checked during the gesture. A drag that starts
			// horizontally stays uncaptured even if it later turns vertical.
			if (verticalScrollEnabled) {
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					verticalScrollEnabled = true;
				} else {
					verticalScrollEnabled = false;
				}
			}
			return verticalScrollEnabled;
		}
	}
}
