/*
 * Turns touch movement into a pull-to-refresh header state. onTouchEvent measures how far a finger
 * has pulled down while the first row (the header) is visible, and setHeaderState shows the
 * matching text and padding. Releasing past the threshold switches to REFRESHING and calls the
 * listener. The state stays REFRESHING, ignoring further pulls, until the owner calls
 * onRefreshComplete.
 */
package com.stock.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.stock.ui.view.RefreshStates.RefreshState;

/**
 * A ListView with a pull-down header: pulling the list down at its top and releasing calls the
 * refresh listener; onRefreshComplete resets the header. The header takes position 0.
 */
public class MyListView extends ListView {
	/**
	 * Pull length in raw touch pixels: more than 60 arms the refresh, while 1 to 60 only shows the
	 * pull hint.
	 */
	private static final int PULL_DISTANCE = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private TextView headerView;
	private OnRefreshListener refreshListener;
	private RefreshState state = RefreshState.NONE;
	/**
	 * Y of the touch where pulling began; -1 means no pull is being tracked.
	 */
	private float startY = -1;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(0, 0, 0, 0);
		// The header is not selectable and takes adapter position 0, so rows of the bound adapter
		// start at position 1.
		addHeaderView(headerView, null, false);
		setHeaderState(RefreshState.NONE);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void bindAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void onRefreshComplete() {
		setHeaderState(RefreshState.NONE);
	}

	private void setHeaderState(RefreshState s) {
		state = s;
		switch (s) {
		case PULL_TO_REFRESH:
			headerView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headerView.setText("松开刷新");
			break;
		case REFRESHING:
			headerView.setText("正在刷新...");
			break;
		// NONE hides the header by clearing its text and padding; every other state falls through
		// to the 20-pixel padding below.
		default:
			headerView.setText("");
			headerView.setPadding(0, 0, 0, 0);
			return;
		}
		headerView.setPadding(0, 20, 0, 20);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only begin with the header row on screen; otherwise the gesture is a
			// plain scroll.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == RefreshState.REFRESHING) {
				break;
			}
			// If the list reaches its top during the move, pulling starts from that point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			// Example: down at y 100 and a move to 170 gives dy 70 and RELEASE_TO_REFRESH; back to
			// 150 gives dy 50 and PULL_TO_REFRESH; a dy of 0 or less leaves the state unchanged.
			if (startY >= 0) {
				float dy = ev.getY() - startY;
				if (dy > PULL_DISTANCE) {
					setHeaderState(RefreshState.RELEASE_TO_REFRESH);
				} else if (dy > 0) {
					setHeaderState(RefreshState.PULL_TO_REFRESH);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is treated like a release, so it can start a refresh too.
			if (state == RefreshState.RELEASE_TO_REFRESH) {
				setHeaderState(RefreshState.REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == RefreshState.PULL_TO_REFRESH) {
				setHeaderState(RefreshState.NONE);
			}
			startY = -1;
			break;
		}
		// The base ListView still gets every event, so the list scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}
}
