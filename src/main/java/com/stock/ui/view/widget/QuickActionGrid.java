/*
 * Shows a full-width popup whose list draws one image per ActionItem, places it above or below an
 * anchor, and turns taps and keys into actions. populateQuickActions binds an adapter over the
 * given items and attaches the two listener fields. onMeasureAndLayout measures the content at
 * screen width and passes a y position and side to setWidgetPosition. Taps go to the action
 * listener with the row index, and back and menu keys collapse, dismiss or show the popup.
 */
package com.stock.ui.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.QL.QLRYHAndroid.R;

import java.util.List;

/**
 * 封装后的PopWindow
 */
public class QuickActionGrid extends QuickActionWidget {

    private ListView gridView;

    public QuickActionGrid(Context context) {
        super(context);
        setContentView(R.layout.gd_quick_action_grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Looked up once here and used by populateQuickActions, so the layout must hold gdi_grid
        // as a ListView or this cast fails.
        gridView = (ListView) getContentView().findViewById(R.id.gdi_grid);
    }

    @Override
    protected void populateQuickActions(final List<ActionItem> items) {
        gridView.setAdapter(new BaseAdapter() {
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is a recycled row; reusing it avoids inflating a new ImageView for
                // every row that scrolls in.
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.gd_quick_action_grid_item,
                            gridView, false);                    
                }
                // The item's drawable becomes the row's background, so a null drawable leaves the
                // row with no background.
                iv.setBackgroundDrawable(items.get(position).drawable);
                return iv;
            }

            public long getItemId(int position) {
                return position;
            }

            public Object getItem(int position) {
                return null;
            }

            public int getCount() {
                return items.size();
            }
        });

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnKeyListener(keyListener); 
    }

    /**
     * 设置显示位置
     */
    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 矫正修正
        final int contentHeight = contentView.getMeasuredHeight();
        final int correctionY = getCorrectionY();

        // 显示在锚点窗口上面, 还是下面
        boolean showOnTop = anchorRect.top > getScreenHeight() - anchorRect.bottom;
        final int y = showOnTop ? anchorRect.top  - contentHeight + correctionY
                : anchorRect.bottom - correctionY;
        setWidgetPosition(y, showOnTop);
    }

    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the item's index in the list given to populateQuickActions.
            getOnActionClickListener().onActionClick(QuickActionGrid.this, position);

            if (getDismissOnClick()) {
                dismiss();
            }
        }       
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back or menu, first press only, while showing: an expanded popup is collapsed first,
            // and a later press dismisses it.
            if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) 
                    && event.getRepeatCount() == 0 && isShowing()) {
                if (isExpanded()) {
                	setExpanded(false);
                } else {
                    dismiss();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && !isShowing()) {
                show();
            }
            // Every key is reported as handled, so no key goes on to other handlers while the list
            // has focus.
            return true;
        }
    };

}
