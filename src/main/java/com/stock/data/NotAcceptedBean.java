package com.stock.data;

import java.io.Serializable;

/** A friend who has not accepted yet (InviteBean.notAcceptList); status "0": invited too recently to ask again. */
public class NotAcceptedBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String mobile;
	private String status;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getStatus() {
		return status;
	}
}
