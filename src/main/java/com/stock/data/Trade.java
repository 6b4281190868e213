/*
 * Holds FundAccount, UserName, UserCode and KHBranch as unchecked public Strings.
 */
package com.stock.data;

public class Trade {

	public String FundAccount;
	
	public String UserName;
	
	public String UserCode;
	
	public String KHBranch;
}
