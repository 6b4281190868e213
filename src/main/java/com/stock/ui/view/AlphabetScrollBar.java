/*
 * Vertical A–Z index strip. onDraw splits the height into one row per letter and highlights
 * selectedIndex. onTouchEvent maps the touch y to a row, reports a newly entered letter to the
 * listener and shows it in the optional hint TextView. touching and selectedIndex pass from touch
 * handling to the next draw.
 */
package com.stock.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class AlphabetScrollBar extends View {
	private Paint paint = new Paint();

	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * −1 means no letter is highlighted; ACTION_UP sets it back.
	 */
	private int selectedIndex = -1;
	private OnLetterSelectedListener listener;
	private boolean touching;

	/**
	 * This holds the last index reported, so the listener is not called again while the finger
	 * stays on one letter. ACTION_UP does not reset it, so first touching the letter reported last
	 * gives no callback.
	 */
	private int lastIndex = -1;
	
	private TextView hintView;//提示框

	public AlphabetScrollBar(Context context) {
		super(context);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 设置提示框
	 * @param view
	 */
	public void setHintView(TextView view){
		this.hintView = view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();

		// Integer division: a height of 540 gives rows of 20 pixels, and the spare 20 pixels stay
		// empty at the bottom.
		int itemHeight = getHeight() / letters.length;

		if (touching) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#000000"));
			paint.setAntiAlias(true);
			paint.setTextSize(23);

			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The text baseline sits at the bottom edge of row i.
			float yPos = i * itemHeight + itemHeight;

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#0000FF"));
				paint.setFakeBoldText(true);
			}
			canvas.drawText(letters[i], xPos, yPos, paint);
			// reset clears colour, size and bold after each letter. That is why colour and text
			// size are set again at the top of the loop.
			paint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// Touch y is scaled to a row: y 270 in a height of 540 gives 13, which is "N".
			// Dragging outside the view gives indices outside 0..25, which the range checks below
			// filter out.
			selectedIndex = (int) (event.getY() / getHeight() * letters.length);
			if (listener != null && lastIndex != selectedIndex) {
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onLetterSelected(letters[selectedIndex]);
					invalidate();// 更新背景透明色
				}
				// This is updated even for an out-of-range index, so coming back onto the strip
				// reports the letter again.
				lastIndex = selectedIndex;
			}
			if (hintView != null && selectedIndex >= 0 && selectedIndex < letters.length) {
				hintView.setText(letters[selectedIndex]);
				hintView.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(hintView!=null){
				hintView.setVisibility(View.INVISIBLE);
			}
			touching = false;
			selectedIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			selectedIndex = (int) (event.getY() / getHeight() * letters.length);
			if (listener != null && selectedIndex != lastIndex) {
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onLetterSelected(letters[selectedIndex]);
					invalidate();// 更新背景透明色
				}
				lastIndex = selectedIndex;
			}
			if(hintView != null && selectedIndex >=0 && selectedIndex < letters.length){ //防止选择到最上面或最下面后，再移动后显示为空
				hintView.setText(letters[selectedIndex]);
				hintView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			// Actions other than down, up and move, ACTION_CANCEL among them, go to View's own
			// handling and leave touching and the hint as they were.
			result = super.onTouchEvent(event);
			break;
		}

		return result;
	}

	public interface OnLetterSelectedListener {
		public void onLetterSelected(String letter);
	}

	public void setOnLetterSelectedListener(
			OnLetterSelectedListener onLetterSelectedListener) {
		this.listener = onLetterSelectedListener;
	}
}
