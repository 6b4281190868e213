/*
 * Detects the end of a scroll by polling. startScrollTracking records the current x and schedules
 * scrollChecker, which reposts itself every 100 ms while getScrollX keeps changing. Once two polls
 * match, it reports onScrollStopped and then one of left end, right end or middle. Nothing here
 * starts tracking by itself, so the owner calls startScrollTracking after each scroll it wants
 * reported.
 */
package com.stock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports where a scroll ends up: startScrollTracking polls the
 * position until it stops moving, then tells the listener left end, right end or middle.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	private static final int CHECK_DELAY = 100;

	public interface ScrollStateListener {
		void onScrollToRightEnd();

		void onScrollInMiddle();

		void onScrollToLeftEnd();

		void onScrollStopped();
	}

	private ScrollStateListener scrollStateListener;
	private int lastScrollX = -1;

	private final Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			int x = getScrollX();
			if (x != lastScrollX) {
				lastScrollX = x;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			lastScrollX = -1;
			if (scrollStateListener == null) {
				return;
			}
			scrollStateListener.onScrollStopped();
			if (x <= 0) {
				scrollStateListener.onScrollToLeftEnd();
			} else if (getChildCount() > 0 && x + getWidth() >= getChildAt(0).getWidth()) {
				scrollStateListener.onScrollToRightEnd();
			} else {
				scrollStateListener.onScrollInMiddle();
			}
		}
	};

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollStateListener(ScrollStateListener l) {
		scrollStateListener = l;
	}

	public void startScrollTracking() {
		// Cancels a pending check so that repeated calls keep a single polling chain.
		removeCallbacks(scrollChecker);
		lastScrollX = getScrollX();
		postDelayed(scrollChecker, CHECK_DELAY);
	}
}
