/*
 * Searches for a stock as the user types and lists the matches in a 20-row table. Input of exactly
 * six characters searches at once, while other input waits searchDelay ms. A search first runs
 * QuoteDispatcher.searchStocks locally and falls back to a server request. The server reply comes
 * back in onDataReceived, matched by this activity's hashCode as the order id. Results live in
 * searchResults and are drawn by refreshToolButtons. Tapping a row opens the stock with message
 * 3409, or in search-and-add mode posts 3455 unless the stock is already selected. Before any
 * search, the list shows the recent stocks.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.QuoteDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ResponseListener;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.SecurityRecord;

import java.util.LinkedList;

public class tztActivityQueryStock extends tztActivityTztHqBase implements
        ResponseListener {
    /**
     * Limits both the number of table rows and how many records are read from a server reply;
     * listCells holds two cells per row, hence its 40 slots.
     */
    private final int maxResults = 20;
    /**
     * Stays null until filled from recent stocks, a local match or a server reply; onEventReceived
     * clears it before each server request.
     */
    private LinkedList<QueryResponse> searchResults = null;
    public int selectedIndex = 0;
    
    EditText searchInput;    
    LinearLayout stockLayout;
    /**
     * Row i keeps its first-column cell at 2*i and its second-column cell at 2*i+1.
     */
    private TextView[] listCells = null;
    
    /**
     * When true, picking a stock posts 3455 instead of 3409, and going back posts 3409 with the
     * previous kind.
     */
    private boolean searchAndAdd = false;
    private int preActivityKind = 0;
    
    long searchDelay = 1000;// time in ms
    /**
     * Set by a server reply in add mode that has exactly one result. The next TRefreshDealResult
     * refresh posts that result with 3455, clears the input and resets this flag.
     */
    boolean pendingAdd = false;
    
    private Handler handler = new Handler();
    private Runnable searchRunnable = new Runnable(){
            @Override
            public void run() {
                Logger.log("OnRequestCode", "run()");
                requestSearch();
                handler.removeCallbacks(searchRunnable);
            }
    };
    
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only key-up of Enter or D-pad center goes to onCustomClick; other keys return false, so
      // the field still handles them.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
          return onCustomClick(v);
        default:
          break;
        }
      }
      return false;
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityKind = (short) getIntent().getIntExtra("tztActivityKind",
                3408);
        preActivityKind = getIntent().getIntExtra("tztPreActivityKind", 0);
        searchAndAdd = getIntent().getBooleanExtra("searchAndAddSotck", false);
        
        setContentView(AppConfig.getLayoutId(instance, "tztquerystockactivity"));
        setDefaultTitle();
        // Removed in onPause and onDestroy and added again in onResume.
        stockListener.addListener(this);
        
        stockLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance,
                "tztquerystocklayout"));
        keyboardAnchor = stockLayout;
        searchInput = (EditText) findViewById(AppConfig.getViewId(instance,
                "tztItem"));
        searchInput.setOnKeyListener(keyListener);
        
        // On newer versions the field's own input type is set to TYPE_NULL, and taps and focus
        // changes go to the base class listeners instead.
        if (AppConfig.newAndroidVersion) {
            searchInput.setInputType(InputType.TYPE_NULL);
            searchInput.setTag("STOCK");
            searchInput.setOnFocusChangeListener(focusChangeListener);
            searchInput.setOnClickListener(keyClickListener);
            stockLayout.setOnClickListener(keyClickListener);
        }
        
        searchInput.setFocusable(true);
        addSearchWatcher(searchInput);

        // The list is created only when at least one recent stock exists, so an empty store leaves
        // searchResults null and the table blank.
        if (searchResults == null){
            // 读入最近访问的股票
            if(StockListStore.recentStocks != null){
                int index, size = StockListStore.recentStocks.size();
                if (size > 0) searchResults = new LinkedList<QueryResponse>();
                for (index = 0; index < size; index++){
                    QueryResponse response = StockListStore.recentStocks.get(index);
                    searchResults.add(response);
                }
            }
        }
        refreshToolButtons();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(stockListener != null)
            stockListener.removeListener(this);     
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(stockListener != null)
            stockListener.addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Any queued delayed search is cancelled so it cannot run after the activity is destroyed.
        stockListener.removeListener(this);
        if(handler != null){
            handler.removeCallbacks(searchRunnable);
            searchRunnable = null;
            handler = null;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onCustomClick(View view) {
        return super.onCustomClick(view);
    }
    
    private void addSearchWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                tztActivityQueryStock.this.onSearchTextChanged(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
    
    protected void onSearchTextChanged(Editable s) {
        // Only edits of the search field itself count. For example "600000" searches immediately,
        // while "60" queues searchRunnable for searchDelay ms.
        if (s == searchInput.getText()) {
            String content = s.toString().trim().toUpperCase();
            if (content != null && content.length() == 6) {
                Logger.log("OnRequestCode", "OnTextChanged()");
                requestSearch();
            }else{
                handler.postDelayed(searchRunnable, searchDelay);
            }
        }
    }

 // 根据输入的股票代码发起搜索
    private void requestSearch() {
        // Clears every queued runnable. If "6", "60" and "600" are typed quickly, three runnables
        // are posted; the first one to fire cancels the other two, so only one search runs.
        handler.removeCallbacks(searchRunnable);
        FixedString2 data = new FixedString2();
        String content = searchInput.getText().toString().trim();
        // Blank input after trimming sends nothing; otherwise the term is upper-cased and sent
        // with code 0x1000.
        if (content.length() > 0){
            data.name = content.toUpperCase();
            data.code = 0x1000;
            processSearch(data);
        }
    }
    
    private void openStockAt(int index){
        // An index out of range, including the -1 tag of an empty row, is ignored.
        if(index < 0 || searchResults == null || index >= searchResults.size())
            return;
        QueryResponse response = searchResults.get(index);
        if(response != null){
            // The setStock call and the posted message get a copy made with copyFrom, not the list
            // entry itself.
            QueryResponse d = new QueryResponse();
            d.copyFrom(response);
            this.setStock(d);
            this.selectedIndex = index;
                        
            if(searchAndAdd){
                // In add mode a stock that StockListStore already reports as selected only shows
                // the "已经存在!" message.
                if(StockListStore.isSelected(d)){
                    this.showMessage("已经存在!");
                }else{
                    MessageDispatcher.postMessage(3455, d, 1);
                }
            }else{
                MessageDispatcher.postMessage(3409, d, 1);
            }
        }
    }
    
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            TableRow row = (TableRow) view;
            View child = row.getChildAt(0);
            
            if (child != null) {
                // The index comes from the tag on the row's first cell, set in refreshToolButtons.
                Integer v = (Integer) child.getTag();
                openStockAt(v.intValue());
            }
        }
    };
    
    @Override
    protected void refreshToolButtons() {
        // TRefreshDealResult has no break and falls through into TRefreshNone, so the table is
        // always redrawn after results arrive. Any other refresh type only runs the base refresh.
        switch (refreshType) {
        case TRefreshDealResult:
            
            // pendingAdd is only set when searchResults holds exactly one result, so element 0
            // exists.
            if(pendingAdd){
                QueryResponse response = new QueryResponse();
                response.copyFrom(searchResults.get(0));
                MessageDispatcher.postMessage(3455, response, 1);
                
                searchInput.setText("");
                pendingAdd = false;
            }
            
            LinearLayout lastvisit = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tztquerystock_lastvisit"));
            // Hides the recent-visit section once search results are shown.
            lastvisit.setVisibility(View.INVISIBLE);
            // 接着刷新列表
        case TRefreshNone:
            TableLayout tablelayout = (TableLayout) findViewById(AppConfig.getViewId(
                    instance, "tztTableLayout"));
            tablelayout.setStretchAllColumns(true);
            
            boolean firstTime = false;
            // Rows are inflated and given the click listener only once; later refreshes just
            // rewrite text and tags.
            if (listCells == null) {
                firstTime = true;
                listCells = new TextView[40];
            }
            for (int index = 0; index < maxResults; index++) {
                if (firstTime) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    TableRow row = (TableRow) inflater.inflate(AppConfig.getLayoutId(instance,
                            "tzt_querystock_list_items"), null);
                    listCells[index * 2] = (TextView) row.findViewById(AppConfig.getViewId(
                            instance, "tzt_querystock_list_col1"));
                    listCells[index * 2 + 1] = (TextView) row.findViewById(AppConfig.getViewId(
                            instance, "tzt_querystock_list_col2"));
                    listCells[index * 2].setText("");
                    listCells[index * 2 + 1].setText("");
                    tablelayout.addView(row);
                    row.setOnClickListener(rowClickListener);
                }
                
                // With 3 results, for example, rows 0 to 2 show getName() and header.name and are
                // tagged 0 to 2. Rows 3 to 19 are blanked and tagged -1.
                if (searchResults != null && searchResults.size() > index
                        && searchResults.get(index) != null) {
                    QueryResponse response = new QueryResponse();
                    response.copyFrom(searchResults.get(index));
                    
                    if (response != null) {
                        listCells[index * 2].setText(response.getName());
                        listCells[index * 2].setTag(Integer.valueOf(index));
                        listCells[index * 2 + 1].setText(response.header.name);
                    } else {
                        listCells[index * 2].setText("");
                        listCells[index * 2].setTag(Integer.valueOf(-1));
                        listCells[index * 2 + 1].setText("");
                    }
                } else {
                    listCells[index * 2].setText("");
                    listCells[index * 2].setTag(Integer.valueOf(-1));
                    listCells[index * 2 + 1].setText("");
                }
            }
            break;
            
        default:
            break;
        }
        super.refreshToolButtons();
    }
    
    @Override
    public void onDataReceived(byte[] data, RawTradeHeader header, int orderId) {
        // 解析服务器返回的股票列表
        if (header != null && header.orderId == hashCode()) {
            try {
                ActivityLauncher.closeProgress(this);
                
                // The reply starts with a 2-byte count, then 2 more bytes before the records. A
                // count of 35, for example, is cut to 20. readFrom returns the next offset and a
                // negative value when a record can't be read, which ends handling without a
                // refresh.
                int total = ByteCodec.bytesToShort(data, 0);
                int offset = 2 + 2;
                total = Math.min(total, maxResults);
                for (int index = 0; index < total; index++) {
                    SecurityRecord sr = new SecurityRecord();
                    offset = SecurityRecord.readFrom(sr, data, offset);
                    if (offset < 0) return;
                    
                    // Records are appended, but onEventReceived nulled the list before the
                    // request, so a reply replaces the earlier results.
                    if (searchResults == null) searchResults = new LinkedList<QueryResponse>();
                    searchResults.add(sr.toParsedRecord()); 
                }
                
                if (searchResults == null) searchResults = new LinkedList<QueryResponse>();
                selectedIndex = 0;
                // 只有一个搜索结果时，直接打开或等待加入自选
                if (searchResults.size() == 1 && searchResults.get(0) != null) {
                    QueryResponse response = new QueryResponse();
                    response.copyFrom(searchResults.get(0));
                    selectedIndex = 0;
                    
                    if(searchAndAdd){
                        pendingAdd = true;
                    }else{
                        MessageDispatcher.postMessage(3409, response, 1);
                    }
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            refreshType = ActionType.TRefreshDealResult;
            postRefresh();
        }
    }
    
    // 向服务器请求匹配的股票列表，结果在 onDataReceived 中处理
    @Override
    public void onEventReceived(FixedString2 data) {
        Logger.log("RequestData", data.name);
        searchResults = null;
        // The list is cleared so the reply's records start a fresh list.
        stockListener.dispatcher.sendQuoteRequest(data, this.hashCode());
    }
    
    @Override
    protected void goBack() {
        if(searchAndAdd){
            // In add mode, back posts 3409 with the previous kind instead of the normal back
            // navigation.
            int preKind = this.preActivityKind;
            MessageDispatcher.postMessage(3409, preKind, 3);
        }else{
            super.goBack();
        }
    }
    
    // 先在本地查找匹配的股票，找不到再向服务器请求
    void processSearch(FixedString2 data){
        // A term with no local matches goes to the server through onEventReceived; otherwise the
        // local matches replace searchResults.
        if (data == null || stockListener == null || stockListener.dispatcher == null)
            return;
        
        if(data.name.length() <= 0) return;        
        String searchTerm = data.name; // 搜索名称
        LinkedList<QueryResponse> tmpResults = new LinkedList<QueryResponse>();
        int totalCount = QuoteDispatcher.searchStocks(searchTerm, tmpResults, 0);
        
        if(totalCount == 0){
            onEventReceived(data);
            return;
        }
        
        // The length check above guarantees a first character. A term starting with a digit and
        // having one local match, such as "600000", opens directly unless in add mode. Name
        // searches always show the list.
        boolean isDigit = Character.isDigit(searchTerm.charAt(0));
        
        searchResults = null;
        searchResults = new LinkedList<QueryResponse>();
        for(int index=0; index<totalCount; index++){
            searchResults.add(tmpResults.get(index));
        }
        
        selectedIndex = 0;
        
        if(isDigit){
            if(searchResults.size() == 1 && searchResults.get(0) != null
                    && !searchAndAdd){
                QueryResponse record = new QueryResponse();
                record.copyFrom(searchResults.get(0));
                selectedIndex = 0;
                MessageDispatcher.postMessage(3409, record, 1);
                return;
            }
        }
        
        // Shows the local matches through the TRefreshDealResult branch of refreshToolButtons.
        refreshType = ActionType.TRefreshDealResult;
        postRefresh();
    }
}
