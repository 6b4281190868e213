/*
 * A Button whose background is always the drawable resource named tztloginbg, looked up by name
 * through AppConfig, whatever drawable a caller passes in.
 */
package com.QL.QLRYHAndroid.tzt.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class TztCustomButton extends Button {

	public TztCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TztCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TztCustomButton(Context context) {
		super(context);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// The argument d is ignored, and the resource id is resolved by name again on each call.
		super.setBackgroundDrawable(this.getResources().getDrawable(AppConfig.getDrawableId(this.getContext(), "tztloginbg")));
	}
}
