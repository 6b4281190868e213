/*
 * Stacks a hidden progress header, a ScrollOverListView taking the remaining height, and a
 * progress footer whose click calls onLoadMore. onRefresh fires on attach when refreshEnabled is
 * set and a listener exists, and after a downward drag that began with the list at its top when
 * bottomEnabled is set. refreshing shows the header and blocks further drag refreshes until the
 * caller clears it with setRefreshing(false).
 */
package com.syvania.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新列表：列表在顶部时下拉触发 onRefresh，底部“更多”触发 onLoadMore
 */
public class PullDownView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Minimum downward travel, in MotionEvent y pixels between down and up, for a drag to count as
	 * a pull.
	 */
	private static final int PULL_DISTANCE = 60;

	private final ProgressBar header;
	private final ScrollOverListView listView;
	private final ProgressBar footer;
	private OnRefreshListener listener;
	private boolean refreshEnabled = true;
	private boolean footerEnabled = true;
	private boolean bottomEnabled = false;
	private boolean refreshing;
	/**
	 * -1 means no pull in progress; a value of 0 or more is a down position taken while the list
	 * was at its top.
	 */
	private float downY = -1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		listView = new ScrollOverListView(context);
		// Height 0 with weight 1 lets the list take all the height left by the header and footer.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new ProgressBar(context);
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	/** 是否在显示时自动刷新 */
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setFooterEnabled(boolean enabled) {
		footerEnabled = enabled;
		footer.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** 是否可从顶部下拉 */
	public void setBottomEnabled(boolean enabled) {
		bottomEnabled = enabled;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach, so a view that is detached and attached again refreshes again.
		if (refreshEnabled && listener != null) {
			setRefreshing(true);
			listener.onRefresh();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start is recorded only when the list is at its top; otherwise -1 rules this
			// gesture out.
			downY = listView.isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=100 with the list at top, up at y=170 gives 70 > 60 and onRefresh
			// runs; up at y=160 gives exactly 60 and does not.
			if (bottomEnabled && downY >= 0 && !refreshing && listener != null
					&& ev.getY() - downY > PULL_DISTANCE) {
				setRefreshing(true);
				listener.onRefresh();
			}
			// Reset after every up so the next gesture needs its own down at the top.
			downY = -1;
			break;
		}
		// The event always goes on to the children, so the list still scrolls and taps still land;
		// the pull check only watches.
		return super.dispatchTouchEvent(ev);
	}
}
