package com.stock.data;

import java.io.Serializable;

/** A friend who accepted the invitation (InviteBean.acceptedList). */
public class AcceptedBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String mobile;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}
}
