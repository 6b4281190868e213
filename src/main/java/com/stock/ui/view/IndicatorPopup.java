/*
 * Builds a popup menu of chart indicator buttons and stores the user's choice in shared
 * application fields. The constructor inflates and wires the layout once and measures its natural
 * height, so showAt can place the window above and to the left of the anchor. Each button's
 * IndicatorClick writes the picked name into app state, restyles the whole button set and asks the
 * shared kline view to redraw.
 */
package com.stock.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;

/*
 * 切换指标的菜单
 * */
public class IndicatorPopup  {
	private Context context;
	
	/**
	 * Natural height of the inner indicator layout, measured in setupIndicatorPopup; it stays 0
	 * until then, and showAt subtracts it to lift the window above the anchor.
	 */
	int popupHeight = 0;
	public PopupWindow popupWindow;
	private View anchorView;
	QLRYHAndroidApp app;
	
	public IndicatorPopup(Context context, View anchor)
	{
		this.context = context;
		this.anchorView = anchor;
		// The application object must be a QLRYHAndroidApp or this cast throws; app holds the
		// indicator selections that the chart reads.
		app = (QLRYHAndroidApp)context.getApplicationContext();
		setupIndicatorPopup();										//设置弹出框
	}
	/*
	 * 显示弹出框
	 * */
	public void showAt()
	{
		int [] location = new int[2];
		anchorView.getLocationInWindow(location); 
		// Example: an anchor at window position (300, 800) with width 100 and popupHeight 400
		// gives a top-left of (200, 400), so the popup's bottom edge meets the anchor's top.
		location[0] = location[0] - anchorView.getWidth();
		location[1] = location[1] - popupHeight;
		popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
	}
	private void setupIndicatorPopup()
	{
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		LinearLayout layout = (LinearLayout)layoutInflater.inflate(R.layout.kline_select_indicator, null);
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable lets outside touches and the back key dismiss a focusable
		// PopupWindow on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches that reach the root layout itself, and are not consumed by a button, close the
		// popup; returning false leaves the event unconsumed.
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dismissPopup();
				return false;
			}
		});
		
		Button volButton = (Button)layout.findViewById(R.id.indicator_vol);
		Button macdButton = (Button)layout.findViewById(R.id.indicator_macd);
		Button kdjButton = (Button)layout.findViewById(R.id.indicator_kdj);
		Button bollButton = (Button)layout.findViewById(R.id.indicator_boll);
		Button maButton = (Button)layout.findViewById(R.id.indicator_ma);
		Button rsiButton = (Button)layout.findViewById(R.id.indicator_rsi);
		Button bwtlButton = (Button)layout.findViewById(R.id.indicator_bwtl);
		LinearLayout popwindowLayout = (LinearLayout)layout.findViewById(R.id.indicatorLayout);
		
		// Each listener gets its own button plus the six others, so one click can restyle the
		// whole set; the white-list button is in every sibling array even when it is GONE.
		volButton.setOnClickListener(new IndicatorClick("VOL", volButton, new Button[]{macdButton, kdjButton, bollButton, maButton, rsiButton, bwtlButton}));
		macdButton.setOnClickListener(new IndicatorClick("MACD", macdButton, new Button[]{volButton, kdjButton, bollButton, maButton, rsiButton, bwtlButton}));
		kdjButton.setOnClickListener(new IndicatorClick("KDJ", kdjButton, new Button[]{volButton, macdButton, bollButton, maButton, rsiButton, bwtlButton}));
		bollButton.setOnClickListener(new IndicatorClick("BOLL", bollButton, new Button[]{volButton, macdButton, kdjButton, maButton, rsiButton, bwtlButton}));
		maButton.setOnClickListener(new IndicatorClick("MA", maButton, new Button[]{volButton, macdButton, kdjButton, bollButton, rsiButton, bwtlButton}));
		rsiButton.setOnClickListener(new IndicatorClick("RSI", rsiButton, new Button[]{volButton, macdButton, kdjButton, bollButton, maButton, bwtlButton}));
		// The extra indicator button is shown and wired only for white-listed users; otherwise it
		// is GONE and has no click listener.
		if (app.userInfo.isInWhiteList())
		{
			bwtlButton.setVisibility(View.VISIBLE);
			bwtlButton.setOnClickListener(new IndicatorClick("百万踏浪", bwtlButton, 
					new Button[]{volButton, macdButton, kdjButton, bollButton, maButton, rsiButton}));
		}
		else
		{
			bwtlButton.setVisibility(View.GONE);
		}
		
		// UNSPECIFIED specs let the layout report its natural size before the window is shown,
		// which is how popupHeight gets a value at construction time.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popwindowLayout.measure(width, height);
		anchorView.measure(width, height);
		popupHeight = popwindowLayout.getMeasuredHeight();
	}
	
	public void dismissPopup()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
 	}
	/*
	 * 指标按钮的点击
	 * */
	class IndicatorClick implements View.OnClickListener
	{
		/**
		 * Name written into app state on click; for the initial highlight and sibling matching it
		 * must equal the strings stored in mainChartIndex or volumeIndex.
		 */
		String indicatorName;
		Button button;
		Button[] siblingButtons;
		public IndicatorClick(String name, Button btn, Button[] siblings)
		{
			indicatorName = name;
			button = btn;
			siblingButtons = siblings;
			// The initial state only turns the text gold; the pressed background from
			// setButtonSelected is applied on the first click.
			if (name.equals(app.mainChartIndex))
			{
				button.setTextColor(context.getResources().getColor(R.color.gold));
			}
			if (name.equals(app.volumeIndex))
			{
				button.setTextColor(context.getResources().getColor(R.color.gold));
			}
		}
		@Override
		public void onClick(View v)
		{
			// Every click records the name as subChartIndex. MA and BOLL replace mainChartIndex
			// and all others replace volumeIndex, so one of each kind stays selected.
			app.subChartIndex = indicatorName;
			if (indicatorName.equals("MA") || indicatorName.equals("BOLL"))
			{
				app.mainChartIndex = indicatorName; 
			}
			else
			{
				app.volumeIndex = indicatorName;
			}
			setButtonSelected(button);
			// Siblings are reset, then re-selected if their displayed text equals either stored
			// index. Example: main is MA and KDJ is clicked: volumeIndex becomes KDJ, KDJ is
			// selected, and the MA button is reset then selected again, provided its label text is
			// exactly MA.
			for (int i =0; i < siblingButtons.length; i ++)
			{
				setButtonNormal(siblingButtons[i]);
				if (siblingButtons[i].getText().toString().equals(app.mainChartIndex) || 
						siblingButtons[i].getText().toString().equals(app.volumeIndex))
				{
					setButtonSelected(siblingButtons[i]);
				}
			}
			// The chart view is a static field that may be null; invalidate makes it redraw with
			// the new indices.
			if(QLRYHAndroidApp.kLineView != null)QLRYHAndroidApp.kLineView.invalidate();
		}	
	}
	
	private void setButtonSelected(Button btn)
	{
		btn.setBackgroundResource(R.drawable.button_vol_press);
		btn.setTextColor(context.getResources().getColor(R.color.gold));
	}
	private void setButtonNormal(Button btn)
	{
		btn.setBackgroundResource(R.drawable.button_vol);
		btn.setTextColor(context.getResources().getColor(R.color.white));
	}

}
