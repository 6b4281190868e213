/*
 * Draws a vertical picker of five rows: the current adapter item sits centred on a grey band, with
 * two neighbours above and below. Finger drags move the selection. onTouchEvent turns drag
 * distance into dragOffset and steps currentItem each time the offset passes half a row. onDraw
 * shifts the rows by that offset, and releasing snaps the offset back to 0. The static size fields
 * are shared by every WheelView.
 */
package com.stock.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择控件: 显示适配器的数据, 上下拖动选择当前项
 */
public class WheelView extends View {
    /** 每项的高度(像素) */
    public static int itemSize = 60;
    /** 每项的附加间距(像素) */
    public static int itemOffset = 0;
    /** 文字大小(像素) */
    public static int textSize = 35;
    /** 中间项上下各显示的项数 */
    private static final int VISIBLE_HALF = 2;

    /**
     * While no adapter is set, nothing is drawn and touches are swallowed.
     */
    private WheelAdapter adapter;
    private int currentItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * Pixels the rows are shifted by the current drag, kept within about half a row except at the
     * list's ends.
     */
    private float dragOffset;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The selection restarts at the first item for a new adapter.
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamped into range: with 5 items, 9 becomes 4 and -2 becomes 0.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    private int getItemHeight() {
        // With the defaults: max(60 / 3, 35) + 0 / 2 + 10 = 45 pixels per row.
        return Math.max(itemSize / 3, textSize) + itemOffset / 2 + 10;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall plus padding, 225 pixels with the defaults; resolveSize lets the parent's
        // spec cap it.
        int height = getItemHeight() * (VISIBLE_HALF * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = -VISIBLE_HALF; i <= VISIBLE_HALF; i++) {
            String text = adapter.getItem(currentItem + i);
            // A null item leaves the row blank; ArrayWheelAdapter returns null beyond either end,
            // so the first and last items can sit in the centre.
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres the text vertically on the row's
            // middle instead of placing its baseline there.
            float y = centerY + i * itemHeight + dragOffset - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, getWidth() / 2, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            dragOffset = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging down gives a positive offset and moves toward earlier items.
            dragOffset += event.getY() - lastY;
            lastY = event.getY();
            int itemHeight = getItemHeight();
            // Example with 45-pixel rows (half is 22): an offset of 30 steps back one item and
            // leaves -15. At the first or last item the loop stops, so the rows just follow the
            // finger.
            while (dragOffset > itemHeight / 2 && currentItem > 0) {
                currentItem--;
                dragOffset -= itemHeight;
            }
            while (dragOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                currentItem++;
                dragOffset += itemHeight;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing drops any leftover offset, so the current item snaps to the centre band.
            dragOffset = 0;
            invalidate();
            break;
        }
        // Always true, so the view receives the whole gesture after ACTION_DOWN.
        return true;
    }
}
