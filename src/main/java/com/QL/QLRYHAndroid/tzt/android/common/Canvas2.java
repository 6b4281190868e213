package com.QL.QLRYHAndroid.tzt.android.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The charts' drawing surface, that the chart pages draw on with the current colour and font size:
 * the canvas of the chart view being drawn (draw gives it in the view's onDraw, before the pages
 * draw), or a screen-sized bitmap before any.
 */
public class Canvas2 {
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_TOP = 4;
	public static final int ALIGN_VCENTER = 8;
	public static final int SINGLE_LINE = 16;

	static final int DEFAULT_FONT_SIZE = 18;

	Bitmap bitmap;
	Canvas canvas;
	Canvas target;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int fontSize;

	public Canvas2() {
		setFontSize((int) (DEFAULT_FONT_SIZE * AppConfig.screenZoom));
	}

	Canvas surface() {
		if (target != null)
			return target;
		int w = Math.max(1, AppConfig.screenWidth), h = Math.max(1, AppConfig.screenHeight);
		if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		return canvas;
	}

	/** The pages draw on this view's canvas from now on. */
	public void draw(Canvas target) {
		this.target = target;
	}

	public static int getTextWidth(String text, int size) {
		Paint p = new Paint();
		p.setTextSize(size);
		return (int) p.measureText(text == null ? "" : text);
	}

	/** The width of one character at the default font size. */
	public static int newSessionId() {
		return getTextWidth("中", (int) (DEFAULT_FONT_SIZE * AppConfig.screenZoom));
	}

	int alpha = 255;

	/** The colours are RGB (ThemeStyle.makeColor gives them without alpha); the current alpha applies. */
	public void setColor(int color) {
		paint.setColor((color & 0xFFFFFF) | (alpha << 24));
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	/** Sets the font size and returns the previous one. */
	public int setFontSize(int size) {
		int old = fontSize;
		fontSize = size;
		paint.setTextSize(size);
		return old;
	}

	public int getSize() {
		return fontSize;
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		surface().drawLine(x1, y1, x2, y2, paint);
	}

	public void drawDashedLine(int x1, int y1, int x2, int y2) {
		paint.setPathEffect(new DashPathEffect(new float[] { 3, 3 }, 0));
		drawLine(x1, y1, x2, y2);
		paint.setPathEffect(null);
	}

	public void drawRect(Region r) {
		paint.setStyle(Paint.Style.STROKE);
		surface().drawRect(r.left, r.top, r.right, r.bottom, paint);
	}

	public void drawRect(Region r, int color) {
		setColor(color);
		drawRect(r);
	}

	public void fillRect(Region r, int color) {
		fillRect(r.left, r.top, r.right, r.bottom, color);
	}

	public void fillRect(int left, int top, int right, int bottom, int color) {
		setColor(color);
		paint.setStyle(Paint.Style.FILL);
		surface().drawRect(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom), paint);
	}

	public void drawRoundRect(Region r, int color, int radius) {
		setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		surface().drawRoundRect(new RectF(r.left, r.top, r.right, r.bottom), radius, radius, paint);
	}

	/** A filled triangle of the given width at x,y, pointing up or down. */
	public void drawArrow(int x, int y, int width, int color, boolean up) {
		setColor(color);
		paint.setStyle(Paint.Style.FILL);
		Path p = new Path();
		if (up) {
			p.moveTo(x, y);
			p.lineTo(x + width * 2, y);
			p.lineTo(x + width, y - width * 2);
		} else {
			p.moveTo(x, y - width * 2);
			p.lineTo(x + width * 2, y - width * 2);
			p.lineTo(x + width, y);
		}
		p.close();
		surface().drawPath(p, paint);
	}

	/** Text with its top-left at x,y (ALIGN_RIGHT: x is the right edge; ALIGN_VCENTER: y is the middle); returns its width. */
	public int drawText(int x, int y, String text, int color, int flags) {
		if (text == null)
			return 0;
		Point2 size = measureText(text);
		if ((flags & ALIGN_RIGHT) != 0)
			x -= size.x;
		if ((flags & ALIGN_VCENTER) != 0)
			y -= size.y / 2;
		setColor(color);
		paint.setStyle(Paint.Style.FILL);
		surface().drawText(text, x, y - paint.ascent(), paint);
		return size.x;
	}

	/** Text placed in a region: left (default) or right, top (default) or vertically centred; returns its width. */
	public int drawText(String text, Region r, long flags, int color) {
		if (text == null)
			return 0;
		Point2 size = measureText(text);
		int x = (flags & ALIGN_RIGHT) != 0 ? r.right - size.x : r.left;
		int y = (flags & ALIGN_VCENTER) != 0 ? r.top + (r.height() - size.y) / 2 : r.top;
		return drawText(x, y, text, color, 0);
	}

	/** Width and height of a text at the current font size. */
	public Point2 measureText(String text) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return new Point2((int) paint.measureText(text == null ? "" : text), fm.descent - fm.ascent);
	}

	/** The region a text takes when centred in a box of the given size. */
	public Region measureRegion(String text, int width, int height) {
		Point2 size = measureText(text);
		int left = (width - size.x) / 2, top = (height - size.y) / 2;
		return new Region(left, top, left + size.x, top + size.y);
	}

	/** Clips drawing to above the given y; returns the save count to restore. */
	public int pushClip(int bottom) {
		Canvas c = surface();
		int n = c.save();
		c.clipRect(0, 0, Math.max(1, AppConfig.screenWidth), bottom);
		return n;
	}

	public void popClip(int saveCount) {
		surface().restoreToCount(saveCount);
	}
}
