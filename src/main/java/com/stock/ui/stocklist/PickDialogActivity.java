/*
 * Lets the user pick a market block, a sort field and a sort order on three wheels shown at the
 * bottom of the screen, and returns the choices to the calling activity. Each wheel shows a names
 * array built in the same order as its options array, so the wheel's current index is used
 * directly as an index into the options. Submit puts the chosen block code and the sort and order
 * values into "block", "sort" and "type" extras and finishes with RESULT_OK; cancel finishes
 * without setting a result.
 */
package com.stock.ui.stocklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.QL.QLRYHAndroid.R;
import com.stock.data.ScreenInfo;
import com.stock.ui.view.widget.ArrayWheelAdapter;
import com.stock.ui.view.widget.WheelView;
import com.stock.utils.CommonUtils;

public class PickDialogActivity extends Activity {
	
	private Button submitButton;
	private Button cancelButton;
	private WheelView sortWheel;
	private WheelView blockWheel;	
	private WheelView typeWheel;
	
	private BlockOption blockOptions [] = {
			new BlockOption("沪深A股", 252),
			new BlockOption("大盘指数", 0),
			new BlockOption("沪市A股", 1),
			new BlockOption("深市A股", 2),
			new BlockOption("中小板", 5),
			new BlockOption("创业板", 6),
			new BlockOption("沪市B股", 3), 
			new BlockOption("深市B股", 4),
			new BlockOption("上海债券", 7),
			new BlockOption("深圳债券", 8)
	};
	
	/**
	 * Must list names in exactly the order of blockOptions, since the selected wheel index is
	 * looked up in blockOptions.
	 */
	private String blockNames[] = {
			blockOptions[0].name,
			blockOptions[1].name,
			blockOptions[2].name,
			blockOptions[3].name,
			blockOptions[4].name,
			blockOptions[5].name,
			blockOptions[6].name,
			blockOptions[7].name,
			blockOptions[8].name,
			blockOptions[9].name
	};
	
	private SortOption[] sortOptions = {
			new SortOption("现价", 4),
			new SortOption("涨跌幅", 15),
			new SortOption("涨跌", 14),
	};
	
	/**
	 * Two entries only, matched by position, so the wheel yields sortOptions[0] (value 4) or
	 * sortOptions[1] (value 15).
	 */
	private String[] sortNames = {sortOptions[0].name,"涨幅%"};
	
	private TypeOption[] typeOptions = {
			new TypeOption("升序", 1),
			new TypeOption("降序", 0),
	};
	
	private String[] typeNames = {typeOptions[0].name,typeOptions[1].name};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         // Must come before setContentView; Android throws if a window feature is requested after
         // content is set.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		setContentView(R.layout.threewheels);

		setTheme(android.R.style.Theme_Dialog);
		 
		// itemOffset and textSize are static, so these settings reach every WheelView and are set
		// before the wheels are bound.
		WheelView.itemOffset = 70;
		applyWheelItemSize();
		bindViews();
		setupWheels();			
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		com.umeng.a.a_2.a(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}
	
	private void setupWheels() {
		ArrayWheelAdapter<String> blockAdapter = new ArrayWheelAdapter(blockNames);
		ArrayWheelAdapter<String> sortAdapter = new ArrayWheelAdapter<String>(sortNames);
		ArrayWheelAdapter<String> typeAdapter = new ArrayWheelAdapter(typeNames);
	  	blockWheel.setAdapter(blockAdapter);
	  	sortWheel.setAdapter(sortAdapter);
	  	typeWheel.setAdapter(typeAdapter);
		new Thread(new Runnable(){
			@Override
			public void run() {
				blockWheel.setCurrentItem(blockOptions.length - 1);
			  	sortWheel.setCurrentItem(sortOptions.length - 1);
			  	typeWheel.setCurrentItem(typeOptions.length - 1);
			}	
		});
	}
	private void bindViews() {
		blockWheel = (WheelView) findViewById(R.id.wheel_1);
		sortWheel = (WheelView) findViewById(R.id.wheel_2);
		typeWheel = (WheelView) findViewById(R.id.wheel_3);
		submitButton = (Button) findViewById(R.id.submit);
		cancelButton = (Button) findViewById(R.id.cancel);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int blockIndex = blockWheel.getCurrentItem();
				int sortIndex = sortWheel.getCurrentItem();				
				int typeIndex = typeWheel.getCurrentItem();
				
				Intent data = new Intent();
				// The explicit class does not route the result; setResult hands it to whichever
				// activity started this one for a result.
				data.setClass(PickDialogActivity.this,MarketActivityTest.class);
				Bundle bundle = new Bundle();
				bundle.putInt("block", blockOptions[blockIndex].code);
				bundle.putInt("sort", sortOptions[sortIndex].value);
				bundle.putInt("type", typeOptions[typeIndex].value);
				data.putExtras(bundle);
				
				PickDialogActivity.this.setResult(RESULT_OK, data);
				
				finish();
			}				
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED and no data for
				// the caller.
				finish();
			}				
		});
	}

	class BlockOption 
	{
		public String name;
		public int code;
		public BlockOption(String blockName, int blockCode) 
		{
			name = blockName;
			code = blockCode;
		}
	}
	
	class SortOption
	{
		public String name;
		public int value;
		public SortOption(String option, int optionValue)
		{
			this.name = option;
			this.value = optionValue;
		}
	}
	
	class TypeOption
	{
		public String name;
		public int value;
		public TypeOption(String option, int optionValue)
		{
			this.value = optionValue;
			this.name = option;
		}
	}
	
	/**
	 * Chooses the wheel text size by matching a "height*width" string against known resolutions,
	 * e.g. 1920*1080 gives 40, an unlisted 2560*1440 falls to the height test and gives 49, and
	 * 1024*600 gives 30.
	 */
	private void applyWheelItemSize()
	{
		ScreenInfo screenInfo = CommonUtils.getScreenInfo(this);
		String displayInfo = screenInfo.screenHeight + "*" + screenInfo.screenWidth;

		if(displayInfo.equals("480*320"))
		{
			WheelView.textSize = 20;
		}
		else if(displayInfo.equals("1280*720"))
		{
			WheelView.textSize = 40;
		}
		else if(displayInfo.equals("800*480"))
		{
			WheelView.textSize = 30;
		}
		else if(displayInfo.equals("854*480"))
		{
			WheelView.textSize = 30;
		}
		else if(displayInfo.equals("1776*1080"))
		{
			WheelView.textSize = 40;
		}
		else if(displayInfo.equals("1920*1080"))
		{
			WheelView.textSize = 40;
		}
		else if(displayInfo.equals("1280*800"))
		{
			WheelView.textSize = 40;
		}
		else if(screenInfo.screenHeight >= 1080)
		{
			WheelView.textSize = 49;
		}
		else
		{
			WheelView.textSize = 30;
		}
	}
}
