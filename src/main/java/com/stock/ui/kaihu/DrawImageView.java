/*
 * Draws a frame rectangle centred on the screen over the image, and a half-transparent dark mask
 * on everything around it. The frame size depends on the screen width in four bands: under 480 px
 * it is 160x250, 480–719 gives 320x500, 720–1079 gives 640x1000, and 1080 and up gives 800x1250.
 * The three upper sizes are the same rectangles RectPhoto crops, so the two classes must change
 * together.
 */
package com.stock.ui.kaihu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DrawImageView extends ImageView {
	/**
	 * Shared by the frame and the mask: drawMask switches it to FILL, which is why each band sets
	 * STROKE again before drawing the frame.
	 */
	Paint paint = new Paint();
	
	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		// Called after setColor, so it replaces the opaque alpha with 125 of 255, which is about
		// half transparent.
		paint.setAlpha(125);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//获取屏幕分辨率
		int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
		Rect rect = null;
		//根据不同的分辨率画不同尺寸的矩形闭合框
		if(screenWidth>=480 && screenWidth<720){
			// Example for 540x960: left = (540-320)/2 = 110 and top = (960-500)/2 = 230, which
			// gives the rectangle 110,230 to 430,730.
			rect = new Rect((screenWidth-320)/2,(screenHeight-500)/2,(screenWidth-320)/2+320,(screenHeight-500)/2+500);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.5f);
			canvas.drawRect(rect, paint);
			
			drawMask(canvas,rect,screenWidth,screenHeight);
		}else if(screenWidth>=720 && screenWidth<1080){
			rect = new Rect((screenWidth-640)/2,(screenHeight-1000)/2,(screenWidth-640)/2+640,(screenHeight-1000)/2+1000);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.5f);
			canvas.drawRect(rect, paint);
			
			drawMask(canvas,rect,screenWidth,screenHeight);
		}else if(screenWidth>=1080){
			rect = new Rect((screenWidth-800)/2,(screenHeight-1250)/2,(screenWidth-800)/2+800,(screenHeight-1250)/2+1250);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.5f);
			canvas.drawRect(rect, paint);
			
			drawMask(canvas,rect,screenWidth,screenHeight);
		}else{
			rect = new Rect((screenWidth-160)/2,(screenHeight-250)/2,(screenWidth-160)/2+160,(screenHeight-250)/2+250);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.5f);
			canvas.drawRect(rect, paint);
			
			drawMask(canvas,rect,screenWidth,screenHeight);
		}

	}
	
	//画矩形框之外的灰色
    private void drawMask(Canvas canvas, Rect rect, int screenWidth,
			int screenHeight) {
		paint.setStyle(Paint.Style.FILL);
		// The four rectangles do not overlap: the left and right strips span the full height, and
		// the top and bottom bands lie between them. The mask therefore has the same darkness
		// everywhere.
		Rect topL = new Rect(0,0,rect.left,screenHeight);
		Rect topC = new Rect(rect.left,0,rect.right,rect.top);
		Rect topR = new Rect(rect.right,0,screenWidth,screenHeight);
		Rect bottom = new Rect(rect.left,rect.bottom,rect.right,screenHeight);
		canvas.drawRect(topL, paint);
		canvas.drawRect(topC, paint);
		canvas.drawRect(topR, paint);
		canvas.drawRect(bottom, paint);
	}

}
