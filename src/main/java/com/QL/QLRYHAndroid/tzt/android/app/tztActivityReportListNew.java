/*
 * Builds a tappable menu list from a "|"-separated configuration string and turns each tap into a
 * message posted through MessageDispatcher. onCreate works out which config key to read from the
 * activity kind and the intent's ListName, stores the result in listConfig, then calls
 * refreshToolButtons, which parses it into adapter rows. A tap goes through itemClickListener to
 * handleItemClick, which unpacks kind 1511 entries, and then to dispatchAction, which maps the id
 * to the message actually posted. listView must be found and listConfig set before
 * refreshToolButtons runs, since it reads both.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class tztActivityReportListNew extends tztActivityTztHqBase {
    
    ListView listView;
    /**
     * Raw list configuration read in onCreate; its first two "|" fields are skipped and each later
     * field is a "title,value" entry.
     */
    String listConfig = "";
    String listName = "";
    /**
     * Target number of visible rows used for padding the list; stays -1 until onCreate sets it.
     */
    private int rowCount = -1;
    
    @Override
    public void onCreate(Bundle icicle) {
        
        super.onCreate(icicle);
        
        setContentView(AppConfig.getLayoutId(instance, "tzt_infolist"));
        
        int listViewId = AppConfig.getViewId(instance, "tzt_il_listview");
        
        listView = (ListView) this.findViewById(listViewId);
        
        Intent intent = getIntent();
        // Defaults to 3407 when the intent carries no kind; the kind picks both the config key and
        // how taps are dispatched.
        activityKind = (short) intent.getIntExtra("tztActivityKind", 3407);
        
        listName = intent.getStringExtra("ListName");
        
        // About one row per 50 pixels of screen height, e.g. 800 / 50 = 16 rows.
        rowCount = AppConfig.screenHeight / 50;
        
        String toolBarIndex = getAppConfig("tzttoolbarjyhq");
        setToolButtonDefault(toolBarIndex, ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_NULL_GRAY);
        
        // for a secondary menu the list name arrives as "title,listName,..."
        if (activityKind == 1511 && listName != null && listName.length() > 0) {
            String lsString[] = AppConfig.split(listName, ",");
            // With fewer than three parts, listName stays the whole string and the title is
            // unchanged.
            if (lsString != null && lsString.length >= 3) {
                titleText = lsString[0];
                listName = lsString[1];
            }
        } else {
            // Any other kind, or 1511 without a ListName, reads the key built from the kind, e.g.
            // 3407 gives "tzt3407list".
            listName = "tzt" + activityKind + "list";
        }
        
        listConfig = getAppConfig(listName);
        
        // Must come after listConfig is set, because refreshToolButtons builds the rows from it.
        refreshToolButtons();
        
        setDefaultTitle();
    }
    
    @Override
    protected void refreshToolButtons() {
        
        switch (refreshType) {
            case TRefreshNone:
            case TRefreshDealResult:
                String configInfo = listConfig;
                // For kind 3429 with logging enabled, two extra entries are appended to show or
                // clear the log.
                if (activityKind == 3429) {
                    if (Logger.enabled == true) {
                        configInfo += "显示日志,3595|清空日志,3596|";
                    }
                }
                
                // Returning here or at the item-count check below also skips
                // super.refreshToolButtons().
                if (configInfo == null || configInfo.length() <= 0) {
                    return;
                }
                
                String[] items = AppConfig.split(configInfo, "|");
                if (items == null || items.length < 3) {
                    return;
                }
                
                // The first two "|" fields are not menu entries, so parsing starts at index 2;
                // e.g. "a|b|Quotes,100|News,200" yields two rows.
                int realCount = 2;
                List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                
                for (int i = realCount; i < items.length; i ++) {
                    String lname = items[i];
                    
                    String[] its = AppConfig.split(lname, ",");
                    
                    // Entries without a comma are dropped. For kind 1511 the whole entry is kept
                    // as TAG so handleItemClick can read its third field; otherwise TAG is only
                    // the second field, e.g. "Quotes,100" gives TAG "100".
                    if (its.length > 1) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("TITLE", its[0]);
                        if (activityKind == 1511) {
                            item.put("TAG", lname);
                        } else {
                            item.put("TAG", its[1]);
                        }
                        
                        listItems.add(item);
                    }
                }
                
                // pad with empty rows to fill the screen
                if (items.length < rowCount) {
                    
                    for (int i = items.length; i < rowCount; i ++) {
                        Map<String, Object> item = new HashMap<String, Object>();
                        item.put("TITLE", "");
                        item.put("TAG", "");
                        listItems.add(item);
                    }
                }
                
                int style = AppConfig.getLayoutId(instance, "tzt_list_item_1");
                
                SimpleAdapter adpt1 = new SimpleAdapter(this, listItems, style, new String[] { "TITLE" },
                        new int[] { AppConfig.getViewId(instance, "tzt_list_item_1_text") });
                
                listView.setAdapter(adpt1);
                
                listView.setOnItemClickListener(itemClickListener);
                
                break;
            
            default:
                break;
        }
        super.refreshToolButtons();
    }
    
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (parent != null && v != null) {
                Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
                
                // Blank padding rows carry an empty TAG, so taps on them do nothing.
                String strJsMark = item.get("TAG").toString();
                
                if (strJsMark.equals("") == false) {
                    String title = item.get("TITLE").toString();
                    handleItemClick(strJsMark, title);
                }
            }
        }
    };
    
    /**
     * Maps an id and payload to the message actually posted; msgId is either the activity kind or
     * the id taken from a 1511 entry.
     */
    void dispatchAction(int msgId, String msgInfo, String title) {
        
        if (3411 == msgId) {
            MessageDispatcher.postMessage(3407, msgInfo, 5);
        } else if (3453 == msgId) {
            // Only the exact payload "3462" is posted as message 3462; any other payload goes to
            // 3407.
            if ("3462".equals(msgInfo)) {
                MessageDispatcher.postMessage(3462, msgInfo, 5);
            } else {
                MessageDispatcher.postMessage(3407, msgInfo, 5);
            }
        } else if (3410 == msgId) {
            
            QueryResponse re = null;
            
            if (msgInfo != null && msgInfo.length() > 0) {
                re = new QueryResponse();
                
                // A "code@name" payload posts a QueryResponse to 3401, e.g. "1234@abc" gives code
                // 1234, name "abc" and the title as response name; a null or empty payload posts
                // nothing.
                int index = msgInfo.indexOf("@");
                
                re.header.code = 0;
                
                if (index >= 0) {
                    String scode = msgInfo.substring(0, index).toUpperCase();
                    
                    // Parsed with a fallback of 0 and cast to short; a code of 0 posts nothing.
                    re.header.code = (short) AppConfig.parseIntOrDefault(scode, 0);
                    
                    re.header.name = msgInfo.substring(index + 1);
                    
                    if (re.header.code != 0) {
                        re.name = title;
                        re.flag = 0;
                        re.seq = 0;
                        
                        MessageDispatcher.postMessage(3401, re, 1);
                    }
                } else {
                    // Without "@" the whole payload is taken as the message id, posted with an
                    // Integer 0 argument.
                    short id = (short) AppConfig.parseIntOrDefault(msgInfo, 0);
                    
                    MessageDispatcher.postMessage(id, Integer.valueOf(0), 0);
                }
            }
            
        } else if (3429 == msgId) {
            if (msgInfo != null && msgInfo.length() > 0) {
                // Here the payload is the id to post and the title is sent as its data.
                short p = (short) AppConfig.parseIntOrDefault(msgInfo, 0);
                
                MessageDispatcher.postMessage(p, title, 5);
            }
        } else {
            MessageDispatcher.postMessage(msgId, msgInfo, 5);
        }
    }
    
    public void handleItemClick(String msgInfo, String title) {
        if (activityKind == 1511) {
            if (msgInfo != null && msgInfo.length() > 0) {
                String[] lsString = AppConfig.split(msgInfo, ",");
                
                // The TAG holds the full entry "title,value,id"; entries with fewer than three
                // fields do nothing.
                if (lsString != null && lsString.length >= 3) {
                    short id1 = (short) AppConfig.parseIntOrDefault(lsString[2], 0);
                    
                    // An id of 1511 opens another menu level with the whole entry; any other id
                    // dispatches with the first two fields, e.g. "Quote,x,3411" calls
                    // dispatchAction(3411, "Quote,x", title).
                    if (id1 == 1511) {
                        MessageDispatcher.postMessage(id1, msgInfo, 5);
                    } else {
                        dispatchAction(id1, new StringBuilder(String.valueOf(lsString[0])).append(",").append(lsString[1]).toString(), title);
                    }
                }
            }
        } else {
            dispatchAction(activityKind, msgInfo, title);
        }
    }
}
