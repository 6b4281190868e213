/*
 * Plain holder for one price level: side, level index, price and volume.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class PriceLevel {
    public short side;                 // 买卖方向
    public short index;               // 档号
    public int price;
    public int volume;
}
