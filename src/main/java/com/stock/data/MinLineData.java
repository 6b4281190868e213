/*
 * One minute-line point: a long time value plus float price, average price, volume and turnover.
 */
package com.stock.data;

public class MinLineData
{
     public long times;                              /// 时间
     public float curp;                              //当前价格
     public float averagePrice;                      //均价
     public float curvol;                            //当前或一分钟成交量
     public float curvalue;                          //当前或一分钟成交额
}
