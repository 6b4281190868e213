package com.stock.ui.view.widget;

/**
 * 滚动监听器
 */
public interface WheelScrollListener {
	/**
	 * 滚动开始时监听
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时监听
     */
    void onScrollingFinished(WheelView wheel);
}
