package com.stock.data;

import android.graphics.Typeface;

/**
 * A typeface at a size, with the line height Graphics measures for it.
 */
public class Font {

	private Typeface typeface;
	private int size;
	private int height;

	public Font(Typeface typeface, int size) {
		this.typeface = typeface;
		this.size = size;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public int getSize() {
		return size;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
