/*
 * Lets the user choose a query date range with two date pickers, defaulting to the 30 days ending
 * today, and passes that range to the current query page. Each date view opens its own
 * DatePickerDialog. Its listener stores the chosen day as a yyyyMMdd integer in lastActionTime
 * (start) or lastRequestTime (end) and redraws that view's text. The selected fields are shared
 * scratch state read by updateDateText, so they must be set just before each label update. On
 * confirm the range is checked, handed to the current page, and the query restarts.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.Calendar;

public class tztActivityJySelectDateWhite extends tztActivityjyBase {


	TextView	beginDateView;
	TextView	endDateView;



	/**
	 * Scratch date read by updateDateText; the month is zero-based, as Calendar returns it.
	 */
	int selectedYear = 0;
	int selectedMonth = 0;
	int selectedDay = 0;


	int endYear = 0;
	int endMonth = 0;
	int endDay = 0;


	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityKind = (short)getIntent().getIntExtra("tztActivityKind",0);
		Logger.log("htappdebug", "tztActivityJySelectDate:"+navBarStyle);
		setContentView(AppConfig.getLayoutId(instance, "tzt_jyqueryselectdate"));
		setDefaultTitle();
		setToolButtonDefault("确定",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_YES);
		Calendar calendarEnd = Calendar.getInstance();
		Calendar calendarStart = Calendar.getInstance();
		// The start date defaults to 30 days before today; Calendar rolls the month and year back
		// as needed.
		calendarStart.add(Calendar.DAY_OF_MONTH, -30);
		endYear = calendarEnd.get(Calendar.YEAR);
		endMonth = calendarEnd.get(Calendar.MONTH);
		endDay   = calendarEnd.get(Calendar.DAY_OF_MONTH);
		// Packs the date as yyyyMMdd and adds 1 to the zero-based month, so year Y, month index 2,
		// day 5 becomes Y*10000+305.
		lastRequestTime = endYear * 10000 + (endMonth + 1) * 100 + endDay;
		
		startYear = calendarStart.get(Calendar.YEAR);
		startMonth = calendarStart.get(Calendar.MONTH);
		startDay   = calendarStart.get(Calendar.DAY_OF_MONTH);		
		lastActionTime = startYear * 10000 + (startMonth + 1) * 100 + startDay;
		beginDateView = (TextView)this.findViewById(AppConfig.getViewId(instance, "tztbeginDatePickerwhite"));
		endDateView = (TextView)this.findViewById(AppConfig.getViewId(instance, "tztendDatePickerwhite"));
		beginDateView.setOnClickListener(
				new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						showDialog(0); 
					} 
				});
		endDateView.setOnClickListener(
				new View.OnClickListener() {  
					@Override
					public void onClick(View v) { 
						showDialog(1);
					} 
				});
		// The scratch fields are loaded with the start date and then the end date, so each label
		// shows its own default.
		selectedYear = startYear;
		selectedMonth = startMonth;
		selectedDay = startDay;
		updateDateText(beginDateView);
		selectedYear = endYear;
		selectedMonth = endMonth;
		selectedDay = endDay;
		updateDateText(endDateView);

		refreshToolButtons();
	}

	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// Id 0 edits the begin date and id 1 the end date, matching the click listeners. Both
		// dialogs open on the default start and end fields, which the listeners never change.
		switch (id) {
		case 0:
			result = new DatePickerDialog(this, beginDateListener, startYear, startMonth, startDay);
			break;
		case 1:
			result = new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	
	private void updateDateText(TextView dateView)
	{
		// Month index 2 and day 5 display as -03-05.
		dateView.setText(selectedYear + "-" + twoDigits(selectedMonth +1) + "-" + twoDigits(selectedDay));
	}
	
	
	private String twoDigits(int n) {
		return (n<10) ? "0" + String.valueOf(n) : String.valueOf(n);
	}
	
	
	private DatePickerDialog.OnDateSetListener beginDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day; 
			lastActionTime = selectedYear * 10000 + (selectedMonth + 1) * 100 + selectedDay;
			updateDateText(beginDateView);
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {	
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
			lastRequestTime = selectedYear * 10000 + (selectedMonth + 1) * 100 + selectedDay;
			updateDateText(endDateView);
		}
	};


	@Override
	protected void onConfirm() {

		// Both stamps are yyyyMMdd integers, so numeric order matches date order.
		if(isRangeValid()){
			// If there is no current page, confirming does nothing.
			JyRequestHandler ds = MessageDispatcher.displayState.getCurrentPage();
			if (ds != null)
			{
				ds.setTimeStamps(lastActionTime, lastRequestTime);
				ds.restartQuery();
			}
		}

	}




	boolean isRangeValid(){
		// Equal dates pass, so a single-day range is accepted.
		if(lastActionTime > lastRequestTime){
			runAction("结束日期不能小于开始日期!");
			return false;
		}
		else
			return true;
	}

}
