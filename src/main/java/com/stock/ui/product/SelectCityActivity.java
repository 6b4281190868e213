/*
 * Lets the user pick a province or city. On creation it shows a progress dialog and requests the
 * province data; the base class's request callbacks pass the response to parseProvinces, which
 * builds the grouped provinces, the index of sort keys and the application-wide city list before
 * attaching the adapters. Each edit of the search box posts a message to searchHandler, which
 * either clears the results and shows the grouped layout or queues a search task whose results
 * arrive on cityHandler. Pausing stops and releases the search manager. Resuming closes the screen
 * once the application already holds a city.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.P_City;
import com.stock.data.ProductSortBean;
import com.stock.data.Province;
import com.stock.data.SearchBean;
import com.stock.ui.product.adapter.CityAdapter;
import com.stock.ui.product.adapter.SortAdapter;
import com.stock.ui.product.adapter.TextListAdapter;
import com.stock.utils.MessageDispatcher;
import com.stock.utils.SearchTaskManager;
import com.stock.utils.AppManager;
import com.syvania.util.TextUtil;
import com.syvania.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity
{
	private Button backButton = null;
	private Button deleteButton = null;
	private EditText searchEditText = null;
	private ListView cityListView = null;
	private ListView sortListView = null;
	private ListView sortKeyListView = null;
	private FrameLayout cityLayout = null;

	/**
	 * Stays null until a response parses, which is why scrollToSortKey checks it before scanning.
	 */
	private List<ProductSortBean> sortList;
	/**
	 * Each province's py value, held once and in first-seen order, and shown as the index list.
	 */
	private List<String> sortKeys = new ArrayList<String>();
	/**
	 * Backs the results adapter created in setupAdapters and is emptied when the search text is
	 * cleared.
	 */
	private List<P_City> searchResults = new ArrayList<P_City>();
	MessageDispatcher dataManager;
	SearchTaskManager searchManager;
	SortAdapter sortAdapter;
	CityAdapter cityAdapter;
	private TextView tipView;
	private TextView titleView;

	private ProgressDialog progressDialog;
	QLRYHAndroidApp appContext;
	/**
	 * The last list delivered to cityHandler, which also backs the adapter created there.
	 */
	List<P_City> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_salesdepartment);
		AppManager.getInstance().addActivity(this);
		// Views must be bound before initViews, which sets text and visibility on them.
		bindViews();
		initViews();
		// The adapters are only attached after the response parses, so the lists stay empty until
		// then.
		loadProvinces();
		setListeners();
	}

	private void bindViews()
	{
		deleteButton = (Button) findViewById(R.id.search_delete);
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		cityListView = (ListView) findViewById(R.id.yingyebuListview);
		sortListView = (ListView) findViewById(R.id.sortListview);
		sortKeyListView = (ListView) findViewById(R.id.sortKeyList);
		cityLayout = (FrameLayout) findViewById(R.id.citylist_layout);
		backButton = (Button) findViewById(R.id.search_yingyebu_back);
		tipView = (TextView) findViewById(R.id.tip1);
		titleView = (TextView) findViewById(R.id.title);
	}

	private void initViews()
	{
		dataManager = MessageDispatcher.getInstance();
		searchManager = SearchTaskManager.getInstance();
		appContext = (QLRYHAndroidApp) getApplicationContext();
		AppManager.getInstance().addActivity(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在获取，请稍候...");
		tipView.setVisibility(View.GONE);
		titleView.setText("选择省市");
	}

	/**
	 * The isShowing guards let the several paths that show or hide the dialog call these helpers
	 * repeatedly without error.
	 */
	private void showProgress()
	{
		if (null != progressDialog && !progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	private void hideProgress()
	{
		if (null != progressDialog && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Called only after a successful parse, so sortList is non-null here; each call creates fresh
	 * adapters over the current lists.
	 */
	private void setupAdapters()
	{
		sortAdapter = new SortAdapter(SelectCityActivity.this, sortList);
		sortListView.setAdapter(sortAdapter);

		TextListAdapter sortKeyAdapter = new TextListAdapter(SelectCityActivity.this, sortKeys);
		sortKeyListView.setAdapter(sortKeyAdapter);

		cityAdapter = new CityAdapter(SelectCityActivity.this, searchResults);
		cityListView.setAdapter(cityAdapter);
	}

	private void showEmptyState()
	{
		cityListView.setVisibility(View.GONE);
		cityLayout.setVisibility(View.VISIBLE);
	}

	private void showSearchResults()
	{
		cityListView.setVisibility(View.VISIBLE);
		cityLayout.setVisibility(View.GONE);
	}

	private void setListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		sortKeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap on an index letter scrolls the grouped list to the group with that key.
				scrollToSortKey(sortKeys.get(position));
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable obj)
			{
				// The text goes through searchHandler rather than being searched directly, so the
				// search runs from that handler's message processing.
				Message msg = searchHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("searchString", obj.toString());
				msg.setData(bundle);
				msg.setTarget(searchHandler);
				searchHandler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Setting empty text also fires afterTextChanged, so searchHandler clears the
				// results as well; resetSearch then stops the search manager.
				searchEditText.setText("");
				resetSearch();
			}
		});

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});
	}

	/**
	 * 搜索匹配输入的信息
	 */
	private void searchCities(String text)
	{
		// The dispatcher is pointed at cityHandler before the task is queued so that the task's
		// results reach it; each keystroke queues another task.
		SearchBean bean = new SearchBean(1, text, this);
		if (null == dataManager)
		{
			dataManager = MessageDispatcher.getInstance();
		}
		dataManager.setHandler(cityHandler);
		searchManager.addTask(bean);
		searchManager.start2();
	}

	/**
	 * 重置查询
	 */
	private void resetSearch()
	{
		// Used by the delete button and by onPause, after which a new search needs the manager to
		// be started again through searchCities.
		searchManager.stop();
		searchManager.release();
		dataManager = MessageDispatcher.getInstance();
		dataManager.reset("updateHandler");
	}

	/**
	 * Linear scan for the first group whose key equals key ignoring case; for example, "b" matches
	 * a group keyed "B" and puts it at the top of sortListView. With no match or no data, the list
	 * stays where it is.
	 */
	private void scrollToSortKey(String key)
	{
		if (sortList != null)
		{
			for (int i = 0; i < sortList.size(); i++)
			{
				if (sortList.get(i).key != null)
				{
					if (sortList.get(i).key.equalsIgnoreCase(key))
					{
						sortListView.setSelectionFromTop(i, 0);
						return;
					}
				}
			}
		}
	}

	private void loadProvinces()
	{
		showProgress();
		String url = "http://api.broker.example/pay/province.aspx";
		sendRequest(url);
	}

	@Override
	public void onRequestSuccess(String content)
	{
		super.onRequestSuccess(content);
		// An empty response only dismisses the dialog, leaving sortList null and no adapters
		// attached.
		if (TextUtil.isEmpty(content))
		{
			hideProgress();
			return;
		}
		parseProvinces(content);
	}

	@Override
	public void onRequestFailure(Throwable t)
	{
		super.onRequestFailure(t);
		hideProgress();
	}

	@Override
	public void onRequestFinish()
	{
		super.onRequestFinish();
	}

	/**
	 * Expects an array of objects with SortKey and Province, each province holding name, py and
	 * cities of name and py. A missing key throws, which skips setupAdapters and leaves
	 * selectedCities only partly filled, while finally still dismisses the dialog.
	 */
	private void parseProvinces(String content)
	{
		try
		{
			JSONArray jsonArray = new JSONArray(content);
			sortList = new ArrayList<ProductSortBean>();
			// Cleared before filling, so a repeated load does not duplicate cities in the
			// application-wide list.
			appContext.selectedCities.clear();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject obj = jsonArray.getJSONObject(i);
				List<Province> pList = new ArrayList<Province>();
				ProductSortBean bean = new ProductSortBean();
				bean.key = obj.getString("SortKey");
				JSONArray pArray = obj.getJSONArray("Province");
				for (int j = 0; j < pArray.length(); j++)
				{
					JSONObject provinceObj = pArray.getJSONObject(j);
					Province province = new Province();
					province.name = provinceObj.getString("name");
					province.py = provinceObj.getString("py");

					List<P_City> cArray = new ArrayList<P_City>();
					JSONArray cityArray = provinceObj.getJSONArray("cities");
					for (int k = 0; k < cityArray.length(); k++)
					{
						JSONObject cityObj = cityArray.getJSONObject(k);
						P_City city = new P_City();
						city.name = cityObj.getString("name");
						city.py = cityObj.getString("py");
						// Each city keeps its province's name so that a search result can show
						// both.
						city.provinceName = province.name;
						cArray.add(city);
						appContext.selectedCities.add(city);
					}
					province.cityList = cArray;
					pList.add(province);
					addSortKey(province.py);
				}
				bean.provinceList = pList;
				sortList.add(bean);
			}
			setupAdapters();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			hideProgress();
		}

	}

	/**
	 * Appends key only when no equal string is present; for example, py values "bj", "bj", "sh"
	 * give ["bj", "sh"]. The scan is linear, so building the index is quadratic in the number of
	 * provinces.
	 */
	private void addSortKey(String key)
	{
		if (sortKeys.size() > 0)
		{
			boolean same = false;
			for (int i = 0; i < sortKeys.size(); i++)
			{
				if (null != sortKeys.get(i) && sortKeys.get(i).equals(key))
				{
					same = true;
				}
			}
			if (!same)
			{
				sortKeys.add(key);
			}
		}
		else
		{
			sortKeys.add(key);
		}
	}

	private Handler searchHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			String msgStr = bundle.getString("searchString");
			// Missing or empty text clears the results and shows the grouped layout instead of
			// starting a search.
			if (null == msgStr || msgStr.equals(""))
			{
				searchResults.clear();
				if (null != cityAdapter)
				{
					cityAdapter.notifyDataSetChanged();
				}
				showEmptyState();
				super.handleMessage(msg);
				return;
			}
			searchCities(msgStr);
			showSearchResults();
			super.handleMessage(msg);
		}
	};

	private Handler cityHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The dispatcher is expected to put a List of P_City in msg.obj; a null list leaves
			// the current adapter in place.
			cities = (List<P_City>) msg.obj;
			if (cities != null)
			{
				// Replaces the adapter instead of filling searchResults, so afterwards cityAdapter
				// is backed by cities.
				cityAdapter = new CityAdapter(SelectCityActivity.this, cities);
				cityListView.setAdapter(cityAdapter);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops searching while the screen is hidden.
		resetSearch();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A city already held by the application closes this screen with RESULT_CANCELED,
		// dismissing the dialog first so that it is not left showing.
		if (appContext.city != null)
		{
			setResult(RESULT_CANCELED);
			hideProgress();
			finish();
		}
		com.umeng.a.a_2.b(this);
	}
}
