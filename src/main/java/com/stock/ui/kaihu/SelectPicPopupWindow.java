/*
 * Shows a popup-style activity offering two ways to get a picture: capture a photo with the camera
 * into a file under the app's picture directory, or pick an image through a GET_CONTENT chooser.
 * onClick launches the chosen activity for a result with request code 1 (camera) or 2 (gallery).
 * onActivityResult copies the outcome onto the launching intent, returns it with a result code
 * derived from the pictype extra, then finishes. picPath survives recreation through the saved
 * instance state.
 */
package com.stock.ui.kaihu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.utils.AppManager;

import java.io.File;

public class SelectPicPopupWindow extends QiLuBaseActivity implements View.OnClickListener {
	QLRYHAndroidApp app;
	private Button takePhotoButton, pickPhotoButton;
	private LinearLayout popLayout;
	private Intent intent;
	/**
	 * Read from the pictype extra; values 2, 3 and 4 map to result codes 333, 334 and 335, and the
	 * value also names the camera file.
	 */
	private int picType=0;
	/**
	 * Set only by the camera branch of onClick; null means no capture file was prepared, so no
	 * picpath extra is added.
	 */
	private String picPath=null;

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		AppManager.getInstance().addActivity(this);
		app=(QLRYHAndroidApp) getApplicationContext();
		intent = getIntent();
		picType=intent.getIntExtra("pictype", 0);
		// Restored so that, if the activity is recreated while the camera is open,
		// onActivityResult still knows where the photo was written.
		if (savedInstanceState != null)
			picPath=savedInstanceState.getString("picPath");
		// 拍照按钮
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		// 相册选择按钮
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
	
		popLayout= (LinearLayout) findViewById(R.id.pop_layout);
		//添加选择窗口范围监听可以优先获取触点，即不再执行onTouchEvent()函数，点击其他地方时执行onTouchEvent()函数销毁Activity
		popLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), 
				"提示：点击窗口外部关闭窗口！",Toast.LENGTH_SHORT).show();
			}
		});

		//添加按钮监听
		pickPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
	}
	//实现onTouchEvent触屏函数但点击屏幕时销毁本Activity
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch after closing the popup.
		finish();
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_OK, including a cancel, leaves this activity open with no
		// result set.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (picPath != null) {
					intent.putExtra("picpath", picPath);
				}
				// A pictype other than 2, 3 or 4 sets no result, so the caller receives the
				// activity's default canceled result.
				if(picType==2)
					setResult(333, intent);
				else if(picType==3)
					setResult(334, intent);
				else if(picType==4)
					setResult(335, intent);
				finish();
				break;
			case 2:
				// Gallery results are forwarded by copying the returned extras and content Uri
				// onto the launching intent, so the caller also still sees its own pictype extra.
				if(data.getExtras()!=null)
					intent.putExtras(data.getExtras());
				if(data.getData()!=null)
					intent.setData(data.getData());
				if(picType==2)
					setResult(333, intent);
				else if(picType==3)
					setResult(334, intent);
				else if(picType==4)
					setResult(335, intent);
				finish();	
				break;
				
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picPath", picPath);
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	//实现onClick接口函数
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_pick_photo:
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,
						"select a photo"), 2);
			} catch (ActivityNotFoundException e) {
			}

			break;
		case R.id.btn_take_photo:
			try {
				// 判断sd卡是否存在
				boolean isstate = Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED);
				// The camera is launched only when external storage is mounted; otherwise a toast
				// asks for an SD card.
				if (isstate) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					String sdPath=app.getPicDir();
					// The file name is the pic type, e.g. pictype 3 gives picDir/3.jpg, so a later
					// capture for the same type overwrites the earlier file.
					picPath=sdPath + File.separator
							+ picType + ".jpg";
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(picPath)));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "无法启动相机", Toast.LENGTH_LONG)
						.show();
			}
		default:
			break;
		}
	}
}
