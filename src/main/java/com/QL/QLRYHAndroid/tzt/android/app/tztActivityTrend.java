/*
 * Trend chart screen that shows the historical trend when the activity kind is 3438 and the
 * regular trend otherwise. initView binds tztviewtrend to a ChartController, taking it from
 * MessageDispatcher.displayState when the DisplayObject flag is 1 or the view has none. It then
 * registers the controller with stockListener and shows a stock drawn from the page data, the
 * controller or the listener's config. onPause unregisters the controller before calling
 * super.onPause.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;

import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

/**
 * 走势图
 */
public class tztActivityTrend extends tztActivityTztHqHorBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 3401 is the default kind when the intent carries none; only 3438 selects the history
		// display type.
		activityKind = (short) this.getIntent().getIntExtra("tztActivityKind", 3401);
		retryCount = this.getIntent().getIntExtra("DisplayObject", 0);

		if (activityKind == 3438) {
			displayType = DisplayType.TDisHistoryTrend;
		} else {
			displayType = DisplayType.TDisTrend;
		}

		this.setContentView(AppConfig.getLayoutId(
				tztActivityTrend.instance, "tzttrendviewactivity"));

		this.setDefaultTitle();

		this.bindToolButtons();
	}

	@Override
	public void initView() {
		currentView = (UIBaseView) this.findViewById(AppConfig.getViewId(
				tztActivityTrend.instance, "tztviewtrend"));
		super.initView();
		if (currentView != null) {
			currentView.setFocusable(true);
			currentView.requestFocus();
			currentView.activity = this;
			// Both the display type and the kind go into the shared display state before any
			// controller is fetched from it.
			MessageDispatcher.displayState.displayType = displayType;
			MessageDispatcher.displayState.requestCode = activityKind;

			if ((retryCount == 1) || (null == currentView.controller)) {
				MessageDispatcher.displayState.displayType = displayType;
				Object obj = MessageDispatcher.displayState.getCurrentData();
				if (obj instanceof ChartController) {
					currentView.controller = (ChartController) obj;
				}
				retryCount = 0;
			}

			if ((stockListener != null) && (null != currentView.controller)) {
				stockListener.addListener(currentView.controller);
				currentView.controller.hostActivity = this;
			}

			currentView.loadContent(new Region(0, 0, 0, 0), 1);

			if (currentView.pageData != null) {
				this.setStock(currentView.pageData);
			} else if (currentView.controller != null) {
				QueryResponse stock = currentView.controller.getActiveStock();
				if (stock == null && stockListener != null) {
					stock = stockListener.getConfig();
				}
				if (stock != null) {
					this.displayBlock(stock, 1);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Unlike the K-line screens, the controller is removed before super.onPause runs.
		if (stockListener != null && currentView != null && currentView.controller != null) {
            stockListener.removeListener(currentView.controller);
        }
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A null response is ignored. Type 0 stores the response without refreshing; any other type
	 * also refreshes the view with it.
	 */
	public void displayBlock(QueryResponse response, int type) {
		if (response != null) {
			this.setStock(response);

			if (currentView != null) {
				currentView.setPageData(response);

				if (type != 0) {
					currentView.refreshPageData(response);
				}
			}
		}
	}

	@Override
	public void onRefreshDone() {
		if (currentView != null) {
			currentView.refreshPageData(null);
		}
	}
}
