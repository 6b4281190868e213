package com.stock.data;

/**
 * All values, including Sign, are kept as strings and are not parsed here.
 */
public class PMDBean {
	public String stockcode ;// 股票代码
	public String name ;//股票名称
	public String UpdownRate ;//期间涨跌幅
	public String Updown ;//期间涨跌值
	public String nowv ;//当时价格
	public String liTotalValueTrade ;
	public String Sign ;//上涨 1,下跌 -1,不涨也不跌 0
	public String openstatus ;//开市状态
	public String innercode ;//内码
	public String stockname;//股票或基金名称
}
