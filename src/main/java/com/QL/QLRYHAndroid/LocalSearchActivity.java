/*
 * Filters a stock index as letters and digits are typed and lists the matches. initViews builds
 * the index from the application's stock cache as comma-joined lines, then wires the text box,
 * list, adapter, toast and close button. The text watcher refills the shared results list and
 * posts message 0 to the handler, which hands results to the adapter. onNewIntent drops the list
 * and adapter, clears results, rereads the intent and rebuilds the views. A tapped row is
 * forwarded with its details to the controller's "onClickSearchItem" handler.
 */
package com.QL.QLRYHAndroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.QL.QLRYHAndroid.activity.basic.SearchFilter;
import com.QL.QLRYHAndroid.event.factory.EventFactory;
import com.QL.QLRYHAndroid.util.AppException;
import com.stock.data.StockTable;
import com.stock.ui.search.SystemSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//本地定义一个搜索类，可以自定义搜索的接口，以及自定义搜索条件
public class LocalSearchActivity extends SystemSearchActivity {

	public QLRYHAndroidApp app;
	private SearchListAdapter adapter;// 搜索结果的adapter
	private Toast toast; // 查询商品未找到提示toast

	private EditText searchEditText;// 搜索框
	private ListView listView;// 搜索内容显示框
	private RelativeLayout closeButton;// 关闭按钮
	private View.OnClickListener closeClickListener = new View.OnClickListener() {// 关闭按钮事件
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// /////////自定义变量///////////
	private List<String> results = new ArrayList<String>();// 搜索结果
	public String keyword = "";// 搜索关键字

	// 拦截所有按键按下事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key-down is consumed. Default key handling, Back included, happens only through
		// the super call in onKeyUp, which acts on a key tracked from its key-down.
		event.startTracking();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys fall through to the return true at the end, so they are swallowed and never
		// reach super. Every other key first hides the keyboard if it is shown.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		} else {
			if (isKeyboardVisible() == true) {
				setKeyboardVisible(false);
			}
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Results are cleared before initViews so the new adapter starts with an empty list.
		// readIntent runs first so the views are rebuilt only after the new intent is read.
		listView = null;
		adapter = null;
		results.clear();
		readIntent(intent);
		initViews();
	}

	@Override
	public String getIds() {
		return "searchTextView,searchImage,searchCloseBtn";
	}

	public List<String> getResults() {
		return results;
	}

	private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// These map keys are what onClickSearchItem receives. A failure there is logged and
			// shown as a short toast instead of ending the activity.
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("position", position);
			param.put("id", id);
			param.put("activity", LocalSearchActivity.this);
			param.put("viewHashMapObj", listView);
			param.put("adapterView", parent);
			try {
				invokeHandler(view, "onClickSearchItem", param, getController());

			} catch (Exception e) {
				Log.e("LocalSearchActivity", "onClickSearchItem failed", e);
				Toast.makeText(LocalSearchActivity.this, "打开失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	// 自定义消息处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				// Any message other than 0 goes to super first, but the adapter is refreshed for
				// every message. Any exception, such as a null adapter, is swallowed.
				case 0:
					break;
				default:
					super.handleMessage(msg);
				}

				adapter.setItems(results);
				adapter.notifyDataSetChanged();// 提示改变了数据

			} catch (Exception e) {
			}
		}
	};

	// 搜索关键字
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
			// The pattern needs at least one character, so empty text is allowed separately below.
			// Empty text clears the list, resets the keyword and hides the toast. Rejected text
			// keeps the shown results.
			Pattern p = Pattern.compile("^[A-Za-z0-9]+$");// 只能输入字母数字的正则
			Matcher m = p.matcher(s.toString());
			// For example, "AB1" passes and is filtered, while "AB-" fails the pattern and only
			// shows the toast.
			if (m.find() || "".equals(s.toString())) {
				results.clear();
				if (!"".equals(s.toString())) {
					// 自定义查询结果
					SearchFilter.filter(searchIndex, results, s);
				}
				// The keyword changes only when the text is empty or has at least one match. With
				// no match it keeps its old value and the not-found toast shows, yet the now empty
				// list is still posted.
				if ("".equals(s.toString()) || results.size() >= 1) {// 查询到结果
					keyword = s.toString().trim();
					toast.cancel();
				} else {
					toast.setText("无此商品代码");
					toast.show();
				}
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				toast.setText("请输入字母和数字");
				toast.show();
			}
		}
	};

	// 获取搜索索引的集合
	public List<String> buildStockList() {
		if (app.stockCache != null) {
			List<String> list = new ArrayList<String>();
			// Each entry becomes "1,key,code,first pinyin,name". For example, key "K1", code "C1",
			// pinyin {"py"} and name "N" give "1,K1,C1,py,N". A null cache returns null, which
			// then becomes searchIndex.
			for (Map.Entry gs : (Set<Map.Entry>) app.stockCache.entrySet()) {
				StockTable st = (StockTable) gs.getValue();
				list.add("1," + gs.getKey().toString() + "," + st.sStockcode
						+ "," + st.sPinyin[0] + "," + st.sName);
			}
			return list;
		}
		return null;
	}

	private List<String> searchIndex = new ArrayList<String>();

	// 初始化控件
	@Override
	@SuppressLint("NewApi")
	public void initViews() {
		super.initViews();
		app = (QLRYHAndroidApp) getApplicationContext();
		searchIndex = buildStockList();

		searchEditText = (EditText) views.get("searchTextView");
		// TYPE_NULL makes the field request no system soft input.
		searchEditText.setInputType(InputType.TYPE_NULL);
		listView = (ListView) views.get("searchListView");
		listView.setOnItemClickListener(itemClickListener);
		// 添加搜索框监视器
		searchEditText.addTextChangedListener(textWatcher);
		// The adapter gets the same results list object, so the watcher's clear and filter change
		// its data before the handler calls setItems.
		adapter = new SearchListAdapter(LocalSearchActivity.this, results,
				listView, fromSearch);
		listView.setAdapter(adapter);
		setKeyboardVisible(true);
		// One toast is made here and reused, and the watcher only changes its text and shows or
		// cancels it.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		closeButton = (RelativeLayout) views.get("searchCloseBtn");
		closeButton.setOnClickListener(closeClickListener);
	}

	/**
	 * 创建控制器
	 */
	@Override
	public Object createController() throws AppException {
		return EventFactory.createLocalSearchEvent();
	}

	@Override
	public String getLayoutName() {

		return "search_layout";
	}

	// 友盟统计
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}
}
