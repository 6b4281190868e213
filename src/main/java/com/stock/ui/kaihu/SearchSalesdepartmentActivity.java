/*
 * Lets the user pick a branch office from a list grouped by city sort key with a side index, or by
 * text search, and optionally go on to pick a staff member. onCreate requests the full branch
 * list; parseYingyebus turns the reply into one SortBean per group plus a distinct key list,
 * merges every branch into app.branchList, and only then does setupAdapters bind the lists. Typing
 * swaps the grouped layout for a search-result list filled by resultHandler. Tapping a result
 * stores it on app.yingyebu; without the "selectAgent" extra the screen finishes with result 1,
 * otherwise it opens SearchAgentActivity for that branch and relays that screen's result code 1 or
 * 2 back.
 */
package com.stock.ui.kaihu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.City;
import com.stock.data.SearchBean;
import com.stock.data.SortBean;
import com.stock.data.Yingyebu;
import com.stock.ui.kaihu.adapter.SortAdapter;
import com.stock.ui.kaihu.adapter.StringListAdapter;
import com.stock.ui.kaihu.adapter.YingyebuAdapter;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.MessageDispatcher;
import com.stock.utils.SearchTaskManager;
import com.syvania.util.TextUtil;
import com.syvania.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSalesdepartmentActivity extends BaseActivity {

	private Button backButton = null;
	private Button deleteButton = null;
	private EditText searchEdit = null;
	private ListView yingyebuListView = null;
	private ListView sortListView = null;
	private ListView sortKeyListView = null;
	private FrameLayout cityListLayout = null;

	/**
	 * One entry per group from the reply, in reply order; read by SortAdapter and scrollToSortKey.
	 */
	private List<SortBean> sortBeans = new ArrayList<SortBean>();
	/**
	 * Distinct group keys in first-seen order, shown as the side index; its positions are what the
	 * index click passes to scrollToSortKey.
	 */
	private List<String> sortKeys = new ArrayList<String>();
	/**
	 * Latest search results from resultHandler; result-list clicks index into it, so a click
	 * depends on a result having arrived.
	 */
	List<Yingyebu> yingyebus;

	/**
	 * Empty list bound to the result view by setupAdapters and cleared whenever the query becomes
	 * empty.
	 */
	private List<Yingyebu> yingyebuItems = new ArrayList<Yingyebu>();
	SortAdapter sortAdapter = null;
	YingyebuAdapter yingyebuAdapter = null;
	MessageDispatcher dataManager = null;
	SearchTaskManager searchController = null;

	QLRYHAndroidApp app = null;

	private ProgressDialog progressDialog;

	private DeviceIdHelper deviceInfo;

	/**
	 * Read from the "selectAgent" intent extra, false by default; decides whether a tap finishes
	 * this screen or opens the staff screen.
	 */
	private boolean isAgentSelect;

	/**
	 * Empty text clears the bound results and shows the grouped city layout; other text starts a
	 * search and shows the result list at once, still holding the previous adapter until new
	 * results arrive.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String searchString = msg.getData().getString("searchString");
			if (searchString.equals("") || searchString == null) {
				yingyebuItems.clear();
				if (yingyebuAdapter != null) {
					yingyebuAdapter.notifyDataSetChanged();
				}
				showEmptyView();
			} else {
				searchYingyebu(searchString);
				showListView();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the search result list in msg.obj; a null result leaves the current adapter in
	 * place.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			yingyebus = (List<Yingyebu>) msg.obj;

			if (yingyebus != null) {
				yingyebuAdapter = new YingyebuAdapter(
						SearchSalesdepartmentActivity.this, yingyebus);
				yingyebuListView.setAdapter(yingyebuAdapter);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_salesdepartment);
		AppManager.getInstance().addActivity(this);
		this.bindViews();
		this.initComponents();
		this.requestYingyebus();
		this.setupListeners();
	}

	private void bindViews() {
		deleteButton = (Button) findViewById(R.id.search_delete);
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		yingyebuListView = (ListView) findViewById(R.id.yingyebuListview);
		sortListView = (ListView) findViewById(R.id.sortListview);
		sortKeyListView = (ListView) findViewById(R.id.sortKeyList);
		cityListLayout = (FrameLayout) findViewById(R.id.citylist_layout);
		backButton = (Button) findViewById(R.id.search_yingyebu_back);
	}

	private void initComponents() {
		dataManager = MessageDispatcher.getInstance();
		searchController = SearchTaskManager.getInstance();
		app = (QLRYHAndroidApp) this.getApplicationContext();
		AppManager.getInstance().addActivity(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在获取，请稍候...");

		Intent intent = this.getIntent();
		isAgentSelect = intent.getBooleanExtra("selectAgent", false);
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs only after a successful parse. Every index entry equal to the literal key is blanked,
	 * while sortBeans keep their original keys, so tapping that blank entry scrolls only if some
	 * group's key is empty.
	 */
	private void setupAdapters() {
		sortAdapter = new SortAdapter(SearchSalesdepartmentActivity.this,
				sortBeans, isAgentSelect);
		sortListView.setAdapter(sortAdapter);
		if (sortKeys != null && sortKeys.contains("主要城市")) {
			for (int i = 0; i < sortKeys.size(); i++) {
				if (sortKeys.get(i).equals("主要城市")) {
					sortKeys.set(i, "");
				}
			}
		}
		StringListAdapter sortKeyAdapter = new StringListAdapter(
				SearchSalesdepartmentActivity.this, sortKeys);
		sortKeyListView.setAdapter(sortKeyAdapter);
		yingyebuAdapter = new YingyebuAdapter(this, yingyebuItems);
		yingyebuListView.setAdapter(yingyebuAdapter);
	}

	private void showEmptyView() {
		yingyebuListView.setVisibility(View.GONE);
		cityListLayout.setVisibility(View.VISIBLE);
	}

	private void showListView() {
		yingyebuListView.setVisibility(View.VISIBLE);
		cityListLayout.setVisibility(View.GONE);
	}

	private void setupListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSalesdepartmentActivity.this.finish();
			}
		});
		sortKeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index rows map one to one onto sortKeys, so the row position selects the key to
				// scroll to.
				scrollToSortKey(sortKeys.get(position));
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Message msg = searchHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("searchString", s.toString());
				msg.setData(bundle);
				msg.setTarget(searchHandler);
				searchHandler.sendMessage(msg);
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				resetSearch();
			}
		});
		yingyebuListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						app.yingyebu = yingyebus.get(position);
						if (!isAgentSelect) {
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											searchEdit.getWindowToken(), 0);
							setResult(1);
							SearchSalesdepartmentActivity.this.finish();
						} else {
							Intent i = new Intent();
							// the branch id is the part of the id before '|'
							int colonIndex = app.yingyebu.yingyebuId
									.indexOf("|");
							i.putExtra("branchid", app.yingyebu.yingyebuId
									.substring(0, colonIndex));
							i.setClass(SearchSalesdepartmentActivity.this,
									SearchAgentActivity.class);
							// Request code 1; onActivityResult switches on the result code only,
							// so the staff screen's code 1 or 2 is passed straight through.
							startActivityForResult(i, 1);
						}
					}
				});
	}

	/**
	 * Same pattern as the staff search, with a SearchBean of type 0 and results routed to
	 * resultHandler.
	 */
	private void searchYingyebu(String searchString) {
		SearchBean bean = new SearchBean(0, searchString, this);
		if (dataManager == null) {
			dataManager = MessageDispatcher.getInstance();
		}

		dataManager.setHandler(resultHandler);

		searchController.addTask(bean);

		searchController.start2();
	}

	private void resetSearch() {
		searchController.stop();
		searchController.release();

		dataManager = MessageDispatcher.getInstance();
		dataManager.reset("updateHandler");
	}

	/**
	 * Case-insensitive linear scan; the first group whose key matches is scrolled to the top, and
	 * no match leaves the list where it is.
	 */
	private void scrollToSortKey(String key) {
		if (sortBeans == null) {
			return;
		}
		for (int i = 0; i < sortBeans.size(); i++) {
			if (sortBeans.get(i).key != null
					&& sortBeans.get(i).key.equalsIgnoreCase(key)) {
				sortListView.setSelectionFromTop(i, 0);
				return;
			}
		}
	}

	private void requestYingyebus() {
		showProgress();
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		// Unlike the staff request this carries no branch id, only the token, version name and
		// device id.
		String url = "https://service.example/open/SyncAjaxHandler.ashx?method=BRANCH_ALLLIST"
				+ "&ryhclienttoken="
				+ app.userInfo.getTokenValue()
				+ "&version="
				+ CommonUtils.getAppVersionName(this)
				+ "&ryhclientmacid=" + deviceInfo.getDeviceId();
		sendRequest(url);
	}

	@Override
	public void onRequestSuccess(String str) {
		super.onRequestSuccess(str);
		if (TextUtil.isEmpty(str)) {
			hideProgress();
			return;
		}
		parseYingyebus(str);
	}

	@Override
	public void onRequestFailure(Throwable t) {
		super.onRequestFailure(t);
		hideProgress();
	}

	@Override
	public void onRequestFinish() {
		super.onRequestFinish();
	}

	/**
	 * Expects an object whose status is "success" and whose "list" is an array of groups, each an
	 * array of city objects with cityid, cityname, sortkey and yingyebulist. A JSONException part
	 * way through keeps the groups already appended but skips setupAdapters, so nothing is bound
	 * and a toast is shown; progress is hidden either way.
	 */
	private void parseYingyebus(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.getString("status").equals("success")) {
				JSONArray groups = jsonObject.getJSONArray("list");
				for (int i = 0; i < groups.length(); i++) {

					JSONArray array = groups.getJSONArray(i);
					SortBean sortBean = new SortBean();
					List<City> cityList = new ArrayList<City>();
					String key = "";

					for (int j = 0; j < array.length(); j++) {
						JSONObject object = array.getJSONObject(j);
						City city = new City();
						city.cityId = object.getString("cityid");
						city.cityName = object.getString("cityname");
						city.sortKey = object.getString("sortkey");
						// The group key ends up as the sortkey of the last city in the group; a
						// group with no cities keeps the empty key.
						key = city.sortKey;
						List<Yingyebu> yingyebuList = new ArrayList<Yingyebu>();
						JSONArray yingyebuArray = object.getJSONArray("yingyebulist");
						for (int k = 0; k < yingyebuArray.length(); k++) {
							JSONObject yingyebuObject = yingyebuArray.getJSONObject(k);
							Yingyebu yingyebu = new Yingyebu();
							yingyebu.pinyin = yingyebuObject.getString("pinyin");
							yingyebu.yingyebuId = yingyebuObject.getString("id");
							yingyebu.yingyebuName = yingyebuObject.getString("name");
							yingyebuList.add(yingyebu);

							// A branch is added to the app-wide list only if no existing entry is
							// equal to it by Yingyebu.equals; entries are never removed here, so
							// the list grows across visits.
							if (app.branchList.size() > 0) {
								boolean flag = false;
								for (int l = 0; l < app.branchList.size(); l++) {
									if (app.branchList.get(l).equals(yingyebu)) {
										flag = true;
									}
								}
								if (!flag) {
									app.branchList.add(yingyebu);
								}
							} else {
								app.branchList.add(yingyebu);
							}

						}
						city.yingyebuList = yingyebuList;
						cityList.add(city);
					}
					addSortKey(key);

					sortBean.cityList = cityList;
					sortBean.key = key;
					sortBeans.add(sortBean);
				}
				setupAdapters();
			} else {
				CommonUtils.showToast(this, "获取营业部数据失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.showToast(this, "获取营业部数据失败");
		} finally {
			hideProgress();
		}
	}

	/**
	 * Appends the key only if it is not already present: keys A, B, A arriving in turn leave [A,
	 * B].
	 */
	private void addSortKey(String key) {
		if (sortKeys.size() > 0) {
			boolean flag = false;
			for (int i = 0; i < sortKeys.size(); i++) {
				if (sortKeys.get(i) != null && sortKeys.get(i).equals(key)) {
					flag = true;
				}
			}
			if (!flag) {
				sortKeys.add(key);
			}
		} else {
			sortKeys.add(key);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		resetSearch();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			setResult(1);
			SearchSalesdepartmentActivity.this.finish();
			break;

		case 2:
			setResult(2);
			SearchSalesdepartmentActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}
}
