package com.stock.data;

/**
 * A dialog request from a web page: type 2 adds a cancel button; status "success" closes the page,
 * "check" calls the page back; callback tells whether the page wants that call.
 */
public class WebInfoBean {
	private int type;
	private String message;
	private String status;
	private String callback;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}
}
