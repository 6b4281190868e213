/*
 * Search screen that filters the cached stock list as the user types on the on-screen keyboard
 * built by SystemSearchActivity. The base onCreate calls initViews, which builds allItems from
 * app.stockCache and wires up the text watcher, result list and close button. Each edit goes
 * through afterTextChanged, which checks the text, refills results through SearchFilter and posts
 * a message. The handler then pushes results into the adapter. Taps on results and keys reach the
 * controller from createLocalSearchEvent by reflection.
 */
package com.stock.ui.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.activity.basic.SearchFilter;
import com.QL.QLRYHAndroid.event.factory.EventFactory;
import com.QL.QLRYHAndroid.util.AppException;
import com.stock.data.StockTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalSearchActivity extends SystemSearchActivity {

	private EditText searchText;
	private ListView resultList;
	private RelativeLayout closeBtn;

	private Toast toast;

	public QLRYHAndroidApp app;

	private SearchResultAdapter adapter;

	/**
	 * Packs the click details into a map and calls the controller's onClickSearchItem(View,
	 * HashMap); failures, including a missing method, are dropped.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("position", position);
			map.put("id", id);
			map.put("activity", LocalSearchActivity.this);
			map.put("viewHashMapObj", resultList);
			map.put("adapterView", parent);
			try {
				invokeHandler(view, "onClickSearchItem", map, getController());
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resultList = null;
		adapter = null;
		results.clear();
		readIntent(intent);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return true;
	}

	/**
	 * 重写OnKeyUp事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		default:
			if (isKeyboardVisible()) {
				setKeyboardVisible(false);
			}
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	/**
	 * Whatever the message, the current results are pushed into the adapter and the list is
	 * refreshed; errors, such as an adapter not yet created, are swallowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					break;
				default:
					super.handleMessage(msg);
					break;
				}
				adapter.setItems(results);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	};

	@Override
	public String getIds() {
		// Only these three views get the activity as click listener, replacing the base class
		// default list.
		return "searchTextView,searchImage,searchCloseBtn";
	}

	@Override
	public String getLayoutName() {
		return "search_layout";
	}

	@Override
	public Object createController() throws AppException {
		return EventFactory.createLocalSearchEvent();
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private List<String> results = new ArrayList<String>();

	public String keyword = "";

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The anchored pattern accepts only a non-empty run of ASCII letters and digits; "60a"
			// passes, "6 0" fails.
			Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
			Matcher ismat = pattern.matcher(s.toString());
			// Invalid text only shows a toast: results stay as they were and no refresh is posted.
			if (!ismat.find() && !"".equals(s.toString())) {
				toast.setText("请输入字母和数字");
				toast.show();
			} else {
				results.clear();
				// Empty text skips filtering, so the cleared results empty the list, and keyword
				// becomes empty too.
				if (!"".equals(s.toString())) {
					SearchFilter.filter(allItems, results, s);
				}
				// A valid query with no match keeps the old keyword and shows a toast.
				if (!"".equals(s.toString()) && results.size() < 1) {
					toast.setText("无此商品代码");
					toast.show();
				} else {
					keyword = s.toString().trim();
					toast.cancel();
				}
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void initViews() {
		super.initViews();
		// app must be set before buildSearchItems, which reads app.stockCache.
		app = (QLRYHAndroidApp) getApplicationContext();
		allItems = buildSearchItems();

		searchText = (EditText) views.get("searchTextView");
		// TYPE_NULL stops the system soft keyboard, leaving input to the custom keyboard.
		searchText.setInputType(InputType.TYPE_NULL);

		resultList = (ListView) views.get("searchListView");
		resultList.setOnItemClickListener(itemClickListener);
		searchText.addTextChangedListener(textWatcher);
		adapter = new SearchResultAdapter(this, results, resultList, fromSearch);
		resultList.setAdapter(adapter);
		setKeyboardVisible(true);// 第一次进入页面显示键盘
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		closeBtn = (RelativeLayout) views.get("searchCloseBtn");
		closeBtn.setOnClickListener(closeListener);
	}

	private List<String> allItems = new ArrayList<String>();

	/**
	 * Turns each cached stock into one comma-joined string "1,key,stockcode,first pinyin,name" for
	 * SearchFilter to match against. Returns null when the cache is null; the cache must be a
	 * Hashtable or the cast fails.
	 */
	public List<String> buildSearchItems() {
		if (app.stockCache != null) {
			List<String> tempAll = new ArrayList<String>();
			for (Map.Entry<String, StockTable> entry : ((java.util.Hashtable<String, StockTable>) app.stockCache)
					.entrySet()) {
				StockTable stock = entry.getValue();

				tempAll.add("1," + entry.getKey().toString() + ","
						+ stock.sStockcode + "," + stock.sPinyin[0] + ","
						+ stock.sName);
			}
			return tempAll;
		}
		return null;
	}
}
