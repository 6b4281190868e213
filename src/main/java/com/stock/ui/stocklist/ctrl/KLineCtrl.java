/*
 * Concrete Control that adds nothing; both constructors forward to Control, which sets the app
 * reference and colour theme.
 */
package com.stock.ui.stocklist.ctrl;

import android.content.Context;
import android.util.AttributeSet;

public class KLineCtrl extends Control
{

	public KLineCtrl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public KLineCtrl(Context context) 
	{
		super(context);
	}


}
