/*
 * Lets the user pick one city from the list prepared in app.cityList, shown with the product
 * CityAdapter on the salesdepartment layout under a changed title. A tap stores the chosen city in
 * app.city, clears app.cityList and closes the screen; the back button closes without changing
 * either.
 */
package com.stock.ui.product;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.P_City;
import com.stock.ui.product.adapter.CityAdapter;
import com.stock.utils.AppManager;

import java.util.List;

/**
 * 功能：选择城市页面
 */
public class CityActivity extends QiLuBaseActivity {
	QLRYHAndroidApp app;
	private Button backButton = null;
	private ListView listView = null;
	private TextView titleView = null;
	private List<P_City> cities;
	CityAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.salesdepartment);
		AppManager.getInstance().addActivity(this);
		initViews();
		initData();
		initAdapter();
		initListeners();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.yingyebu_back);
		listView = (ListView) findViewById(R.id.yingyebuListview);
		titleView = (TextView) findViewById(R.id.pageTitle);
	}

	private void initData() {
		// app must be set here before initAdapter reads app.cityList, so initData has to run first
		// in onCreate.
		app = (QLRYHAndroidApp) getApplicationContext();
		titleView.setText("选择城市");
	}

	private void initAdapter() {
		cities = app.cityList;
		// If no list was prepared, no adapter is set and the list stays empty, so the item
		// listener never fires.
		if (cities != null) {
			cityAdapter = new CityAdapter(this, cities);
			listView.setAdapter(cityAdapter);
		}
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg3) {
				// The choice is read from this activity's own cities reference, so clearing
				// app.cityList on the next line does not affect it.
				app.city = cities.get(index);
				app.cityList = null;
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}
}
