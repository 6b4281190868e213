package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Security check before login (681). */
class SecurityRequest {
	public String yybCode = "";
	public String account = "";
	public String accountType = "";
	public String password = "";
	public String comPassword = "";
	public int direction = 0;
	public int iphoneKey = 0;
}
