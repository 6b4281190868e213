/*
 * Shows the smiley icons as two side-by-side pages of tappable images in a horizontal scroll view,
 * and snaps scrolling to whole pages. Touches go first to a GestureDetector. A fling picks a
 * target page, while a release without a fling rounds the current offset to the nearest page. Both
 * paths post a Message to the view's own Handler, which runs the smooth scroll and then reports
 * the page number to the optional PageChangeListener. Each image's tag is its index into
 * smileyIds, so the shared click listeners can tell which smiley was pressed.
 */
package com.syvania.engine.render.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.syvania.models.Smileys;

public class SmileyPagerView extends GHorizontalScroll implements Handler.Callback, GestureDetector.OnGestureListener {

	public static final int[] smileyIds = Smileys.sIconIds;

	public interface PageChangeListener {
		void onPageChanged(int pageNo);
	}
	
	private Context context;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	private LinearLayout rowContainer;
	private Handler handler;
	private GestureDetector gestureDetector = null;
	private int horizontalPadding, verticalPadding, gridWidth;
	private PageChangeListener pageListener;
	
	public SmileyPagerView(Context context, OnClickListener clickListener, OnLongClickListener longClickListener, PageChangeListener pageListener) {
		super(context);
		this.context = context;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.pageListener = pageListener;
		initViews();
	}

	private void initViews() {
		// The Handler uses this view as its callback, so the scroll messages from snapToPage and
		// onFling end up in handleMessage.
		handler = new Handler(this);
		gestureDetector = new GestureDetector(this);

		horizontalPadding = QLRYHAndroidApp.scaleSize(16);
		verticalPadding = QLRYHAndroidApp.scaleSize(9);
		gridWidth = QLRYHAndroidApp.scaleSize(480);

		this.setHorizontalScrollBarEnabled(false);
		
		// The width of scaleSize(960) leaves room for the two pages of scaleSize(480) added below.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(QLRYHAndroidApp.scaleSize(960), LayoutParams.WRAP_CONTENT);
		rowContainer = new LinearLayout(context);
		rowContainer.setLayoutParams(rowParams);
		
		// Only pages 0 and 1 are built, so at most the first 56 smileys appear.
		addPage(0);
		addPage(1);
		
		this.addView(rowContainer);
	}

	// Each page is a grid of 4 rows by 7 smileys
	private void addPage(int page) {
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(gridWidth, LayoutParams.WRAP_CONTENT);
		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		lineLayout.setLayoutParams(rowParams);
		LinearLayout smileyRow;
		boolean finished = false;
		// xCount is the first smiley index of this page: page 1 starts at 1 * 4 * 7 = 28.
		int range = 7, xCount = page * 4 * range;

		// This params object is already set on the page column and is reused for every image. Its
		// weight is the width per column left after eight paddings: gridWidth 480 and padding 16
		// give (480 - 128) / 7 = 50.
		rowParams.weight = (gridWidth - horizontalPadding * 8) / range;
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		
		for(int y = 0; y < 4; y++) {
			int index = xCount + y * range;
			smileyRow = newRow();
			for(int x = 0; x < range; x++) {
				// With 40 smileys, page 1 fills 28 to 34, then adds 35 to 39 and breaks at 40. The
				// short row is still added, and no further rows follow.
				if(index + x == smileyIds.length) {
					finished = true;
					break;
				}
				smileyRow.addView(newFaceView(index + x), rowParams);
			}
			lineLayout.addView(smileyRow);
			if(finished) break;
		}
		
		rowContainer.addView(lineLayout);
	}
	
	private LinearLayout newRow() {
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout smileyRow = new LinearLayout(context);
		smileyRow.setLayoutParams(rowParams);
		return smileyRow;
	}

	private ImageView newFaceView(int position) {
		ImageView faceImage = new ImageView(context);
		faceImage.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		faceImage.setImageResource(smileyIds[position]);
		faceImage.setBackgroundResource(R.drawable.talk_btn_face_bg);
		faceImage.setOnClickListener(clickListener);
		faceImage.setOnLongClickListener(longClickListener);
		faceImage.setTag(position);
		return faceImage;
	}
	
	private void dispatchPageChanged(int arg) {
		if(pageListener != null) pageListener.onPageChanged(arg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only onFling returns true, so a fling is the only gesture the detector consumes.
		boolean result = gestureDetector.onTouchEvent(event);
		if ((result == false)) {
			switch (event.getAction()) {
			// A release that was not a fling snaps to the nearest page. A fling has already queued
			// its own scroll.
			case MotionEvent.ACTION_UP:
				snapToPage();
				result = true;
				break;
			}
		}

		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	// Scrolls to the nearest page boundary after a drag
	private void snapToPage() {
		int scrollX = getScrollX();
		int screenWidth = getWidth();
		int deviation = QLRYHAndroidApp.screenWidth;
		int modCount = scrollX % screenWidth;
		int dimension = scrollX / screenWidth;
		
		if(modCount != 0) {
			// The leftover offset is rounded down when it is under half of
			// QLRYHAndroidApp.screenWidth and up otherwise, as a signed distance. With width 480,
			// scrollX 300 and a threshold of 240, the result is 480 - 300 = 180, reaching page 1.
			if (modCount < deviation >> 1)
				modCount = dimension * screenWidth - scrollX;
			else
				modCount = (dimension + 1) * screenWidth - scrollX;
		
			if(modCount != 0) {
				Message msg = Message.obtain(handler);
				msg.arg1 = modCount;
				msg.arg2 = (scrollX + modCount) / screenWidth;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean res = true;

		// what 1 carries a relative distance from snapToPage, and what 2 an absolute target from
		// onFling. True is returned only for 1.
		if (msg.what == 1) {
			smoothScrollBy(msg.arg1, 0);
			dispatchPageChanged(msg.arg2);
		} else {
			if (msg.what == 2) {
				smoothScrollTo(msg.arg1, 0);
				dispatchPageChanged(msg.arg2);
			}
			res = false;
		}
		
		return res;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int scrollX = getScrollX();
		int screenWidth = getWidth();
		int indexOf = scrollX / screenWidth;
		// A fling with zero or negative X velocity moves to the next page unless already on the
		// last one. A positive velocity lands on the page at or left of scrollX. With width 480
		// and scrollX 300, a leftward fling targets x 480 (page 1) and a rightward one x 0.
		if(!(velocityX > 0) && indexOf < rowContainer.getChildCount() - 1) indexOf++;
		
		int whereTo = screenWidth * indexOf;
		Message msg = Message.obtain(handler);
		msg.arg1 = whereTo;
		msg.arg2 = indexOf;
		msg.what = 2;
		handler.sendMessage(msg);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

}
