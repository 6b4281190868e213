/*
 * A plain HorizontalScrollView that can only be built in code, through its one Context
 * constructor.
 */
package com.syvania.engine.render.view;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动容器
 */
public class GHorizontalScroll extends HorizontalScrollView {

	public GHorizontalScroll(Context context) {
		super(context);
	}
}
