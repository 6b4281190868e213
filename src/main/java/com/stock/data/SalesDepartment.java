/*
 * Serializable record of a branch office: id, name, address, phone, latitude and longitude, all
 * strings.
 */
package com.stock.data;

import java.io.Serializable;

public class SalesDepartment  implements Serializable {
   
	private static final long serialVersionUID = 1L;
	public String yybid ;//营业部编号
	public String yybname ;//营业部名称
	public String add ;//营业部地址
	public String tel ;//营业部电话
	public String lat ;//纬度
	public String longt ;//经度
}
