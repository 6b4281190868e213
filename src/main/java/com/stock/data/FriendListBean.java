package com.stock.data;

import java.io.Serializable;

/** A friend picked from the contacts to invite; two friends are the same when their phone numbers are. */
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

	/** The phone as dialled: the contacts list writes numbers with spaces ("139 0000 0044"). */
	private String number() {
		return phone == null ? null : phone.replace(" ", "");
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FriendListBean)) {
			return false;
		}
		String other = ((FriendListBean) o).number();
		return phone == null ? other == null : number().equals(other);
	}

	@Override
	public int hashCode() {
		return phone == null ? 0 : number().hashCode();
	}
}
