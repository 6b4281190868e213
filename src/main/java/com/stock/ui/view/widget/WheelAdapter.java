package com.stock.ui.view.widget;

/**
 * wheel控件数据接口
 */
public interface WheelAdapter {
    /**
     * 得到数据长度
     * @return 数据长度
     */
    public int getItemsCount();
    
    /**
     * 得到数据
     * @param index 索引
     * @return 数据
     */
    public String getItem(int index);
    
    /**
     * 得到数据的最大长度
     * @return 最大长度
     */
    public int getMaxTextLength();
}
