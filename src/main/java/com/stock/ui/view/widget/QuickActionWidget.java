/*
 * Base for anchored popup menus. addItem collects items and marks them changed. show(anchor)
 * rebuilds the layout through populateQuickActions only when the items changed since the last
 * show. It then measures the anchor's screen rectangle and lets the subclass position the popup in
 * onMeasureAndLayout. Finally it shows the popup at x 0 and the y stored by setWidgetPosition.
 */
package com.stock.ui.view.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 快捷菜单弹出窗口: holds the items, places itself by its anchor and reports the item clicked.
 * Subclasses lay the items out (populateQuickActions) and work out the position
 * (onMeasureAndLayout, then setWidgetPosition).
 */
public abstract class QuickActionWidget extends PopupWindow {

    public interface OnActionClickListener {
        void onActionClick(QuickActionWidget widget, int position);
    }

    private Context context;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    /**
     * True after addItem until the next show has passed the items to populateQuickActions.
     */
    private boolean itemsChanged;
    private OnActionClickListener listener;
    private boolean dismissOnClick = true;
    private boolean expanded;
    /**
     * The last anchor, kept so that show() with no argument can reopen the menu.
     */
    private View anchor;
    /**
     * Y set by the subclass through setWidgetPosition; it stays 0, or keeps the previous show's
     * value, if onMeasureAndLayout does not set it.
     */
    private int popupY;
    /**
     * Screen size read once, at construction.
     */
    private final int screenWidth, screenHeight;

    public QuickActionWidget(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background to handle outside touches and the back key; a transparent
        // ColorDrawable gives one without drawing anything.
        setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public Context getContext() {
        return context;
    }

    public void setContentView(int layoutId) {
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public void addItem(ActionItem item) {
        items.add(item);
        itemsChanged = true;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public OnActionClickListener getOnActionClickListener() {
        return listener;
    }

    /** Shows the menu beside anchor (above it when there is more room there). */
    public void show(View anchor) {
        this.anchor = anchor;
        if (itemsChanged) {
            populateQuickActions(items);
            itemsChanged = false;
        }
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Anchor bounds in screen coordinates, e.g. a 100x40 view at (20, 300) gives Rect(20, 300,
        // 120, 340).
        Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
        onMeasureAndLayout(anchorRect, getContentView());
        // Subclasses must call setWidgetPosition inside onMeasureAndLayout, before this line reads
        // popupY.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, popupY);
    }

    /** Shows the menu again at the anchor it was last shown by. */
    public void show() {
        if (anchor != null)
            show(anchor);
    }

    /**
     * Called with the full item list whenever it changed; the subclass builds its item views from
     * it.
     */
    protected abstract void populateQuickActions(List<ActionItem> items);

    protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

    protected void setWidgetPosition(int y, boolean onTop) {
        popupY = y;
    }

    protected int getScreenWidth() {
        return screenWidth;
    }

    protected int getScreenHeight() {
        return screenHeight;
    }

    /** How far the menu overlaps its anchor. */
    protected int getCorrectionY() {
        return 0;
    }

    public boolean getDismissOnClick() {
        return dismissOnClick;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
