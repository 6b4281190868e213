/*
 * Serializable record of a product and an order of it, with public fields only: descriptive text,
 * prices and dates as strings, then buyer contact and address, invoice and logistics choices, and
 * order totals.
 */
package com.stock.data;

import java.io.Serializable;

public class ProductBean implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1369492836130732236L;
	public String Abstract;
	public String FName;
	public String CName;
	public String Source;
	public String SourceLink;
	public String PNAME;
	public String code;
	public String PImage;
	public String PLink;
	public String BeginDate;
	public String EndTime;
	public String year;
	public String month;
	public String season;
	public String halfYear;
	public String Price;
	public String IsBuy;
	public String BuyType;
	public String factPrice;
	public String tContent;
	public String sContent;
	public String company;
	public String pManager;
	public String profit;
	public String forcust;
	public String Time;

	public String mobile ;
	public String  name;
	public String  address;
	public String province;
	public String  city;
	public boolean needInvoice = false; // 是否需要发票
	public boolean personal = false; // 是个人，对应发票抬头的个人
	
	public String invoiceTitle;
	public String orderNo;
	public boolean  needLogistics = false;// 是否需要物流
	/**
	 * The logistics way and the 8.00 charge are preset even while needLogistics is false; nothing
	 * here ties them together.
	 */
	public String logisticsWay = "普通物流";// 物流方式
	public double logisticsPay = 8.00;// 物流金额
	/**
	 * payment is text and sum a double, both marked as the order amount; no code here keeps them
	 * in step.
	 */
	public String payment; // 定单金额
	public double sum; // 定单金额
	public String  timed;
	public	String	PCODE;
	public String	PYCN;
}
