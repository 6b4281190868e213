/*
 * Shows the staff of one branch office and lets the user filter the list and pick one person.
 * onCreate reads the branch id from the launching intent and requests the staff list by URL
 * through the inherited sendRequest. onRequestSuccess parses the reply into agentList, which backs
 * the first adapter and is also published on the application object. Each edit of the search box
 * is posted to searchHandler, which either restores the full list or queues a search whose results
 * come back on resultHandler and replace the adapter. Tapping a row stores that Agent on the
 * application object, sets result code 2 and finishes, while the back button clears the app-wide
 * selection instead.
 */
package com.stock.ui.kaihu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.Agent;
import com.stock.data.SearchBean;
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
import org.json.JSONObject;

public class SearchAgentActivity extends BaseActivity {
	private Button backButton = null;

	private EditText searchEdit = null;

	private Button deleteButton = null;

	private TextView departmentText = null;

	private ListView agentListView = null;

	/**
	 * Latest search results delivered by resultHandler; null until the first search. While it is
	 * non-empty, item clicks index into it rather than into agentList.
	 */
	private List<Agent> agents = null;

	/**
	 * Full staff list from the server. The same instance is cleared and refilled by parseAgents
	 * and assigned to app.agentList, so adapters built over it only need notifyDataSetChanged to
	 * show a refill.
	 */
	private List<Agent> agentList = new ArrayList<Agent>();

	AgentAdapter agentAdapter = null;

	private LayoutInflater inflater = null;

	MessageDispatcher dataManager = null;

	SearchTaskManager searchController = null;

	QLRYHAndroidApp app = null;

	private ProgressDialog progressDialog;
	/**
	 * Created lazily on the first requestAgents call and reused afterwards.
	 */
	private DeviceIdHelper deviceInfo;

	/**
	 * Filled from the "branchid" intent extra in initComponents, which is why onCreate must run
	 * initComponents before requestAgents.
	 */
	String branchId;

