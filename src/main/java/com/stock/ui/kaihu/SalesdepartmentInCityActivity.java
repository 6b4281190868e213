/*
 * Shows the entries in app.yingyebuList and handles a pick. The chosen entry is stored in
 * app.yingyebu. Without the "selectAgent" extra, the activity returns result 1 at once. Otherwise
 * it passes the part of yingyebuId before the first "|" as "branchid" to SearchAgentActivity with
 * request code 1. If that screen returns result 2, this one also returns 2 and finishes, so one
 * pick closes both screens.
 */
package com.stock.ui.kaihu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.Yingyebu;
import com.stock.ui.kaihu.adapter.YingyebuAdapter;
import com.stock.utils.AppManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SalesdepartmentInCityActivity extends QiLuBaseActivity {
	private Button backButton = null;
	private ListView listView = null;
	private List<Yingyebu> branches;
	YingyebuAdapter adapter;
    QLRYHAndroidApp app;
    private boolean selectAgent;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.salesdepartment);
		AppManager.getInstance().addActivity(this);
		// The order matters: initAdapter needs both the list view and app, and initListeners needs
		// the views.
		initViews();
		initApp();
		initAdapter();
		initListeners();
	}
	
	//初始化视图
	private void initViews(){
		backButton = (Button) this.findViewById(R.id.yingyebu_back);
		listView = (ListView) this.findViewById(R.id.yingyebuListview);
	}
	
	private void initApp(){
		app = (QLRYHAndroidApp)this.getApplicationContext();
	}
	
	private void initAdapter(){
		//从启动intent中提取bool值
        selectAgent = this.getIntent().getBooleanExtra("selectAgent", false);
        // Uses the application's list itself; when it is null no adapter is set, and the list
        // stays empty.
        branches = app.yingyebuList;
        if(branches != null){
        	adapter = new YingyebuAdapter(this,branches);
        	listView.setAdapter(adapter);
        }
	}
	
	private void initListeners(){
		/*
		 * 营业部列表项的监听器
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//记录用户点击的营业部
				app.yingyebu = branches.get(position);
				if(!selectAgent){
					//返回上一界面
					setResult(1);
					finish();
				}else{
		        	Intent intent = new Intent();
		        	//获得营业部ID
		        	String branches = app.yingyebu.yingyebuId;
		        	int strIndex = branches.indexOf("|");
		        	String branchId = branches.substring(0, strIndex);
		        	//传递网点代号到下一级
		        	intent.putExtra("branchid", branchId);
		        	intent.setClass(SalesdepartmentInCityActivity.this, SearchAgentActivity.class);
		        	//启动SearchAgentActivity
		        	SalesdepartmentInCityActivity.this.startActivityForResult(intent, 1);
		        }
			}
			
		});
		
		/*
		 * 返回按钮监听器
		 */
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
    protected void onPause() {    
        super.onPause();       
        // Paired with MobclickAgent.onResume so the analytics agent can time how long this screen
        // is shown.
        MobclickAgent.onPause(this);
    }

	@Override
    protected void onResume() { 
        super.onResume();
        MobclickAgent.onResume(this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked and the request code is ignored; a cancel or any other
		// code leaves this screen open.
		switch(resultCode){
		case 2:setResult(2);finish();break;
		default:break;
		}
	}

}
