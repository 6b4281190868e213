/*
 * Lists the device's phone contacts and lets the user pick friends to invite for a product, within
 * a quota passed in by the caller. A loader fills a cursor adapter for the full list; typing a
 * non-blank search swaps in a list adapter over the matches, and the visibility of topLayout
 * records which list is showing. Tapping an unpicked contact runs InviteTask, whose server reply
 * comes back through inviteCallback to handler, where a success marks the contact, spends one
 * quota and records a FriendListBean. Tapping a picked contact undoes that, and the complete
 * button returns the recorded friends to the caller.
 */
package com.stock.ui.product;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.FriendListBean;
import com.stock.data.IsAllowedMobileBean;
import com.stock.db.ContactsCursor;
import com.stock.db.ContactsCursorLoader;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.view.AlphabetScrollBar;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.ContactsObserver;

import java.util.ArrayList;

/**
 * This activity displays a scrolling list of contacts.
 */
public class ContactsActivity extends QiLuBaseActivity {
    private AlphabetScrollBar letterScrollBar;
    private TextView letterNoticeView;
    private ListView listView;
    private EditText searchEdit;
    private ContactsCursorAdapter cursorAdapter;
    /**
     * Matches for the current search text; its indexes line up with list rows only while the
     * filtered adapter is shown.
     */
    private ArrayList<ContactsCursor.ContactEntry> filteredContacts = new ArrayList<ContactsCursor.ContactEntry>();
    /**
     * Snapshot of every contact from the loader's cursor; the cursor adapter draws its rows from
     * this list by position.
     */
    private ArrayList<ContactsCursor.ContactEntry> allContacts = new ArrayList<ContactsCursor.ContactEntry>();
    private RelativeLayout topLayout;
    private ContactsLoaderCallbacks loaderCallbacks = new ContactsLoaderCallbacks();
    private TextView noContactsView;
    private ContactsListAdapter filterAdapter;
    /**
     * Friends whose invite succeeded; the complete button returns this list to the caller.
     */
    private ArrayList<FriendListBean> selectedFriends = new ArrayList<FriendListBean>();
    private IsAllowedMobileBean allowedResult;
    /**
     * Remaining invites: read from the intent, spent on each successful invite and given back when
     * a pick is undone; at zero or below no new invite is started.
     */
    private int inviteQuota = 0;
    
    private ProgressDialog progressDialog;
    private ContactsObserver contactsObserver;
    
