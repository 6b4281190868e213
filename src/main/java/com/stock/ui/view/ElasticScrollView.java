/*
 * Pull-down-to-refresh ScrollView. Its single child is a vertical layout with a status text on
 * top, and content from setHeaderView is placed below it. Touches are tracked only when a drag
 * starts, or arrives, with the view scrolled to the top. The state goes NONE → PULL_TO_REFRESH →
 * RELEASE_TO_REFRESH, and lifting the finger then gives REFRESHING, which stays until stopRefresh
 * is called.
 */
package com.stock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.stock.ui.view.RefreshStates.RefreshState;

/**
 * A ScrollView whose content (setHeaderView) can be pulled down at the top to refresh: releasing
 * past the threshold calls the refresh listener; stopRefresh resets the header.
 */
public class ElasticScrollView extends ScrollView {
	/**
	 * Measured in raw pixels, not dp.
	 */
	private static final int PULL_DISTANCE = 60;

	public interface RefreshListener {
		void onRefresh();
	}

	private LinearLayout innerLayout;
	private TextView refreshText;
	private RefreshListener refreshListener;
	private RefreshState state = RefreshState.NONE;
	private float startY = -1;

	public ElasticScrollView(Context context) {
		super(context);
		init(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		refreshText = new TextView(context);
		refreshText.setGravity(Gravity.CENTER);
		innerLayout.addView(refreshText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// ScrollView takes only one child, so all content goes into innerLayout.
		addView(innerLayout, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));
		setState(RefreshState.NONE);
	}

	public void setRefreshListener(RefreshListener l) {
		refreshListener = l;
	}

	public void setHeaderView(View view) {
		innerLayout.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void stopRefresh() {
		setState(RefreshState.NONE);
	}

	private void setState(RefreshState s) {
		state = s;
		switch (s) {
		case PULL_TO_REFRESH:
			refreshText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			refreshText.setText("松开刷新");
			break;
		case REFRESHING:
			refreshText.setText("正在刷新...");
			break;
		default:
			refreshText.setText("");
			// GONE rather than just empty text, so the status row takes no space while idle.
			refreshText.setVisibility(View.GONE);
			return;
		}
		refreshText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startY of -1 means no pull is being tracked, because the touch began below the top.
			startY = getScrollY() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once refreshing, drags cannot change the state until stopRefresh resets it.
			if (state == RefreshState.REFRESHING) {
				break;
			}
			// A drag that scrolls the view back to the top begins tracking from that point.
			if (startY < 0 && getScrollY() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				float dy = ev.getY() - startY;
				// A pull of more than 60 px arms the refresh, and 1–60 px shows the pull hint. A
				// move back up to or above the start point leaves the state as it was.
				if (dy > PULL_DISTANCE) {
					setState(RefreshState.RELEASE_TO_REFRESH);
				} else if (dy > 0) {
					setState(RefreshState.PULL_TO_REFRESH);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The listener is called once per release. The "正在刷新..." text stays until the caller
			// calls stopRefresh.
			if (state == RefreshState.RELEASE_TO_REFRESH) {
				setState(RefreshState.REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == RefreshState.PULL_TO_REFRESH) {
				setState(RefreshState.NONE);
			}
			startY = -1;
			break;
		}
		// Always passes the event on, so normal scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}
}
