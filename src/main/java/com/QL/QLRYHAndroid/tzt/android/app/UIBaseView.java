/*
 * Base chart view that draws through the shared AppConfig renderer and turns keys and touches into
 * calls on a ChartController, which subclasses create in loadContent; while controller is null
 * nothing is forwarded. onTouchBegan, onTouchMoved and onTouchEnded share the down position and
 * time, touchState and dragging. Moves, throttled to one per 100 ms, are reported as pointer
 * drags, and a release becomes a drag end, a double click, a swipe key code or a tap. Redraws are
 * requested by posting invalidateTask.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.util.LinkedList;

public class UIBaseView extends View   {
	public ChartController controller;
	
	KeyEvent2 touchPoint;
	int touchState;
	boolean dragging;
	boolean enabled;
	
	LinkedList<MotionEvent> touchHistory;
	
    /**
     * getSwipeCode checks vertical travel against xSlop (a third of the screen height) and
     * horizontal travel against ySlop (a third of the width), both read from AppConfig when the
     * view is constructed.
     */
    int xSlop = AppConfig.screenHeight/3;
    int ySlop = AppConfig.screenWidth/3;
	float downX,downY;
	long lastMoveTime = 0, lastEventTime = 0, downTime = 0, lastClickTime = 0;
	int index = 0;
	public int mode = 2;
	public static int instanceCount = 0;
	public tztActivityTztHqBase activity;
	short historySize = 2;
	/**
	 * onTouchMoved forwards at most one move per moveThreshold ms; doubleClickInterval is the
	 * largest gap between two down times that onTouchEnded treats as a double click.
	 */
	long moveThreshold = 100;
	long doubleClickInterval = 500;
	QueryResponse pageData;
	Canvas2 renderer = AppConfig.clientState.renderer;
	Region dirtyRect = null;
    /**
     * Posted rather than run directly so invalidate happens on the view's UI thread, which lets
     * setDirtyRect be called from other threads; a null dirtyRect repaints the whole view.
     */
    final Runnable invalidateTask = new Runnable(){
    	public void run() {
    		if (dirtyRect != null)
    			invalidate(dirtyRect.rect);
    		else
    			invalidate();
		}
	};
	
	public UIBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public UIBaseView(Context context) {
		super(context);
		init();
	}

	public void init()
	{
		setFocusable(true);
		controller = null;
		// A placeholder stock keeps pageData non-null until a subclass's loadContent replaces it.
		pageData = new QueryResponse();
		if (pageData != null)
		{
			pageData.header.code = 4353;
			pageData.header.name = "600000";
			pageData.name = "浦发银行";
		}
		touchPoint = new KeyEvent2();
		touchState = 0;
		dragging = false;
		enabled = false;
		touchHistory = new LinkedList<MotionEvent>();
		for (int i=0; i < historySize; i++)
			touchHistory.add(null);
	}

	public void clearDirtyRect()
	{
		setDirtyRect(null);
	}
	public void setDirtyRect(Region r)
	{
		dirtyRect = r;
		post(invalidateTask);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		AppConfig.clientState.renderer.draw(canvas);
	}

	public void navigateTo(String chartType)
	{
		if (controller != null)
		{
			int command = controller.getIndicatorId(chartType);
			if (command != 0)
			{
					controller.onStockMessage(command, (QueryResponse)null);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		Logger.debug("onKeyDown", String.format("%d=%d", keyCode, msg.getRepeatCount()));
		// Returning false for the first back press leaves it unhandled so the hosting activity can
		// process it; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0)
			return false;
		else
			return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
	{
		Logger.debug("onKeyUp", String.format("%d=%d", keyCode, msg.getRepeatCount()));
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0)
			return false;
		else
		{
			if (controller != null)
			{
				int command = mapKeyToCode(keyCode, msg);
				controller.onCommand(command);
			}
			return super.onKeyUp(keyCode, msg);
		}
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) 
	{
		Logger.debug("onKeyMultiple", String.format("%d=%d,%d", keyCode, repeatCount, event.getRepeatCount()));
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			return false;
		else
			return super.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps receiving the rest of the gesture; other actions
		// such as cancel are consumed without effect.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchBegan(event);
			break;
		case MotionEvent.ACTION_UP:
			onTouchEnded(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMoved(event);
			break;
		}
		return true;
	}
	
	public void onTouchBegan(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
		downTime = event.getDownTime();
		touchPoint.setPoint((int) event.getX(), (int) event.getY());
		Logger.trace("touchesBegan", "touchesBegan");
		touchState = 0;
		lastMoveTime = downTime;
	}
	
	public void onTouchEnded(MotionEvent event) {
		Logger.trace("touchesEnded", "touchesEnded");
		// Counts as a double click when the previous tap's down time is set, belongs to another
		// gesture and is under doubleClickInterval before this one: downs at 1000 and 1350 ms give
		// 350 < 500. lastClickTime is updated next, so a third tap is measured from the second.
		boolean isDoubleClick =  lastClickTime != 0 && lastClickTime != downTime && (event.getDownTime() - lastClickTime) < doubleClickInterval;
		lastClickTime = downTime;
		
		if (controller != null) {
			// 4096 marks a touch that has moved
			if (touchState == 4096 && dragging)
				dragging = false;
			else {
				if (isDoubleClick) {
					Logger.trace("touchesEnded", "OnLButtonDblClk");
					if (controller.onPointerPressed(
						2, 
						new KeyEvent2(touchPoint.x, touchPoint.y)))
					return;
				}
				
				// Deltas are start minus end, so positive values mean the finger ended above or to
				// the left of where it went down.
				float x = downX - event.getX();
				float y = downY - event.getY();
				KeyEvent2 key = new KeyEvent2((int)event.getX(), (int)event.getY());
				int code = getSwipeCode(x,y);
				if (code != 0) {
					controller.onKeyDown(code, new KeyEvent2(key.x, key.y));
					dragging = false;
					Logger.trace("touchesEnded", "OnLButtonUp");
				} else {
					Logger.trace("touchesEnded", "OnLButtonDown");
					controller.onPointerPressed(
						0, 
						new KeyEvent2(key.x, key.y));
				}
			}
		}
	}
	
	public void onTouchMoved(MotionEvent event) {
		Logger.trace("touchesMoved", "touchesMoved");
		// A move is reported when this gesture's down was not recorded here or at least
		// moveThreshold ms have passed since the last report: after a down at 1000, moves at 1050
		// and 1120 leave only the 1120 one reported.
		if (event.getDownTime() != downTime || (event.getEventTime()-lastMoveTime) >= moveThreshold ) {
			touchState = 4096;
	
			if (controller != null) {
					Logger.trace("touchesMoved", "OnMouseMove");
					dragging = controller.onPointerReleased(
						0, 
						new KeyEvent2((int)event.getX(), (int)event.getY()));
				
				lastMoveTime = event.getEventTime();
			}
		}
	}
	
	int mapKeyToCode(int keyCode, KeyEvent msg) 
	{
		int command = 0;
		// Only the first press maps to a command; DPAD center instead taps at the last touch point
		// directly and still returns 0, which onKeyUp passes on like any unmapped key.
		if (msg.getRepeatCount() == 0) 
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				command = 1650;
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				command = 1651;
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				command = 1654;
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				command = 1655;
			else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && controller != null && touchPoint != null)
				controller.onPointerPressed(0, 
						new KeyEvent2(touchPoint.x, touchPoint.y));
		}
		return command;
	}
	
	// Swipe direction as virtual key codes: 37 left, 38 up, 39 right, 40 down
	public int getSwipeCode(float x, float y) {
		int code = 0;
		// Vertical wins when its travel is at least the horizontal: with screen height 900 (xSlop
		// 300), y = 400 and x = 100 gives 40, while y = -250 falls to the horizontal test and
		// gives 0 when ySlop is 160.
		if (Math.abs(y) >= Math.abs(x) && Math.abs(y) > xSlop)
			code = y > 0 ? 40 : 38;
		else if (Math.abs(x) > ySlop)
			code = x > 0 ? 39 : 37;

		
		return code;
	}
	
	public void setTouchDelegate(TouchDelegate delegate)
	{
		super.setTouchDelegate(delegate);
	}
	@Override
	public void  onSizeChanged(int w, int h, int w_old, int h_old)
	{
		if (controller != null)
		{
			boolean widthChanged = false, heightChanged = false;
			// Charts are relaid only when the size differs from the controller's last layout
			// bounds, so a callback with the same size does no work.
			int lastWidth = controller.getLastBounds().width(), lastHeight = controller.getLastBounds().height();
			if (lastWidth != w)
				widthChanged  = true;
			else
				w = lastWidth;
			
			if (lastHeight != h)
				heightChanged = true;
			else
				h = lastHeight;
			if (widthChanged || heightChanged)
			{
				Region r = new Region(0, 0, w, h);
				controller.layoutCharts(r);
			}
		}
	}
	
	public void loadContent(Region bounds, int subType)
	{
		
	}
	
	/**
	 * Passes the stock to the controller without storing it, unlike setPageData, which ignores
	 * null, keeps the value and then calls setStock.
	 */
	public void refreshPageData(QueryResponse data) {
		if (controller != null) {	
			controller.selectStock(data);
		}
	}
	
	public void setPageData(QueryResponse d) 
	{
		if (d != null) {
			pageData = d;
			if (controller != null)
				controller.setStock(pageData);
		}
	}
}
