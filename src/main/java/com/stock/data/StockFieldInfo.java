/*
 * Package-private descriptor for one display field: a name, a width, and visible and sortable
 * flags, all changeable through setters.
 */
package com.stock.data;

class StockFieldInfo {
	String name;
	int width;
	boolean visible;
	boolean sortable;

	public StockFieldInfo(String name, int width, boolean visible,
			boolean sortable) {
		super();
		this.name = name;
		this.width = width;
		this.visible = visible;
		this.sortable = sortable;

	}

	/**
	 * The two-argument form makes the field both visible and sortable; use the four-argument form
	 * to hide it or to turn off sorting.
	 */
	public StockFieldInfo(String name, int width) {
		super();
		this.name = name;
		this.width = width;
		this.visible = true;
		this.sortable = true;

	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}
}
