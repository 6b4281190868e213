package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;

/** The strip under the trend chart in the detail layouts; it takes its area and passes touches on as events. */
public class IndicatorChart extends TreeNode {
	public void init(Region r, ChartController h) {
		super.init(r, h, null);
	}

	public Region getBounds() {
		return params;
	}

	@Override
	public void onConfigure(Canvas2 canvas) {
		if (canvas != null && params != null && style != null)
			canvas.drawRect(params, style.darkRedColor);
	}

	public boolean onPointerPressed(int code, KeyEvent2 event) {
		return onEvent(code, event);
	}
}
