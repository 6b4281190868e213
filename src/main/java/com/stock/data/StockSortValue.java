/*
 * Holds one stock's sort-list figures: a code and ten floats, plus change, changeRate and name,
 * which neither reader fills. Two toArray overloads build arrays from a stream. One reads binary
 * ints and floats, and the other parses text tokens from RequestUtil.recvString. Both read the
 * fields in the same order.
 */
package com.stock.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StockSortValue {
	
	public String code;
	
	public float close;
	
	public float open;
	
	public float high;
	
	public float low;
	
	public float cur;
	
	public float totalAmount;
	
	public float totalMoney;
	
	public float curAmount;
	
	public float amountRate;
	
	public float consignRate;
	
	/**
	 * Reads an int count, then for each record an int code and ten big-endian floats, 44 bytes per
	 * record; a code of 600 becomes the String "600", so leading zeros never appear.
	 */
	public static StockSortValue[] toArray(DataInputStream dis) throws IOException{
		StockSortValue[] sortValue =new StockSortValue[dis.readInt()];
		for(int i=0;i<sortValue.length;i++){
			sortValue[i] =new StockSortValue();
			sortValue[i].code =dis.readInt()+"";
			sortValue[i].close =dis.readFloat();
			sortValue[i].open =dis.readFloat();
			sortValue[i].high =dis.readFloat();
			sortValue[i].low =dis.readFloat();
			sortValue[i].cur =dis.readFloat();
			sortValue[i].totalAmount =dis.readFloat();
			sortValue[i].totalMoney =dis.readFloat();
			sortValue[i].curAmount =dis.readFloat();
			sortValue[i].amountRate =dis.readFloat();
			sortValue[i].consignRate =dis.readFloat();
		}
		return sortValue;
	}
	@Override
	public String toString(){
		String s="\r\ncode:"+code+"\r\n"
		  		+"close:"+close+"\r\n"
		  		+"open:"+open+"\r\n"
		  		+"high:"+high+"\r\n"
		  		+"low:"+low+"\r\n"
		  		+"cur:"+cur+"\r\n"
		  		+"totalAmount:"+totalAmount+"\r\n"
		  		+"totalMoney:"+totalMoney+"\r\n"
		  		+"curAmount:"+curAmount+"\r\n"
		  		+"amountRate:"+amountRate+"\r\n"
		  		+"consignRate:"+consignRate;
		return s;
	}

	/**
	 * Set only by outside code; both toArray methods leave it at 0.
	 */
	public float change;//涨跌

	public float changeRate;//涨跌幅

	public String name;//股票名称

	/**
	 * Every token is parsed: "000001" becomes code "1", and a malformed number throws
	 * NumberFormatException, which abandons the whole array.
	 */
	public static StockSortValue[] toArray(InputStream in) throws Exception{
		StockSortValue sortValue[] = new StockSortValue[Integer.parseInt( RequestUtil.recvString(in))];
		for(int i = 0;i < sortValue.length;i++){
			sortValue[i]=new StockSortValue();
			sortValue[i].code= String.valueOf(Integer.parseInt(RequestUtil.recvString(in)));
			sortValue[i].close=new Float(RequestUtil.recvString(in));
			sortValue[i].open=new Float(RequestUtil.recvString(in));
			sortValue[i].high=new Float(RequestUtil.recvString(in));
			sortValue[i].low=new Float(RequestUtil.recvString(in));
			sortValue[i].cur=new Float(RequestUtil.recvString(in));
			sortValue[i].totalAmount=new Float(RequestUtil.recvString(in));
			sortValue[i].totalMoney=new Float(RequestUtil.recvString(in));
			sortValue[i].curAmount=new Float(RequestUtil.recvString(in));
			sortValue[i].amountRate=new Float(RequestUtil.recvString(in));
			sortValue[i].consignRate=new Float(RequestUtil.recvString(in));
		}
		return sortValue;
	}
}
