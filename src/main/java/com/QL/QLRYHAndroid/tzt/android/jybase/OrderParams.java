/*
 * Plain holder for an order's type, code, name and quantity.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class OrderParams
{
	public int type = 0;	
	public String code= "";
	public String name= "";	
	public int quantity = 1;
	
	public OrderParams() {}
}
