/*
 * Presents an array to a wheel as strings via each element's toString. getItem answers null
 * outside 0 to length-1, which WheelView draws as an empty row. getMaxTextLength gives the longest
 * string's character count, or 0 for an empty array.
 */
package com.stock.ui.view.widget;

/**
 * 数组数据的wheel适配器
 * @param <T> 数据类型
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T items[];

    public ArrayWheelAdapter(T items[]) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaxTextLength() {
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
