package com.stock.data;

import java.io.Serializable;

/** Invitations left: today (num) and in all (all). */
public class InviteLimitedBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int num;
	private int all;

	public int getNum() {
		return num;
	}

	public int getAll() {
		return all;
	}
}
