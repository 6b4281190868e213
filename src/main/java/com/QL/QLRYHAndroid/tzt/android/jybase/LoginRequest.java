package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Trade / margin login (100/104). */
class LoginRequest {
	public String account = "";
	public String accountType = "";
	public String yybCode = "";
	public String password = "";
	public String comPassword = "";
	public int direction = 0;
	public int handle = 0;
}
