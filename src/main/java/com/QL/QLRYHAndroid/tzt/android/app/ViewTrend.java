/*
 * Trend chart view that creates its ChartController on the first loadContent call and draws
 * through it after the base renderer.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.Region;

public class ViewTrend extends UIBaseView 
{
	public ViewTrend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewTrend(Context context) {
		super(context);
	}
	
	@Override
	public void init()
	{
		super.init();
	}


	public void loadContent(Region bounds, int subType)
	{
		if (controller == null)
		{
			controller = new ChartController(AppConfig.session);
			// 2675 is only a default, so an index set beforehand is kept; a nonzero subType also
			// selects the configured stock right after the request, and later calls reuse the
			// controller.
			if (index == 0)
				index = 2675;
			pageData = controller.settings.getConfig();
			controller.requestWithType(bounds, index, pageData, null, null, 0, 1);
			if (subType != 0)
				controller.selectStock(pageData);
		} else {
			pageData = controller.getCurrentStock();
		}
		controller.setView((UIBaseView)this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		 super.onDraw(canvas);
		 this.drawTrendChart(canvas);
	}

	protected void drawTrendChart(Canvas canvas)
	{
		if (controller != null)
		{
			Logger.info("ViewTrend", "DrawSelf Begin");
			controller.drawChart(renderer);
			Logger.info("ViewTrend", "DrawSelf End");
		}
	}
	
}
