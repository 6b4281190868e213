/*
 * Base node for a tree of chart elements. Each node holds a screen region, an event handler, a
 * parent, a child list, an enabled flag and a move offset. init sets region, parent and handler
 * and then resets state, and addChild appends to the list. The event, data and configure hooks do
 * nothing here. The compute methods scale counts by a unit unless the style taken from
 * AppConfig.clientState reports a non-positive size.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import java.util.Vector;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.ThemeStyle;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;

public class TreeNode 
{
	
	int depth;//树种的深度
	boolean enabled;//使能
	Vector<TreeNode> children; //孩子节点
	Region params;// 坐标
	TreeNode parent; 
	ChartController handler; //处理响应事件
	public int posX, posY;//移动位置
	ThemeStyle style;
	
	public TreeNode()
	{
		children=new Vector<TreeNode>();
		params = new Region();
		parent= null;
		style= AppConfig.clientState;
	}
	
	/*
	 * 初始化
	 */
	public void init(Region params, ChartController handler, TreeNode parent)
	{
		// init builds a new Region from the argument, whereas setParams stores the caller's
		// reference as is.
		this.params = new Region(params);
	    this.parent = parent;
	    this.handler = handler;
	    // reset runs last, so a re-initialised node is enabled again with its offset cleared.
	    reset();
	}
	

	
	public void reset()
	{
	    this.enabled = true; 
	    posX = 0;
	    posY = 0;
	}
	
	/*
	 * 释放
	 */
	public void onRelease(){}
	
	/*
	 * 事件响应
	 */
	public boolean onEvent( int sensorId, KeyEvent2 input)
	{
		return false;
	}
    
	
	public Region getParams(){
		return params;
	}
	
	/**
	 * Only the enabled flag decides; sensorId and input are not consulted here.
	 */
	public boolean canHandle( int sensorId, KeyEvent2 input )
	{
		return enabled;
	}
	
	public void setEnabled( boolean state ) 
	{ 
		enabled = state; 
		return; 
	}
	public boolean isEnabled(){return enabled;}
	
	
	public boolean isValid() {return true;}
	
	public void addChild( TreeNode child )
	{
		children.addElement( child );
	}


	public void setParams( Region params ) { this.params = params; }

	public void onConfigure(Canvas2 g){}

	/**
	 * Returns width*unit, so 10 and 3 give 30, but returns 1 when a style exists and its window
	 * width is 0 or less; with a null style it always multiplies.
	 */
	public int computeWidth(int width, int unit )
	{ 
		if( style != null && style.styleParams.getWindowWidth() <= 0 )
			return 1;
		else
			return width*unit;
	}
	/**
	 * Returns 0 instead of the product when the style's window height is 0 or less.
	 */
	public int computeHeight(int height,int unit ) 
	{ 
		if( style != null && style.styleParams.getWindowHeight() <= 0 )
			return 0;
		else
			return height*unit;
	}
	/**
	 * Returns 5 instead of the product when the style's vertical-scale value is 0 or less.
	 */
	public int computeSpacing(int spacing, int unit )  
	{ 
		if( style != null && style.styleParams.getDrawVerScale() <= 0 )
			return 5;
		else
			return spacing*unit;
	}

	/**
	 * 数据处理
	 */
	public void onData(byte[] data, RawTradeHeader headerObj, int ident1){
	}

	public void onPacket(FixedString2 entry2) {
	}
}
