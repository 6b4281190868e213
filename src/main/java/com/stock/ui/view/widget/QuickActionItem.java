package com.stock.ui.view.widget;

import android.content.Context;

/**
 * A quick-action menu item drawn from a drawable resource.
 */
public class QuickActionItem extends ActionItem {
    public QuickActionItem(Context context, int drawableId) {
        super(context.getResources().getDrawable(drawableId));
    }
}
