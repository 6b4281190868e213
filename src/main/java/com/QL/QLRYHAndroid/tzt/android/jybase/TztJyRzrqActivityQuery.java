/*
 * Shows a paged trading query result as a table whose first column stays fixed while the other
 * columns scroll sideways, with the data taken from the current page object in
 * MessageDispatcher.displayState. onCreate loads the drawable and colour ids, works out how many
 * rows fill the screen and sets the toolbar by activity kind. It then calls refreshToolButtons,
 * which runs fillTable for some refresh types. fillTable sizes the columns, builds the header and
 * data cells through addCell and pads the table with blank rows. A cell click passes its row tag
 * to selectRow, which highlights that row or, on a repeat click, opens the detail screen. Paging,
 * refresh and dialog results are passed on to the controller.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.widget.TztTableQueryHorView;

import java.util.LinkedList;

public class TztJyRzrqActivityQuery extends tztActivityjyBase{
	LinkedList<String> headerTitles;				// 表头标题
	LinkedList<String[]> rows;				// 表格内容
	private OnClickListener cellClickListener;		// 单元格点击监听
	private ScrollView contentScrollView;			// 垂直滚动视图
	private HorizontalScrollView bodyHeadScrollView;	// 水平滚动视图
	private TztTableQueryHorView contentHorView;		// 可平滚动视图
	
	private LinearLayout headLockLayout;			// 表头布局(锁列的布局)
	private LinearLayout headNoLockLayout;			// 表头布局（不锁列的布局）
	private LinearLayout contentLockLayout;			// 数据布局(锁列的布局)
	private LinearLayout contentNoLockLayout;		// 数据布局（不锁列的布局）
	
	/**
	 * Starts at 0, but needsReload is true after onCreate, so the first click on row 0 still
	 * highlights it instead of opening the detail screen.
	 */
	private int selectedRow = 0; 					// 选定的行
	private int textSize = 18;						// 文本大小
	/**
	 * Used only to measure text for column widths; onCreate gives it textSize.
	 */
	private Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays -1 until onCreate computes it; fillTable adds blank rows until the table has this
	 * many.
	 */
	private int visibleRowCount = -1;				// 可见行数
	private JyRequestHandler rzrqController;					// 显示控制器
	
	private String initialKind = null;
	
	/*
	 * 表格资源变量
	 * */
	int[] lockRowBgIds = new int[3];					//表头背景（不锁列）
	int headBgId = 0;				//表头背景
	int cellBgId = 0; 				//单元格背景
	/**
	 * Index 0 is for the first scrolling column, 1 for middle columns and 2 for the last one;
	 * selectRow restores them in the same order.
	 */
	int[] bodyBgIds = new int[3];					//数据背景
	/**
	 * Index 0 is the locked-column text, 5 the scrolling header text, 1 and 2 the data text by
	 * column parity, and 3 and 4 the negative and zero values in the profit column.
	 */
	int[] textColorIds = new int[6]; 		//文本颜色
	int selectedColor = 0;		//选中颜色
	JyRequestHandler defaultController = null;
	int cellPadding = 20;		//单元格内间距
	
	/**
	 * onCreate sets this to true; selectRow and onDetail clear it, and onResume reloads only once
	 * it is false, so the first resume after creation does not reload.
	 */
	boolean needsReload = false;	// 是否要求重新加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppConfig.getLayoutId(instance, "tzt_htablequery"));
		headBgId = AppConfig.getDrawableId(instance, "tztfundquery01");
		lockRowBgIds[0] = AppConfig.getDrawableId(instance, "tztfundqueryh02");
		lockRowBgIds[1] = AppConfig.getDrawableId(instance, "tztfundqueryh03");
		lockRowBgIds[2] = AppConfig.getDrawableId(instance, "tztfundqueryh04");
		cellBgId = AppConfig.getDrawableId(instance, "tztfundquery02");
		bodyBgIds[0] = AppConfig.getDrawableId(instance, "tztfundqueryh05");
		bodyBgIds[1] = AppConfig.getDrawableId(instance, "tztfundqueryh06");
		bodyBgIds[2] = AppConfig.getDrawableId(instance, "tztfundqueryh07");
		textColorIds[0] = AppConfig.getColorId(instance, "tzt_tuhuang");
		textColorIds[1] = AppConfig.getColorId(instance, "tzt_red");
		textColorIds[2] = AppConfig.getColorId(instance, "tzt_white2");
		textColorIds[3] = AppConfig.getColorId(instance, "tzt_green");
		textColorIds[4] = AppConfig.getColorId(instance, "tzt_white");
		textColorIds[5] = AppConfig.getColorId(instance, "tzt_default");
		selectedColor = Color.DKGRAY;
		needsReload = true;
		
        measurePaint.setTextSize(textSize);
        cellClickListener = new OnClickListener() {
			public void onClick(View v) {
				try {
					// Each cell's tag is its row index, and header cells carry -1. A missing or
					// non-numeric tag throws, and the exception is dropped silently.
					selectRow(Integer.parseInt(v.getTag().toString()));
				} catch (Exception e) {
				}
			}
		};
        Drawable drawable = getResources().getDrawable(AppConfig.getDrawableId(instance, "tztfundqueryh02"));
        if (drawable == null) {
        	// Rows that fit on screen, less one. For example, a height of 800 with 50-pixel cells
        	// gives 800/50-1 = 15.
        	visibleRowCount = AppConfig.screenHeight / 50 - 1;
        } else {
        	visibleRowCount = AppConfig.screenHeight / drawable.getIntrinsicHeight() - 1;
        }

		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 0); 
		// Kinds 4379 and 4388 get an extra withdraw button in the fifth slot; every other kind
		// gets only the four paging and detail buttons.
		switch(activityKind){
		default:
			setToolButtonDefault("详细",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新",ToolbarConstants.TZTTBAR_LOCATION_2,ToolbarConstants.TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页",ToolbarConstants.TZTTBAR_LOCATION_3,ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页",ToolbarConstants.TZTTBAR_LOCATION_4,ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			break;
		case 4379:
		case 4388:
			setToolButtonDefault("详细", ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新",ToolbarConstants.TZTTBAR_LOCATION_2,ToolbarConstants.TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页",ToolbarConstants.TZTTBAR_LOCATION_3,ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页",ToolbarConstants.TZTTBAR_LOCATION_4,ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("撤单",ToolbarConstants.TZTTBAR_LOCATION_5,ToolbarConstants.TZTTBAR_ACTION_REVOCATION);
			break;
		
		}		
		setTitleText(initialKind);
		// The override below rebuilds the table when the refresh type allows it, so the first fill
		// happens here.
		this.refreshToolButtons();
		if(defaultController==null) defaultController = MessageDispatcher.displayState.getCurrentPage(); 
	}
	
	private void fillTable(){
		// The controller is read again on each fill, so the table follows whatever page is
		// current. The paging and action methods below rely on this field being set here.
		rzrqController = MessageDispatcher.displayState.getCurrentPage();
		if(rzrqController!=null){
			headerTitles = rzrqController.titleList;
			rows = rzrqController.rowList;
			contentScrollView = (ScrollView) this.findViewById(AppConfig.getViewId(instance, "tzthtablequerycontentscrollview"));
			bodyHeadScrollView = (HorizontalScrollView) findViewById(AppConfig.getViewId(instance, "tzthtablequerybodyheadnolockhorview"));
			contentHorView = (TztTableQueryHorView) findViewById(AppConfig.getViewId(instance, "tzthtablequerycontentnolockhorview"));
			headLockLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzthtablequerybodyheadlocklayout"));
			headNoLockLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzthtablebodyheadnolocklayout"));
			contentLockLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzthtablequerycontentlocklayout"));
			contentNoLockLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzthtablequerycontentnolocklayout"));
			// Ties the header's horizontal scroll to the body's, so the columns stay aligned.
			contentHorView.setLinkedView(bodyHeadScrollView);//同时滚动
			
			if(contentScrollView!=null) contentScrollView.scrollTo(0, 0);//位置复位
			if(bodyHeadScrollView!=null) bodyHeadScrollView.scrollTo(0, 0);
			if(contentHorView!=null) contentHorView.scrollTo(0, 0);
			
			// The layouts are cleared before the empty-title check, so a result with no titles
			// leaves an empty table rather than stale rows.
			headLockLayout.removeAllViews();
			headNoLockLayout.removeAllViews();
			contentLockLayout.removeAllViews();
			contentNoLockLayout.removeAllViews();
			
			if(headerTitles==null||headerTitles.size()<1){
				return;
			}
			int rowCount = 0;
			if(rows!=null){
				rowCount = rows.size();
			}
			// Each column is as wide as its widest text plus five paddings (100 px), and never
			// narrower than the header drawable. For example, a title measuring 60 gives 160, and
			// a cell measuring 90 raises the column to 190. Rows shorter than the header simply
			// skip the missing columns.
			int[] cellWidths = new int[headerTitles.size()];
			int headWidth = getResources().getDrawable(headBgId).getIntrinsicWidth();
			for (int col = 0; col < headerTitles.size(); col++) {
				String cellText = headerTitles.get(col);
				int colWidth = (int)(measurePaint.measureText(cellText)) + cellPadding * 5;
				if (headWidth > colWidth) colWidth = headWidth;
				for (int row = 0; row < rowCount; row++) {
					String[] rowElements = rows.get(row);
					if (rowElements == null||col>=Math.min(headerTitles.size(), rowElements.length)) continue;
					cellText = rowElements[col];
					int cellWidth = (int)(measurePaint.measureText(cellText)) + cellPadding * 5;
					if (colWidth > cellWidth) cellWidth = colWidth;
					colWidth = cellWidth;
				}
				cellWidths[col] = colWidth;
			}

			// A table narrower than this is stretched to fill it.
			int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth() - 5;
			int totalWidth = 0;
			for(int k = 0;k<cellWidths.length;k++){
				totalWidth += cellWidths[k];
			}
			//能铺满屏幕的就显示屏幕
			if(totalWidth<screenWidth){
				if(cellWidths.length==1){
					cellWidths[0] = screenWidth;
				}else if(cellWidths.length>1){
					// Spare width is shared equally, using integer division. For example, a screen
					// of 715, a total of 500 and 3 columns gives each column 71 more, and 2 px are
					// left over.
					int dWidth = (screenWidth-totalWidth)/cellWidths.length;
					for(int j = 0;j<cellWidths.length;j++){
						cellWidths[j] = cellWidths[j] + dWidth;
					}
				}
			}
			for(int col = 0;col<headerTitles.size();col++){
				String cellText = headerTitles.get(col);
				if(col==0){//0列为锁列
					// Header cells use -1 as both tag and row, and are disabled so they take no
					// clicks.
					addCell(cellText,cellWidths[col],headLockLayout,-1,-1,col,false);
				}else{
					addCell(cellText,cellWidths[col],headNoLockLayout,-1,-1,col,false);
				}
			}
			// Header layouts get tag -1 so they never match a data row index in selectRow's
			// lookups.
			headLockLayout.setTag(-1);
			headNoLockLayout.setTag(-1);
			
			//添加数据部分
			for (int row = 0; row < rowCount; row++) {
				String[] rowElements = rows.get(row); 
				if (rowElements == null) {
					continue;
				}
				// The locked cell of each row goes straight into contentLockLayout, while its
				// scrolling cells go into a per-row layout tagged with the row index. selectRow
				// finds both halves of a row by that same tag.
				LinearLayout nolockTemp = new LinearLayout(this);
				int colCount = Math.min(headerTitles.size(), rowElements.length);//数据中的最大列数
				for (int col = 0; col < colCount; col++) {
					String cellText = rowElements[col];
					// Blank cells show "-" and the order-type codes are replaced with readable
					// labels. The result is written back into the controller's row array, so later
					// readers of rowList see the replaced text.
					if (cellText.trim().equals("")) cellText = "-";
					if (cellText.trim().equals("OB")) cellText = "定价买入";
					if (cellText.trim().equals("OS")) cellText = "定价卖出";
					if (cellText.trim().equals("HB")) cellText = "意向买入";
					if (cellText.trim().equals("HS")) cellText = "意向卖出";
					rowElements[col] = cellText;
					
					if(col == 0){//0列为锁列
						addCell(cellText,cellWidths[col],contentLockLayout,row,row,col,true);
					}else{
						addCell(cellText,cellWidths[col],nolockTemp,row,row,col,true);
					}
				}
				nolockTemp.setTag(row);
				contentNoLockLayout.addView(nolockTemp);
			}
		
			// rowCount carries on from the data count, so padding rows get the next indices. For
			// example, 3 data rows with 15 visible add disabled blank rows 3 to 14.
			for (; rowCount < visibleRowCount; rowCount++) {
				LinearLayout nolockTemp = new LinearLayout(this);
				for (int col = 0; col < headerTitles.size(); col++) {
					if(col==0){
						addCell("",cellWidths[col],contentLockLayout,rowCount,rowCount,col,false);
					}else{
						addCell("",cellWidths[col],nolockTemp,rowCount,rowCount,col,false);
					}
				}
				nolockTemp.setTag(rowCount);
				contentNoLockLayout.addView(nolockTemp);
			}
		}
	}
	
	@Override
	protected void refreshToolButtons(){
		// Only these two refresh types rebuild the table; other types only refresh the buttons.
		switch(this.refreshType){
		case TRefreshNone:
		case TRefreshDealResult:
			fillTable();
		break;
		}
		super.refreshToolButtons();
	}
	
	/**
	 * Here tag is the click identifier, and row -1 marks a header cell. The background is picked
	 * from the cell's position: locked header, locked body, or the first, middle or last scrolling
	 * column of the header or body.
	 */
	private void addCell(String cellText, int cellWidth, LinearLayout parnet, int tag, int row, int col, boolean enabled) {
		TextView view = new TextView(this);
		view.setTextSize(textSize);
		view.setText(cellText);
		view.setGravity(Gravity.CENTER);
		view.setFocusable(enabled);
		view.setOnClickListener(cellClickListener);
		view.setTag(tag);
		view.setEnabled(enabled);
		view.setSingleLine(true);
		Drawable drawable;
		if(row==-1&&col==0){
			drawable = getResources().getDrawable(headBgId);
			view.setTextColor(getResources().getColor(textColorIds[0]));
		}else if(col==0){
			drawable = getResources().getDrawable(cellBgId);
			view.setTextColor(getResources().getColor(textColorIds[0]));
		}else if(row==-1&&col==1){
			drawable = getResources().getDrawable(lockRowBgIds[0]);
			view.setTextColor(getResources().getColor(textColorIds[5]));
		}else if(row==-1&&col==headerTitles.size()-1){
			drawable = getResources().getDrawable(lockRowBgIds[2]);
			view.setTextColor(getResources().getColor(textColorIds[5]));
		}else if(row==-1){
			drawable = getResources().getDrawable(lockRowBgIds[1]);
			view.setTextColor(getResources().getColor(textColorIds[5]));
		}else if(col==1){
			drawable = getResources().getDrawable(bodyBgIds[0]);
			// In this branch col is 1, so the odd-column colour always applies.
			if(col%2==0){
				view.setTextColor(getResources().getColor(textColorIds[1]));
			}else{
				view.setTextColor(getResources().getColor(textColorIds[2]));
			}
		}else if(col==headerTitles.size()-1){
			drawable = getResources().getDrawable(bodyBgIds[2]);
			if(col%2==0){
				view.setTextColor(getResources().getColor(textColorIds[1]));
			}else{
				view.setTextColor(getResources().getColor(textColorIds[2]));
			}
		}else{
			drawable = getResources().getDrawable(bodyBgIds[1]);
			if(col%2==0){
				view.setTextColor(getResources().getColor(textColorIds[1]));
			}else{
				view.setTextColor(getResources().getColor(textColorIds[2]));
			}
		}
		//盈亏列颜色
		if(activityKind==3822&&headerTitles.get(col).equals("盈亏")){
			if(!cellText.equals("盈亏")){
				if(cellText.compareTo("0")==0){
					view.setTextColor(getResources().getColor(textColorIds[4]));	
				}else if(cellText.startsWith("-")){
					view.setTextColor(getResources().getColor(textColorIds[3]));
				}else if(cellText.startsWith("+")){
					view.setTextColor(getResources().getColor(textColorIds[1]));
				}else{
					view.setTextColor(getResources().getColor(textColorIds[1]));
				}
			}
		}
		view.setBackgroundDrawable(drawable);
		// The height comes from the background image, and the width never falls below the image's
		// own width.
		view.setHeight(drawable.getIntrinsicHeight());
		view.setWidth(Math.max(cellWidth, drawable.getIntrinsicWidth()));
		registerForContextMenu(view);
		parnet.addView(view);
	}

	// 点击后选择某行
	public void selectRow(int idx) throws Exception {
		// The index is published to JyRequestHandler.resultState before any check, even when it is
		// -1.
		JyRequestHandler.resultState = idx;
		// A second click on the highlighted row opens its details, unless a reload is still
		// pending.
		if (idx == this.selectedRow && !needsReload) {
			if (idx != -1) {
				onDetail();
			}
		} else {
			if (idx != -1) {
				needsReload = false;
				// The previous row gets its normal backgrounds back, the locked cell first and
				// then the scrolling cells by first, middle and last position, as addCell set
				// them.
				View cell = (View) contentLockLayout.findViewWithTag(selectedRow);
				if (cell != null) cell.setBackgroundResource(cellBgId);
				
				cell = (View) contentLockLayout.findViewWithTag(idx);
				if (cell != null) cell.setBackgroundColor(selectedColor);
				
				LinearLayout nolockLayout = (LinearLayout) contentNoLockLayout.findViewWithTag(selectedRow);
				if (nolockLayout != null) {
					nolockLayout.setBackgroundDrawable(null);
					int count = nolockLayout.getChildCount();
					for(int k = 0;k<count;k++){
						if(k==0){
							nolockLayout.getChildAt(k).setBackgroundResource(bodyBgIds[0]);
						}else if(k==count-1){
							nolockLayout.getChildAt(k).setBackgroundResource(bodyBgIds[2]);
						}else{
							nolockLayout.getChildAt(k).setBackgroundResource(bodyBgIds[1]);
						}
					}
				}
				// The new row's layout and every cell in it are painted with the selection colour.
				nolockLayout = (LinearLayout) contentNoLockLayout.findViewWithTag(idx);
				if (nolockLayout != null) {
					nolockLayout.setBackgroundColor(selectedColor);
					for(int j = 0;j<nolockLayout.getChildCount();j++){
						nolockLayout.getChildAt(j).setBackgroundColor(selectedColor);
					}
				}
				selectedRow = idx;
			}
		}
	}
	
	@Override
	protected void onResume() {	
		// The page reloads only after a row was selected or a detail screen was opened, since both
		// clear needsReload.
		if(needsReload == false){
			onRefresh();
		}
		super.onResume();
	}
	
	@Override
	protected void openSwitch(){
		// These actions and the paging calls use the controller stored by fillTable.
		rzrqController.dispatchAction(this, ActionType.TActionWITHDRAW);
	}
	
	@Override
	protected void openTradeAction(){
		rzrqController.dispatchAction(this, ActionType.TActionBUYSALE);
	}
	//翻页功能
	@Override
	public void onNextPage(){
		rzrqController.nextPage(this);
	}
	
	@Override
	public void onPrevPage(){
		rzrqController.prevPage(this);
	}
	
	@Override
	public void onRefresh(){
		rzrqController.reload(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onDetail() {
		// Opens the detail screen (kind 4402) with the selected row and this query's kind, and
		// clears needsReload so the list reloads on return.
		Intent intent = ActivityLauncher.createIntent(4402, "");
		if(intent!=null){
			needsReload = false;
			intent.putExtra("JYDETAILPOS", selectedRow);
			intent.putExtra("tztQueryActivityKind", activityKind);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDialogAction(DialogInterface dlg, ActionType action) {
		if(action == ActionType.TActionDlgOk&&rzrqController!=null){
			// OK on any dialog other than the progress dialog passes the pending action to the
			// controller, with -1 as its last argument.
			if(!dlg.equals(this.progressDialog))
				rzrqController.onDialogResult(this, pendingAction, -1);
		}
		super.onDialogAction(dlg, action);
	}
}
