/*
 * Hosts a horizontally scrolling rank table beside a fixed list, with arrow images showing the
 * scroll position. Each constructor inflates the same layout into this frame and looks up its
 * children. addRankView then places content in the scroll view and binds the touch, scroll-state
 * and name-button listeners. Touching shows the fixed list and sets the static StockListActivity
 * syncing flag; reaching the left end hides the list and clears the flag. The name button opens
 * PickDialogActivity for a result.
 */
package com.stock.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.QL.QLRYHAndroid.R;
import com.stock.ui.stocklist.PickDialogActivity;
import com.stock.ui.stocklist.StockListActivity;
import com.stock.utils.CommonUtils;

public class StockRankCustomControl extends FrameLayout {

	Context context;

	private ObservableHorizontalScrollView horizontalScrollView = null;
	private ListView rankListView = null;
	private ImageView leftMoveArrow = null;
	private ImageView rightMoveArrow  = null;
	
	ListView listView;
	Button stockShortName;
	
	public StockRankCustomControl(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.hangqing_custom_stock_parent_view, this,
				true);
		initViews();
	}

	public StockRankCustomControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.hangqing_custom_stock_parent_view, this,
				true);
		initViews();
	}

	public StockRankCustomControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.hangqing_custom_stock_parent_view, this,
				true);
		initViews();
	}

	/**
	 * Keeps the ListView found inside the added view, adds that view at wrap-content size, then
	 * binds the listeners again. Repeated calls replace the touch and click listeners rather than
	 * stacking them.
	 */
	public void addRankView(View view){
		listView =(ListView) view.findViewById(R.id.listview);
		horizontalScrollView.addView(view, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bindListeners();
	}
	
	/**
	 * Empties the scroll view and binds the listeners again, so the control still responds before
	 * new content is added.
	 */
	public void clearRankViews(View view){
		horizontalScrollView.removeAllViews();
		bindListeners();
	}
	
	public void setStockShortName(String name){
		stockShortName.setText(name);
	}
	
	private void initViews() {
		leftMoveArrow = (ImageView) findViewById(R.id.left_move);
		rightMoveArrow = (ImageView) findViewById(R.id.right_move);
		horizontalScrollView = (ObservableHorizontalScrollView) findViewById(R.id.horizontal_scrollview1);
		rankListView = (ListView) findViewById(R.id.listview1);
		stockShortName = (Button) findViewById(R.id.stock_short_name);
		setupOverScrollMode();
	}
	
	private void setupOverScrollMode() {
		// Over-scroll is turned off only when the SDK version is above 9.
		if (CommonUtils.getSdkVersion() > 9) {
			horizontalScrollView
					.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	private void bindListeners() {
		horizontalScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rankListView.setVisibility(View.VISIBLE);
				StockListActivity.listSyncing = true;
				// Only a move starts scroll tracking and clears the activity's active touch view;
				// other actions just show the fixed list and set the flag.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					horizontalScrollView.startScrollTracking();
					StockListActivity.activeTouchView = null;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls on
				// the same touch.
				return false;
			}
		});

		// Updates the arrow indicators depending on the horizontal scroll position
		horizontalScrollView
				.setScrollStateListener(new ObservableHorizontalScrollView.ScrollStateListener() {

					@Override
					public void onScrollToRightEnd() {
						rightMoveArrow
								.setBackgroundResource(R.drawable.right_n);
						leftMoveArrow.setBackgroundResource(R.drawable.left_s);
					}

					@Override
					public void onScrollInMiddle() {
						leftMoveArrow.setBackgroundResource(R.drawable.left_s);
						rightMoveArrow
								.setBackgroundResource(R.drawable.right_s);
					}

					@Override
					public void onScrollToLeftEnd() {
						// At the left end the fixed list is hidden and syncing stops, reversing
						// what a touch sets.
						rankListView.setVisibility(View.GONE);
						StockListActivity.listSyncing = false;
						leftMoveArrow.setBackgroundResource(R.drawable.left_n);
						rightMoveArrow
								.setBackgroundResource(R.drawable.right_s);
					}

					@Override
					public void onScrollStopped() {

					}
				});
		
		stockShortName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PickDialogActivity.class);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});
		
	}
}
