/*
 * Abstract base view for the stock list controls. Each constructor takes the application object
 * and stores a new ColorTheme(0) on its stockListHelper, so building any control replaces the
 * theme held there.
 */
package com.stock.ui.stocklist.ctrl;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.ui.stocklist.ColorTheme;

public abstract class Control extends View 
{

	/**
	 * Static, so every Control instance uses this one Paint; a setting changed while drawing one
	 * control is still set for the next.
	 */
	public static Paint		sharedPaint = new Paint();
	public int				padding = 15;
	public double			xScale = 1.0f, yScale = 1.0f, zoomScale = 1.0f;
	
	protected QLRYHAndroidApp app;
	
	public Control(Context context) 
	{
		super(context);
		app = (QLRYHAndroidApp) context.getApplicationContext();
		app.stockListHelper = new ColorTheme(0);
	}

	public Control(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		app = (QLRYHAndroidApp) context.getApplicationContext();
		app.stockListHelper = new ColorTheme(0);
	}
}
