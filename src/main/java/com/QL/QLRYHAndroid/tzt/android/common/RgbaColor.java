/*
 * Immutable holder of red, green, blue and alpha channels. It is built from components clamped to
 * 0–255, from a packed Android color int, or by parsing an "r,g,b" string, and it converts back to
 * a packed int or to text.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.graphics.Color;

public class RgbaColor {

    private final int blue;
    private final int green;
    private final int red;
    private final int alpha;

    public RgbaColor() {
        blue = 0;
        green = 0;
        red = 0;
        alpha = 0;
    }

    /**
     * Alpha is left at 0 here, so toColor gives a fully transparent color; use the four-argument
     * form for an opaque one.
     */
    public RgbaColor(int red, int green, int blue) {
        this.red = clampColor(red);
        this.green = clampColor(green);
        this.blue = clampColor(blue);
        this.alpha = 0;
    }

    public RgbaColor(int red, int green, int blue, int alpha) {
        this.red = clampColor(red);
        this.green = clampColor(green);
        this.blue = clampColor(blue);
        this.alpha = clampColor(alpha);
    }

    /**
     * Clamps a channel into 0..255; for example, -5 becomes 0 and 300 becomes 255.
     */
    private int clampColor(int color) {
        if (color < 0) {
            color = 0;
        } else if (color > 255) {
            color = 255;
        }

        return color;
    }

    public RgbaColor(int color) {
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        alpha = Color.alpha(color);

    }

    public final int toColorNoAlpha() {
        return Color.argb(0, red, green, blue);
    }

    public final int toColor() {
        return Color.argb(alpha, red, green, blue);
    }

    public final String toRgbString() {
        return red + "," + green + "," + blue;
    }

    /**
     * Missing or unparsable parts become 0, so "255,128" gives (255,128,0) and "x,10,20" gives
     * (0,10,20); alpha always stays 0.
     */
    public static RgbaColor parse(String rgb) {
        RgbaColor color = null;
        String[] strs = AppConfig.split(rgb, ",");

        if (strs != null && strs.length > 0) {
            int red = 0, green = 0, blue = 0;

            if (strs.length >= 1) {
                red = AppConfig.parseIntOrDefault(strs[0], 0);
            }

            if (strs.length >= 2) {
                green = AppConfig.parseIntOrDefault(strs[1], 0);
            }

            if (strs.length >= 3) {
                blue = AppConfig.parseIntOrDefault(strs[2], 0);
            }

            color = new RgbaColor(red, green, blue);
        } else {
            color = new RgbaColor(0, 0, 0);
        }

        return color;
    }
}
