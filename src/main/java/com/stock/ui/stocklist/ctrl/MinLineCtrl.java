/*
 * Concrete Control whose only members are two constructors forwarding to the matching Control
 * constructors.
 */
package com.stock.ui.stocklist.ctrl;

import android.content.Context;
import android.util.AttributeSet;

/*
 * 分时图基本配置
 */
public class MinLineCtrl extends Control 
{
	public MinLineCtrl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public MinLineCtrl(Context context) 
	{
		super(context);
	}

}
