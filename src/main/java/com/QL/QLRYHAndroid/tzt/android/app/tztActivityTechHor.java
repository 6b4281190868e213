/*
 * Landscape K-line screen, built like tztActivityTech but with its own layout and view. onCreate
 * seeds MessageDispatcher.displayState for a horizontal K-line with the listener's config and
 * looks up tztviewhortech itself. initView then attaches the view to a controller, registers it
 * with stockListener, and shows the view's page data or the controller's active stock. Unlike
 * tztActivityTech, initView does not write displayType or requestCode to the display state, and it
 * does not fall back to the listener's config when the controller has no active stock.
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

public class tztActivityTechHor extends tztActivityTztHqHorBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 3447 applies when the intent has no tztActivityKind extra.
		activityKind = (short) this.getIntent().getIntExtra("tztActivityKind", 3447);
		retryCount = this.getIntent().getIntExtra("DisplayObject", 0);
		displayType = DisplayType.TDisHorKLine;
		// Seeds the shared display state that initView reads through getCurrentData when it needs
		// a controller.
		MessageDispatcher.displayState.showHorKLine(this.stockListener.getConfig(), 1);

		this.setContentView(AppConfig.getLayoutId(tztActivityTechHor.instance,"tzttechhorviewactivity"));
		this.setDefaultTitle();
		
		// Looked up here in onCreate rather than in initView, so currentView is set as soon as the
		// layout exists.
		currentView = (UIBaseView)this.findViewById(AppConfig.getViewId(tztActivityTechHor.instance,"tztviewhortech"));
	}

	@Override
	public void initView() {
		super.initView();
		if(currentView != null)
		{
			currentView.setFocusable(true);
			currentView.requestFocus();
			currentView.activity = this;
			// DisplayObject 1, or a view without a controller, takes the controller from the
			// display state; the flag is then cleared so later calls keep the current controller.
			if((retryCount == 1) || (null == currentView.controller))
			{
				Object obj = MessageDispatcher.displayState.getCurrentData();
				if(obj instanceof ChartController)
				{
					currentView.controller = (ChartController) obj;
				}
				retryCount = 0;
			}
			if((stockListener != null)&&(null != currentView.controller))
			{
				stockListener.addListener(currentView.controller);
				currentView.controller.hostActivity = this;
			}
			currentView.loadContent(new Region(0, 0, 0, 0), 1);
			if (currentView.pageData != null) {
				this.setStock(currentView.pageData);
			} else if (currentView.controller != null) {
				QueryResponse response = currentView.controller
						.getActiveStock();
				if (response != null) {
					this.displayBlock(response, 1);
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
	protected void onPause()
	{
		super.onPause();
        // Unregisters after super.onPause; initView is where the registration happens.
        if (stockListener != null && currentView != null && currentView.controller != null) {
            stockListener.removeListener(currentView.controller);
        }
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void setFontSize(short cycle)
	{
		if(null != currentView && currentView.controller != null)
		{
			currentView.controller.onCommand(cycle);
		}
	}
	/**
	 * A null response is ignored. Type 0 only stores the response in the view; a nonzero type also
	 * refreshes the view with it.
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
