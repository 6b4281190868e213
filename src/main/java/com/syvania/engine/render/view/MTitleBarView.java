/*
 * A title bar built in code: a white back button at the left, vertically centred, and a white 18sp
 * title centred in the bar. Both setters return the child they changed so callers can style it
 * further.
 */
package com.syvania.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;

/**
 * 标题栏：左侧按钮与居中标题
 */
public class MTitleBarView extends RelativeLayout {

	private final TextView titleView;
	private final Button leftButton;

	public MTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftButton = new Button(context);
		leftButton.setText(R.string.chat_back);
		leftButton.setTextColor(0xFFFFFFFF);
		// The button and the title each get their own LayoutParams, since rules added to one
		// object would apply to both children.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(leftButton, lp);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTextColor(0xFFFFFFFF);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centring on the parent, not beside the button, keeps the title at the bar's middle
		// whatever the button's width.
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);
	}

	public TextView setTitle(String title) {
		titleView.setText(title);
		return titleView;
	}

	public View setLeftListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		return leftButton;
	}
}
