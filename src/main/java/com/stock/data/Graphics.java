/*
 * Adapts an Android Bitmap to an anchor-based drawing API through a Canvas over it and one shared
 * Paint. Color, alpha, font, text alignment and style set by one call carry into the next; fill
 * methods set FILL and outline methods STROKE, while drawLine, drawString and drawPolygon use
 * whatever style is current. The cached clip is kept in step by clipRect and setClip, and dispose
 * must be the last call.
 */
package com.stock.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
	private Bitmap bitmap;
	private android.graphics.Canvas canvas;
	private android.graphics.Paint paint;
	private android.graphics.Rect clip;
	private Font font;

	public Graphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		canvas = new android.graphics.Canvas(bitmap);
		canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.save(android.graphics.Canvas.CLIP_SAVE_FLAG);
		paint = new android.graphics.Paint();
		clip = canvas.getClipBounds();
	}

	public static final int SOLID = 0;
	public static final int DOTTED = 1;

	public static final int HCENTER = 1;// 水平方向中间对齐
	public static final int VCENTER = 2;// 竖直方向中间对齐
	public static final int LEFT = 4;// 左边对齐
	public static final int RIGHT = 8;// 右边对齐
	public static final int TOP = 0x10;// 上边对齐
	public static final int BOTTOM = 0x20;// 底边对齐
	public static final int BASELINE = 0x40;// 基线对齐

	public Canvas getGraphics() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	public Rect getClip() {
		return clip;
	}

	/**
	 * Only the exact combinations tested here change alignment; HCENTER | BOTTOM, RIGHT | BOTTOM
	 * and any VCENTER or BASELINE anchor keep the previous one.
	 */
	public void setAlign(int anchor) {
		if (LEFT == anchor || (LEFT | TOP) == anchor
				|| (LEFT | BOTTOM) == anchor)
			paint.setTextAlign(Paint.Align.LEFT);
		else if (HCENTER == anchor || (HCENTER | TOP) == anchor)
			paint.setTextAlign(Paint.Align.CENTER);
		else if (RIGHT == anchor || (RIGHT | TOP) == anchor)
			paint.setTextAlign(Paint.Align.RIGHT);
	}

	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth,
				arcHeight, paint);
	}

	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth,
				arcHeight, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		canvas.drawPath(path, paint);
	}

	public void setFont(Font font) {
		this.font = font;
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Font height is the full top-to-bottom metric extent, truncated to int and written back
		// onto the Font.
		font.setHeight((int) (fm.bottom - fm.top));
	}

	public void fillArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// useCenter is true, so fillArc draws a pie wedge and drawArc also strokes the two radii;
		// angles are in degrees.
		canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle,
				arcAngle, true, paint);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle,
				arcAngle, true, paint);
	}

	public Font getFont() {
		return font;
	}

	public void setAntiAlias(boolean on) {
		paint.setAntiAlias(on);
	}

	public void setAlphaValue(int alpha) {
		paint.setAlpha(alpha);
	}

	public void setAlpha(float alpha) {
		setAlphaValue((int) (255 * alpha));
	}

	public void translate(int x, int y) {
		canvas.translate(x, y);
	}

	public void setColor(int argb) {
		paint.setColor(argb);
	}

	public void setColor(int r, int g, int b) {
		// Components are added, not masked, so each must be 0-255; (255, 128, 0) gives 0xFFFF8000,
		// always fully opaque.
		paint.setColor(0xFF000000 + (r << 16) + (g << 8) + b);
	}

	public void drawImage(Graphics graphics, int x, int y) {
		canvas.drawBitmap(graphics.getBitmap(), x, y, paint);
	}

	/**
	 * A 100x40 image at (200, 50) with HCENTER | VCENTER is drawn from (150, 30); setAlign also
	 * changes the shared text alignment.
	 */
	public void drawImage(Graphics graphics, int x, int y, int anchor) {
		setAlign(anchor);
		if ((anchor & HCENTER) != 0)
			x -= graphics.getBitmap().getWidth() / 2;
		else if ((anchor & RIGHT) != 0)
			x -= graphics.getBitmap().getWidth();
		if ((anchor & VCENTER) != 0)
			y -= graphics.getBitmap().getHeight() / 2;
		else if ((anchor & BOTTOM) != 0)
			y -= graphics.getBitmap().getHeight();
		drawImage(graphics, x, y);
	}

	/**
	 * On each axis the larger endpoint, or the second on a tie, moves one pixel further, so (0,
	 * 0)-(10, 0) is drawn as (0, 0)-(11, 1).
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 > x2)
			x1++;
		else
			x2++;
		if (y1 > y2)
			y1++;
		else
			y2++;
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawString(String str, int x, int y) {
		canvas.drawText(str, x, y, paint);
	}

	/**
	 * Only the horizontal bits matter here; y is always the text baseline, so TOP or BOTTOM does
	 * not shift it.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		setAlign(anchor);
		canvas.drawText(str, x, y, paint);
	}

	public void drawClear() {
		paint.setColor(Color.BLACK);
		canvas.drawColor(Color.BLACK);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public int getClipHeight() {
		return clip.bottom - clip.top;
	}

	public int getClipWidth() {
		return clip.right - clip.left;
	}

	public int getClipX() {
		return clip.left;
	}

	public int getClipY() {
		return clip.top;
	}

	public int getColor() {
		return paint.getColor();
	}

	public void dispose() {
		paint = null;
		canvas = null;
	}

	public void clearRect(int x, int y, int width, int height) {
		// The clip is narrowed for the fill only, so later drawing and the cached clip are unchanged.
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		canvas.drawARGB(255, 255, 255, 255);
		canvas.restore();
	}

	public void copyArea(int x, int y, int width, int height,
			int mx, int my) {
		// The source is clamped to the bitmap: x = -5, width = 20 becomes x = 0, width = 15; a
		// width or height left at zero or below makes createBitmap throw.
		if (x < 0) {
			width += x;
			x = 0;
		}
		if (y < 0) {
			height += y;
			y = 0;
		}
		width = x + width > bitmap.getWidth() ? bitmap.getWidth() - x : width;
		height = y + height > bitmap.getHeight() ? bitmap.getHeight() - y
				: height;
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
		// 获取想要区域格式的bitmap
		canvas.drawBitmap(newBitmap, x + mx, y + my, null);
	}

	/**
	 * Canvas.clipRect intersects with the current clip, so this can only shrink it; the cache is
	 * then re-read from the canvas.
	 */
	public void clipRect(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height);
		clip = canvas.getClipBounds();
	}

	/**
	 * Does nothing for the current clip; if the new rectangle reaches past the cached one, the
	 * canvas first returns to the full-bitmap clip saved in the constructor, since intersecting
	 * cannot grow it.
	 */
	public void setClip(int x, int y, int width, int height) {
		if (x != clip.left || x + width != clip.right || y != clip.top
				|| y + height != clip.bottom) {
			if (x < clip.left || (x + width) > clip.right || y < clip.top
					|| (y + height) > clip.bottom) {
				canvas.restore();
				canvas.save(android.graphics.Canvas.CLIP_SAVE_FLAG);
			}
			clip.left = x;
			clip.top = y;
			clip.right = x + width;
			clip.bottom = y + height;
			canvas.clipRect(clip);
		}
	}

	public void drawOval(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF(x, y, x + width, y + height), paint);
	}

	/**
	 * Draws the closing edge first, then each consecutive edge; nPoints must be at least 1 and
	 * within both arrays.
	 */
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		canvas.drawLine(xPoints[nPoints - 1], yPoints[nPoints - 1],
				xPoints[0], yPoints[0], paint);
		for (int i = 0; i < nPoints - 1; i++) {
			canvas.drawLine(xPoints[i], yPoints[i], xPoints[i + 1],
					yPoints[i + 1], paint);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
