/*
 * K-line chart screen. onCreate reads the activity kind and a DisplayObject flag from the
 * launching intent, and initView binds the tztviewtech view to a ChartController, either the
 * view's own or the one MessageDispatcher.displayState currently holds. The controller is
 * registered with stockListener in initView and removed in onPause. The stock shown comes from the
 * view's page data, else the controller's active stock, else the listener's config, and
 * displayBlock pushes it to the view. The indicator, cycle and option getters read through the
 * controller and fall back to an empty string or null.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;

import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.util.ArrayList;

/**
 * 技术分析
 */

public class tztActivityTech extends tztActivityTztHqHorBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 3402 is used when the intent carries no kind; initView stores this value as
		// displayState.requestCode.
		activityKind = (short) this.getIntent().getIntExtra("tztActivityKind", 3402);
		// A value of 1 makes initView take the controller from the shared display state even if
		// the view already has one; initView then clears it to 0.
		retryCount = this.getIntent().getIntExtra("DisplayObject", 0);
		displayType = DisplayType.TDisKLine;
		this.setContentView(AppConfig.getLayoutId(tztActivityTech.instance, "tzttechviewactivity"));

		this.bindToolButtons();
		this.setDefaultTitle();
	}

	@Override
	public void initView() {
		// Assigned before super.initView, so the view is already set when the base method runs.
		currentView = (ViewTech) this.findViewById(AppConfig.getViewId(
				tztActivityTech.instance, "tztviewtech"));
		super.initView();
		if (currentView != null) {
			currentView.setFocusable(true);
			currentView.requestFocus();
			currentView.activity = this;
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
					displayBlock(stock, 1);
				}
			}

		}
	}

	@Override
	protected String getSelectedIndicator() {
		if (currentView != null && currentView.controller != null
				&& currentView.controller.getMainChart() != null
				&& currentView.controller.getMainChart().getPricePage() != null) {
			return currentView.controller.getIndicatorLabel();
		}
		return "";
	}

	@Override
	protected String getSelectedCycle() {
		if (currentView != null && currentView.controller != null
				&& currentView.controller.getMainChart() != null
				&& currentView.controller.getMainChart().getPricePage() != null) {
			return currentView.controller.getMainChart().getPricePage().getName();
		}
		return "";
	}

	@Override
	protected void applyCycleSelection(String cycleName) {
		if (currentView != null) {
			currentView.navigateTo(cycleName);
		}
	}

	@Override
	protected ArrayList<ArrayList<String>> getCycleOptions() {
		if (currentView != null && currentView.controller != null) {
			return currentView.controller.indicatorGroups;
		}
		return null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Removed after super.onPause, undoing the addListener done in initView.
        if (stockListener != null && currentView != null && currentView.controller != null) {
            stockListener.removeListener(currentView.controller);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setFontSize(short cycle) {
		if (null != currentView && currentView.controller != null) {
			currentView.controller.onCommand(cycle);
		}
	}

	/**
	 * A null response does nothing. Type 0 only sets the page data; any other type also calls
	 * refreshPageData with the same response.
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
