/*
 * Holds a success string and an error message, both null until set.
 */
package com.stock.data;

public class IsAllowedMobileBean {
/**
 *  发送验证码结果page
 */
    private String sucess;
      private String errorMsg;
     /**
      * The accessors say Success while the field is spelled sucess; both refer to the same value.
      */
     public String getSuccess() {
		return sucess;
	}
	public void setSuccess(String sucess) {
		this.sucess = sucess;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
