/*
 * A Paint that keeps its alpha separately and ORs it into each later setColor call, with a fixed
 * default text size.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.graphics.Paint;

/**
 * 用于设置文字具体大小（非相对大小）、透明度等。
 */
public class AlphaPaint extends Paint {
    public static float textSize = 16f * AppConfig.screenZoom;
    int alphaColor = 0xFF000000;

    public AlphaPaint() {
        super.setTextSize(textSize);
    }

    @Override
    public void setAlpha(int a) {
        // 保存Alpha值，在设置颜色时用作颜色的Alpha值
        a &= 0x000000FF;
        // setAlpha(0x80) followed by setColor(0x00FF0000) gives 0x80FF0000; the paint's own alpha
        // is not set here.
        alphaColor = (a << 24) & 0xFF000000;

        // 重新设定textSize
        super.setTextSize(textSize);
    }

    @Override
    public void setColor(int color) {
        // 在设置颜色时加入Alpha
        super.setColor(alphaColor | color);
    }

    public void applyTextSize(int size) {
        super.setTextSize(size);
    }
}
