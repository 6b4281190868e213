package com.QL.QLRYHAndroid.tzt.android.jybase;

/** The device's system login: mobile number, the server-issued CheckKEY (kept as password), client type and token. */
public class ClientInfo {
	public String mobile = "";
	public String checkCode = "";
	public String password = "";
	public String token = "";
	public String version = "";
	public int type = 0;
	public String name = "";
	public boolean savePwd = false;
}
