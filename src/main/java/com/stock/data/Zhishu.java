/*
 * Public-field record for one quote. Prices are floats, while volume, value, counts, rate and
 * change are held as Strings, so callers must parse those before doing arithmetic.
 */
package com.stock.data;

public class Zhishu {
    /**指数编码*/
    public String innercode;

    /**指数名称*/
    public String name;

    public String stockcode;

    public String stockname;

    // 股票当前状态
    public String openstatus;

    /**昨日收盘价*/
    public float preclose;

    /**开盘价*/
    public float openp;

    /**最高价*/
    public float highp;

    /**最低价*/
    public float lowp;

    /**当前价*/
    public float nowv;

    public String liTotalVolumeTrade;

    public String liTotalValueTrade;

    public String downCount;

    public String UpCount;

    public String MidCount;
    /**可交易*/
    public String cantransactionvalue;

    /**涨跌幅*/
    public String UpdownRate;
    /**涨跌*/
    public String Updown;

    /** 当前量比 */
    public String qRatio;
}
