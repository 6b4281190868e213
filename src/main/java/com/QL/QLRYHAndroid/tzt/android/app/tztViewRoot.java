/*
 * Launcher grid built from a '|'-separated setting: entries 0 to 2 give columns, rows and text
 * mode, and each entry from 3 on names a cell's drawable, its label setting and the key passed to
 * ActivityLauncher.createIntent. initWithActivity must be called first, because it stores the
 * activity that layoutItems and the listeners use. It parses the setting, swaps rows and columns
 * on a landscape screen when rows outnumber columns, then calls layoutItems, which sizes the
 * spacing from the first icon and binds a SimpleAdapter. A touch listener dims the icon under the
 * finger while pressed, and a click listener starts the cell's intent.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class tztViewRoot extends GridView
{
	private Activity activity = null;
	private boolean  swapped = false;	// 左右屏幕是否互换
	
	public int		 layoutMode = 1;
	
	int	availableWidth = 0;
	int availableHeight = 0;

	int rowCount = 3;
	int columnCount = 3;
	
	int textMode = 1;
	
	/**
	 * Child index dimmed by the last press; -1 before any press.
	 */
	int pressedIndex = -1;

	String[] itemNames = new String[0];
	
	public tztViewRoot(Context context) {
		super(context);
	}

	public tztViewRoot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void layoutItems(){
		this.setFocusable(false);
		int frmHeight = AppConfig.screenHeight;
		int frmWidth = AppConfig.screenWidth;
		
		// Title and tab bar heights come off the width when rows and columns were swapped,
		// otherwise off the height.
		if (swapped) {
			frmWidth -= AppConfig.titleBarHeight + AppConfig.tabBarHeight;	 
		}
		else {
			frmHeight -= AppConfig.titleBarHeight + AppConfig.tabBarHeight;
		}
		
		availableWidth = frmWidth;
		availableHeight = frmHeight;
		
		if (itemNames != null  && itemNames.length > 0){
			int nImageId  = 0;
			int pixelmapWidth = 0;
			int pixelmapHeight = 0;
			
			int wSpace = 10;
			int hSpace = 10;
			// 布局时，先读一个图片出来
			nImageId	= itemNames.length > 3 ? getResources().getIdentifier(itemNames[3], "drawable", activity.getPackageName() ) : 0;			
			if (nImageId > 0) {
				Drawable dx = getResources().getDrawable(nImageId);				
				
				if (dx != null){
					pixelmapWidth = dx.getMinimumWidth();
					pixelmapHeight = dx.getMinimumHeight();
					
					// Free space is split into columns plus one equal gaps; with width 480 and 3
					// columns of 100 px icons, (480 - 300) / 4 = 45. Rows add 30 px under each
					// icon, and negative gaps clamp to 0.
					wSpace = (availableWidth - columnCount * pixelmapWidth) / (columnCount + 1);
					hSpace = (availableHeight - (pixelmapHeight + 30) * rowCount) / ( rowCount + 1);
				
					if (wSpace < 0 ) wSpace = 0;
					if (hSpace < 0 ) hSpace = 0;
					
					this.setColumnWidth(pixelmapWidth);
					this.setHorizontalSpacing(wSpace);
					this.setVerticalSpacing(hSpace);
					// Half a gap of padding on the left, right and top; the bottom gets none.
					this.setPadding(wSpace / 2, hSpace / 2, wSpace / 2, 0);
				}
			}
			else{			
				if (rowCount == 4){
				}	
				this.setVerticalSpacing(0);
			}

			ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();

			// Cells start at index 3 even when entries 0 to 2 were not read as grid numbers.
			for(int  i = 3; i < itemNames.length; i++){	
				HashMap<String,Object> map = new HashMap<String,Object>();
				
				try{
					nImageId	= getResources().getIdentifier(itemNames[i], "drawable", activity.getPackageName() );
					// An unknown name or a failed lookup falls back to the tzticon drawable.
					if (nImageId == 0) nImageId = AppConfig.getDrawableId(activity, "tzticon");
				}
				catch(Exception e){
					System.out.println("Could not parse " + itemNames[i]);
					nImageId = AppConfig.getDrawableId(activity, "tzticon");
				}

				map.put("Item", itemNames[i]);
				map.put("ItemImage", nImageId);

				if (textMode > 0){
					// Label is the first '|' field of the setting named after the cell, or of
					// tztapp_name when that setting is empty.
					String s = AppConfig.getSetting(itemNames[i]);
					if (s == null || s.length() <= 0 )
					{s = AppConfig.getSetting("tztapp_name");	}
					
					String tempArray[] = AppConfig.split(s, "|");
					if (tempArray != null  && tempArray.length > 0) {
						map.put("ItemText", tempArray[0]);
					}
					else{
						map.put("ItemText", "");
					}

				}
				else{
					map.put("ItemText", "");
				}
				listItem.add(map);	
			}

			SimpleAdapter mSchedule = new SimpleAdapter(activity, listItem, // 需要绑定的数据
					AppConfig.getLayoutId(activity, "tztnineitem"), // 对应的ListItem xml实现
					new String[] { "Item", "ItemImage", "ItemText" }, // 动态数组与ImageItem对应的子项
					new int[] { AppConfig.getViewId(activity, "tztItem"), AppConfig.getViewId(activity,"tztItemImage"), AppConfig.getViewId(activity,"tztItemText") });	// Item.xml文件里面组件
			this.setAdapter(mSchedule);
			
			this.setOnTouchListener(new TouchListener());
			this.setOnItemClickListener(new ItemClickListener());
		}
	}
	
	public void initWithActivity(Activity  a) {
		this.activity = a;		

		String nineCellValue = null;
		String key  = null;
		Intent intent = activity.getIntent();
		// Setting key comes from the tztNineCell extra and defaults to tztfirstnine_cell, which is
		// also used when the chosen key has no value.
		key = intent.getStringExtra("tztNineCell");

		if (key == null || key.length() <= 0){
			key = "tztfirstnine_cell";
		}

		nineCellValue = AppConfig.getSetting(key);

		if (nineCellValue == null || nineCellValue.length() <= 0 ) {
			nineCellValue = AppConfig.getSetting("tztfirstnine_cell");
		}

		itemNames = AppConfig.split(nineCellValue, "|");

		swapped = false;
		rowCount = 3;
		columnCount = 3;
		textMode = 1;

		if (itemNames != null && itemNames.length > 0) {
			// The grid shape is read only when there are more than 4 entries; '4|2|1|a|b' gives 4
			// columns, 2 rows and text on.
			if (itemNames.length > 4){
				columnCount = AppConfig.parseIntOrDefault(itemNames[0], 3);
				rowCount = AppConfig.parseIntOrDefault(itemNames[1], 3);
				textMode = AppConfig.parseIntOrDefault(itemNames[2], 1);
			}

			int h = AppConfig.screenHeight;
			int  w = AppConfig.screenWidth;

			if (w > h) {
				// 横版行列要互换
				if (rowCount > columnCount) {
					int tm = rowCount;
					rowCount = columnCount;
					columnCount = tm;
					swapped = true;
				}
			}
			
			layoutItems();
		}
	}	
	
	// 当点击GridView的时候，跳转到指定页面
	class ItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0,  View arg1, int arg2, long arg3) {
			// The cell's Item value, which is also its drawable name, picks the intent; a null
			// intent starts nothing.
			HashMap<String, Object> item = (HashMap<String,Object>)arg0.getItemAtPosition(arg2);
			String itemImageText = (String)item.get("Item");

			Intent intent = ActivityLauncher.createIntent(itemImageText);

			if (intent != null){
				activity.startActivity(intent);
			}
		}
	}
	
	// 按钮按下时图片设为半透明，放开时恢复
	class TouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if (!(v instanceof tztViewRoot)) return v.onTouchEvent(e);

			tztViewRoot gird =  (tztViewRoot)v;
			
			// On press, each child whose on-screen rectangle holds the raw touch point is set to
			// alpha 127 and recorded; every other icon goes back to 255.
			if (e.getAction() == MotionEvent.ACTION_DOWN)  {
				for(int  i = 0; i < gird.getChildCount(); i++){
					// FrameLayout的index
					View item = gird.getChildAt(i);
					if (item == null) continue;
					
					Rect rc = new Rect();
					item.getGlobalVisibleRect(rc);
					float x = e.getRawX();
					float y = e.getRawY();
				
					ImageView  imgButton = (ImageView)item.findViewById(AppConfig.getViewId(activity, "tztItemImage"));					
					if (imgButton == null) continue;
					
					if (rc != null && rc.left <= x && rc.right >= x && rc.top <= y && rc.bottom >= y){						
						imgButton.setAlpha(127);
						pressedIndex = i;
					}
					else{
						imgButton.setAlpha(255);
					}
				}
			}
			else if (e.getAction() == MotionEvent.ACTION_UP) {
				// On release, the icon of the cell recorded at press is set back to full opacity.
				if (pressedIndex >= 0 || pressedIndex < gird.getChildCount()){
					View item = gird.getChildAt(pressedIndex);

					if (item != null){
						ImageView imgButton = (ImageView) item.findViewById(AppConfig.getViewId(activity,"tztItemImage"));
						if (imgButton != null) {
							imgButton.setAlpha(255);
						}
					}
				}
			}
			// The event always goes on to the GridView's own handling, so item clicks still fire.
			return v.onTouchEvent(e);
		}
	}	
}
