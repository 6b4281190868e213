package com.stock.data;

import java.io.Serializable;

/** A friend picked from the contacts to invite; two friends are the same when their phones are. */
public class FriendListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FriendListBean)) {
			return false;
		}
		String other = ((FriendListBean) o).phone;
		return phone == null ? other == null : phone.equals(other);
	}

	@Override
	public int hashCode() {
		return phone == null ? 0 : phone.hashCode();
	}
}
