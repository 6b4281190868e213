/*
 * Price chart view that creates its ChartController on the first loadContent call and draws
 * through it after the base renderer; in some modes it declines touches.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.Region;

public class ViewPrice extends UIBaseView 
{
	public ViewPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPrice(Context context) {
		super(context);
	}


	public void loadContent(Region bounds, int subType)
	{	
		// The controller is built once, with its chart type taken from mode; index defaults to
		// 2675 unless already set, and mode 7 always forces 2676. Later calls only take the
		// controller's current stock, and setView runs either way.
		if (controller == null)
		{
			controller = new ChartController(AppConfig.session);
			controller.chartType = (short) mode;
			if (index == 0)
				index = 2675;
			if (mode == 7)
				index = 2676;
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
	public void init()
	{
		super.init();
	}
	

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		this.drawPriceChart(canvas);
	}
	
	protected void drawPriceChart(Canvas canvas)
	{
		if (controller != null)
		{
			Logger.info("drawPrice", "DrawSelf Begin" + mode);
			controller.drawChart(renderer);
			Logger.info("drawPrice", "DrawSelf End" + mode);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false in modes 6 to 9 leaves the touch unhandled, so the parent gets it
		// instead of the chart.
		if (mode == 6 || mode == 7 || mode == 8 || mode == 9)
			return false;
		else
			return super.onTouchEvent(event);
	}

}
