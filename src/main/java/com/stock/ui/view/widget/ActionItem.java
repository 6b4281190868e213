/*
 * Holds the drawable that one entry of the quick action popup shows as its background.
 */
package com.stock.ui.view.widget;

import android.graphics.drawable.Drawable;

/**
 * 下拉窗口项,与QuickActionWidget配合使用
 */
public class ActionItem {
	public Drawable drawable;

	ActionItem() {
	}
	public ActionItem(Drawable drawable) {
		this.drawable = drawable;
	}
}
