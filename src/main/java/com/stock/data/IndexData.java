/*
 * Package-private holder for an index's close, previous close and amount values.
 */
package com.stock.data;

public class IndexData 
{
	float     fClose;
	float     fPreClose;                            //上一交易日收盘指数
	float     fAmount;                              //成交量 ( 手 )
}