    ServerApi inviteService = ServerApi.getInstance();
    private String productCode = "";
    private Button backButton, completeButton;
    /**
     * Row tapped when the last invite was started; the handler reads it when the reply arrives to
     * mark that row in whichever list is visible then.
     */
    private int selectedPosition = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactsfragment);
        AppManager.getInstance().addActivity(this);
        app = (QLRYHAndroidApp) getApplicationContext();
        
        // Read the invite quota and the product code from the intent.
        readIntentExtras();
        progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍候...");
		// Watches the phone-number table for changes; it is unregistered in onDestroy.
		contactsObserver = new ContactsObserver(new Handler());
		getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				false, contactsObserver);
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        completeButton	= (Button)findViewById(R.id.complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection keeps the activity open and only shows a prompt.
				if(selectedFriends.size()==0){
					Toast.makeText(ContactsActivity.this, "请选择好友", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(ContactsActivity.this,InviteActivity.class);
					intent.putExtra("contactlist", selectedFriends);
					// setResult hands the intent back to the activity that started this one for a
					// result, with code 71 and the list under "contactlist".
					setResult(71, intent);
	                finish();
				}
			}
		});
        
        this.topLayout = (RelativeLayout) findViewById(R.id.top);
		this.letterScrollBar = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
		this.letterScrollBar.setOnLetterSelectedListener(new LetterScrollListener());
		this.letterNoticeView = (TextView) findViewById(R.id.pb_letter_notice);
		this.letterScrollBar.setHintView(letterNoticeView);
		//初始化数据加载helper
        getLoaderManager().initLoader(0, null, loaderCallbacks);
		this.listView = (ListView) findViewById(R.id.pb_listvew);
		this.cursorAdapter = new ContactsCursorAdapter(this, null);
		this.listView.setAdapter(this.cursorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// topLayout is visible only while no search is active, so it tells which list the
				// tapped position refers to.
				if (topLayout.getVisibility() == View.VISIBLE) {
					if(!allContacts.get(position).selected){
						// The prompt names a daily limit of five, but the check itself only looks
						// at the remaining quota.
						if(inviteQuota>0){
							selectedPosition = position;
							new InviteTask(allContacts.get(position).phone).execute();
						}else{
							Toast.makeText(ContactsActivity.this, "每日最多邀请5名好友", Toast.LENGTH_SHORT).show();
						}
					}else{
						// Undoing a pick clears the mark, returns one quota and removes every
						// selected friend equal to a bean built from this row's phone.
						allContacts.get(position).selected=false;
						inviteQuota++;
						FriendListBean bean=new FriendListBean();
						bean.setPhone(allContacts.get(position).phone);
						for(int i=0;i<selectedFriends.size();i++){
							if(bean.equals(selectedFriends.get(i))){
								System.out.println("xxxx = "+selectedFriends.get(i).getPhone());
								selectedFriends.remove(selectedFriends.get(i));
								System.out.println("size ==== "+selectedFriends.size());
							}
						}
					}
					cursorAdapter.notifyDataSetChanged();
				} else {
					if(!filteredContacts.get(position).selected){
						if(inviteQuota>0){
							selectedPosition = position;
							for(int i=0;i<filteredContacts.size();i++){
								System.out.println("mFilterList === "+filteredContacts.get(i).name);
							}
							new InviteTask(filteredContacts.get(position).phone).execute();
						}else{
							Toast.makeText(ContactsActivity.this, "每日最多邀请5名好友", Toast.LENGTH_SHORT).show();
						}
					}else{
						filteredContacts.get(position).selected=false;
						inviteQuota++;
						FriendListBean bean=new FriendListBean();
						bean.setPhone(filteredContacts.get(position).phone);
						for(int i=0;i<selectedFriends.size();i++){
							if(bean.equals(selectedFriends.get(i))){
								System.out.println("xxxx = "+selectedFriends.get(i).getPhone());
								selectedFriends.remove(selectedFriends.get(i));
								System.out.println("size ==== "+selectedFriends.size());
							}
						}
					}
					filterAdapter.notifyDataSetChanged();
				}
			}
		});
		this.noContactsView = (TextView) findViewById(R.id.nocontacts_notice);
		
		this.searchEdit = (EditText) findViewById(R.id.pb_search_edit);
		this.searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only trimmed, non-blank text counts as a search; clearing it restores the cursor
				// adapter and the letter bar, and the full list keeps its marks because
				// allContacts is untouched.
				if (!"".equals(s.toString().trim())) {
				    ContactsCursor cursor = (ContactsCursor) cursorAdapter.getCursor();
				    // Each keystroke builds a fresh filtered list and adapter; before any cursor
				    // has loaded the search shows nothing.
				    filteredContacts = cursor != null ? cursor.queryByText(s.toString().trim()) : new ArrayList<ContactsCursor.ContactEntry>();
				    filterAdapter = new ContactsListAdapter(ContactsActivity.this, filteredContacts);
					listView.setAdapter(filterAdapter);
					letterScrollBar.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
				} else {
					listView.setAdapter(cursorAdapter);
					topLayout.setVisibility(View.VISIBLE);
					letterScrollBar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
    
    private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
    
    private void hideProgress() {
		// Skips dismissing once the activity is finishing, since a reply can reach the handler
		// after the user has left.
		if (progressDialog != null && progressDialog.isShowing()&&!ContactsActivity.this.isFinishing()) {
			progressDialog.dismiss();
		}
	}
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        
       
        // Missing extras leave the quota at 0, which blocks every invite.
        inviteQuota = intent.getIntExtra("num", 0);
        productCode = intent.getStringExtra("productcode");

    }
    
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the observer does not stay attached to the
		// content resolver.
		getContentResolver().unregisterContentObserver(contactsObserver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
    
    /**
     * Uses the cursor only for its row count; getView draws name, number and checkmark from
     * allContacts at the same position, so the loader refreshes both together to keep them the
     * same length.
     */
    private class ContactsCursorAdapter extends CursorAdapter {
    	private Context context;
    	int lastPosition = -1;
		public ContactsCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			this.context = context;
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final View rowView = inflater.inflate(R.layout.contacts_list_item, parent, false);
			return rowView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			lastPosition = position;
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.contacts_name);
			nameView.setText(allContacts.get(position).name);
			TextView numberView = (TextView) convertView.findViewById(R.id.contacts_number);
			numberView.setText(allContacts.get(position).phone);
			if (allContacts.get(position).selected) {
				((ImageView)convertView.findViewById(R.id.choose_contact)).setImageResource(R.drawable.cb_checked);
			} else {
				((ImageView)convertView.findViewById(R.id.choose_contact)).setImageResource(R.drawable.cb_unchecked);
			}
			return convertView;
			
		}
		
    }
    
    /**
     * Jumps the full list to the first row for the chosen letter; -1 from the cursor means no
     * contact starts with it, and the list stays where it is.
     */
    private class LetterScrollListener implements AlphabetScrollBar.OnLetterSelectedListener {
		@Override
		public void onLetterSelected(String letter) {
			ContactsCursor cursor = (ContactsCursor) cursorAdapter.getCursor();
		    if (cursor != null) {
		        int position = cursor.getLetterPosition(letter);
		        if (position != -1) {
		        	listView.setSelection(position);
		        }
		    }
		}
    }
    
    QLRYHAndroidApp app;
    private class ContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries every phone-number row with no projection, selection or sort order;
            // ContactsCursorLoader supplies the ContactsCursor that the rest of the class casts
            // to.
            return new ContactsCursorLoader(ContactsActivity.this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            loadContacts(loader, data);
        }

        /**
         * Swaps in the new cursor and re-reads allContacts; when a search is active it also reruns
         * the search so filteredContacts matches the new data.
         */
        public void loadContacts(Loader<Cursor> loader, Cursor data) {
        	cursorAdapter.swapCursor(data);
        	ContactsCursor cursor = (ContactsCursor) cursorAdapter.getCursor();
        	if (topLayout.getVisibility() == View.VISIBLE) {
			     allContacts = cursor.getAll();
        	} else {
        		allContacts = cursor.getAll();
        		this.loadFilterContacts(loader, data);
        	}
        }
        
        public void loadFilterContacts(Loader<Cursor> loader, Cursor data) {
        	ContactsCursor cursor = (ContactsCursor) cursorAdapter.getCursor();
        	filteredContacts = cursor.queryByText(searchEdit.getText().toString().trim());
			filterAdapter = new ContactsListAdapter(ContactsActivity.this, filteredContacts);
			listView.setAdapter(filterAdapter);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor so the adapter stops holding it once the loader resets.
            cursorAdapter.swapCursor(null);
        }

    }
    
    /**
     * Adapter for search results; it inflates a new row on every call and reports 0 as every item
     * id.
     */
    class ContactsListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<ContactsCursor.ContactEntry> contacts;
		private Context context;
		
		public ContactsListAdapter(Context context,ArrayList<ContactsCursor.ContactEntry> contacts){
			inflater = LayoutInflater.from(context);
			this.contacts = contacts;
			this.context = context;
		}
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.contacts_list_item, null);
			TextView nameView = (TextView) view.findViewById(R.id.contacts_name);
			nameView.setText(contacts.get(position).name);
			TextView numberView = (TextView) view.findViewById(R.id.contacts_number);
			numberView.setText(contacts.get(position).phone);
			if (contacts.get(position).selected) {
				((ImageView)view.findViewById(R.id.choose_contact)).setImageResource(R.drawable.cb_checked);
			} else {
				((ImageView)view.findViewById(R.id.choose_contact)).setImageResource(R.drawable.cb_unchecked);
			}
			return view;
		}
    	
    }
    /**
     * Runs the invite request off the main thread; the result arrives through inviteCallback
     * rather than onPostExecute, so handler closes the progress dialog shown here.
     */
    class InviteTask extends AsyncTask<Void, Void, Void>{
    	String phone;
    	InviteTask(String phone){
    		this.phone=phone;
    	}
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
    	@Override
		protected void onPostExecute(Void result) {
			publishDone(result);
		}
    	protected void publishDone(Void result) {
			super.onPostExecute(result);
		}
    	@Override
    	protected Void doInBackground(Void... params) {
    		// Strips the +86 prefix and all spaces, so "+86 12 34" becomes "1234", then sends it
    		// with productCode and the user's token.
    		inviteService.inviteByMobile(phone.replace("+86", "").trim().replace(" ", ""), productCode, app.userInfo.getTokenValue() ,inviteCallback);
    		
    		return null;
    	}
    	
    }
    
    /**
     * Wraps the result type and object in a Message for handler, so the UI work runs on the thread
     * that created handler.
     */
    private ResultListener inviteCallback = new ResultListener() {
		public void resultListener(byte type, Object obj) {
			Message message = new Message();
			message.what = type;
			message.obj = obj;
			handler.sendMessage(message);
		}
	};
	
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every reply closes the progress dialog before its type is examined.
			hideProgress();
			switch (msg.what) {
			// Type 0 carries an IsAllowedMobileBean; success "1" marks the row at selectedPosition
			// in the visible list, spends one quota and records the friend with spaces stripped
			// from the phone.
			case 0:
				allowedResult = (IsAllowedMobileBean)msg.obj;
				if (allowedResult != null && allowedResult.getSuccess().equals("1")/*邀請成功*/) {
					if(topLayout.getVisibility() == View.VISIBLE){
						allContacts.get(selectedPosition).selected=true;
						inviteQuota--;
						FriendListBean bean = new FriendListBean();
						bean.setName(allContacts.get(selectedPosition).name);
						bean.setPhone(allContacts.get(selectedPosition).phone.trim().replace(" ", ""));
						selectedFriends.add(bean);
					}else{
						filteredContacts.get(selectedPosition).selected = true;
						inviteQuota--;
						FriendListBean bean = new FriendListBean();
						bean.setName(filteredContacts.get(selectedPosition).name);
						bean.setPhone(filteredContacts.get(selectedPosition).phone.trim().replace(" ", ""));
						selectedFriends.add(bean);
					}
				} else if (allowedResult != null) {
					Toast.makeText(ContactsActivity.this, allowedResult.getErrorMsg().toString(), Toast.LENGTH_SHORT).show();
				}
				// filterAdapter stays null until the first search, so only the cursor adapter is
				// refreshed unconditionally.
				if (filterAdapter != null) {
					filterAdapter.notifyDataSetChanged();
					}
				cursorAdapter.notifyDataSetChanged();
				break;
			// The remaining types only give feedback: 1 is a failed request, 10 means no data, 111
			// starts account error handling and 112 is a timeout.
			case 1:
				CommonUtils.showToast(ContactsActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(ContactsActivity.this, "暂无数据");
				break;
			case 111:
				new AccountErrorHandler(ContactsActivity.this);
				break;
			case 112:
				CommonUtils.showToast(ContactsActivity.this, "好友邀请是否允许获取失败，连接超时，稍后请重试");
				break;
			default:
				break;
			}
		};
	};
}