	/**
	 * Runs each text change on the main looper. Empty text empties agents rather than nulling it,
	 * so the item-click check sees size 0 and falls back to agentList, which is rebound here as
	 * the visible list.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String searchString = msg.getData().getString("searchString");
			if (searchString.equals("") || searchString == null) {
				if (agents != null) {
					agents.clear();
					agentAdapter = new AgentAdapter(agentList);
					agentListView.setAdapter(agentAdapter);
				}
			} else {
				searchAgents(searchString);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives a List<Agent> in msg.obj once searchAgents has registered this handler with the
	 * shared dispatcher. A null result leaves the current list on screen; otherwise the result
	 * becomes agents and gets a fresh adapter.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<Agent> result = (List<Agent>) msg.obj;

			if (result != null) {
				agents = result;
				agentAdapter = new AgentAdapter(agents);
				agentListView.setAdapter(agentAdapter);
				agentAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_agent);
		this.bindViews();
		this.initComponents();
		this.setupViews();
		this.setupListeners();
		this.requestAgents(branchId);
	}

	private void bindViews() {
		searchEdit = (EditText) findViewById(R.id.search_edittext);
		deleteButton = (Button) findViewById(R.id.search_delete);
		departmentText = (TextView) findViewById(R.id.selected_salesdepartment);
		agentListView = (ListView) findViewById(R.id.agentListview);
		backButton = (Button) findViewById(R.id.search_agent_back);
	}

	private void initComponents() {
		dataManager = MessageDispatcher.getInstance();
		searchController = SearchTaskManager.getInstance();

		app = (QLRYHAndroidApp) this.getApplicationContext();
		AppManager.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		// Shown by requestAgents and dismissed on an empty reply, on failure, or in the finally
		// block of parseAgents.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在获取，请稍候...");
		agentAdapter = new AgentAdapter(agentList);

		Intent intent = this.getIntent();
		branchId = intent.getStringExtra("branchid");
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

	private void setupViews() {
		// Reads the branch previously chosen on the department screen, so app.yingyebu must be set
		// before this screen starts.
		departmentText.setText(app.yingyebu.yingyebuName);
		agentListView.setAdapter(agentAdapter);
	}

	private void setupListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by the back button clears both the cached staff list and the selected
				// agent, so no earlier selection survives.
				app.agentList.clear();
				app.agent = null;
				SearchAgentActivity.this.finish();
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
				// The text is copied into a Bundle and handed to searchHandler instead of being
				// searched inline.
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
		agentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position refers to search results while a non-empty result list exists,
						// otherwise to the full list. Result code 2 is what the department screen
						// relays to its own caller.
						if (agents != null && agents.size() != 0) {
							app.agent = agents.get(position);
							setResult(2);
						} else {
							app.agent = agentList.get(position);
							setResult(2);
						}
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										searchEdit.getWindowToken(), 0);
						SearchAgentActivity.this.finish();
					}
				});
	}

	/**
	 * Builds the query from the branch id, the user token, the app version name and the device id;
	 * the reply arrives later in onRequestSuccess or onRequestFailure.
	 */
	private void requestAgents(String branchId) {
		showProgress();
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		String url = "https://service.example/open/SyncAjaxHandler.ashx?method=BRANCH_STAFF&branch="
				+ branchId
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
		// An empty body only hides the progress dialog; the list stays as it was.
		if (TextUtil.isEmpty(str)) {
			hideProgress();
			return;
		}
		parseAgents(str);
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
	 * Expects a top-level JSON array of objects carrying branchName, id, mobile, orgID, name and
	 * post. getString throws on a missing key, so parsing stops at the first bad element but
	 * earlier agents are kept: in an array of three whose second lacks "post", only the first is
	 * listed. The finally block always hides progress, publishes the list and refreshes the view.
	 */
	private void parseAgents(String result) {
		// Clearing first makes a repeated reply replace the list rather than append to it.
		agentList.clear();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				Agent agent = new Agent();
				JSONObject object = array.getJSONObject(i);
				agent.branchName = object.getString("branchName");
				agent.id = object.getString("id");
				agent.mobile = object.getString("mobile");
				agent.orgID = object.getString("orgID");
				agent.name = object.getString("name");
				agent.post = object.getString("post");
				agentList.add(agent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			hideProgress();
			app.agentList = agentList;
			agentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wraps the query in a SearchBean of type 2, routes results to resultHandler through the
	 * shared dispatcher, then queues the task and starts the shared task manager. Every keystroke
	 * with non-empty text queues another task.
	 */
	private void searchAgents(String searchString) {
		SearchBean bean = new SearchBean(2, searchString, this);
		if (dataManager == null) {
			dataManager = MessageDispatcher.getInstance();
		}

		dataManager.setHandler(resultHandler);

		searchController.addTask(bean);

		searchController.start2();
	}

	/**
	 * Stops and releases the shared task manager and resets the dispatcher; called from the clear
	 * button and from onPause.
	 */
	private void resetSearch() {
		searchController.stop();
		searchController.release();

		dataManager = MessageDispatcher.getInstance();
		dataManager.reset("updateHandler");
	}

	@Override
	protected void onPause() {
		super.onPause();
		resetSearch();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}

	/**
	 * Holds the list it is given by reference, so changes to that list show after
	 * notifyDataSetChanged; a null list reports zero rows.
	 */
	class AgentAdapter extends BaseAdapter {

		List<Agent> agents;

		public AgentAdapter(List<Agent> items) {
			this.agents = items;
		}

		@Override
		public int getCount() {
			return this.agents != null ? this.agents.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.agents != null && this.agents.size() > 0 ? this.agents
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles row views through the ViewHolder stored as the view tag, so each row is
			// inflated and looked up only once; a null entry shows empty text.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_search_agent, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.agentName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (agents.get(position) != null) {
				viewHolder.nameView.setText(agents.get(position).name);
			} else {
				viewHolder.nameView.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			public TextView nameView;
		}
	}

}
