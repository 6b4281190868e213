package com.stock.data;

/**
 * The answer of the CA server to a certificate request (getp7): status "0" means the PKCS#7 is in p7.
 */
public class CaVO {
	private String status;
	private String p7;
	private String errorinfo;

	public String getStatus() {
		return status;
	}

	public String getP7() {
		return p7;
	}

	public String getErrorinfo() {
		return errorinfo;
	}
}
