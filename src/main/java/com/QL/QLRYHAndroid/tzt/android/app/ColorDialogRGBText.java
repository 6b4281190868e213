/*
 * Lets the user pick a color with three SeekBars for red, green and blue, and saves it as a style
 * setting. onCreate reads the starting color and a title from the launching Intent and seeds the
 * bars from that color. The shared listener rebuilds the swatch whenever a bar moves. Confirm
 * writes the current color into AppConfig.clientState.styleParams under the key given by the
 * "textview" extra; return closes without saving.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.RgbaColor;

public class ColorDialogRGBText extends tztActivityBaseDialog implements SeekBar.OnSeekBarChangeListener{
	private SeekBar redSeekBar;
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;
	private TextView redText;
	private TextView greenText;
	private TextView blueText;
	private TextView colorValueView;
	private Button confirmButton;
	private Button returnButton;
	/**
	 * Current composed color, rebuilt from red, green and blue on every bar change and saved on
	 * confirm; its alpha is always full because Color.rgb sets it to 255.
	 */
	int color;
	int initialColor;
	int red;
	int green ;
	int blue;
	
	private TextView titleView2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(ColorDialogRGBText.instance,  "tztcolordialogrgb"));
		
		// The "color" extra must be a decimal int string; if it is missing or not numeric,
		// parseInt throws and the dialog fails to open.
		initialColor = Integer.parseInt(getIntent().getStringExtra("color"));
		titleView2 = (TextView) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tzttextcolorid"));
		titleView2.setText(getIntent().getStringExtra("title"));
		
		this.redSeekBar = (SeekBar) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tztseekbar_r"));
		this.greenSeekBar = (SeekBar) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tztseekbar_g"));
		this.blueSeekBar = (SeekBar) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tztseekbar_b"));
		
		this.redText = (TextView) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tztseekbartext_r"));
		this.greenText = (TextView) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tztseekbartext_g"));
		this.blueText = (TextView) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tztseekbartext_b"));
		
		this.confirmButton = (Button) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tzt_seekbarclick"));
		this.returnButton = (Button) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tzt_seekbarreturn"));
		
		this.colorValueView = (TextView) findViewById( AppConfig.getViewId(ColorDialogRGBText.instance, "tzttextcolorvalue"));
		
		this.redSeekBar.setOnSeekBarChangeListener(this);
		this.greenSeekBar.setOnSeekBarChangeListener(this);
		this.blueSeekBar.setOnSeekBarChangeListener(this);
		
		
		// Labels are filled from the bars' current progress first because setProgress below only
		// fires onProgressChanged when the value actually changes, so a channel equal to the old
		// progress would otherwise never get its label.
		this.redText.setText(String.valueOf(this.redSeekBar.getProgress()));
		this.greenText.setText(String.valueOf(this.greenSeekBar.getProgress()));
		this.blueText.setText(String.valueOf(this.blueSeekBar.getProgress()));//设置初始值
		
		// Only the RGB channels are taken: an initialColor of 0x8000FF00 gives red 0, green 255
		// and blue 0, and the alpha 0x80 is dropped.
		red = Color.red(initialColor);
		green = Color.green(initialColor);
		blue = Color.blue(initialColor);

		this.redSeekBar.setProgress(red);
		this.greenSeekBar.setProgress(green);
		this.blueSeekBar.setProgress(blue);
	
		color = Color.rgb(red, green, blue);

		this.colorValueView.setBackgroundColor(color);
        
		confirmButton.setOnClickListener(buttonClickListener);
		returnButton.setOnClickListener(buttonClickListener);
		getWindow().setGravity(Gravity.BOTTOM);
	    // Height is scaled from width in a 400:320 ratio, multiplying before dividing so integer
	    // math keeps precision; a 720-pixel-wide screen gives 900.
	    getWindow().setLayout(AppConfig.screenWidth, AppConfig.screenWidth*400/320);
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view.getId() == AppConfig.getViewId(ColorDialogRGBText.instance, "tzt_seekbarclick")) {
				String fontColorName = ColorDialogRGBText.this.getIntent().getStringExtra("textview");
				RgbaColor c = new RgbaColor(color);
				AppConfig.clientState.styleParams.putString(fontColorName, c.toRgbString());
				finish();
			} else if (view.getId() == AppConfig.getViewId(ColorDialogRGBText.instance, "tzt_seekbarreturn")){
				finish();
			}
		}
	};
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// All three bars share this listener, so the source is matched by reference and only its
		// channel and label change before the color is recomposed from all three.
		if (seekBar == redSeekBar) {
			redText.setText( String.valueOf(progress));
			red = progress;
		} else if (seekBar == greenSeekBar) {
			greenText.setText( String.valueOf(progress));
			green = progress;
		} else if (seekBar == blueSeekBar) {
			blueText.setText( String.valueOf(progress));
			blue = progress;
		}

		this.color = Color.rgb(this.red, this.green, this.blue);

		this.colorValueView.setBackgroundColor(this.color);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
