/*
 * Full-screen camera activity that shows a preview, overlays the DrawImageView frame, and returns
 * a crop of the framed area saved as a JPEG. surfaceCreated opens the camera, surfaceChanged calls
 * initCamera to set sizes, orientation and focus and start the preview, and surfaceDestroyed stops
 * and releases the camera. The previewing flag records whether stopPreview is needed. The capture
 * button calls takePicture, and jpegCallback turns the JPEG into the crop. It rotates the image,
 * scales it to the screen, crops the framed rectangle, rotates again and saves it. It then
 * finishes with result 333 for pictype 2 or 334 for pictype 3.
 */
package com.stock.ui.kaihu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.utils.AppManager;
import com.stock.utils.SdCardNotFoundException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class RectPhoto extends QiLuBaseActivity implements SurfaceHolder.Callback {
	
	QLRYHAndroidApp app;
	private Intent intent;//将照片的路径传递给启动拍照的Activity
	private boolean previewing = false;//是否处于预览状态
	private SurfaceView surfaceView = null;//显示预览图片
	private DrawImageView drawView = null;//自定义个矩形框在照片上面
	private SurfaceHolder surfaceHolder = null;//访问和控制SurfaceView底层的抽象
	private ImageButton captureButton = null;//拍摄按钮
	private Camera camera = null;//摄像机
	private Bitmap bm = null;//保存照片
	private ImageView tipsView = null;//tips
	private Camera.AutoFocusCallback autoFocusCallback = null;//自动对焦
	private int picType = 0;//照片类型：2正面，3背面
	private String picPath = null;//图片路径
	/**
	 * Read in onCreate and used both to pick the capture sizes and to scale and crop the taken
	 * picture in screen pixels.
	 */
	private int screenWidth,screenHeight;//屏幕宽、高
	/**
	 * Only ever set to true. It lets the delayed refocus be scheduled once per activity, and
	 * pressing capture stops that refocus from being scheduled at all.
	 */
	private boolean focusing = false;
	@SuppressLint("WrongCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView below; the platform throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
		
		setContentView(R.layout.activity_rect_photo);
		AppManager.getInstance().addActivity(this);
		app = (QLRYHAndroidApp) getApplicationContext();
		//接收传过来的intent
		intent = this.getIntent();
		// Defaults to 0 when the extra is missing; then no tip image is shown and jpegCallback
		// sets no result code.
		picType = intent.getIntExtra("pictype", 0);
		//加载不同的tips
		tipsView = (ImageView) findViewById(R.id.tips);
		if(picType==2){
			tipsView.setBackgroundResource(R.drawable.front_page);
		}else if(picType==3){
			tipsView.setBackgroundResource(R.drawable.back_page);
		}
		//SurfaceView初始化
		surfaceView = (SurfaceView) findViewById(R.id.previewSV);
		surfaceView.setZOrderOnTop(false);//SurfaceView不置于窗口顶层
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);//设置背景透明
		surfaceHolder.addCallback(this);
		// Older Android versions need push buffers for a camera preview surface; newer ones ignore
		// this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
        
		//自动对焦
		autoFocusCallback= new Camera.AutoFocusCallback(){
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if(success){
					Log.i("RectPhoto", "对焦成功");
					//首次对焦成功后延时再对焦一次
					if(!focusing){
						focusing = true;
						// waits off the UI thread; the camera may be closed by then
						surfaceView.postDelayed(new Runnable() {
							public void run() {
								if (RectPhoto.this.camera != null)
									RectPhoto.this.camera.autoFocus(autoFocusCallback);
							}
						}, 3000);
					}
						
				}else{
					// A failed focus starts another autoFocus right away with the same callback.
					RectPhoto.this.camera.autoFocus(autoFocusCallback);
					Log.i("RectPhoto", "myAutoFocusCallback: 失败了...");
				}
			}
        	
        };
        
        surfaceView.setOnTouchListener(new View.OnTouchListener(){//点击自动对焦
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				camera.autoFocus(autoFocusCallback);
				// Returning false leaves the touch unconsumed, so the view still handles it
				// normally.
				return false;
			}
        });
		drawView = (DrawImageView) findViewById(R.id.drawIV);
        drawView.onDraw(new Canvas());
        
		//拍摄照片
        captureButton = (ImageButton) findViewById(R.id.photoImgBtn);
        captureButton.setOnClickListener(new CaptureClickListener());
        // The touch listener returns false, so the click listener on the same button still fires.
        captureButton.setOnTouchListener(new PressFeedbackListener());
	}

	/*
	 * SurfaceHolder.Callback必须要实现的方法
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		Log.i("RectPhoto", "SurfaceHolder.Callback:surfaceChanged!");
		// Runs on every surface size change; initCamera stops any running preview before it
		// applies parameters again.
		initCamera();
	}
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opens the first back-facing camera. If opening or attaching fails, the catch
			// releases it and leaves camera null, so initCamera does nothing.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			//设置参数
			Camera.Parameters mParams = camera.getParameters();
			if (mParams.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			Log.i("RectPhoto", "SurfaceHolder.Callback: surfaceCreated!");
		} catch (Exception e) {
			if(camera!=null){
				camera.release();
				camera = null;
			}
			e.printStackTrace();
		}
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("RectPhoto", "SurfaceHolder.Callback：Surface Destroyed");
		if(camera!=null){
			// The preview callback is cleared and previewing is reset before release, so a later
			// initCamera does not call stopPreview on a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}

	public void initCamera(){
		// The preview is stopped first because the platform does not allow preview size changes
		// while a preview is running.
		if(previewing){
			camera.stopPreview();
		}
		if(camera!=null){
			Camera.Parameters mParams = camera.getParameters();

			mParams.setPictureFormat(ImageFormat.JPEG);//图片格式
			List<Camera.Size> pictureSizes = mParams.getSupportedPictureSizes();
			List<Camera.Size> previewSizes = mParams.getSupportedPreviewSizes();
			for(int i=0;i<pictureSizes.size();i++){
				Camera.Size temp = pictureSizes.get(i);
				System.out.println("initCamera:摄像头支持的pictureSizes: width = "+temp.width+"height = "+temp.height);
			}
			for(int i=0;i<previewSizes.size();i++){
				Camera.Size temp = previewSizes.get(i);
				System.out.println("initCamera:摄像头支持的previewSizes: width = "+temp.width+"height = "+temp.height);
			}
			
	        // These sizes are fixed; one the device does not support is left at its default (the
	        // picture is scaled to the screen before the crop).
	        if(screenWidth<480){
	        	// Camera.Size equality compares width and height, so a freshly built Size matches
	        	// a supported entry with the same dimensions.
	        	if(pictureSizes.contains(camera.new Size(1280, 768))) mParams.setPictureSize(1280, 768);
	        	if(previewSizes.contains(camera.new Size(720, 480))) mParams.setPreviewSize(720, 480);
	        }else{
	        	if(pictureSizes.contains(camera.new Size(1280, 720))) mParams.setPictureSize(1280, 720);
	        	if(previewSizes.contains(camera.new Size(1280, 720))) mParams.setPreviewSize(1280, 720);
	        }

	        // This rotates only the on-screen preview, not the JPEG data, which is why
	        // jpegCallback rotates the bitmap itself.
	        camera.setDisplayOrientation(90);
	        mParams.setFocusMode("auto");
			
			camera.setParameters(mParams);
			//开始预览
			camera.startPreview();
			//对焦
			camera.autoFocus(autoFocusCallback);
			previewing = true;
		}
	}
	Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i("RectPhoto","myRawCallback:onPictureTaken...");
		}
	};
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			Log.i("RectPhoto","myShutterCallback:onShutter...");
		}
	};
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i("RectPhoto","myJpegCallback:onPictureTaken...");
			if (data!= null) {
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				RectPhoto.this.camera.stopPreview();
				previewing = false;
			} 

			//把我们的照片旋转90度
			Matrix matrix = new Matrix();
			// Turns the landscape sensor image upright, for example 1280x720 into 720x1280.
			matrix.postRotate(90);
			System.out.println("mBitmap.getWidth() ========================================= " + bm.getWidth());
			System.out.println("mBitmap.getHeight() ======================================== " + bm.getHeight());
			Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
			if(bm != null && !bm.isRecycled()){
				bm.recycle();
			}
			
			//根据屏幕的尺寸对照片进行缩放
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, screenWidth, screenHeight, true);
			if(rotatedBitmap != null && !rotatedBitmap.isRecycled()){
				rotatedBitmap.recycle();
			}
			
			//根据不同的分辨率截取大小不同的矩形框内的照片
			Bitmap croppedBitmap=null;
			// All bands end at 640x1000: 320x500 is doubled, 800x1250 is scaled by 0.8, and
			// 640x1000 is kept. Below 480 px nothing is cropped, croppedBitmap stays null and nothing is
			// saved.
			if(screenWidth>=480 && screenWidth<720){
				// For a 540x960 screen the crop starts at x = 110, y = 230 and is 320x500 before
				// doubling.
				croppedBitmap = Bitmap.createBitmap(scaledBitmap, (screenWidth-320)/2, (screenHeight-500)/2, 320, 500);
				
				//缩放截取的照片
				Matrix matrix3 = new Matrix(); 
		        matrix3.postScale(2.0f,2.0f); //长和宽放大缩小的比例
		        croppedBitmap=Bitmap.createBitmap(croppedBitmap,0,0,croppedBitmap.getWidth(),croppedBitmap.getHeight(),matrix3,true); 
				System.out.println("x ==== " + (screenWidth-320)/2);
				System.out.println("y ==== " + (screenHeight-564)/2);
			}else if(screenWidth>=720 && screenWidth<1080){
				// For a 720x1280 screen the crop starts at x = 40, y = 140.
				croppedBitmap = Bitmap.createBitmap(scaledBitmap, (screenWidth-640)/2, (screenHeight-1000)/2, 640, 1000);
			}else if(screenWidth>=1080){
				// For a 1080x1920 screen the crop starts at x = 140, y = 335.
				croppedBitmap = Bitmap.createBitmap(scaledBitmap, (screenWidth-800)/2, (screenHeight-1250)/2, 800, 1250);
				
				//缩放截取的照片
				Matrix matrix3 = new Matrix(); 
		        matrix3.postScale(0.8f,0.8f); //长和宽放大缩小的比例
		        croppedBitmap=Bitmap.createBitmap(croppedBitmap,0,0,croppedBitmap.getWidth(),croppedBitmap.getHeight(),matrix3,true); 
			}

			if(scaledBitmap != null && !scaledBitmap.isRecycled()){
				scaledBitmap.recycle();
			}
			
			Matrix matrix2 = new Matrix();
			matrix2.reset();
			// A second 90° turn, so a 640x1000 crop becomes 1000x640 before it is saved.
			matrix2.setRotate(90);
			
			if(croppedBitmap != null){
				croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix2, true);
			}
			
			//保存照片到sdcard
			if(croppedBitmap!=null){
				// Sets picPath as a side effect. The starting intent is reused as the result data,
				// so the caller gets its own extras back plus "picpath".
				saveJpeg(croppedBitmap);
				if(picPath!=null){
					intent.putExtra("picpath", picPath);
				}
				if(picType==2){
					RectPhoto.this.setResult(333,intent);
				}else if(picType==3){
					RectPhoto.this.setResult(334,intent);
				}
			
				if(croppedBitmap != null && !croppedBitmap.isRecycled()){
					croppedBitmap.recycle();
				}
				finish();
			}
			// Reached when nothing was cropped, which restarts the preview so another picture can
			// be taken.
			RectPhoto.this.camera.startPreview();
			previewing = true;
		}
	};
	
	
	public class CaptureClickListener implements View.OnClickListener{
		public void onClick(View v) {
			if(previewing&&(camera!=null)){
				focusing = true;
				try{
					// Any exception from takePicture is dropped, and previewing stays true.
					camera.takePicture(shutterCallback, null, jpegCallback);
				}catch(Exception e){
				}
			}
		}
	}
	
	public void saveJpeg(Bitmap bitmap) {
		String picDir = null;
		try {
			picDir = app.getPicDir();
		} catch (SdCardNotFoundException e1) {
			e1.printStackTrace();
		}
		System.currentTimeMillis();
		// The file name is only the type, for example 2.jpg, so a new picture of the same type
		// replaces the previous file.
		picPath = picDir + File.separator + picType + ".jpg";
	    Log.i("RectPhoto", "saveJpeg:jpegName--" + picPath);
	    try {
	        FileOutputStream outputStream = new FileOutputStream(picPath);
	        BufferedOutputStream bos = new BufferedOutputStream(outputStream);
	        // JPEG at quality 90 out of 100.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
	        bos.flush();
	        bos.close();
	        Log.i("RectPhoto", "saveJpeg：存储完毕！");
	    } catch (IOException e) {
	    	Log.i("RectPhoto", "saveJpeg:存储失败！");
	        e.printStackTrace();
        }
	}
	
	
    
	/**
	 * Brightens the button's background while it is pressed, using a color filter instead of a
	 * state selector.
	 */
	public class PressFeedbackListener implements View.OnTouchListener {
		
		//按下直接变亮,替代selector效果
		public final float[] pressMatrix = new float[] { 
			2.0f, 0.0f, 0.0f, 0.0f, 2.0f, 
			0.0f, 2.0f, 0.0f, 0.0f, 2.0f,
			0.0f, 0.0f, 2.0f, 0.0f, 2.0f, 
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
		//起来直接恢复初始状态
		public final float[] normalMatrix = new float[] { 
			1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 
			0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(pressMatrix));
			v.setBackgroundDrawable(v.getBackground());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
			v.setBackgroundDrawable(v.getBackground());
			}
			// Returning false lets the click listener still receive the tap.
			return false;
		}
	}
	
	@Override
    public void onBackPressed() {
   		// The default back handling already finishes the activity.
   		super.onBackPressed();
    	finish();    	
	}
}
