/*
 * Technical chart view that creates its ChartController on the first loadContent call and draws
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

public class ViewTech extends UIBaseView 
{
	public ViewTech(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewTech(Context context) {
		super(context);
	}

	@Override
	public void init()
	{
		super.init();
	}
	
	public void loadContent(Region bounds, int subType)
	{
		// Unlike the trend and price views, index is always set to 2676, overriding any preset
		// value; a nonzero subType also selects the configured stock, and later calls only refresh
		// pageData from the controller.
		if (controller == null)
		{
			controller = new ChartController(AppConfig.session);
			index = 2676;
			pageData = controller.settings.getConfig();
			controller.requestWithType(bounds, index, pageData, null, null, 0, 1);
			if (subType != 0)
			{
				controller.selectStock(pageData);
			}
		} else {
			pageData = controller.getCurrentStock();
		}
		controller.setView((UIBaseView)this);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		 super.onDraw(canvas);
		 this.drawTechChart(canvas);
	}
	
	protected void drawTechChart(Canvas canvas)
	{
		if (controller != null)
		{
			Logger.info("drawTech", "DrawSelf Begin");
			controller.drawChart(renderer);
			Logger.info("drawTech", "DrawSelf End");
		}
	}
}
